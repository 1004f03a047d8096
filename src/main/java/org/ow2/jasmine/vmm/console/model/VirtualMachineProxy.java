/*
 * Wraps a VM's MXBean and caches its state, vCPU count, memory size and memory use, read once in
 * the constructor. refresh, which AgentConnector calls on a state change, updates only the state;
 * the other cached values change only when their getter is called with true. Power actions,
 * cloning and templating pass straight to the agent.
 */
package org.ow2.jasmine.vmm.console.model;

import org.ow2.jasmine.vmm.api.ResourceUsage;
import org.ow2.jasmine.vmm.api.VMCustomizationSpec;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;

/**
 * A VM of the agent. A getter whose argument is true asks the agent; false returns the value last
 * read.
 */
public class VirtualMachineProxy extends ModelBase {

    private final VirtualMachineMXBean vm;

    private VirtualMachineMXBean.PowerState state;

    private int numVCPUs;

    private long memorySizeMB;

    private long memoryUsageMB;

    VirtualMachineProxy(VirtualMachineMXBean vm, HostProxy parent) {
        // The name label is fixed here; it serves as this node's segment of the resource path and
        // as the key in perf reports.
        super(vm, vm.getNameLabel(), parent);
        this.vm = vm;
        state = vm.getState();
        numVCPUs = vm.getNumVCPUs();
        memorySizeMB = vm.getMemorySizeMB();
        memoryUsageMB = vm.getMemoryUsedMB();
    }

    public String getNameLabel() {
        return name;
    }

    public HostProxy getHost() {
        return (HostProxy) parent;
    }

    public VirtualMachineMXBean.PowerState getState(boolean refresh) {
        if (refresh) {
            state = vm.getState();
        }
        return state;
    }

    void refresh() {
        // Updates only the power state; the vCPU and memory values stay as last read.
        state = vm.getState();
    }

    public int getNumVCPUs(boolean refresh) {
        if (refresh) {
            numVCPUs = vm.getNumVCPUs();
        }
        return numVCPUs;
    }

    public long getMemorySizeMB(boolean refresh) {
        if (refresh) {
            memorySizeMB = vm.getMemorySizeMB();
        }
        return memorySizeMB;
    }

    public long getMemoryUsageMB(boolean refresh) {
        if (refresh) {
            memoryUsageMB = vm.getMemoryUsedMB();
        }
        return memoryUsageMB;
    }

    ResourceUsage getResourceUsage() {
        // Read from the agent on each call; HostProxy's perf timer uses it and skips any VM for
        // which it throws.
        return vm.getResourceUsage();
    }

    /**
     * The share of the host's CPU capacity that the VM uses.
     */
    public float getCPULoad() {
        // The usage's CPU load is narrowed to float and is not cached.
        return (float) vm.getResourceUsage().getCpuLoad();
    }

    public String getIpAddress() {
        return vm.getGuestIpAddress();
    }

    public boolean isMigrating() {
        return vm.isMigrating();
    }

    public void start() throws VMMException {
        vm.start();
    }

    public void shutdown() throws VMMException {
        vm.shutdown();
    }

    public void reboot() throws VMMException {
        vm.reboot();
    }

    public void suspend() throws VMMException {
        vm.suspend();
    }

    public void resume() throws VMMException {
        vm.resume();
    }

    public void pause() throws VMMException {
        vm.pause();
    }

    public void unpause() throws VMMException {
        vm.unpause();
    }

    public void destroy() throws VMMException {
        vm.destroy();
    }

    public VirtualMachineMXBean cloneVM(String name, VMCustomizationSpec custSpec) throws VMMException {
        // Returns the clone's MXBean without adding a proxy to this tree.
        return vm.cloneVM(name, custSpec);
    }

    /**
     * Makes an image of the VM, under the given name, in its pool's image store.
     */
    public void makeTemplate(String name, String description) throws VMMException {
        vm.makeTemplate(name, description);
    }
}
