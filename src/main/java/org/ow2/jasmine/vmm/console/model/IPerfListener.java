package org.ow2.jasmine.vmm.console.model;

import java.util.Map;

import org.ow2.jasmine.vmm.api.ResourceUsage;

/**
 * Receives the resource usage of a host's VMs, keyed by VM name label, every few seconds.
 */
public interface IPerfListener {

    /**
     * Called on the host's timer thread. Each report brings a new map.
     */
    void perfReport(Map<String, ResourceUsage> usage);
}
