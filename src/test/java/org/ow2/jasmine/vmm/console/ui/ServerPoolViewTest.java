/*
 * Drives a live ServerPoolView for the pool Europe/Cluster-A inside a real SWT shell, then checks
 * its bird's-eye figures, toolbar actions, selection and how it follows the model. Before each
 * test the view is built on a fresh shell. The BirdsViewer it registers as selection provider and
 * the toolbar actions it adds are captured into static fields. The helpers walk the viewer's
 * Draw2D tree, where the pane's first child holds one figure per host and each host figure's
 * second child holds its VM figures.
 */
package org.ow2.jasmine.vmm.console.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.ow2.jasmine.vmm.console.TestSupport.answerDialog;
import static org.ow2.jasmine.vmm.console.TestSupport.controls;
import static org.ow2.jasmine.vmm.console.TestSupport.display;
import static org.ow2.jasmine.vmm.console.TestSupport.find;
import static org.ow2.jasmine.vmm.console.TestSupport.viewSite;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScalableLayeredPane;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.ow2.jasmine.vmm.console.TestSupport;
import org.ow2.jasmine.vmm.console.model.IModelListener;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;
import org.ow2.jasmine.vmm.console.ui.birdsview.BirdsViewer;
import org.ow2.jasmine.vmm.console.ui.birdsview.ResourceDimension;
import org.ow2.jasmine.vmm.console.ui.birdsview.VMFigure;

public class ServerPoolViewTest {

    static ServerPoolView view;

    static BirdsViewer viewer;

    static List<IAction> actions;

    @Before
    public void openView() throws Exception {
        TestSupport.connect();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(900, 600);
        IViewSite site = viewSite(find("Europe/Cluster-A"), shell);
        view = new ServerPoolView();
        view.init(site);
        view.createPartControl(shell);
        shell.open();
        ArgumentCaptor<BirdsViewer> viewers = ArgumentCaptor.forClass(BirdsViewer.class);
        // The site is a Mockito mock, so the viewer is recovered by capturing what the view passed
        // to setSelectionProvider; verify fails the setup if the view never did.
        verify(site).setSelectionProvider(viewers.capture());
        viewer = viewers.getValue();
        ArgumentCaptor<IAction> added = ArgumentCaptor.forClass(IAction.class);
        verify(site.getActionBars().getToolBarManager(), atLeastOnce()).add(added.capture());
        actions = added.getAllValues();
    }

    /**
     * Takes the first captured action whose current text starts with the prefix, and get() throws
     * if none does. Text is read at call time, so "Show" finds whichever action reads "Show CPU"
     * or "Show Mem" just then, while "Zoom" does not match "Unzoom".
     */
    private static IAction action(String text) {
        return actions.stream().filter(action -> action.getText().startsWith(text)).findFirst().get();
    }

    private static ScalableLayeredPane pane() {
        return (ScalableLayeredPane) ((FigureCanvas) viewer.getControl()).getContents();
    }

    @SuppressWarnings("unchecked")
    private static List<IFigure> hosts() {
        return ((IFigure) pane().getChildren().get(0)).getChildren();
    }

    @SuppressWarnings("unchecked")
    private static List<VMFigure> vms(int host) {
        return ((IFigure) hosts().get(host).getChildren().get(1)).getChildren();
    }

    /**
     * Runs pending Draw2D validation at once, so figures carry their laid-out bounds before any
     * paint; call it before reading getBounds.
     */
    private static void layout() {
        ((FigureCanvas) viewer.getControl()).getLightweightSystem().getUpdateManager().performValidation();
    }

    @Test
    public void barsAreSizedByMemoryOrByCPU() {
        layout();
        assertEquals(2, hosts().size());
        List<VMFigure> node1 = vms(0);
        assertEquals("web-1", node1.get(1).getVMProxy().getNameLabel());
        // In memory mode the figure at index 2 must be 1.5 times as tall as web-1, within 0.05.
        // For integers, y > bottom - 1 means y >= bottom, so web-1 sits wholly below it and the
        // bars do not overlap.
        assertEquals(1.5, node1.get(2).getBounds().height / (double) node1.get(1).getBounds().height, 0.05);
        assertTrue(node1.get(1).getBounds().y > node1.get(2).getBounds().bottom() - 1);

        // The toggle switches the viewer to CPU and relabels itself "Show Mem", and the figure at
        // index 2 shrinks to 2 pixels; running "Show" again returns to memory.
        action("Show CPU").run();
        layout();
        assertEquals(ResourceDimension.CPU, viewer.getCurrentResourceDimension());
        assertEquals("Show Mem", action("Show").getText());
        assertEquals(2, vms(0).get(2).getBounds().height);
        action("Show").run();
        assertEquals(ResourceDimension.MEMORY, viewer.getCurrentResourceDimension());

        action("Zoom").run();
        assertEquals(1.25, pane().getScale(), 0.001);
        action("Unzoom").run();
        assertEquals(1, pane().getScale(), 0.001);
    }

    @Test
    public void aClickOnAVMSelectsIt() {
        layout();
        VMFigure web = vms(0).get(1);
        Point center = web.getBounds().getCenter();
        Event press = new Event();
        press.x = center.x;
        press.y = center.y;
        press.button = 1;
        // Going through the canvas's SWT listeners covers the whole path from a mouse-down to the
        // viewer's selection.
        viewer.getControl().notifyListeners(SWT.MouseDown, press);
        assertEquals(web.getVMProxy(), ((IStructuredSelection) viewer.getSelection()).getFirstElement());
    }

    @Test
    public void aClosedViewNoLongerFollowsThePool() throws Exception {
        view.dispose();
        IFigure node1 = hosts().get(0);
        IModelListener listener = mock(IModelListener.class);
        // A separate listener on the pool tells the test when web-1's suspend reached the client
        // model; timeout polls up to 5 seconds for objectChanged.
        TestSupport.<ServerPoolProxy>find("Europe/Cluster-A").addModelListener(listener);
        TestSupport.<VirtualMachineProxy>find("Europe/Cluster-A/node-1/web-1").suspend();
        verify(listener, timeout(5000)).objectChanged(any());
        // readAndDispatch returns false once the SWT queue is empty, so any UI update queued by
        // the change runs before the figure is compared.
        while (display.readAndDispatch()) {
        }
        assertSame(node1, hosts().get(0));
    }

    @Test
    public void addHostAndProvisionVMShowInThePool() throws Exception {
        ServerPoolProxy pool = find("Europe/Cluster-A");
        answerDialog(dialog -> controls(dialog, Text.class).get(0).setText("node-3"));
        action("Add Host").run();
        waitUntil(() -> hosts().size() == 3);
        assertEquals(3, pool.getHosts().length);
        answerDialog(dialog -> controls(dialog, Text.class).get(0).setText("pool-vm"));
        action("Provision VM").run();
        // The wait ends only when the model finds the VM on node-2 and that host's figure shows
        // four VM figures.
        waitUntil(() -> find("Europe/Cluster-A/node-2/pool-vm") != null && vms(1).size() == 4);
    }
}
