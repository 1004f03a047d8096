/*
 * Draws one host as a white rounded rectangle with a thick border, holding one VMFigure per
 * virtual machine stacked by a StackedBarLayout. Its capacity in the chosen resource dimension is
 * the amount the layout divides each VM's size by to get its bar height.
 */
package org.ow2.jasmine.vmm.console.ui.birdsview;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RoundedRectangle;
import org.ow2.jasmine.vmm.console.model.HostProxy;

public class VMContainer extends RoundedRectangle implements Container
{
    static int DEFAULT_CONTAINER_WIDTH = 150;

    static int DEFAULT_CONTAINER_HEIGHT = 350;

    private HostProxy host;

    private StackedBarLayout stackedBarLayout;

    public VMContainer(HostProxy host)
    {
        super();
        this.host = host;

        stackedBarLayout = new StackedBarLayout(DEFAULT_CONTAINER_WIDTH, DEFAULT_CONTAINER_HEIGHT);
        this.setLayoutManager(stackedBarLayout);

        LineBorder lb = new LineBorder();
        // Triples the border's line width; LineBorder reports that width as its insets, which the
        // layout subtracts from the usable area.
        lb.setWidth(3 * lb.getWidth());
        this.setBorder(lb);
        this.setBackgroundColor(ColorConstants.white);
    }

    public HostProxy getHostProxy()
    {
        return host;
    }

    public void setStackLayoutDimension(ResourceDimension dim)
    {
        // Only records the dimension in the layout; bar heights change at the next layout pass.
        stackedBarLayout.setCurrentResourceDimension(dim);
    }

    public void addVM(VMFigure vmFig)
    {
        add(vmFig);
    }

    public void removeVM(VMFigure vmFig)
    {
        remove(vmFig);
    }

    public long getCapacity(ResourceDimension resourceDimension)
    {
    	// MEMORY yields megabytes; any other dimension, CPU included, yields megahertz.
    	if(	resourceDimension == ResourceDimension.MEMORY){
        	return host.getAggregateMemoryCapacityMB();
    	} else {
    		return host.getAggregateCpuCapacityMHz();
    	}
    }

}
