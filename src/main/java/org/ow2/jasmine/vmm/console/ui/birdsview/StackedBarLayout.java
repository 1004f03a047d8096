/*
 * Lays out the VM figures inside a host container as a vertical stacked bar. Each child gets a bar
 * of fixed width whose height is its share of the container's capacity in the selected resource
 * dimension, and the bars are stacked from the bottom of the client area upward. The parent must
 * be a Container and every child a Containee, because layout casts both. The sizes reported to the
 * parent are fixed at the width and height given to the constructor, and that width also sets the
 * width of each bar.
 */
package org.ow2.jasmine.vmm.console.ui.birdsview;

import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class StackedBarLayout implements LayoutManager
{
    private static int DEFAULT_HORIZONTAL_MARGIN = 5;
    private static int DEFAULT_VERTICAL_MARGIN = 1;
    private static int MINIMUM_HEIGHT = 2;

    private int width;

    private int height;

    private int horizontal_margin;

    private int vertical_margin;

    /**
     * The selected dimension is read on every layout pass, so a change takes effect at the next
     * layout.
     */
    private ResourceDimension currentResourceDimension = ResourceDimension.MEMORY;

    public StackedBarLayout(int width, int height)
    {
        super();
        this.width = width;
        this.height = height;
        horizontal_margin = DEFAULT_HORIZONTAL_MARGIN;
        vertical_margin = DEFAULT_VERTICAL_MARGIN;
    }

    public ResourceDimension getCurrentResourceDimension()
    {
        return currentResourceDimension;
    }

    public void setCurrentResourceDimension(ResourceDimension currentResourceDimension)
    {
        this.currentResourceDimension = currentResourceDimension;
    }

    public Object getConstraint(IFigure child)
    {
        return null;
    }

    public Dimension getMinimumSize(IFigure container, int wHint, int hHint)
    {
        return new Dimension(width, height);
    }

    public Dimension getPreferredSize(IFigure container, int wHint, int hHint)
    {
        return new Dimension(width, height);
    }

    public void invalidate()
    {
    }

    public void layout(IFigure parent)
    {
        Iterator children = parent.getChildren().iterator();
        Point offset = parent.getClientArea().getLocation();
        long containerCapacity = ((Container) parent).getCapacity(currentResourceDimension);
        // Usable height is the parent's height minus its insets and one vertical margin, so the
        // lowest bar ends that margin above the bottom of the client area.
        int containerHeight = parent.getBounds().height - parent.getInsets().getHeight() - vertical_margin;


        // children are stacked from the bottom up, each sized by its share of the container capacity
        int y = containerHeight;
        while (children.hasNext())
        {
            Containee containee = (Containee) children.next();
            Rectangle bounds = new Rectangle();
            // Bar width comes from the constructor width, not the parent's current bounds, minus a
            // margin on each side and the horizontal insets.
            bounds.width = width - 2 * horizontal_margin - parent.getInsets().getWidth();
            long containeeCapacity = containee.getSize(currentResourceDimension);
            // Multiplying before dividing, in long, keeps precision: with containerHeight 343,
            // capacity 4096 MB and a 1024 MB VM, the bar is 343*1024/4096 = 85 pixels.
            bounds.height = (int) ((containerHeight * containeeCapacity) / containerCapacity);
            // Clamping keeps a VM with a tiny or zero size visible as a two-pixel sliver.
            if (bounds.height < MINIMUM_HEIGHT)
            {
                bounds.height = MINIMUM_HEIGHT;
            }
            bounds.x = horizontal_margin;
            bounds.y = y - bounds.height;

            // Coordinates up to here are relative to the client area, and translating by its
            // origin places them in the parent's coordinate space.
            bounds = bounds.getTranslated(offset);

            containee.setBounds(bounds);

            y -= bounds.height;
        }
    }

    public void remove(IFigure child)
    {
    }

    public void setConstraint(IFigure child, Object constraint)
    {
    }

}
