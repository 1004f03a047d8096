/*
 * Adds one menu action per external command from the preferences, but only when the first element
 * of the current selection is a VM or host proxy. When run, each action reads the selection again
 * and takes the VM's IP address or the host's name. It substitutes that value for ${hostname} in
 * every whitespace-separated token of the command and starts the result as a separate process.
 */
package org.ow2.jasmine.vmm.console.ui;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;
import org.ow2.jasmine.vmm.console.prefs.Preferences;

public class UserContextMenuAction {

    public static void addUserActions(IMenuManager manager) {
        IStructuredSelection selection = (IStructuredSelection) VMManagerPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow().getSelectionService().getSelection();

        // A null selection, or any other first element, adds nothing to the menu.
        if (selection == null || !((selection.getFirstElement() instanceof VirtualMachineProxy) || (selection
                .getFirstElement() instanceof HostProxy))) {
            return;
        }

        Preferences.ExternalCommandInfo[] commands = Preferences.getInstance().getExternalCommand();

        for (final Preferences.ExternalCommandInfo commandInfo : commands) {
            manager.add(new Action(commandInfo.label) {
                public void run() {
                    // The selection is read again at click time instead of being captured when the
                    // menu was built.
                    IStructuredSelection selection = (IStructuredSelection) VMManagerPlugin.getDefault()
                            .getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
                    String hostName = null;
                    if (selection.getFirstElement() instanceof VirtualMachineProxy) {
                        VirtualMachineProxy vmProxy = (VirtualMachineProxy) selection.getFirstElement();
                        hostName = vmProxy.getIpAddress();
                    } else if (selection.getFirstElement() instanceof HostProxy) {
                        HostProxy hostProxy = (HostProxy) selection.getFirstElement();
                        hostName = hostProxy.getHostName();
                    }
                    // The command runs only when a host name was found and it does not begin with
                    // a dash. Otherwise the click does nothing.
                    if (hostName != null && !hostName.startsWith("-")) {
                        StringTokenizer tokenizer = new StringTokenizer(commandInfo.command);
                        String[] execCommand = new String[tokenizer.countTokens()];
                        for (int i = 0; tokenizer.hasMoreTokens(); i++) {
                            execCommand[i] = tokenizer.nextToken().replace("${hostname}", hostName);
                        }
                        System.out.println("execCommand=" + Arrays.toString(execCommand));
                        try {
                            // The process is not waited for, and a launch failure is only printed. Its
                            // output is discarded, so a full pipe can't block it.
                            new ProcessBuilder(execCommand).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
