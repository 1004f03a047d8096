/*
 * Base for views that show one model resource, and the place where an outline selection is mapped
 * to such a view. activateView first switches to the default console perspective. It then opens
 * the view type that matches the selected object's class, passing the object's resource path as
 * the secondary id so that each resource gets its own view instance. Objects of any other type
 * open nothing.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.ViewPart;
import org.ow2.jasmine.vmm.console.model.AdminDomain;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.ModelBase;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.model.VMImageStoreProxy;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

public abstract class ResourceView extends ViewPart {

	/**
	 * Subclasses return the model object they display.
	 */
	public abstract ModelBase getModelObject();

	public static void activateView(Object selectedObject) {

		try {
			// A WorkbenchException from the perspective switch is ignored, so the view is still
			// opened in whatever perspective is current.
			PlatformUI.getWorkbench().showPerspective(
					"org.ow2.jasmine.vmm.console.defaultperspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
		}

		// VIEW_ACTIVATE brings the opened or existing view to the front and gives it focus.
		int mode = IWorkbenchPage.VIEW_ACTIVATE;

		if (selectedObject instanceof AdminDomain) {
			try {
				AdminDomain domain = (AdminDomain) selectedObject;
				// A view with the same ID and resource path is reused rather than opened twice;
				// any failure is printed and opens nothing.
				VMManagerPlugin.getDefault()
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.showView("org.ow2.jasmine.vmm.console.domainview", domain.getResourcePath(), mode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (selectedObject instanceof HostProxy) {
			try {
				HostProxy host = (HostProxy) selectedObject;
				VMManagerPlugin.getDefault()
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.showView("org.ow2.jasmine.vmm.console.hostview", host.getResourcePath(), mode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (selectedObject instanceof VirtualMachineProxy) {
			try {
				VMManagerPlugin.getDefault()
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.showView(
								"org.ow2.jasmine.vmm.console.virtualmachineview",
								((VirtualMachineProxy) selectedObject)
										.getResourcePath(), mode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (selectedObject instanceof ServerPoolProxy) {
			try {
				VMManagerPlugin.getDefault()
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.showView(
								"org.ow2.jasmine.vmm.console.serverpoolview",
								((ServerPoolProxy) selectedObject)
										.getResourcePath(), mode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (selectedObject instanceof VMImageStoreProxy) {
			try {
				VMManagerPlugin.getDefault()
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.showView(
								"org.ow2.jasmine.vmm.console.datastoreview",
								((VMImageStoreProxy) selectedObject)
										.getResourcePath(), mode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
