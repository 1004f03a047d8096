package org.ow2.jasmine.vmm.console.ui.birdsview;

/**
 * The resource by which the birds view sizes hosts and VMs.
 */
public enum ResourceDimension
{
    /**
     * BirdsViewer starts with MEMORY until setResourceDimension changes it.
     */
    MEMORY, CPU
}
