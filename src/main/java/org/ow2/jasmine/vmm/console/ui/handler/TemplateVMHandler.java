/*
 * Turns the selected virtual machine into an image template. The user names the image in an input
 * dialog. On OK, a background job calls makeTemplate with that name. A VMMException is shown in an
 * error dialog run synchronously on the display thread, so the job waits until the user closes it.
 * Cancelling the input dialog does nothing.
 */
package org.ow2.jasmine.vmm.console.ui.handler;

import java.util.Random;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

public class TemplateVMHandler extends AbstractHandler {

	/**
	 * Builds a string of length characters, each drawn by a Random seeded with the current time
	 * from the sixteen digits 0-9 and A-F. A length of 0 yields an empty string.
	 */
	private static String genRandomHexString(int length) {
		String str = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		Random r = new Random(System.currentTimeMillis());
		for (int i = 0; i < length; i++) {
			sb.append(str.charAt(r.nextInt(str.length())));
		}
		return sb.toString();
	}	
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil
        .getCurrentSelection(event);
		final VirtualMachineProxy vmProxy = (VirtualMachineProxy)selection.getFirstElement();
		// The dialog has no initial value and no validator, so an empty name can come back on OK.
		InputDialog dlg = new InputDialog(HandlerUtil.getActiveShell(event), "Template VM", "Enter VM image name:", null, null);
		if (dlg.open() == Window.OK) {
			final String vmImageName = dlg.getValue();
			Job job = new Job("Templating VM " + vmProxy.getNameLabel()) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("", IProgressMonitor.UNKNOWN);
					try {
						vmProxy.makeTemplate(vmImageName, "");
					} catch (final VMMException ex) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
			                    MessageDialog.openError(Display.getDefault().getActiveShell(), 
			    						"Template VM  failure", "Failed to template VM : " + ex.getMessage());
							}
						});
					}
					// The monitor is closed and an OK status returned whether or not templating
					// failed; only the dialog signals a failure.
					monitor.done();							
					return new Status(Status.OK, "org.ow2.jasmine.vmm.console", "VM templating done");
				}			
			};
			job.schedule();
		}
		return null;
	}
}
