package org.ow2.jasmine.vmm.api;

import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the VMM agent's API: a pool of hosts driven by one hypervisor driver,
 * sharing an image store. Its placement policy chooses the host of a provisioned VM.
 */
public interface ServerPoolMXBean {

    /**
     * Property of addHost: the name of the new host.
     */
    String HOST_NAME = "hostName";

    String getName();

    String getDriver();

    Map<String, String> getAttributes();

    List<HostMXBean> getHosts();

    VirtualMachineImageStoreMXBean getImageStore();

    HostMXBean addHost(Map<String, String> properties) throws VMMException;

    void deleteHost(String hostName) throws VMMException;

    VirtualMachineMXBean provisionVM(VMConfigSpec vmSpec) throws VMMException;

    void setVMPlacementPolicy(String policy) throws VMMException;
}
