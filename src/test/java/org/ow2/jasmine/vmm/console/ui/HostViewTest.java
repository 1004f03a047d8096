/*
 * Tests HostView on node-1. The view is built once for the class in a plain shell on a site from
 * TestSupport.viewSite, and all tests share it and the agent's state. The tests read the VM
 * table's rows, press buttons by sending selection events, fill the VM dialogs through
 * answerDialog and inspect the CPU chart's dataset. Two tests build their own views: one checks
 * that a failing host query ends its job with an error status, the other checks which control gets
 * the focus in a view on an inactive host.
 */
package org.ow2.jasmine.vmm.console.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.spy;
import static org.ow2.jasmine.vmm.console.TestSupport.answerDialog;
import static org.ow2.jasmine.vmm.console.TestSupport.controls;
import static org.ow2.jasmine.vmm.console.TestSupport.display;
import static org.ow2.jasmine.vmm.console.TestSupport.find;
import static org.ow2.jasmine.vmm.console.TestSupport.jobResult;
import static org.ow2.jasmine.vmm.console.TestSupport.viewSite;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.data.xy.TableXYDataset;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.console.TestSupport;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

public class HostViewTest {

    static HostView view;

    static Shell shell;

    @BeforeClass
    public static void openView() throws Exception {
        TestSupport.connect();
        shell = new Shell(display);
        view = new HostView();
        view.init(viewSite(find("Europe/Cluster-A/node-1"), shell));
        view.createPartControl(shell);
        // Setup waits until the table holds node-1's three VMs and its first row's data is a
        // VirtualMachineProxy before any test reads rows.
        waitUntil(() -> view.table.getItemCount() == 3 && view.table.getItem(0).getData() instanceof VirtualMachineProxy);
    }

    /**
     * Matches on the name in column 0 and returns null when no row matches, which lets tests wait
     * for a row to disappear.
     */
    private static TableItem row(String vmName) {
        for (TableItem item : view.table.getItems()) {
            if (item.getText(0).equals(vmName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sends a bare Selection event to the button's listeners, which runs its handler without a
     * real click.
     */
    private static void click(Button button) {
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Selecting through the viewer rather than the table lets the viewer's selection listeners run
     * and update the buttons.
     */
    private static void select(String vmName) {
        view.vmTableViewer.setSelection(new StructuredSelection(row(vmName).getData()));
    }

    @Test
    public void showsTheHostsVMsAndFigures() throws Exception {
        TableItem web = row("web-1");
        assertEquals("RUNNING", web.getText(1));
        assertEquals("2", web.getText(2));
        // The CPU column shows a percentage with one decimal, and the memory column a whole number
        // of MB; the paused db-1 shows "-" in both.
        assertTrue(web.getText(3).matches("\\d+\\.\\d%"));
        assertTrue(web.getText(4).matches("\\d+ MB"));
        assertArrayEquals(new String[] {"db-1", "PAUSED", "4", "-", "-"},
                new String[] {row("db-1").getText(0), row("db-1").getText(1), row("db-1").getText(2), row("db-1").getText(3), row("db-1").getText(4)});
        // The host's details appear after the table, so the test waits for the memory text before
        // checking the disk size and the name.
        waitUntil(() -> controls(shell, Text.class).stream().anyMatch(text -> text.getText().equals("16384 Mbytes")));
        assertTrue(controls(shell, Text.class).stream().anyMatch(text -> text.getText().equals("400 Gbytes")));
        assertTrue(controls(shell, Text.class).stream().anyMatch(text -> text.getText().equals("node-1")));
    }

    @Test
    public void vmButtonsFollowAndActOnTheSelectedVM() throws Exception {
        select("Domain-0");
        // Domain-0 cannot be shut down or started from the view.
        assertFalse(view.shutdownOrStartVMButton.isEnabled());
        select("web-1");
        assertEquals("Pause", view.pauseOrUnpauseVMButton.getText());
        // Pausing turns the button's label to "Unpause" and disables shutdown. The second click
        // resumes web-1, so other tests find it running again.
        click(view.pauseOrUnpauseVMButton);
        waitUntil(() -> row("web-1").getText(1).equals("PAUSED") && view.pauseOrUnpauseVMButton.getText().equals("Unpause"));
        assertFalse(view.shutdownOrStartVMButton.isEnabled());
        click(view.pauseOrUnpauseVMButton);
        waitUntil(() -> row("web-1").getText(1).equals("RUNNING"));
    }

    @Test
    public void newAndClonedVMsJoinTheTableAndDestroyedOnesLeaveIt() throws Exception {
        // The dialog's first Text is used as the name of the new VM.
        answerDialog(dialog -> controls(dialog, Text.class).get(0).setText("new-1"));
        click(view.newVMButton);
        waitUntil(() -> row("new-1") != null);
        select("new-1");
        // Cloning acts on the selected VM, so new-1 is selected before the button is pressed.
        answerDialog(dialog -> controls(dialog, Text.class).get(0).setText("new-2"));
        click(view.cloneVMButton);
        waitUntil(() -> row("new-2") != null);
        ((VirtualMachineProxy) row("new-1").getData()).destroy();
        // Once new-1 is destroyed, the table holds the three original VMs plus new-2.
        waitUntil(() -> row("new-1") == null && view.table.getItemCount() == 4);
    }

    @Test
    public void perfChartStacksOneSeriesAVM() throws Exception {
        // The test waits for more than one x value before checking that there are at least three
        // series and that a value is positive.
        TableXYDataset dataset = (TableXYDataset) ((ChartComposite) view.cpuLoadChart.getControl()).getChart().getXYPlot().getDataset();
        waitUntil(() -> dataset.getItemCount() > 1);
        assertTrue(dataset.getSeriesCount() >= 3);
        assertTrue(dataset.getYValue(1, 0) > 0);
    }

    @Test
    public void aHostQueryThatFailsIsReportedByItsJob() throws Exception {
        // A Mockito spy of node-2 fails on getCPUInfo. jobResult returns the status of the job
        // named "Host VM list", which must be an error carrying the exception's message.
        HostProxy host = spy(TestSupport.<HostProxy>find("Europe/Cluster-A/node-2"));
        doThrow(new VMMException("node-2 does not answer")).when(host).getCPUInfo();
        HostView failing = new HostView();
        IStatus result = jobResult("Host VM list", () -> {
            failing.init(viewSite(host, shell));
            failing.createPartControl(new Composite(shell, SWT.NONE));
            return null;
        });
        assertEquals(IStatus.ERROR, result.getSeverity());
        assertEquals("node-2 does not answer", result.getMessage());
    }

    @Test
    public void theViewOfAnInactiveHostTakesTheFocus() throws Exception {
        // The focus starts in a Text next to the view's area. setFocus on a view of the inactive
        // lab-2 must move it to the composite the view was built in.
        Shell window = new Shell(display);
        window.setLayout(new FillLayout());
        Text outline = new Text(window, SWT.SINGLE);
        Composite viewArea = new Composite(window, SWT.NONE);
        HostView inactive = new HostView();
        inactive.init(viewSite(find("Europe/Lab/Lab-pool/lab-2"), window));
        inactive.createPartControl(viewArea);
        window.open();
        outline.setFocus();
        inactive.setFocus();
        assertEquals(viewArea, display.getFocusControl());
    }
}
