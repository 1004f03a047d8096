/*
 * Draws one virtual machine as a coloured rectangle labelled with its name, and reports its size
 * in a resource dimension so the stacked layout can scale its height. The fill colour comes from
 * ColorMap keyed by the name label, so the same name always maps to the same colour.
 */
package org.ow2.jasmine.vmm.console.ui.birdsview;

import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;
import org.ow2.jasmine.vmm.console.ui.chart.ColorMap;

public class VMFigure extends RectangleFigure implements Containee
{
    /**
     * One font object is shared by every instance.
     */
    static Font labelFont = new Font(Display.getDefault(), "Lucida Grande", 9, SWT.BOLD);

    private VirtualMachineProxy vm;

    public VMFigure(VirtualMachineProxy vm)
    {
        super();
        this.vm = vm;
        setBackgroundColor(ColorMap.getSeriesSWTColor(vm.getNameLabel()));

        setLayoutManager(new GridLayout(1, true));
        Label label = new Label(vm.getNameLabel());
        label.setFont(labelFont);
        this.add(label);
        this.setConstraint(label, new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING));

    }

    /**
     * Builds a fresh figure for the same proxy; bounds and parent are not carried over.
     */
    public VMFigure clone()
    {
        return new VMFigure(vm);
    }

    public long getSize(ResourceDimension resourceDimension)
    {
        if(resourceDimension == ResourceDimension.MEMORY)
        {
            return vm.getMemorySizeMB(true);
        }
        else if(resourceDimension == ResourceDimension.CPU)
        {
            // CPU size is load times host capacity, for example a load of 0.25 on a 2000 MHz host
            // gives 500.
            return (long) (vm.getCPULoad() * (double) vm.getHost().getAggregateCpuCapacityMHz());
        }

        // Any dimension other than MEMORY or CPU counts as size 0.
        return 0;

    }

    public VirtualMachineProxy getVMProxy()
    {
        return vm;
    }
}
