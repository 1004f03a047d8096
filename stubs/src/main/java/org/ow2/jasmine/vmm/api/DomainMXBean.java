package org.ow2.jasmine.vmm.api;

import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the VMM agent's API: an administration domain, holding sub-domains and
 * server pools. The root domain also sends the agent's notifications: the source of each is the
 * object name of the managed object it is about.
 */
public interface DomainMXBean {

    /**
     * Object name of the root domain.
     */
    String ROOT_DOMAIN = "org.ow2.jasmine.vmm.agent:type=Domain,path=\"/root\"";

    /**
     * A managed object was added; the user data is the object name of its parent.
     */
    String OBJECT_ADDED = "vmm.object.added";

    /**
     * A managed object was removed, with all it held.
     */
    String OBJECT_REMOVED = "vmm.object.removed";

    /**
     * The state of a managed object changed.
     */
    String STATE_CHANGED = "vmm.state.changed";

    /**
     * Placement constraint: the name of the server pool that must receive the VM.
     */
    String SERVER_POOL_CONSTRAINT = "serverPool";

    String getName();

    List<DomainMXBean> getSubDomains();

    List<ServerPoolMXBean> getServerPools();

    VirtualMachineMXBean provisionVM(VMConfigSpec vmSpec, Map<String, String> constraints) throws VMMException;

    void deleteServerPool(String name) throws VMMException;

    void deleteDomain(String name) throws VMMException;
}
