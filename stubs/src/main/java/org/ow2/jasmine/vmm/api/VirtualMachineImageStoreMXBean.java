package org.ow2.jasmine.vmm.api;

import java.util.List;

/**
 * Stand-in (stubs/) for the VMM agent's API: the store of VM images of a server pool.
 */
public interface VirtualMachineImageStoreMXBean {

    String getName();

    long getCapacityMB();

    long getFreeSpaceMB();

    List<String> getImageNames();
}
