/*
 * Tests the connection dialog and what happens when the agent goes away. The first test opens
 * ConnectDialog without blocking, submits several wrong addresses and then the URL of an agent
 * started by TestSupport. The second test mocks image loading and the workbench statically and
 * opens the outline on a connection. It then stops the agent and answers the reconnect dialog with
 * the URL of a second agent. It checks that the outline empties and refills, that the open host
 * view is hidden, and that the lost host's performance reports stop.
 */
package org.ow2.jasmine.vmm.console.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.ow2.jasmine.vmm.console.TestSupport.answerDialog;
import static org.ow2.jasmine.vmm.console.TestSupport.controls;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.ow2.jasmine.vmm.agent.Agent;
import org.ow2.jasmine.vmm.console.TestSupport;
import org.ow2.jasmine.vmm.console.model.AgentConnector;
import org.ow2.jasmine.vmm.console.model.HostProxy;

public class ConnectionTest {

    /**
     * The URL field is taken to be the dialog's first editable Text, so read-only texts are
     * skipped.
     */
    private static Text urlText(Shell dialog) {
        return controls(dialog, Text.class).stream().filter(Text::getEditable).findFirst().get();
    }

    @Test
    public void aWrongAddressIsReportedAndTheDialogStays() throws Exception {
        // The agent's URL is used for the final, successful attempt, and with "/server" replaced
        // by "/none" as an address that differs only in its path.
        String url = TestSupport.startAgent();
        ConnectDialog dialog = new ConnectDialog(null);
        // Opening without blocking returns at once, so the test can fill in and submit the dialog
        // from the same thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Text urlText = urlText(dialog.getShell());
        assertEquals(ConnectDialog.DEFAULT_URL, urlText.getText());
        // An empty string, a bare host and port, and a URL with the wrong path must each set an
        // error message and leave the shell open.
        for (String wrong : new String[] {"", "localhost:9999", url.replace("/server", "/none")}) {
            urlText.setText(wrong);
            dialog.okPressed();
            assertNotNull(dialog.getErrorMessage());
            assertNotNull(dialog.getShell());
        }
        urlText.setText(url);
        // A working URL closes the dialog, so its shell becomes null, and connects the shared
        // AgentConnector.
        dialog.okPressed();
        assertNull(dialog.getShell());
        assertTrue(AgentConnector.getInstance().isConnected());
    }

    @Test
    public void losingTheAgentClearsTheOutlineClosesTheViewsAndAsksAgain() throws Exception {
        // The static mocks last only for this block. Plugin images resolve to the missing-image
        // descriptor, and the workbench is deep-stubbed so its active page lists one view
        // reference that holds a real HostView.
        try (MockedStatic<AbstractUIPlugin> plugins = mockStatic(AbstractUIPlugin.class);
                MockedStatic<PlatformUI> platform = mockStatic(PlatformUI.class)) {
            plugins.when(() -> AbstractUIPlugin.imageDescriptorFromPlugin(anyString(), anyString())).thenReturn(ImageDescriptor.getMissingImageDescriptor());
            IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
            platform.when(PlatformUI::getWorkbench).thenReturn(workbench);
            IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
            IViewReference viewReference = mock(IViewReference.class);
            HostView hostView = new HostView();
            when(viewReference.getView(false)).thenReturn(hostView);
            when(page.getViewReferences()).thenReturn(new IViewReference[] {viewReference});

            // An outline is opened and disposed first, so the tree under test belongs to a second
            // OutlineView instance.
            Tree closed = TestSupport.openOutline();
            closed.getShell().dispose();
            OutlineView.getInstance().dispose();
            Tree tree = TestSupport.openOutline();
            TestSupport.connect();
            assertEquals(1, tree.getItemCount());

            List<Object> reports = new CopyOnWriteArrayList<Object>();
            TestSupport.<HostProxy>find("Europe/Cluster-A/node-1").addPerfListener(usage -> reports.add(usage));
            // The current agent is kept so that it can be stopped after a second agent has been
            // started for the reconnect.
            Agent lost = TestSupport.agent;
            String url = TestSupport.startAgent();
            // When the reconnect dialog appears, the outline must already be empty; the dialog is
            // then pointed at the new agent.
            answerDialog(dialog -> {
                assertEquals(0, tree.getItemCount());
                urlText(dialog).setText(url);
            });
            lost.stop();
            waitUntil(() -> !AgentConnector.getInstance().isConnected());
            waitUntil(() -> AgentConnector.getInstance().isConnected() && tree.getItemCount() == 1);
            // Losing the agent must hide the host view that the mocked page lists.
            verify(page).hideView(hostView);
            // The lost agent's hosts report no more.
            Thread.sleep(500);
            int count = reports.size();
            // A 2.5 s window in which not a single report may arrive.
            Thread.sleep(2500);
            assertEquals(count, reports.size());
        }
    }
}
