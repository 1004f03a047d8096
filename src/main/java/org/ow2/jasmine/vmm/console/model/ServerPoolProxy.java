/*
 * Wraps a server pool's MXBean. Its constructor builds a proxy for the pool's image store, if
 * there is one, and for each of its hosts, all as children of this node. The host and store
 * getters filter those children by type; the other methods pass straight through to the agent.
 */
package org.ow2.jasmine.vmm.console.model;

import java.util.Map;

import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.api.ServerPoolMXBean;
import org.ow2.jasmine.vmm.api.VMConfigSpec;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;
import org.ow2.jasmine.vmm.console.util.Logger;

/**
 * A server pool of the agent: its hosts and its image store.
 */
public class ServerPoolProxy extends ModelBase {

    private final ServerPoolMXBean pool;

    ServerPoolProxy(ServerPoolMXBean pool, AdminDomain parent) {
        super(pool, pool.getName(), parent);
        this.pool = pool;
        // Each getImageStore call here is a separate request to the agent.
        if (pool.getImageStore() != null) {
            new VMImageStoreProxy(pool.getImageStore(), this);
        }
        for (HostMXBean host : pool.getHosts()) {
            new HostProxy(host, this);
        }
    }

    public String getName() {
        return name;
    }

    public AdminDomain getParentDomain() {
        return (AdminDomain) parent;
    }

    public HostProxy[] getHosts() {
        return getChildren(HostProxy.class);
    }

    public VMImageStoreProxy getImageStore() {
        VMImageStoreProxy[] stores = getChildren(VMImageStoreProxy.class);
        // The constructor creates at most one store, so the first child of that type is the store;
        // the result is null when the pool had none.
        return stores.length > 0 ? stores[0] : null;
    }

    public String getDriver() {
        return pool.getDriver();
    }

    public Map<String, String> getAttributes() {
        return pool.getAttributes();
    }

    /**
     * Adds a host from properties holding its name (ServerPoolMXBean.HOST_NAME) and the pool's
     * attributes.
     */
    public HostMXBean addHost(Map<String, String> properties) throws VMMException {
        // Returns the agent's MXBean as is; nothing is added to this node's children here.
        return pool.addHost(properties);
    }

    public void deleteHost(HostProxy host) throws VMMException {
        pool.deleteHost(host.getHostName());
    }

    public VirtualMachineMXBean provisionVM(VMConfigSpec vmSpec) throws VMMException {
        return pool.provisionVM(vmSpec);
    }

    /**
     * A policy that the agent refuses is logged.
     */
    public void setVMPlacementPolicy(String policy) {
        try {
            pool.setVMPlacementPolicy(policy);
        } catch (VMMException ex) {
            // Only the message is logged, so the caller is not told that the policy was refused.
            Logger.log(ex.getMessage());
        }
    }
}
