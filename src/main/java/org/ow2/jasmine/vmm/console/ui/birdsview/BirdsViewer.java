/*
 * Draws a server pool with draw2d: each host is a labelled figure in a flowing layer, holding a
 * container to which a figure for each of its VMs is added. update discards every figure and
 * rebuilds them from the pool, while the pane's zoom scale is kept. A click on a VM figure moves
 * the black border to it and sends the new selection to every registered listener.
 * setResourceDimension stores the dimension and redraws the stored pool.
 */
package org.ow2.jasmine.vmm.console.ui.birdsview;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.ScalableLayeredPane;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

/**
 * Bird's-eye view of a server pool: one container a host, stacking one bar a VM sized by the
 * current resource dimension. A click on a VM bar selects that VM.
 */
public class BirdsViewer implements ISelectionProvider
{
    /**
     * Zoom multiplies the scale and unzoom divides it, so one of each returns to the former scale:
     * 1.0 goes to 1.25 and back.
     */
    private static final double ZOOM_FACTOR = 1.25;

    private final FigureCanvas canvas;

    private final ScalableLayeredPane pane = new ScalableLayeredPane();

    /**
     * Holds one figure per host, laid out in rows by FlowLayout.
     */
    private final Layer hostLayer = new Layer();

    /**
     * Copy-on-write lets a listener add or remove listeners while setSelection iterates over them.
     */
    private final CopyOnWriteArrayList<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();

    private ResourceDimension currentResourceDimension = ResourceDimension.MEMORY;

    private ISelection selection = StructuredSelection.EMPTY;

    private ServerPoolProxy pool;

    /**
     * The figure that has the border; its border is cleared on the next click.
     */
    private VMFigure selectedFigure;

    public BirdsViewer(Composite parent)
    {
        canvas = new FigureCanvas(parent);
        canvas.setBackground(ColorConstants.white);
        hostLayer.setLayoutManager(new FlowLayout());
        pane.add(hostLayer);
        canvas.setContents(pane);
    }

    public Composite getControl()
    {
        return canvas;
    }

    public void setInput(ServerPoolProxy pool)
    {
        update(pool);
    }

    /**
     * Draws the pool again from the model.
     */
    public void update(ServerPoolProxy pool)
    {
        this.pool = pool;
        // Old host figures are dropped, so a redraw does not add to them.
        hostLayer.removeAll();
        for (HostProxy host : pool.getHosts())
        {
            VMContainer container = new VMContainer(host);
            // The container gets the dimension before any VM is added to it.
            container.setStackLayoutDimension(currentResourceDimension);
            for (final VirtualMachineProxy vm : host.getVMs())
            {
                final VMFigure vmFigure = new VMFigure(vm);
                vmFigure.addMouseListener(new MouseListener.Stub()
                {
                    public void mousePressed(MouseEvent me)
                    {
                        // Only one figure has the border at a time, so the previous one's is
                        // removed first.
                        if (selectedFigure != null)
                        {
                            selectedFigure.setBorder(null);
                        }
                        selectedFigure = vmFigure;
                        vmFigure.setBorder(new LineBorder(ColorConstants.black, 2));
                        // Listeners are notified even when the same VM is clicked again.
                        setSelection(new StructuredSelection(vm));
                    }
                });
                container.addVM(vmFigure);
            }
            Figure hostFigure = new Figure();
            hostFigure.setLayoutManager(new ToolbarLayout());
            hostFigure.add(new Label(host.getHostName()));
            hostFigure.add(container);
            hostLayer.add(hostFigure);
        }
    }

    public void zoom()
    {
        pane.setScale(pane.getScale() * ZOOM_FACTOR);
    }

    public void unzoom()
    {
        pane.setScale(pane.getScale() / ZOOM_FACTOR);
    }

    public ResourceDimension getCurrentResourceDimension()
    {
        return currentResourceDimension;
    }

    /**
     * Every container stacks its VMs by the new dimension.
     */
    public void setResourceDimension(ResourceDimension dimension)
    {
        currentResourceDimension = dimension;
        // Redraws the pool last given to setInput or update, so one of those must run first.
        update(pool);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        // addIfAbsent keeps a listener from being registered, and so notified, twice.
        listeners.addIfAbsent(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        listeners.remove(listener);
    }

    public ISelection getSelection()
    {
        return selection;
    }

    public void setSelection(ISelection selection)
    {
        this.selection = selection;
        for (ISelectionChangedListener listener : listeners)
        {
            // Each listener gets its own event, with this viewer as its source.
            listener.selectionChanged(new SelectionChangedEvent(this, selection));
        }
    }
}
