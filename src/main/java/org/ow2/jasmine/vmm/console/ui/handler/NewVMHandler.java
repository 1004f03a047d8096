/*
 * Opens the new-VM wizard on the image store of the selected host's resource pool. When Finish is
 * pressed, it schedules a job that asks the host to create a VM from the wizard's spec. The
 * handler returns at once, and a creation failure is shown later in an error dialog on the UI
 * thread.
 */
package org.ow2.jasmine.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.jasmine.vmm.api.InsufficientResourcesException;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.ui.wizard.NewVMWizard;

/**
 * Creates a VM on the selected host, from the new-VM wizard, in a background job.
 */
public class NewVMHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
		// The command's selection must be a host; only its first element is used.
		final HostProxy host = (HostProxy) selection.getFirstElement();
		final NewVMWizard newVMWizard = new NewVMWizard(host.getResourcePool().getImageStore());
		WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShell(event), newVMWizard);
		dlg.create();
		// On Cancel, nothing is scheduled.
		if (dlg.open() == Window.OK) {
			Job job = new Job("Provision VM on host " + host.getHostName() + " ...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// UNKNOWN gives an indeterminate progress bar, since creation reports no
					// steps.
					monitor.beginTask("", IProgressMonitor.UNKNOWN);
					try {
						host.createVM(newVMWizard.getVMConfigSpec());
					} catch (final VMMException ex) {
						// The job runs off the UI thread, so the dialog is opened through
						// asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Lack of resources gets a fixed message; any other VMMException
								// shows its own message.
								String msg = ex instanceof InsufficientResourcesException ? "Not enough resource capacity" : ex.getMessage();
								MessageDialog.openError(Display.getDefault().getActiveShell(), "VM Provision failure: ", msg);
							}
						});
					}
					monitor.done();
					// The job ends OK even when creation failed, since the error dialog reports
					// the failure instead.
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
		return null;
	}
}
