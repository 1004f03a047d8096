/*
 * Sets up the workbench so that window state is neither saved nor restored between runs, each
 * window gets its own window advisor, and the first window opens in the perspective at
 * Perspective.ID.
 */
package org.ow2.jasmine.vmm.console;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the console's window in its perspective, without restoring an earlier layout.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // Off, so each start lays out the window afresh from the perspective factory.
        configurer.setSaveAndRestore(false);
    }

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    public String getInitialWindowPerspectiveId() {
        return Perspective.ID;
    }
}
