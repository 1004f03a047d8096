/*
 * Wraps a host's MXBean. The constructor caches the host's power state and builds a proxy for each
 * of its VMs; refresh reads the state again when the agent reports a change, and most other
 * getters ask the agent on every call. The perf timer is created by the first perf listener that
 * is added and cancelled when the last one is removed or when the host is forgotten. Adding,
 * removing and forget share the object's lock, so only one of them handles the timer field at a
 * time.
 */
package org.ow2.jasmine.vmm.console.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.api.ResourceUsage;
import org.ow2.jasmine.vmm.api.VMConfigSpec;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;

/**
 * A physical host of the agent and its VMs. While it has perf listeners, it reports the resource
 * usage of its VMs to them every PERF_PERIOD_MS.
 */
public class HostProxy extends ModelBase {

    /**
     * Period of the perf reports in milliseconds; the first report runs at once, with no delay.
     */
    static final long PERF_PERIOD_MS = 2000;

    private final HostMXBean host;

    /**
     * Power state as last read by the constructor or by refresh; getState and getIsActive return
     * it without asking the agent.
     */
    private HostMXBean.HostPowerState state;

    private final CopyOnWriteArrayList<IPerfListener> perfListeners = new CopyOnWriteArrayList<IPerfListener>();

    private Timer perfTimer;

    HostProxy(HostMXBean host, ServerPoolProxy parent) {
        super(host, host.getHostName(), parent);
        this.host = host;
        state = host.getState();
        // Each VM proxy adds itself to this host's children and to the objects map.
        for (VirtualMachineMXBean vm : host.getVMs()) {
            new VirtualMachineProxy(vm, this);
        }
    }

    public String getHostName() {
        return name;
    }

    public ServerPoolProxy getResourcePool() {
        return (ServerPoolProxy) parent;
    }

    public VirtualMachineProxy[] getVMs() {
        return getChildren(VirtualMachineProxy.class);
    }

    public HostMXBean.HostPowerState getState() {
        return state;
    }

    void refresh() {
        state = host.getState();
    }

    public boolean getIsActive() {
        // Only RUNNING counts as active, judged from the cached state.
        return state == HostMXBean.HostPowerState.RUNNING;
    }

    /**
     * Asks the agent; the cached state changes only when a STATE_CHANGED notice calls refresh.
     */
    public void setIsActive(boolean active) throws VMMException {
        host.setActive(active);
    }

    public synchronized void addPerfListener(IPerfListener listener) {
        perfListeners.addIfAbsent(listener);
        if (perfTimer == null) {
            // A daemon thread, so an open timer does not keep the JVM alive; it is named after the
            // resource path.
            perfTimer = new Timer("Perf " + getResourcePath(), true);
            perfTimer.schedule(new TimerTask() {
                public void run() {
                    // A new map on each run, keyed by name label, so of two VMs with the same
                    // label only the one read later is kept.
                    Map<String, ResourceUsage> usage = new HashMap<String, ResourceUsage>();
                    for (VirtualMachineProxy vm : getVMs()) {
                        try {
                            usage.put(vm.getNameLabel(), vm.getResourceUsage());
                        } catch (RuntimeException ex) {
                            // A VM destroyed since getVMs() is left out of this report.
                        }
                    }
                    // Every listener gets the same map, which is empty when the host has no VMs.
                    for (IPerfListener perfListener : perfListeners) {
                        perfListener.perfReport(usage);
                    }
                }
            }, 0, PERF_PERIOD_MS);
        }
    }

    public synchronized void removePerfListener(IPerfListener listener) {
        perfListeners.remove(listener);
        // The timer stops only when no listener is left; the next addPerfListener creates a new
        // one.
        if (perfListeners.isEmpty() && perfTimer != null) {
            perfTimer.cancel();
            perfTimer = null;
        }
    }

    /**
     * A removed host reports no more, as its VMs can't be read any longer.
     */
    synchronized void forget() {
        super.forget();
        if (perfTimer != null) {
            perfTimer.cancel();
            perfTimer = null;
        }
    }

    public Map<String, String> getCPUInfo() throws VMMException {
        return host.getCPUInfo();
    }

    public Map<String, String> getHypervisorInfo() throws VMMException {
        return host.getHypervisorInfo();
    }

    public int getNumCPU() throws VMMException {
        return host.getNumCPU();
    }

    public long getTotalMemoryMB() {
        return host.getTotalMemoryMB();
    }

    public long getFreeMemoryMB() throws VMMException {
        return host.getFreeMemoryMB();
    }

    public long getImageStoreCapacityMB() throws VMMException {
        return host.getImageStoreCapacityMB();
    }

    public long getImageStoreFreeSpaceMB() throws VMMException {
        return host.getImageStoreFreeSpaceMB();
    }

    /**
     * Returns the same value as getTotalMemoryMB.
     */
    public long getAggregateMemoryCapacityMB() {
        return host.getTotalMemoryMB();
    }

    public long getAggregateCpuCapacityMHz() {
        return host.getAggregateCpuCapacityMHz();
    }

    public VirtualMachineMXBean createVM(VMConfigSpec vmSpec) throws VMMException {
        return host.createVM(vmSpec);
    }
}
