/*
 * Shuts down the virtual machine selected in the console. The cast requires the first selected
 * element to be a VirtualMachineProxy. A VMMException raised by shutdown is caught and its message
 * only logged through Logger, so the user gets no dialog about the failure.
 */
package org.ow2.jasmine.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;
import org.ow2.jasmine.vmm.console.util.Logger;

public class ShutdownVMHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final IStructuredSelection selection = (IStructuredSelection) HandlerUtil
        .getCurrentSelection(event);
		VirtualMachineProxy vmProxy = (VirtualMachineProxy)selection.getFirstElement();
		try {
			vmProxy.shutdown();
		} catch (VMMException ex) {
			Logger.log(ex.getMessage());
		}
		return null;
	}
}
