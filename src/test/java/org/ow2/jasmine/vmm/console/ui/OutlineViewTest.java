/*
 * The class opens the outline on a connected agent, with AbstractUIPlugin images, PlatformUI's
 * workbench and VMManagerPlugin.getDefault mocked for the whole class. Its tests check the sorted
 * labels, that tree items follow model events, and that selecting a node opens its view only after
 * the viewer's other selection listeners have seen the selection. They also check the overlays
 * chosen by VMImageDecorator and the answers of VMCreationPropertyTester. The views that were
 * opened are found by scanning the calls recorded on the deep-stubbed page mock.
 */
package org.ow2.jasmine.vmm.console.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;
import static org.ow2.jasmine.vmm.console.TestSupport.find;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.ow2.jasmine.vmm.console.TestSupport;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

/**
 * The outline in a shell, on a site and a workbench that are mocked.
 */
public class OutlineViewTest {

    /**
     * These static mocks stay active across the tests and are closed in close(); an unclosed
     * MockedStatic would block mocking the same class again on this thread.
     */
    static MockedStatic<AbstractUIPlugin> plugins;

    static MockedStatic<PlatformUI> platform;

    static MockedStatic<VMManagerPlugin> vmManager;

    /**
     * Deep stubs return the same page mock each time for
     * getWorkbench().getActiveWorkbenchWindow().getActivePage(), so shown() can read the calls the
     * outline made on it.
     */
    static VMManagerPlugin plugin = mock(VMManagerPlugin.class, RETURNS_DEEP_STUBS);

    static Tree tree;

    @BeforeClass
    public static void openOutline() throws Exception {
        plugins = mockStatic(AbstractUIPlugin.class);
        plugins.when(() -> AbstractUIPlugin.imageDescriptorFromPlugin(anyString(), anyString())).thenReturn(ImageDescriptor.getMissingImageDescriptor());
        platform = mockStatic(PlatformUI.class);
        platform.when(PlatformUI::getWorkbench).thenReturn(mock(IWorkbench.class, RETURNS_DEEP_STUBS));
        // CALLS_REAL_METHODS keeps VMManagerPlugin's other static methods real; only getDefault
        // returns the mock.
        vmManager = mockStatic(VMManagerPlugin.class, CALLS_REAL_METHODS);
        vmManager.when(VMManagerPlugin::getDefault).thenReturn(plugin);
        tree = TestSupport.openOutline();
        TestSupport.connect();
    }

    @AfterClass
    public static void close() {
        plugins.close();
        platform.close();
        vmManager.close();
    }

    private static String[] labels(TreeItem[] items) {
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = items[i].getText();
        }
        return labels;
    }

    @Test
    public void showsTheAgentsTreeSorted() {
        TreeItem europe = tree.getItem(0);
        assertEquals("Europe", europe.getText());
        // Children are sorted by label: Cluster-A comes before Lab, and node-1's VMs read
        // Domain-0, db-1, web-1 although the model lists web-1 before db-1.
        assertArrayEquals(new String[] {"Cluster-A", "Lab"}, labels(europe.getItems()));
        TreeItem pool = europe.getItem(0);
        // The pool's image store is listed among its hosts and sorted with them.
        assertArrayEquals(new String[] {"ImageStore-A", "node-1", "node-2"}, labels(pool.getItems()));
        assertArrayEquals(new String[] {"Domain-0", "db-1", "web-1"}, labels(pool.getItem(1).getItems()));
    }

    @Test
    public void followsTheModelsEvents() throws Exception {
        VirtualMachineProxy vm = find("Europe/Cluster-A/node-2/test-1");
        vm.destroy();
        // node-2 is the third child of Cluster-A, after ImageStore-A and node-1. Destroying test-1
        // leaves it two children, and cloning build-1 as build-0 adds a third that sorts into
        // position 1.
        TreeItem node2 = tree.getItem(0).getItem(0).getItem(2);
        waitUntil(() -> node2.getItemCount() == 2);
        TestSupport.<VirtualMachineProxy>find("Europe/Cluster-A/node-2/build-1").cloneVM("build-0", null);
        waitUntil(() -> node2.getItemCount() == 3 && node2.getItem(1).getText().equals("build-0"));
    }

    /**
     * The second argument of showView is the secondary id, which the outline sets to the node's
     * resource path.
     */
    private static boolean shown(String viewId, String path) {
        IWorkbenchPage page = plugin.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        return mockingDetails(page).getInvocations().stream().anyMatch(call -> call.getMethod().getName().equals("showView")
                && call.getArgument(0).equals(viewId) && call.getArgument(1).equals(path));
    }

    @Test
    public void selectingANodeOpensItsViewOnceTheSelectionServiceKnowsIt() throws Exception {
        // Before any click, the outline has already shown the domain view for /root/Europe.
        waitUntil(() -> shown("org.ow2.jasmine.vmm.console.domainview", "/root/Europe"));
        // The workbench's selection service hears of the outline's selection after the outline.
        ISelectionProvider viewer = (ISelectionProvider) mockingDetails(OutlineView.getInstance().getSite()).getInvocations().stream()
                .filter(call -> call.getMethod().getName().equals("setSelectionProvider")).findFirst().get().getArgument(0);
        List<Object> known = new ArrayList<Object>();
        viewer.addSelectionChangedListener(event -> known.add(((IStructuredSelection) event.getSelection()).getFirstElement()));
        List<Object> knownWhenShown = new ArrayList<Object>();
        IWorkbenchPage page = plugin.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // The answer copies what the late listener has seen by the time showView is called, so the
        // assertion proves node-1 reached it before the view opened.
        when(page.showView(anyString(), anyString(), anyInt())).thenAnswer(call -> {
            knownWhenShown.addAll(known);
            return null;
        });

        tree.setSelection(tree.getItem(0).getItem(0).getItem(1));
        // Tree.setSelection sends no event, so the Selection event is fired by hand.
        tree.notifyListeners(SWT.Selection, new Event());
        waitUntil(() -> shown("org.ow2.jasmine.vmm.console.hostview", "/root/Europe/Cluster-A/node-1"));
        assertTrue(knownWhenShown.contains(find("Europe/Cluster-A/node-1")));
    }

    @Test
    public void runningAndPausedVMsGetAnOverlay() {
        // A paused VM gets pausedVMOverlay and a running VM gets runningVMOverlay, both at the
        // bottom right; the decoration of a halted VM is left untouched.
        VMImageDecorator decorator = new VMImageDecorator();
        IDecoration paused = mock(IDecoration.class);
        decorator.decorate(find("Europe/Cluster-A/node-1/db-1"), paused);
        verify(paused).addOverlay(VMImageDecorator.pausedVMOverlay, IDecoration.BOTTOM_RIGHT);
        IDecoration halted = mock(IDecoration.class);
        decorator.decorate(find("Europe/Cluster-A/node-2/build-1"), halted);
        verifyNoInteractions(halted);
        IDecoration running = mock(IDecoration.class);
        decorator.decorate(find("Europe/Cluster-A/node-1/web-1"), running);
        verify(running).addOverlay(VMImageDecorator.runningVMOverlay, IDecoration.BOTTOM_RIGHT);
    }

    @Test
    public void newVMIsEnabledOnRunningHostsOnly() {
        // hostRunning is true for the running node-1 and false for the inactive lab-2. Any other
        // property is false, and a non-host object such as the Europe domain gives true.
        VMCreationPropertyTester tester = new VMCreationPropertyTester();
        assertTrue(tester.test(find("Europe/Cluster-A/node-1"), "hostRunning", null, null));
        assertFalse(tester.test(find("Europe/Lab/Lab-pool/lab-2"), "hostRunning", null, null));
        assertFalse(tester.test(find("Europe/Cluster-A/node-1"), "hostActive", null, null));
        assertTrue(tester.test(find("Europe"), "hostRunning", null, null));
    }
}
