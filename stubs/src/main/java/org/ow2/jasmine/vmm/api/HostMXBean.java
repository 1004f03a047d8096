/*
 * Declares host queries and createVM; the simulated pool places VMs only on RUNNING hosts.
 */
package org.ow2.jasmine.vmm.api;

import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the VMM agent's API: a physical host and the VMs resident on it.
 */
public interface HostMXBean {

    enum HostPowerState {
        RUNNING, HALTED, NOT_RESPONDING
    }

    String getHostName();

    HostPowerState getState();

    void setActive(boolean active) throws VMMException;

    List<VirtualMachineMXBean> getVMs();

    int getNumCPU() throws VMMException;

    Map<String, String> getCPUInfo() throws VMMException;

    Map<String, String> getHypervisorInfo() throws VMMException;

    long getTotalMemoryMB();

    long getFreeMemoryMB() throws VMMException;

    long getImageStoreCapacityMB() throws VMMException;

    long getImageStoreFreeSpaceMB() throws VMMException;

    long getAggregateCpuCapacityMHz();

    VirtualMachineMXBean createVM(VMConfigSpec vmSpec) throws VMMException;
}
