/*
 * Holds the one JMX connection to the agent and the tree of model proxies built from it. connect
 * opens the connection, registers this object for connection-state notices and for the root
 * domain's notices, then builds the AdminDomain tree; each node's constructor puts itself in the
 * shared objects map keyed by ObjectName. handleNotification uses that map to add, remove or
 * refresh proxies and to tell the model listeners up the tree. A closed or failed connection goes
 * to disconnected, which drops the tree and tells the connection listeners on the UI thread.
 */
package org.ow2.jasmine.vmm.console.model;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.JMException;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.eclipse.swt.widgets.Display;
import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;

/**
 * The console's connection to the VMM agent over JMX. It loads the agent's resource tree, then
 * keeps it up to date from the agent's notifications and fires the model listeners.
 */
public class AgentConnector implements NotificationListener {

    /**
     * Eager singleton, since every ModelBase constructor registers itself in this instance's
     * objects map.
     */
    private static final AgentConnector instance = new AgentConnector();

    /**
     * Package-visible so ModelBase can put and remove entries; concurrent because notification
     * threads read it while the UI thread may rebuild it.
     */
    final Map<ObjectName, ModelBase> objects = new ConcurrentHashMap<ObjectName, ModelBase>();

    private final CopyOnWriteArrayList<IConnectionListener> connectionListeners = new CopyOnWriteArrayList<IConnectionListener>();

    private JMXConnector connector;

    private MBeanServerConnection connection;

    private AdminDomain rootDomain;

    public static AgentConnector getInstance() {
        return instance;
    }

    public void addConnectionListener(IConnectionListener listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public void removeConnectionListener(IConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isConnected() {
        // Connected means a tree is loaded: rootDomain is set only after connect succeeds and is
        // cleared by disconnected.
        return rootDomain != null;
    }

    public AdminDomain getRootDomain() {
        return rootDomain;
    }

    /**
     * Connects to the agent at a JMX service URL, such as
     * service:jmx:rmi:///jndi/rmi://localhost:9999/server, loads its tree and tells the connection
     * listeners. Called on the UI thread.
     */
    public void connect(String url) throws IOException, JMException {
        // The agent's exceptions are classes of this bundle, so they are read back with its loader.
        Map<String, ?> environment = Collections.singletonMap(JMXConnectorFactory.DEFAULT_CLASS_LOADER,
                AgentConnector.class.getClassLoader());
        // Opened before the lock is taken; if this throws, no field of the connector has changed.
        JMXConnector newConnector = JMXConnectorFactory.connect(new JMXServiceURL(url), environment);
        ObjectName rootName = new ObjectName(DomainMXBean.ROOT_DOMAIN);
        synchronized (this) {
            connector = newConnector;
            connection = newConnector.getMBeanServerConnection();
            // The connector itself is the handback, so handleNotification can ignore close notices
            // from a connector that has since been replaced.
            newConnector.addConnectionNotificationListener(this, null, newConnector);
            connection.addNotificationListener(rootName, this, null, null);
            // Cleared before the tree is built, because building the AdminDomain refills the map
            // through each node's constructor.
            objects.clear();
            rootDomain = new AdminDomain(JMX.newMXBeanProxy(connection, rootName, DomainMXBean.class), null);
        }
        // Called outside the lock and on the caller's thread, which is the UI thread when the
        // connect dialog calls connect.
        for (IConnectionListener listener : connectionListeners) {
            listener.onConnect();
        }
    }

    public void handleNotification(Notification notification, Object handback) {
        if (notification instanceof JMXConnectionNotification) {
            String type = notification.getType();
            // Only CLOSED and FAILED from the current connector end the session; other connection
            // notices, such as NOTIFS_LOST, are dropped.
            if (handback == connector && (type.equals(JMXConnectionNotification.CLOSED) || type.equals(JMXConnectionNotification.FAILED))) {
                disconnected();
            }
            return;
        }
        ModelBase object = objects.get(notification.getSource());
        if (notification.getType().equals(DomainMXBean.OBJECT_ADDED)) {
            // For OBJECT_ADDED, the user data holds the parent's ObjectName; an unknown parent or
            // an already known source is skipped, so a repeated notice adds nothing.
            ModelBase parent = objects.get(notification.getUserData());
            if (parent != null && object == null) {
                object = newProxy((ObjectName) notification.getSource(), parent);
                for (IModelListener listener : parent.listenersUpTree()) {
                    listener.objectAdded(object, parent);
                }
            }
        } else if (object != null && notification.getType().equals(DomainMXBean.OBJECT_REMOVED)) {
            // The node is unlinked from its parent first; forget then drops it and its subtree
            // from the map, so later notices about them are ignored.
            object.parent.children.remove(object);
            object.forget();
            for (IModelListener listener : object.parent.listenersUpTree()) {
                listener.objectRemoved(object, object.parent);
            }
        } else if (object != null && notification.getType().equals(DomainMXBean.STATE_CHANGED)) {
            // Only the cached state is read again, and listeners up the tree hear of the change
            // after that.
            object.refresh();
            for (IModelListener listener : object.listenersUpTree()) {
                listener.objectChanged(object);
            }
        }
    }

    /**
     * Hosts and VMs are the objects that the agent adds while the console runs.
     */
    private ModelBase newProxy(ObjectName name, ModelBase parent) {
        // A pool parent yields a host proxy; any other parent is taken to be a host, giving a VM
        // proxy.
        if (parent instanceof ServerPoolProxy) {
            return new HostProxy(JMX.newMXBeanProxy(connection, name, HostMXBean.class), (ServerPoolProxy) parent);
        }
        return new VirtualMachineProxy(JMX.newMXBeanProxy(connection, name, VirtualMachineMXBean.class), (HostProxy) parent);
    }

    private synchronized void disconnected() {
        // CLOSED and FAILED may both arrive; the null check makes the second call do nothing.
        if (connector == null) {
            return;
        }
        connector = null;
        connection = null;
        // Forgotten, the lost agent's hosts stop their perf reports.
        rootDomain.forget();
        rootDomain = null;
        objects.clear();
        // Posted to the UI thread because disconnected runs on a notification thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                for (IConnectionListener listener : connectionListeners) {
                    listener.onDisconnect();
                }
            }
        });
    }
}
