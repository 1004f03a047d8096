/*
 * Checks two UI services against the model reached through TestSupport. The first is user-defined
 * external commands, read from the plug-in's preference store into a context menu and run on the
 * current selection. The second is the log view together with the Logger it reads.
 */
package org.ow2.jasmine.vmm.console.ui;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.ow2.jasmine.vmm.console.TestSupport.display;
import static org.ow2.jasmine.vmm.console.TestSupport.find;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import java.io.File;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;
import org.ow2.jasmine.vmm.console.TestSupport;
import org.ow2.jasmine.vmm.console.util.Logger;

public class UserCommandsAndLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void userCommandsRunOnTheHostNameOrTheVMsAddress() throws Exception {
        TestSupport.connect();
        // CALLS_REAL_METHODS keeps every static method real except getDefault, which returns a
        // deep-stubbed plug-in; leaving the try closes the static mock and restores the class.
        try (MockedStatic<VMManagerPlugin> vmManager = mockStatic(VMManagerPlugin.class, CALLS_REAL_METHODS)) {
            VMManagerPlugin plugin = mock(VMManagerPlugin.class, RETURNS_DEEP_STUBS);
            vmManager.when(VMManagerPlugin::getDefault).thenReturn(plugin);
            PreferenceStore store = new PreferenceStore();
            store.setValue("externalCommand.1.label", "Mark");
            store.setValue("externalCommand.1.command", "touch " + folder.getRoot() + "/${hostname}.mark");
            when(plugin.getPreferenceStore()).thenReturn(store);
            // Deep stubs return the same nested mock on every call of this chain, so stubbing its
            // getSelection in the loop sets what later calls of the chain see.
            ISelectionService selectionService = plugin.getWorkbench().getActiveWorkbenchWindow().getSelectionService();

            // ${hostname} must become web-1's address for the VM and node-1 for the host, while
            // the domain selection must add no file.
            for (String path : new String[] {"Europe/Cluster-A/node-1/web-1", "Europe/Cluster-A/node-1", "Europe"}) {
                when(selectionService.getSelection()).thenReturn(new StructuredSelection((Object) find(path)));
                MenuManager menu = new MenuManager();
                UserContextMenuAction.addUserActions(menu);
                for (Object item : menu.getItems()) {
                    assertEquals("Mark", ((ActionContributionItem) item).getAction().getText());
                    ((ActionContributionItem) item).getAction().run();
                }
            }
            waitUntil(() -> new File(folder.getRoot(), "127.0.1.2.mark").exists() && new File(folder.getRoot(), "node-1.mark").exists());
            // The commands finish on their own, so once both files exist the test waits a further
            // 500 ms, letting a late third file appear before exactly two are counted.
            Thread.sleep(500);
            assertEquals(2, folder.getRoot().list().length);
        }
    }

    @Test
    public void logViewShowsWhatWasLoggedBeforeAndAfterItOpened() {
        Logger.log("before");
        SimpleLogView view = new SimpleLogView();
        Shell shell = new Shell(display);
        view.createPartControl(shell);
        Logger.log("after");
        assertEquals("before\nafter\n", ((Text) shell.getChildren()[0]).getText());
        view.dispose();
        Logger.log("closed");
        assertEquals("before\nafter\nclosed\n", Logger.getLog());
    }
}
