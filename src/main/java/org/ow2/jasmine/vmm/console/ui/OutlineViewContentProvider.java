/*
 * Supplies the outline tree's structure from the model and keeps the tree in step with model
 * changes. getChildren defines the nesting: a domain holds subdomains and server pools, a pool
 * holds its image store and hosts, and a host holds virtual machines. getParent walks the same
 * links back up. When the viewer's input changes, the provider listens on every node of the new
 * model and stops listening on the old one, and model events then post tree refreshes to the UI
 * thread.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.ow2.jasmine.vmm.console.model.AdminDomain;
import org.ow2.jasmine.vmm.console.model.AgentConnector;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.IModelListener;
import org.ow2.jasmine.vmm.console.model.ModelBase;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.model.VMImageStoreProxy;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

public class OutlineViewContentProvider implements ITreeContentProvider,
		IModelListener {

	/**
	 * Set by inputChanged and used by the model event handlers, so those handlers rely on an input
	 * having been set first.
	 */
	TreeViewer treeViewer;

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof AdminDomain) {
			AdminDomain domain = (AdminDomain) parentElement;
			Object[] subDomains = domain.getSubDomains();
			Object[] pools = domain.getResourcePools();
			// Subdomains come before pools: for 2 subdomains and 1 pool the result has length 3
			// with the pool at index 2, before the viewer's sorter reorders the rows.
			Object[] result = new Object[subDomains.length + pools.length];
			System.arraycopy(subDomains, 0, result, 0, subDomains.length);
			System.arraycopy(pools, 0, result, subDomains.length, pools.length);
			return result;
		} else if (parentElement instanceof ServerPoolProxy) {
			ServerPoolProxy pool = (ServerPoolProxy) parentElement;
			Object[] hosts = pool.getHosts();
			// A pool with no image store contributes an empty array, so when a store exists it
			// sits at index 0, ahead of the hosts.
			Object[] imageStores = pool.getImageStore() != null ? new Object[] {pool.getImageStore()} : new Object[0];
			Object[] result = new Object[hosts.length + imageStores.length];
			System.arraycopy(imageStores, 0, result, 0,imageStores.length);
			System.arraycopy(hosts, 0, result, imageStores.length, hosts.length);
			return result;
		} else if (parentElement instanceof HostProxy) {
			HostProxy host = (HostProxy) parentElement;
			return host.getVMs();
		} else {
			return new Object[0];
		}
	}

	public Object getParent(Object element) {
		if (element instanceof AdminDomain) {
			AdminDomain domain = (AdminDomain) element;
			return domain.getParentDomain();
		} else if (element instanceof ServerPoolProxy) {
			ServerPoolProxy pool = (ServerPoolProxy) element;
			return pool.getParentDomain();
		} else if (element instanceof HostProxy) {
			return ((HostProxy) element).getResourcePool();
		} else if (element instanceof VirtualMachineProxy) {
			return ((VirtualMachineProxy) element).getHost();
		} else if (element instanceof VMImageStoreProxy) {
			return ((VMImageStoreProxy) element).getResourcePool();
		} else {
			return null;
		}
	}

	public boolean hasChildren(Object element) {
		if (element instanceof AdminDomain) {
			AdminDomain domain = (AdminDomain) element;
			return ((domain.getSubDomains().length + domain.getResourcePools().length) > 0);
		} else if (element instanceof ServerPoolProxy) {
			ServerPoolProxy pool = (ServerPoolProxy) element;
			// Adding 1 makes this true for every pool, so a pool is always shown as expandable,
			// even with no hosts and no store.
			return ((pool.getHosts().length + 1) > 0);
		} else if (element instanceof HostProxy) {
			HostProxy host = (HostProxy) element;
			return (host.getVMs().length > 0);
		} else {
			return false;
		}
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof AdminDomain) {
			// We want the root of tree to start with virtual domain
			return getChildren(inputElement);
		} else
			return new Object[0];
	}

	public void dispose() {
		// Unregisters from the agent's current root domain and its subtree; removeListener returns
		// at once if that root is null.
		removeListener(AgentConnector.getInstance().getRootDomain());
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer is kept for the model callbacks. Listeners move from the old model tree to
		// the new one, and a non-model input such as the placeholder string adds none.
		this.treeViewer = (TreeViewer) viewer;
		if (oldInput instanceof ModelBase)
			removeListener((ModelBase) oldInput);
		if (newInput instanceof ModelBase)
			addListener((ModelBase) newInput);
	}

	private void removeListener(ModelBase obj) {
		// Recurses through getChildren, so every child must be a ModelBase or the cast throws
		// ClassCastException.
		if (obj != null) {
			obj.removeModelListener(this);
			for (Object child : getChildren(obj))
				removeListener((ModelBase) child);
		}
	}

	/**
	 * Unlike removeListener there is no null check, so obj must be non-null.
	 */
	private void addListener(ModelBase obj) {
		obj.addModelListener(this);
		for (Object child : getChildren(obj))
			addListener((ModelBase) child);
	}

	public void objectAdded(final Object newObject, final Object parent) {
		// Widget calls must run on the UI thread, so the refresh is posted there with asyncExec;
		// the listener registration below runs at once on the calling thread.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				treeViewer.refresh(parent, false);
				treeViewer.expandToLevel(newObject, 1);
			}

		});
		// Registers again on the parent and its whole subtree, which covers the new object and any
		// children it already has.
		addListener((ModelBase) parent);
	}

	public void objectChanged(final Object obj) {
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				treeViewer.update(obj, null);
				// Re-applying the current selection fires the selection listeners again, so
				// OutlineView opens the view for the selected object once more.
				treeViewer.setSelection(treeViewer.getSelection());
			}

		});
	}

	public void objectRemoved(final Object removedObject, final Object parent) {
		// Only the parent is refreshed, which drops the removed row from the tree.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				treeViewer.refresh(parent,false);
			}

		});
	}

}
