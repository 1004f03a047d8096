/*
 * Wraps an image store's MXBean under its pool. The name is fixed when the proxy is built, while
 * the image list, capacity and free space are asked of the agent on each call.
 */
package org.ow2.jasmine.vmm.console.model;

import java.util.List;

import org.ow2.jasmine.vmm.api.VirtualMachineImageStoreMXBean;

/**
 * The image store of a server pool.
 */
public class VMImageStoreProxy extends ModelBase {

    private final VirtualMachineImageStoreMXBean store;

    VMImageStoreProxy(VirtualMachineImageStoreMXBean store, ServerPoolProxy parent) {
        super(store, store.getName(), parent);
        this.store = store;
    }

    public String getName() {
        return name;
    }

    public ServerPoolProxy getResourcePool() {
        return (ServerPoolProxy) parent;
    }

    public List<String> getImageNames() {
        return store.getImageNames();
    }

    /**
     * Capacity and free space come from separate calls, so they may be read at different moments.
     */
    public long getCapacityMB() {
        return store.getCapacityMB();
    }

    public long getFreeSpaceMB() {
        return store.getFreeSpaceMB();
    }
}
