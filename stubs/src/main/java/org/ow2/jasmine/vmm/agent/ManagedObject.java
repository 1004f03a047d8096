package org.ow2.jasmine.vmm.agent;

import java.util.Collections;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.VMMException;

/**
 * Stand-in VMM agent (stubs/): base of the objects it manages. Each is registered as an MXBean
 * under an object name holding its path from the root domain, so two objects of one parent can't
 * share a name.
 */
abstract class ManagedObject extends NotificationBroadcasterSupport {

    final Agent agent;

    final String name;

    final String path;

    final ObjectName objectName;

    ManagedObject(Agent agent, ManagedObject parent, String name) throws VMMException {
        this.agent = agent;
        this.name = name;
        path = (parent == null ? "" : parent.path) + "/" + name;
        try {
            objectName = new ObjectName(Agent.DOMAIN + ":type=" + getClass().getSimpleName() + ",path="
                    + ObjectName.quote(path));
            agent.mbeanServer.registerMBean(this, objectName);
        } catch (InstanceAlreadyExistsException e) {
            throw new VMMException(name + " already exists");
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    List<? extends ManagedObject> children() {
        return Collections.emptyList();
    }

    void unregister() {
        for (ManagedObject child : children()) {
            child.unregister();
        }
        try {
            agent.mbeanServer.unregisterMBean(objectName);
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes the named object from a parent's list, unregisters it and tells the console.
     */
    <T extends ManagedObject> void delete(List<T> list, String childName) throws VMMException {
        for (T child : list) {
            if (child.name.equals(childName)) {
                list.remove(child);
                child.unregister();
                agent.emit(DomainMXBean.OBJECT_REMOVED, child, null);
                return;
            }
        }
        throw new VMMException("No " + childName + " in " + name);
    }
}
