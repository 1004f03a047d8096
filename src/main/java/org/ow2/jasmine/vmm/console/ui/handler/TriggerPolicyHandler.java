/*
 * Schedules a background job titled for triggering the VM management policy. The first selected
 * element must be an AdminDomain, or the cast throws ClassCastException. The job begins an
 * indeterminate task, ends it at once and returns an OK status with the message Done.
 */
package org.ow2.jasmine.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.jasmine.vmm.console.model.AdminDomain;

public class TriggerPolicyHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil
        .getCurrentSelection(event);
		AdminDomain firstElement = (AdminDomain)selection.getFirstElement();
		Job job = new Job("Trigger VM management policy... ") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("", IProgressMonitor.UNKNOWN);
				monitor.done();
				return new Status(Status.OK, "org.ow2.jasmine.vmm.console", "Done"); 
			}
		};
		// execute returns right after scheduling, without waiting for the job to run.
		job.schedule();
		return null;
	}
}
