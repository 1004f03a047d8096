/*
 * Sets the VM placement policy of the selected server pool to the value of the command parameter
 * named by POLICY_PARAM. The first selected element must be a ServerPoolProxy. The parameter
 * string is passed as is, null included when the command is invoked without that parameter.
 */
package org.ow2.jasmine.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;

public class SetVMPlacementPolicyHandler extends AbstractHandler {

	private static final String POLICY_PARAM = "org.ow2.jasmine.vmm.console.vmplacementpolicy";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil
        .getCurrentSelection(event);
		ServerPoolProxy pool = (ServerPoolProxy)selection.getFirstElement();
		pool.setVMPlacementPolicy(event.getParameter(SetVMPlacementPolicyHandler.POLICY_PARAM));
		return null;
	}
}
