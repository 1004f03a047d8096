package org.ow2.jasmine.vmm.console.ui.birdsview;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A figure stacked in a Container, in the same units as the container's capacity.
 */
public interface Containee
{
    /**
     * The amount used in the given dimension, set against Container.getCapacity for the same
     * dimension.
     */
    long getSize(ResourceDimension resourceDimension);

    void setBounds(Rectangle bounds);
}
