package org.ow2.jasmine.vmm.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.InsufficientResourcesException;
import org.ow2.jasmine.vmm.api.ServerPoolMXBean;
import org.ow2.jasmine.vmm.api.VMConfigSpec;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;

/**
 * Stand-in VMM agent (stubs/): an administration domain.
 */
class Domain extends ManagedObject implements DomainMXBean {

    final List<Domain> subDomains = new CopyOnWriteArrayList<Domain>();

    final List<ServerPool> serverPools = new CopyOnWriteArrayList<ServerPool>();

    Domain(Agent agent, Domain parent, String name) throws VMMException {
        super(agent, parent, name);
    }

    public String getName() {
        return name;
    }

    public List<DomainMXBean> getSubDomains() {
        return new ArrayList<DomainMXBean>(subDomains);
    }

    public List<ServerPoolMXBean> getServerPools() {
        return new ArrayList<ServerPoolMXBean>(serverPools);
    }

    /**
     * The VM goes to the first pool of this domain or its sub-domains that meets the constraints,
     * holds the image and has a host with room, on the host that the pool's policy picks.
     */
    public VirtualMachineMXBean provisionVM(VMConfigSpec vmSpec, Map<String, String> constraints) throws VMMException {
        String poolName = constraints == null ? null : constraints.get(SERVER_POOL_CONSTRAINT);
        synchronized (agent) {
            for (ServerPool pool : allServerPools(new ArrayList<ServerPool>())) {
                if ((poolName == null || pool.name.equals(poolName)) && pool.imageStore.hasImage(vmSpec.getVmImageName())) {
                    Host host = pool.place(vmSpec);
                    if (host != null) {
                        return host.createVM(vmSpec);
                    }
                }
            }
        }
        throw new InsufficientResourcesException("No host of domain " + name + " has room for VM " + vmSpec.getName());
    }

    private List<ServerPool> allServerPools(List<ServerPool> pools) {
        pools.addAll(serverPools);
        for (Domain domain : subDomains) {
            domain.allServerPools(pools);
        }
        return pools;
    }

    public void deleteServerPool(String poolName) throws VMMException {
        delete(serverPools, poolName);
    }

    public void deleteDomain(String domainName) throws VMMException {
        delete(subDomains, domainName);
    }

    List<ManagedObject> children() {
        List<ManagedObject> children = new ArrayList<ManagedObject>(subDomains);
        children.addAll(serverPools);
        return children;
    }
}
