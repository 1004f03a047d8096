/*
 * Shows a title-area dialog with one address field filled in with DEFAULT_URL. OK passes the
 * trimmed text to AgentConnector.connect on the UI thread, and the dialog closes only when connect
 * returns normally.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ow2.jasmine.vmm.console.model.AgentConnector;

/**
 * Asks for the JMX address of the VMM agent and connects to it. A failure is shown in the dialog,
 * which stays open.
 */
public class ConnectDialog extends TitleAreaDialog {

    public static final String DEFAULT_URL = "service:jmx:rmi:///jndi/rmi://localhost:9999/server";

    private Text urlText;

    public ConnectDialog(Shell parentShell) {
        super(parentShell);
    }

    public static void showConnectDialog() {
        // Parented to the active shell, which may be null when no window has focus; open blocks
        // until the dialog closes.
        new ConnectDialog(Display.getDefault().getActiveShell()).open();
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Connect to a VMM agent");
    }

    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        setTitle("Connect to a VMM agent");
        setMessage("JMX address of the agent");
        Composite composite = new Composite(area, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText("Address:");
        urlText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        urlText.setText(DEFAULT_URL);
        return area;
    }

    protected void okPressed() {
        // Trimmed, so spaces around a pasted address do not reach JMXServiceURL.
        String url = urlText.getText().trim();
        try {
            AgentConnector.getInstance().connect(url);
        } catch (Exception ex) {
            // Catches any exception, from a malformed URL to a refused connection; a null message
            // shows up as the text null.
            setErrorMessage("Cannot connect to \"" + url + "\": " + ex.getMessage());
            return;
        }
        // Reached only after connect has succeeded, so the dialog closes with OK.
        super.okPressed();
    }
}
