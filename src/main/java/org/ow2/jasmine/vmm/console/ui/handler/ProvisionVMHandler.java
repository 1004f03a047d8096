/*
 * Handles the provision-VM command for the node selected in the console tree. A host selection is
 * forwarded to another command by its id. An admin domain or a server pool opens a new-VM wizard,
 * and once the user confirms, the VM is provisioned in a background job so the UI thread is not
 * held. Failures inside that job reach the user through an error dialog posted back to the display
 * thread. Any other selection type does nothing.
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
import org.eclipse.ui.handlers.IHandlerService;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;
import org.ow2.jasmine.vmm.console.model.AdminDomain;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.ui.wizard.NewVMWizard;

public class ProvisionVMHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Only the first selected element is examined; a selection that is not structured makes
		// this cast throw ClassCastException.
		final IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
		if (selection.getFirstElement() instanceof HostProxy) {
			final IHandlerService handlerService = (IHandlerService) HandlerUtil.getActiveSite(event).getService(IHandlerService.class);
			try {
				// For hosts the work is delegated to the command with this id, run through the
				// active site's handler service with no triggering event; any exception it throws
				// is shown in an error dialog.
				handlerService.executeCommand("org.ow2.jasmine.vmm.console.newVM", null);
			} catch (Exception ex) {
				MessageDialog.openError(HandlerUtil.getActiveShell(event), "VM provision failure: ", ex.getMessage());
			}
		} else if (selection.getFirstElement() instanceof AdminDomain) {
			final AdminDomain domain = (AdminDomain)selection.getFirstElement();
			// Here the wizard is built from the domain itself, whereas the server-pool branch
			// builds it from the pool's image store.
			NewVMWizard newVMWizard = new NewVMWizard( domain);
			WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShell(event), newVMWizard);
			dlg.create();
			if (dlg.open() == Window.OK) {
				// The wizard's spec and constraints are read inside the job after the dialog has
				// closed, so the wizard object has to keep its values once dismissed.
				Job job = new Job("Provision VM on domain "+ domain.getName() + " ...") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("", IProgressMonitor.UNKNOWN);
						VirtualMachineMXBean vm = null;
						try {
							vm = domain.provisionVM(newVMWizard.getVMConfigSpec(), newVMWizard.getConstraints());
							// A null result is turned into an exception so it takes the same
							// error-reporting path as a provisioning failure.
							if (vm == null) {
								throw new VMMException("Out of resource");
							}
						} catch (VMMException ex) {
							monitor.done();
							// The job runs off the UI thread, so the dialog is posted
							// asynchronously to the display thread and the job returns without
							// waiting for it.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
				                    MessageDialog.openError(Display.getDefault().getActiveShell(), 
				    						"VM provision failure: ", ex.getMessage());
								}
							});
							// Both outcomes return an OK-severity status; only the message text
							// tells them apart.
							return new Status(Status.OK, "org.ow2.jasmine.vmm.console", "VM Provision failed");
						}
						monitor.done();
						return new Status(Status.OK, "org.ow2.jasmine.vmm.console", "VM Provision OK");						
					}			
				};
				job.schedule();
			}
		} else if (selection.getFirstElement() instanceof ServerPoolProxy) {
			final ServerPoolProxy serverPool = (ServerPoolProxy)selection.getFirstElement();
			NewVMWizard newVMWizard = new NewVMWizard(serverPool.getImageStore());
			WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShell(event), newVMWizard);
			dlg.create();
			if (dlg.open() == Window.OK) {
				Job job = new Job("Provision VM on ServerPool " + serverPool.getName() + " ...") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("", IProgressMonitor.UNKNOWN);
						VirtualMachineMXBean vm = null;
						try {
							// Unlike the domain branch, only the config spec is passed here, with
							// no constraints.
							vm = serverPool.provisionVM(newVMWizard.getVMConfigSpec());
							if (vm == null) {
								throw new VMMException("Out of resource");
							}
						} catch (VMMException ex) {
							monitor.done();
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
				                    MessageDialog.openError(Display.getDefault().getActiveShell(), 
				    						"VM provision failure: ", ex.getMessage());
								}
							});
							return new Status(Status.OK, "org.ow2.jasmine.vmm.console", "VM Provision failed");
						}
						monitor.done();							
						return new Status(Status.OK, "org.ow2.jasmine.vmm.console", "VM Provision OK");
					}			
				};
				job.schedule();
			}
			
		}
		// Returns null in every case; outcomes are reported through dialogs or the scheduled job
		// instead.
		return null;
	}
}
