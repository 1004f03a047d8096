package org.ow2.jasmine.vmm.console;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.ow2.jasmine.vmm.console.ui.ConnectDialog;

/**
 * The console's window: once it is shown, the connect dialog asks for the agent.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // The initial size is 1200 by 800 pixels. The coolbar is hidden, and the status line and
        // progress indicator are shown.
        configurer.setInitialSize(new Point(1200, 800));
        configurer.setShowCoolBar(false);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
        configurer.setTitle("VMM console");
    }

    /**
     * The connect dialog opens each time a window opens.
     */
    public void postWindowOpen() {
        // Posted, so that the window is shown before the dialog blocks.
        getWindowConfigurer().getWindow().getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                ConnectDialog.showConnectDialog();
            }
        });
    }
}
