/*
 * Checks the console's start-up. The first test drives the workbench advisor and the perspective
 * against mocks and verifies the calls they make. The second starts a local agent, answers the
 * connect dialog with the agent's address, and waits until the connector is connected and its root
 * domain has sub-domains.
 */
package org.ow2.jasmine.vmm.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.ow2.jasmine.vmm.console.TestSupport.answerDialog;
import static org.ow2.jasmine.vmm.console.TestSupport.controls;
import static org.ow2.jasmine.vmm.console.TestSupport.display;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.junit.Test;
import org.ow2.jasmine.vmm.console.model.AgentConnector;
import org.ow2.jasmine.vmm.console.ui.HostView;
import org.ow2.jasmine.vmm.console.ui.OutlineView;
import org.ow2.jasmine.vmm.console.ui.SimpleLogView;

public class StartTest {

    @Test
    public void theWindowOpensInTheConsolesPerspectiveWithoutRestoring() {
        ApplicationWorkbenchAdvisor advisor = new ApplicationWorkbenchAdvisor();
        assertEquals("org.ow2.jasmine.vmm.console.defaultperspective", advisor.getInitialWindowPerspectiveId());
        IWorkbenchConfigurer configurer = mock(IWorkbenchConfigurer.class);
        // Start-up must turn off saving and restoring of the workbench state.
        advisor.initialize(configurer);
        verify(configurer).setSaveAndRestore(false);

        IPageLayout layout = mock(IPageLayout.class);
        IPlaceholderFolderLayout folder = mock(IPlaceholderFolderLayout.class);
        when(layout.getEditorArea()).thenReturn(IPageLayout.ID_EDITOR_AREA);
        // The perspective must ask for exactly this folder; with any other arguments, the mock
        // returns null.
        when(layout.createPlaceholderFolder("resources", IPageLayout.TOP, 0.75f, IPageLayout.ID_EDITOR_AREA)).thenReturn(folder);
        new Perspective().createInitialLayout(layout);
        // Each verify pins the exact id, position and ratio that the perspective passes.
        verify(layout).setEditorAreaVisible(false);
        verify(layout).addStandaloneView(OutlineView.ID, true, IPageLayout.LEFT, 0.25f, IPageLayout.ID_EDITOR_AREA);
        verify(layout).addView(SimpleLogView.ID, IPageLayout.BOTTOM, 0.75f, IPageLayout.ID_EDITOR_AREA);
        // The ":*" placeholder lets host views, each with its own secondary id, open in the
        // resources folder.
        verify(folder).addPlaceholder(HostView.ID + ":*");
    }

    @Test
    public void theConnectDialogShowsOnceTheWindowIsOpen() throws Exception {
        String url = TestSupport.startAgent();
        IWorkbenchWindowConfigurer configurer = mock(IWorkbenchWindowConfigurer.class, RETURNS_DEEP_STUBS);
        // Deep stubs let the advisor reach the window's shell, which is a real shell so a dialog
        // can open on it.
        when(configurer.getWindow().getShell()).thenReturn(new Shell(display));
        // Scheduled before the dialog opens: it types the agent's address into the first editable
        // text field and presses the default button.
        answerDialog(dialog -> controls(dialog, Text.class).stream().filter(Text::getEditable).findFirst().get().setText(url));
        new ApplicationWorkbenchWindowAdvisor(configurer).postWindowOpen();
        // Pumps UI events until the connector is connected, failing after 10 seconds.
        waitUntil(() -> AgentConnector.getInstance().isConnected());
        assertTrue(AgentConnector.getInstance().getRootDomain().getSubDomains().length > 0);
    }
}
