/*
 * Simulates a VM whose power operations only check and set state under the agent lock, then emit
 * STATE_CHANGED, so reboot leaves a running VM running. Load drifts by less than 0.1 per update,
 * kept within 0.05 to 0.95; memory used is half the size plus half times load, so 1024 MB at load
 * 0.5 gives 768 MB, and isMigrating is always false.
 */
package org.ow2.jasmine.vmm.agent;

import java.util.Date;
import java.util.Random;

import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.BadVMPowerStateException;
import org.ow2.jasmine.vmm.api.ResourceUsage;
import org.ow2.jasmine.vmm.api.VMCustomizationSpec;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;

/**
 * Stand-in VMM agent (stubs/): a simulated VM. While it runs, its use of its VCPUs wanders at
 * random, at most once a second, between 5% and 95%.
 */
class VirtualMachine extends ManagedObject implements VirtualMachineMXBean {

    private static final Random random = new Random();

    final Host host;

    final long memoryMB;

    final int numVCPUs;

    final long diskMB;

    final String ipAddress;

    PowerState state;

    private double use = 0.5;

    private long useTime;

    VirtualMachine(Agent agent, Host host, String name, long memoryMB, int numVCPUs, long diskMB, PowerState state,
            String ipAddress) throws VMMException {
        super(agent, host, name);
        this.host = host;
        this.memoryMB = memoryMB;
        this.numVCPUs = numVCPUs;
        this.diskMB = diskMB;
        this.state = state;
        this.ipAddress = ipAddress;
    }

    public String getNameLabel() {
        return name;
    }

    public PowerState getState() {
        return state;
    }

    public int getNumVCPUs() {
        return numVCPUs;
    }

    public long getMemorySizeMB() {
        return memoryMB;
    }

    public long getMemoryUsedMB() {
        return state == PowerState.RUNNING ? (long) (memoryMB * (0.5 + use() / 2)) : 0;
    }

    public ResourceUsage getResourceUsage() {
        return new ResourceUsage(state == PowerState.RUNNING ? use() * numVCPUs / host.numCPU : 0, new Date());
    }

    private synchronized double use() {
        long now = System.currentTimeMillis();
        if (now - useTime >= 1000) {
            use = Math.min(0.95, Math.max(0.05, use + (random.nextDouble() - 0.5) / 5));
            useTime = now;
        }
        return use;
    }

    public String getGuestIpAddress() {
        return ipAddress;
    }

    public boolean isMigrating() {
        return false;
    }

    public void start() throws VMMException {
        changeState(PowerState.HALTED, PowerState.RUNNING);
    }

    public void shutdown() throws VMMException {
        changeState(PowerState.RUNNING, PowerState.HALTED);
    }

    public void reboot() throws VMMException {
        changeState(PowerState.RUNNING, PowerState.RUNNING);
    }

    public void suspend() throws VMMException {
        changeState(PowerState.RUNNING, PowerState.SUSPENDED);
    }

    public void resume() throws VMMException {
        changeState(PowerState.SUSPENDED, PowerState.RUNNING);
    }

    public void pause() throws VMMException {
        changeState(PowerState.RUNNING, PowerState.PAUSED);
    }

    public void unpause() throws VMMException {
        changeState(PowerState.PAUSED, PowerState.RUNNING);
    }

    private void changeState(PowerState from, PowerState to) throws BadVMPowerStateException {
        synchronized (agent) {
            if (state != from) {
                throw new BadVMPowerStateException("VM " + name + " is " + state + ", not " + from);
            }
            state = to;
        }
        agent.emit(DomainMXBean.STATE_CHANGED, this, null);
    }

    public void destroy() throws VMMException {
        host.delete(host.vms, name);
    }

    public VirtualMachineMXBean cloneVM(String cloneName, VMCustomizationSpec custSpec) throws VMMException {
        synchronized (agent) {
            String cloneIpAddress = custSpec == null ? null : custSpec.getIpAddress();
            return host.addVM(cloneName, memoryMB, numVCPUs, diskMB, PowerState.HALTED,
                    cloneIpAddress == null || cloneIpAddress.isEmpty() ? agent.nextIpAddress() : cloneIpAddress);
        }
    }

    public void makeTemplate(String imageName, String description) throws VMMException {
        host.pool.imageStore.addImage(imageName, diskMB);
    }
}
