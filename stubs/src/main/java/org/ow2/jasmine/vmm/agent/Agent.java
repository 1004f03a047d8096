package org.ow2.jasmine.vmm.agent;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in VMM agent (stubs/): it commands no hypervisor, but keeps in memory the domains, server
 * pools, hosts and VMs of an inventory file and serves them over a JMX RMI connector on localhost,
 * with the API that the console calls.
 *
 * Usage: Agent [port [inventory file]], by default 9999 and stubs/inventory.xml.
 */
public class Agent {

    static final String DOMAIN = "org.ow2.jasmine.vmm.agent";

    final MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();

    private Domain root;

    private final Registry registry;

    private final JMXConnectorServer connectorServer;

    private long sequenceNumber;

    private int lastIpAddress;

    public Agent(int port, File inventory) throws Exception {
        load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inventory).getDocumentElement(), null);
        // The stubs that RMI hands to the console name this machine by its loopback name.
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "localhost");
        }
        registry = LocateRegistry.createRegistry(port);
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(serviceURL(port)), null, mbeanServer);
        connectorServer.start();
    }

    public static String serviceURL(int port) {
        return "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/server";
    }

    public void stop() throws Exception {
        connectorServer.stop();
        UnicastRemoteObject.unexportObject(registry, true);
    }

    synchronized void emit(String type, ManagedObject source, Object userData) {
        Notification notification = new Notification(type, source.objectName, ++sequenceNumber, source.path);
        notification.setUserData(userData);
        root.sendNotification(notification);
    }

    /**
     * New VMs get addresses of this machine's loopback range.
     */
    synchronized String nextIpAddress() {
        return "127.0.2." + ++lastIpAddress;
    }

    private ManagedObject load(Element element, ManagedObject parent) throws Exception {
        String name = element.getAttribute("name");
        ManagedObject object = null;
        switch (element.getTagName()) {
        case "domain":
            Domain domain = new Domain(this, (Domain) parent, name);
            if (parent == null) {
                root = domain;
            } else {
                ((Domain) parent).subDomains.add(domain);
            }
            object = domain;
            break;
        case "pool":
            ServerPool pool = new ServerPool(this, (Domain) parent, name, element.getAttribute("driver"), element.getAttribute("policy"));
            ((Domain) parent).serverPools.add(pool);
            object = pool;
            break;
        case "attribute":
            ((ServerPool) parent).attributes.put(name, element.getAttribute("value"));
            break;
        case "store":
            object = ((ServerPool) parent).imageStore = new ImageStore(this, (ServerPool) parent, name, number(element, "capacity"));
            break;
        case "image":
            ((ImageStore) parent).images.put(name, number(element, "size"));
            break;
        case "host":
            Host host = new Host(this, (ServerPool) parent, name, HostMXBean.HostPowerState.valueOf(element.getAttribute("state")),
                    (int) number(element, "cpus"), (int) number(element, "mhz"), number(element, "memory"), number(element, "disk"));
            ((ServerPool) parent).hosts.add(host);
            object = host;
            break;
        case "vm":
            ((Host) parent).addVM(name, number(element, "memory"), (int) number(element, "vcpus"), number(element, "disk"),
                    VirtualMachineMXBean.PowerState.valueOf(element.getAttribute("state")), element.getAttribute("ip"));
            break;
        default:
            throw new IllegalArgumentException("Unknown inventory element " + element.getTagName());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                load((Element) child, object);
            }
        }
        return object;
    }

    private static long number(Element element, String attribute) {
        return Long.parseLong(element.getAttribute(attribute));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        new Agent(port, new File(args.length > 1 ? args[1] : "stubs/inventory.xml"));
        // The connector's RMI threads keep the agent running until it is killed.
        System.out.println("VMM agent stand-in listening on " + serviceURL(port));
    }
}
