/*
 * Gives each outline element its text and icon according to its model type; OutlineView's sorter
 * also orders rows by these labels. The seven images are created once when the provider is
 * constructed and are disposed together in dispose, so each instance owns its images for its whole
 * lifetime. Listener registration is ignored and no property is reported as affecting labels, so a
 * label changes only when the viewer updates or refreshes that element.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.console.model.AdminDomain;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.model.VMImageStoreProxy;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

public class OutlineViewLabelProvider implements ILabelProvider {

	public void addListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Each field loads its icon from the console plug-in at construction. onCsImage and vcsImage
	 * come from the same file but are separate images, and each is disposed on its own.
	 */
	private Image domainImage = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.ow2.jasmine.vmm.console", "icons/domain.gif").createImage();
	private Image onCsImage = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.ow2.jasmine.vmm.console", "icons/server.gif").createImage();
	private Image offCsImage = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.ow2.jasmine.vmm.console", "icons/server2.gif").createImage();
	private Image nonRespondingCsImage = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.ow2.jasmine.vmm.console",
					"icons/server_not_responding.png").createImage();
	private Image vcsImage = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.ow2.jasmine.vmm.console", "icons/server.gif").createImage();
	private Image dsImage = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.ow2.jasmine.vmm.console", "icons/datastore.png").createImage();
	private Image serverPoolImage = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.ow2.jasmine.vmm.console", "icons/servers.gif").createImage();

	public Image getImage(Object element) {
		if (element instanceof AdminDomain) {
			return this.domainImage;
		} else if (element instanceof ServerPoolProxy) {
			return this.serverPoolImage;
		} else if (element instanceof HostProxy) {
			HostProxy host = (HostProxy) element;
			// Not-responding is checked first, so a host that is both not responding and inactive
			// shows the not-responding icon; other inactive hosts get the off icon.
			if (host.getState() == HostMXBean.HostPowerState.NOT_RESPONDING)
				return this.nonRespondingCsImage;
			else if (!host.getIsActive()) {
				return this.offCsImage;
			}
			return this.onCsImage;
		} else if (element instanceof VirtualMachineProxy) {
			return this.vcsImage;
		} else if (element instanceof VMImageStoreProxy) {
			return this.dsImage;
		}
		// Element types not matched above get no image.
		return null;
	}

	/**
	 * These strings are what OutlineView's sorter compares, so a name containing "Disk" or "Store"
	 * sorts ahead of the other rows.
	 */
	public String getText(Object element) {
		if (element instanceof AdminDomain) {
			AdminDomain domain = (AdminDomain) element;
			return domain.getName();
		} else if (element instanceof ServerPoolProxy) {
			ServerPoolProxy pool = (ServerPoolProxy) element;
			return pool.getName();
		} else if (element instanceof HostProxy) {
			HostProxy host = (HostProxy) element;
			return host.getHostName();
		} else if (element instanceof VMImageStoreProxy) {
			VMImageStoreProxy store = (VMImageStoreProxy) element;
			return store.getName();
		} else if (element instanceof VirtualMachineProxy) {
			VirtualMachineProxy vm = (VirtualMachineProxy) element;
			return vm.getNameLabel();
		}
		// Element types not matched above get null text.
		return null;
	}

	public void dispose() {
		this.domainImage.dispose();
		this.onCsImage.dispose();
		this.offCsImage.dispose();
		this.nonRespondingCsImage.dispose();
		this.vcsImage.dispose();
		this.dsImage.dispose();
		this.serverPoolImage.dispose();
	}

}
