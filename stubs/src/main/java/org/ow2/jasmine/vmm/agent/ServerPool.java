/*
 * Keeps a simulated pool whose new hosts get a fixed capacity; provisionVM, holding the agent
 * lock, lets place scan the running hosts that fit the VM. Under balance a later host wins only
 * with strictly more free memory, under consolidate with equal or less, so for free memory 3000
 * then 5000 MB balance picks 5000 and consolidate 3000; no fit throws
 * InsufficientResourcesException.
 */
package org.ow2.jasmine.vmm.agent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.api.InsufficientResourcesException;
import org.ow2.jasmine.vmm.api.ServerPoolMXBean;
import org.ow2.jasmine.vmm.api.VMConfigSpec;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineImageStoreMXBean;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;

/**
 * Stand-in VMM agent (stubs/): a server pool. Its placement policy is "balance" (the running host
 * with the most free memory) or "consolidate" (the one with the least free memory that still
 * has room).
 */
class ServerPool extends ManagedObject implements ServerPoolMXBean {

    static final List<String> POLICIES = Arrays.asList("balance", "consolidate");

    final String driver;

    final Map<String, String> attributes = new LinkedHashMap<String, String>();

    final List<Host> hosts = new CopyOnWriteArrayList<Host>();

    ImageStore imageStore;

    String policy;

    ServerPool(Agent agent, Domain parent, String name, String driver, String policy) throws VMMException {
        super(agent, parent, name);
        this.driver = driver;
        setVMPlacementPolicy(policy);
    }

    public String getName() {
        return name;
    }

    public String getDriver() {
        return driver;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public List<HostMXBean> getHosts() {
        return new ArrayList<HostMXBean>(hosts);
    }

    public VirtualMachineImageStoreMXBean getImageStore() {
        return imageStore;
    }

    /**
     * The stand-in probes no real machine: a new host gets 4 CPUs at 2400 MHz, 8 GB of memory
     * and 200 GB of local storage.
     */
    public HostMXBean addHost(Map<String, String> properties) throws VMMException {
        String hostName = properties.get(HOST_NAME);
        if (hostName == null || hostName.isEmpty()) {
            throw new VMMException("The new host has no name");
        }
        Host host = new Host(agent, this, hostName, HostMXBean.HostPowerState.RUNNING, 4, 2400, 8192, 204800);
        hosts.add(host);
        agent.emit(DomainMXBean.OBJECT_ADDED, host, objectName);
        return host;
    }

    public void deleteHost(String hostName) throws VMMException {
        delete(hosts, hostName);
    }

    public VirtualMachineMXBean provisionVM(VMConfigSpec vmSpec) throws VMMException {
        synchronized (agent) {
            Host host = place(vmSpec);
            if (host == null) {
                throw new InsufficientResourcesException("No host of pool " + name + " has room for VM " + vmSpec.getName());
            }
            return host.createVM(vmSpec);
        }
    }

    Host place(VMConfigSpec vmSpec) {
        Host chosen = null;
        for (Host host : hosts) {
            if (host.state == HostMXBean.HostPowerState.RUNNING && host.fits(vmSpec.getMemorySizeMB(), vmSpec.getDiskSizeMB())
                    && (chosen == null || policy.equals("balance") == (host.getFreeMemoryMB() > chosen.getFreeMemoryMB()))) {
                chosen = host;
            }
        }
        return chosen;
    }

    public void setVMPlacementPolicy(String policy) throws VMMException {
        if (!POLICIES.contains(policy)) {
            throw new VMMException("Unknown placement policy " + policy + ", not one of " + POLICIES);
        }
        this.policy = policy;
    }

    List<ManagedObject> children() {
        List<ManagedObject> children = new ArrayList<ManagedObject>(hosts);
        children.add(imageStore);
        return children;
    }
}
