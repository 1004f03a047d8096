/*
 * Tests the console model against the agent that TestSupport.connect sets up before each test. It
 * checks the domain, pool, host and VM tree loaded on connect, the add, change and remove events
 * that model listeners receive, the deletion of hosts, pools and domains, and the per-host
 * performance reports. Several assertions depend on fixed agent contents, such as node-1 holding
 * Domain-0, web-1 and db-1. Events and reports go into copy-on-write lists because they can be
 * appended by whatever thread delivers notifications while the test thread polls them through
 * waitUntil.
 */
package org.ow2.jasmine.vmm.console.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.ow2.jasmine.vmm.console.TestSupport.find;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.ow2.jasmine.vmm.api.ResourceUsage;
import org.ow2.jasmine.vmm.api.ServerPoolMXBean;
import org.ow2.jasmine.vmm.api.VMConfigSpec;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean.PowerState;
import org.ow2.jasmine.vmm.console.TestSupport;

public class ModelTest {

    /**
     * Each entry is a verb followed by a resource path, so a whole sequence of notifications can
     * be compared as one list of strings.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * Records each notification as "added", "changed" or "removed" plus the object's resource
     * path; it casts to ModelBase, so it suits only model objects.
     */
    private final IModelListener listener = new IModelListener() {
        public void objectAdded(Object newObject, Object parent) {
            events.add("added " + ((ModelBase) newObject).getResourcePath());
        }

        public void objectChanged(Object obj) {
            events.add("changed " + ((ModelBase) obj).getResourcePath());
        }

        public void objectRemoved(Object removedObject, Object parent) {
            events.add("removed " + ((ModelBase) removedObject).getResourcePath());
        }
    };

    @Before
    public void connect() throws Exception {
        TestSupport.connect();
    }

    /**
     * Only the name, memory and image vary between callers; every spec gets one virtual CPU and a
     * 1024 MB disk.
     */
    private static VMConfigSpec spec(String name, long memoryMB, String image) {
        VMConfigSpec spec = new VMConfigSpec();
        spec.setName(name);
        spec.setMemorySizeMB(memoryMB);
        spec.setNumVCPU(1);
        spec.setDiskSizeMB(1024);
        spec.setVmImageName(image);
        return spec;
    }

    /**
     * Keeps the order of the array, so the children's order is compared as well as their names.
     */
    private static String[] names(ModelBase[] objects) {
        List<String> names = new ArrayList<String>();
        for (ModelBase object : objects) {
            names.add(object.name);
        }
        return names.toArray(new String[0]);
    }

    @Test
    public void connectLoadsTheAgentTree() {
        AgentConnector connector = AgentConnector.getInstance();
        assertTrue(connector.isConnected());
        AdminDomain europe = connector.getRootDomain().getSubDomains()[0];
        // A resource path is the chain of names from the root joined by slashes, starting with
        // /root.
        assertEquals("/root/Europe", europe.getResourcePath());
        assertArrayEquals(new String[] {"Lab"}, names(europe.getSubDomains()));
        ServerPoolProxy pool = europe.getResourcePools()[0];
        assertEquals("ImageStore-A", pool.getImageStore().getName());
        assertArrayEquals(new String[] {"node-1", "node-2"}, names(pool.getHosts()));
        HostProxy host = pool.getHosts()[0];
        assertArrayEquals(new String[] {"Domain-0", "web-1", "db-1"}, names(host.getVMs()));
        // The VM refers back to the same host object that lists it, not to an equal copy.
        assertSame(host, host.getVMs()[1].getHost());
        assertEquals(PowerState.PAUSED, host.getVMs()[2].getState(false));
        // lab-2 is loaded into the tree even though it is not active.
        assertFalse(TestSupport.<HostProxy>find("Europe/Lab/Lab-pool/lab-2").getIsActive());
    }

    /**
     * The same listener sits on the pool and twice on the host, yet each operation on the new VM
     * must be recorded exactly once: one add, one change for the shutdown, one removal.
     */
    @Test
    public void listenersHearOfTheirSubtreeOnce() throws Exception {
        ServerPoolProxy pool = find("Europe/Cluster-A");
        HostProxy host = find("Europe/Cluster-A/node-1");
        pool.addModelListener(listener);
        host.addModelListener(listener);
        host.addModelListener(listener);

        host.createVM(spec("new-1", 1024, "debian-12"));
        waitUntil(() -> events.size() > 0);
        VirtualMachineProxy vm = find("Europe/Cluster-A/node-1/new-1");
        vm.shutdown();
        waitUntil(() -> events.size() > 1);
        assertEquals(PowerState.HALTED, vm.getState(false));
        vm.destroy();
        waitUntil(() -> events.size() > 2);
        // The pause gives any duplicate or late event time to arrive before the exact list is
        // compared.
        Thread.sleep(200);
        assertEquals(List.of("added /root/Europe/Cluster-A/node-1/new-1", "changed /root/Europe/Cluster-A/node-1/new-1",
                "removed /root/Europe/Cluster-A/node-1/new-1"), events);
        assertNull(find("Europe/Cluster-A/node-1/new-1"));

        // A single removal from the host is enough even though the listener was added there twice:
        // creating new-2 afterwards leaves the count at 3.
        host.removeModelListener(listener);
        pool.removeModelListener(listener);
        host.createVM(spec("new-2", 1024, "debian-12"));
        waitUntil(() -> find("Europe/Cluster-A/node-1/new-2") != null);
        assertEquals(3, events.size());
    }

    @Test
    public void hostsComeAndGoAndPoolsAndDomainsGo() throws Exception {
        ServerPoolProxy pool = find("Europe/Cluster-A");
        // The new host is described only by its name under the HOST_NAME key; it becomes the
        // pool's third host.
        pool.addHost(Collections.singletonMap(ServerPoolMXBean.HOST_NAME, "node-3"));
        waitUntil(() -> pool.getHosts().length == 3);
        List<Map<String, ResourceUsage>> reports = new CopyOnWriteArrayList<Map<String, ResourceUsage>>();
        pool.getHosts()[2].addPerfListener(usage -> reports.add(usage));
        waitUntil(() -> reports.size() > 0);
        pool.deleteHost(pool.getHosts()[2]);
        waitUntil(() -> pool.getHosts().length == 2);
        // The first pause lets a report that was already under way arrive before counting. Waiting
        // one full PERF_PERIOD_MS plus a margin would then reveal any report from the deleted
        // host.
        Thread.sleep(500);
        int count = reports.size();
        Thread.sleep(HostProxy.PERF_PERIOD_MS + 500);
        assertEquals(count, reports.size());

        AdminDomain lab = find("Europe/Lab");
        // Lab's only pool is deleted first. The domain is then deleted through its parent, after
        // which find returns null for its path.
        lab.deleteServerPool(lab.getResourcePools()[0]);
        waitUntil(() -> lab.getResourcePools().length == 0);
        lab.getParentDomain().deleteDomain(lab);
        waitUntil(() -> find("Europe/Lab") == null);
    }

    @Test
    public void perfReportsCoverTheHostsVMsWhileListened() throws Exception {
        HostProxy host = find("Europe/Cluster-A/node-1");
        List<Map<String, ResourceUsage>> reports = new CopyOnWriteArrayList<Map<String, ResourceUsage>>();
        // Each report maps VM names to their usage on this host.
        IPerfListener perfListener = usage -> reports.add(usage);
        host.addPerfListener(perfListener);
        waitUntil(() -> reports.size() > 0);
        host.removePerfListener(perfListener);
        Map<String, ResourceUsage> usage = reports.get(0);
        // Three entries: Domain-0, web-1 and db-1, so the host's own domain is reported too.
        assertEquals(3, usage.size());
        assertTrue(usage.get("web-1").getCpuLoad() > 0);
        // db-1 is paused, so its load must be exactly zero, with no tolerance.
        assertEquals(0, usage.get("db-1").getCpuLoad(), 0);
        assertNotNull(usage.get("web-1").getSamplingTime());
        // After the listener is removed, one period lets a report still under way arrive; the
        // count must then stay unchanged over a further full period.
        Thread.sleep(HostProxy.PERF_PERIOD_MS + 500);
        int count = reports.size();
        Thread.sleep(HostProxy.PERF_PERIOD_MS + 500);
        assertEquals(count, reports.size());
    }
}
