/*
 * Removes the selected host, server pool or admin domain after the user confirms in an OK/Cancel
 * question box. Each object is deleted through its container: a host through its resource pool,
 * and a pool or a domain through its parent domain. A VMMException from the deletion is shown in
 * an error dialog. Cancel, closing the box, or any other selection type leaves everything
 * unchanged.
 */
package org.ow2.jasmine.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.console.model.AdminDomain;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;

public class RemoveObjectHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil
        .getCurrentSelection(event);
		if (selection.getFirstElement() instanceof HostProxy) {
			HostProxy host = (HostProxy)selection.getFirstElement();
			MessageBox messageBox = new MessageBox(
					HandlerUtil.getActiveShell(event),
					SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
			messageBox.setMessage("Do you want to remove host " + host.getHostName() + " ?");
			int buttonID = messageBox.open();
			switch(buttonID) {
			case SWT.OK:
				try {
					host.getResourcePool().deleteHost(host);
				} catch (VMMException e) {
					MessageDialog.openError(HandlerUtil.getActiveShell(event), "Host removal failure: ", e.getMessage());
				}
				break;
			// Cancel falls out of the switch with no action, as does any other value the box
			// returns.
			case SWT.CANCEL:
			}			
		}
		if (selection.getFirstElement() instanceof ServerPoolProxy) {
			final ServerPoolProxy server = (ServerPoolProxy)selection.getFirstElement();
			MessageBox messageBox = new MessageBox(
					HandlerUtil.getActiveShell(event),
					SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
			messageBox.setMessage("Do you want to remove ServerPool " 
					+ server.getName() + " and all its hosts ?");
			int buttonID = messageBox.open();
			switch(buttonID) {
			case SWT.OK:
				try {
					// The pool is removed through its parent domain, and the prompt above warns
					// that the pool's hosts go with it.
					server.getParentDomain().deleteServerPool(server);
				} catch (VMMException e) {
					MessageDialog.openError(HandlerUtil.getActiveShell(event), "ServerPool removal failure: ", e.getMessage());
				}
				break;
			case SWT.CANCEL:
			}			
		}
		if (selection.getFirstElement() instanceof AdminDomain) {
			final AdminDomain domain = (AdminDomain)selection.getFirstElement();
			// A domain whose parent is named "root" is never offered for removal; the handler
			// returns before any box is shown.
			if (domain.getParentDomain().getName().equals("root")) {
				return null;
			}
			MessageBox messageBox = new MessageBox(
					HandlerUtil.getActiveShell(event),
					SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
			messageBox.setMessage("Do you want to remove domain " + domain.getName() + " and all its contents ?");
			int buttonID = messageBox.open();
			switch(buttonID) {
			case SWT.OK:
				try {
					// The domain is deleted through its parent, and the prompt warns that all its
					// contents go with it.
					domain.getParentDomain().deleteDomain(domain);
				} catch (VMMException e) {
					MessageDialog.openError(HandlerUtil.getActiveShell(event), "Domain removal failure: ", e.getMessage());
				}
				break;
			case SWT.CANCEL:
			}			
		}
		return null;
	}
}
