/*
 * Creates the SWT display and runs the workbench on it until the workbench closes, then disposes
 * the display; stop closes a running workbench from another thread by running the close on the
 * display's UI thread.
 */
package org.ow2.jasmine.vmm.console;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The console application: it runs the workbench.
 */
public class Application implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            // A restart request from the workbench becomes EXIT_RESTART; any other return code
            // ends with EXIT_OK.
            return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    public void stop() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                // The check skips the close once the display is already gone.
                if (!display.isDisposed()) {
                    workbench.close();
                }
            }
        });
    }
}
