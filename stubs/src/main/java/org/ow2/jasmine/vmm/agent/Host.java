package org.ow2.jasmine.vmm.agent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.api.InsufficientResourcesException;
import org.ow2.jasmine.vmm.api.VMConfigSpec;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;

/**
 * Stand-in VMM agent (stubs/): a simulated host. Every resident VM, whatever its state, holds its
 * memory and its disk on the host.
 */
class Host extends ManagedObject implements HostMXBean {

    final ServerPool pool;

    HostPowerState state;

    final int numCPU;

    final int cpuMHz;

    final long memoryMB;

    final long diskMB;

    final List<VirtualMachine> vms = new CopyOnWriteArrayList<VirtualMachine>();

    Host(Agent agent, ServerPool pool, String name, HostPowerState state, int numCPU, int cpuMHz, long memoryMB, long diskMB)
            throws VMMException {
        super(agent, pool, name);
        this.pool = pool;
        this.state = state;
        this.numCPU = numCPU;
        this.cpuMHz = cpuMHz;
        this.memoryMB = memoryMB;
        this.diskMB = diskMB;
    }

    public String getHostName() {
        return name;
    }

    public HostPowerState getState() {
        return state;
    }

    public void setActive(boolean active) {
        state = active ? HostPowerState.RUNNING : HostPowerState.HALTED;
        agent.emit(DomainMXBean.STATE_CHANGED, this, null);
    }

    public List<VirtualMachineMXBean> getVMs() {
        return new ArrayList<VirtualMachineMXBean>(vms);
    }

    public int getNumCPU() {
        return numCPU;
    }

    public Map<String, String> getCPUInfo() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("cores", Integer.toString(numCPU));
        info.put("speed", cpuMHz + " MHz");
        return info;
    }

    public Map<String, String> getHypervisorInfo() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("driver", pool.driver);
        info.put("resident VMs", Integer.toString(vms.size()));
        return info;
    }

    public long getTotalMemoryMB() {
        return memoryMB;
    }

    public long getFreeMemoryMB() {
        return memoryMB - vms.stream().mapToLong(vm -> vm.memoryMB).sum();
    }

    public long getImageStoreCapacityMB() {
        return diskMB;
    }

    public long getImageStoreFreeSpaceMB() {
        return diskMB - vms.stream().mapToLong(vm -> vm.diskMB).sum();
    }

    public long getAggregateCpuCapacityMHz() {
        return (long) numCPU * cpuMHz;
    }

    boolean fits(long vmMemoryMB, long vmDiskMB) {
        return getFreeMemoryMB() >= vmMemoryMB && getImageStoreFreeSpaceMB() >= vmDiskMB;
    }

    public VirtualMachineMXBean createVM(VMConfigSpec vmSpec) throws VMMException {
        synchronized (agent) {
            if (!pool.imageStore.hasImage(vmSpec.getVmImageName())) {
                throw new VMMException("No image " + vmSpec.getVmImageName() + " in " + pool.imageStore.name);
            }
            return addVM(vmSpec.getName(), vmSpec.getMemorySizeMB(), vmSpec.getNumVCPU(), vmSpec.getDiskSizeMB(),
                    VirtualMachineMXBean.PowerState.RUNNING, agent.nextIpAddress());
        }
    }

    VirtualMachine addVM(String vmName, long vmMemoryMB, int numVCPUs, long vmDiskMB, VirtualMachineMXBean.PowerState vmState,
            String ipAddress) throws VMMException {
        if (!fits(vmMemoryMB, vmDiskMB)) {
            throw new InsufficientResourcesException("Host " + name + " has no room for VM " + vmName);
        }
        VirtualMachine vm = new VirtualMachine(agent, this, vmName, vmMemoryMB, numVCPUs, vmDiskMB, vmState, ipAddress);
        vms.add(vm);
        agent.emit(DomainMXBean.OBJECT_ADDED, vm, objectName);
        return vm;
    }

    List<VirtualMachine> children() {
        return vms;
    }
}
