package org.ow2.jasmine.vmm.console.ui.birdsview;

/**
 * A figure that stacks Containees, sized by their share of its capacity.
 */
public interface Container
{
    /**
     * The total in the given dimension. The sizes of stacked containees are shares of it.
     */
    long getCapacity(ResourceDimension resourceDimension);
}
