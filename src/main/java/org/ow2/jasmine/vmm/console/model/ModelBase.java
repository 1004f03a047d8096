package org.ow2.jasmine.vmm.console.model;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Node of the resource tree: the proxy of one object of the agent, reached through its MXBean
 * proxy. A listener hears of the changes of the node and of its whole subtree.
 */
public abstract class ModelBase {

    /**
     * This is null only for the root domain.
     */
    final ModelBase parent;

    final String name;

    final ObjectName objectName;

    /**
     * Copy-on-write, so UI and timer threads can iterate while notification threads add or remove
     * children.
     */
    final List<ModelBase> children = new CopyOnWriteArrayList<ModelBase>();

    private final CopyOnWriteArrayList<IModelListener> listeners = new CopyOnWriteArrayList<IModelListener>();

    ModelBase(Object mxbean, String name, ModelBase parent) {
        this.parent = parent;
        this.name = name;
        // This holds only for proxies from JMX.newMXBeanProxy. Any other object fails the cast.
        objectName = ((MBeanServerInvocationHandler) Proxy.getInvocationHandler(mxbean)).getObjectName();
        // The node is linked and registered before the subclass constructor sets its own fields.
        if (parent != null) {
            parent.children.add(this);
        }
        AgentConnector.getInstance().objects.put(objectName, this);
    }

    /**
     * A listener is kept once, however often it is added.
     */
    public void addModelListener(IModelListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeModelListener(IModelListener listener) {
        listeners.remove(listener);
    }

    public String getResourcePath() {
        // The path is rebuilt on each call by walking to the root, e.g. root "r", pool "p" gives
        // "/r/p".
        return (parent == null ? "" : parent.getResourcePath()) + "/" + name;
    }

    @SuppressWarnings("unchecked")
    <T> T[] getChildren(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (ModelBase child : children) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
        }
        return found.toArray((T[]) Array.newInstance(type, found.size()));
    }

    /**
     * Depth-first, the first match wins. Each node's path is rebuilt for the comparison.
     */
    ModelBase find(String path) {
        if (getResourcePath().equals(path)) {
            return this;
        }
        for (ModelBase child : children) {
            ModelBase found = child.find(path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads again the state that the agent said has changed.
     */
    void refresh() {
    }

    /**
     * The listeners of this node and of its ancestors, each once.
     */
    Set<IModelListener> listenersUpTree() {
        // A listener on two levels is called once, in the order met from this node up.
        Set<IModelListener> all = new LinkedHashSet<IModelListener>();
        for (ModelBase node = this; node != null; node = node.parent) {
            all.addAll(node.listeners);
        }
        return all;
    }

    void forget() {
        // Nodes are dropped only from the map, recursively. They stay in their parent's children.
        // An override must call this.
        AgentConnector.getInstance().objects.remove(objectName);
        for (ModelBase child : children) {
            child.forget();
        }
    }
}
