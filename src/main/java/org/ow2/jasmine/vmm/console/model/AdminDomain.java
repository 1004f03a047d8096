package org.ow2.jasmine.vmm.console.model;

import java.util.Map;

import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.ServerPoolMXBean;
import org.ow2.jasmine.vmm.api.VMConfigSpec;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;

/**
 * An administration domain of the agent: sub-domains and server pools.
 */
public class AdminDomain extends ModelBase {

    private final DomainMXBean domain;

    /**
     * Building a domain builds its whole subtree. Each node registers itself with its parent and
     * with AgentConnector in the ModelBase constructor.
     */
    AdminDomain(DomainMXBean domain, AdminDomain parent) {
        super(domain, domain.getName(), parent);
        this.domain = domain;
        for (DomainMXBean subDomain : domain.getSubDomains()) {
            new AdminDomain(subDomain, this);
        }
        for (ServerPoolMXBean pool : domain.getServerPools()) {
            new ServerPoolProxy(pool, this);
        }
    }

    public String getName() {
        return name;
    }

    public AdminDomain getParentDomain() {
        // This is null for the root domain.
        return (AdminDomain) parent;
    }

    public AdminDomain[] getSubDomains() {
        return getChildren(AdminDomain.class);
    }

    public ServerPoolProxy[] getResourcePools() {
        return getChildren(ServerPoolProxy.class);
    }

    /**
     * The object of this domain's subtree whose resource path is the given one, or null.
     */
    public ModelBase findResourceByPath(String path) {
        // The path is the full path from the tree root, e.g. "/r/p" for pool "p" of root "r", not
        // a path relative to this domain.
        return find(path);
    }

    /**
     * Places a new VM on a pool of this domain or of its sub-domains. The constraints are keyed
     * as DomainMXBean.SERVER_POOL_CONSTRAINT.
     */
    public VirtualMachineMXBean provisionVM(VMConfigSpec vmSpec, Map<String, String> constraints) throws VMMException {
        return domain.provisionVM(vmSpec, constraints);
    }

    public void deleteServerPool(ServerPoolProxy pool) throws VMMException {
        // The local tree is not changed here. The node leaves it only through AgentConnector's
        // OBJECT_REMOVED handling.
        domain.deleteServerPool(pool.getName());
    }

    public void deleteDomain(AdminDomain subDomain) throws VMMException {
        domain.deleteDomain(subDomain.getName());
    }
}
