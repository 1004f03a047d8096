/*
 * Mirrors the Logger's output in a read-only, scrollable text area. createPartControl fills the
 * area with the log so far and then subscribes the view, newMessage appends each later message,
 * and dispose unsubscribes it.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.ow2.jasmine.vmm.console.util.ILogListener;
import org.ow2.jasmine.vmm.console.util.Logger;

/**
 * Simple text view of log events.
 *
 */
public class SimpleLogView extends ViewPart implements ILogListener {

    /**
     * View part id.
     */
    public static String ID = "org.ow2.jasmine.vmm.console.simplelogview";

    /**
     * Text area used to render logs information.
     */
    Text logText;
    /**
     * syncExec runs the append on the UI thread and blocks the logging thread until it is done.
     * The isDisposed check drops messages that arrive after the widget is gone.
     */
    public void newMessage(final String message) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                    if (!logText.isDisposed()) {
                        logText.append(message);
                    }
                }            
        });        
        
    }

    /**
     * Remove the logger listener.
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose() {
        Logger.removeLogListener(this);
        super.dispose();        
    }
    /**
     * Create and register the SWT Text widget.
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        logText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        logText.setText(Logger.getLog());
        // Scrolls so the newest log text is in view.
        logText.setTopIndex(logText.getCharCount());
        Logger.addLogListener(this);
    }

  
    public void setFocus() {
        logText.setFocus();
        logText.setTopIndex(logText.getCharCount());
    }
    
}
