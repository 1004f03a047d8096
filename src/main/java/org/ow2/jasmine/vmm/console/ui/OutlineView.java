/*
 * Shows the connected agent's resource hierarchy as a tree and uses it to drive the resource
 * views. init registers the view for connection events and workbench part events and records it as
 * the static instance. createPartControl builds the tree and fills it from the root domain if a
 * connection already exists. Selecting a tree element opens the matching ResourceView, and an
 * empty selection falls back to the first subdomain. onConnect reloads the model, while
 * onDisconnect returns to the default perspective, closes the open resource views, empties the
 * tree and asks for a new connection.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.ow2.jasmine.vmm.console.model.AgentConnector;
import org.ow2.jasmine.vmm.console.model.IConnectionListener;

/**
 * Outline view
 */
public class OutlineView extends ViewPart implements IPartListener,
		IConnectionListener {

	public static final String ID = "org.ow2.jasmine.vmm.console.outlineview";
	/**
	 * Set at the end of init and never cleared in this class, so getInstance returns the most
	 * recently initialized view, or null before any.
	 */
	private static OutlineView instance;
	private TreeViewer viewer;

	@Override
	public void init(IViewSite site) throws PartInitException {
		AgentConnector.getInstance().addConnectionListener(this);
		site.getPage().addPartListener(this);
		this.setPartName("Resource hierarchy");
		super.init(site);
		instance = this;
	}

	/**
	 * The listeners registered in init are removed so that a closed view hears no more callbacks.
	 */
	@Override
	public void dispose() {
		AgentConnector.getInstance().removeConnectionListener(this);
		getSite().getPage().removePartListener(this);
		super.dispose();
	}

	public static OutlineView getInstance() {
		return instance;
	}

	public void createPartControl(Composite parent) {

		viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);

		// Publishing the viewer as the site's selection provider puts its selection into the
		// workbench selection service, and lets registerContextMenu in makeContextMenu bind to the
		// same viewer.
		getSite().setSelectionProvider(viewer);

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection newSelection = (IStructuredSelection) event
						.getSelection();
				if (newSelection.getFirstElement() != null) {
					// Posted: the selection service, which the resource views read in init, hears
					// of the new selection only after this listener.
					final Object selectedObject = newSelection.getFirstElement();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ResourceView.activateView(selectedObject);
						}
					});
				} else {
					// An empty selection while connected is replaced by the first subdomain, so
					// the tree is not left without a selection; when disconnected the empty
					// selection stays as it is.
					if (AgentConnector.getInstance().isConnected()) {
						selectRoot();
					}
				}
			}
		});

		viewer.setContentProvider(new OutlineViewContentProvider());

		viewer
				.setLabelProvider(new DecoratingLabelProvider(
						new OutlineViewLabelProvider(),
						getSite()
								.getWorkbenchWindow()
								.getWorkbench()
								.getDecoratorManager()
								.getLabelDecorator()
						));

		// Disk and store entries first, then domain-0, then by label
		viewer.setSorter(new ViewerSorter() {

			@Override
			public int compare(Viewer _viewer, Object e1, Object e2) {
				ILabelProvider labelProvider = (ILabelProvider) ((ContentViewer) _viewer)
						.getLabelProvider();
				String label1 = labelProvider.getText(e1);
				String label2 = labelProvider.getText(e2);

				// Comparison is by label text, so two elements with equal labels compare as 0.
				// Two "Disk" or "Store" entries compare by label too.
				boolean store2 = label2.indexOf("Disk") != -1 || label2.indexOf("Store") != -1;
				// Example: "Disk A" against "vm1" takes the else branch and returns -1, so the
				// disk sorts first; "domain-0" against "vm1" returns -1 at the domain-0 check;
				// "vm1" against "vm2" falls through to compareTo, which is case-sensitive.
				if (label1.indexOf("Disk") == - 1 && label1.indexOf("Store") == -1) {
					if (store2)
						return 1;
					if (label1.equalsIgnoreCase("domain-0"))
						return -1;
					if (label2.equalsIgnoreCase("domain-0"))
						return 1;
					return label1.compareTo(label2);
				} else {
					return store2 ? label1.compareTo(label2) : -1;
				}
			}

		});

		AgentConnector connector = AgentConnector.getInstance();
		// When the agent is already connected, the tree is filled and the first subdomain selected
		// at once; otherwise a non-model input leaves the content provider nothing to show until
		// onConnect.
		if (connector.isConnected()) {
			setModel(connector.getRootDomain());
			selectRoot();
		} else
			viewer.setInput("null");
		viewer.expandAll();
		makeContextMenu();

	}

	public void partActivated(IWorkbenchPart part) {

	}

	/**
	 * Whenever a part whose title starts with "Console" comes to the top, the platform console
	 * view in the active page is hidden; a null reference means that view is not open there.
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
		if (part.getTitle().startsWith("Console")) {
			IViewReference conView = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().findViewReference(
							"org.eclipse.ui.console.ConsoleView");
			if (conView != null)
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().hideView(conView);
		}
	}

	public void partClosed(IWorkbenchPart part) {

	}

	public void partDeactivated(IWorkbenchPart part) {

	}

	public void partOpened(IWorkbenchPart part) {

	}

	/**
	 * setModel swaps the input, which moves the content provider's model listeners to the new
	 * root; selectRoot then opens the first subdomain's view through the selection listener.
	 */
	public void onConnect() {
		setModel(AgentConnector.getInstance().getRootDomain());
		selectRoot();
	}

	public void onDisconnect() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			PlatformUI.getWorkbench().showPerspective(
					"org.ow2.jasmine.vmm.console.defaultperspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());

			// getView(false) returns null for views not yet restored, so only ResourceView
			// instances that have been created are hidden.
			IViewReference[] views = page.getViewReferences();
			for (IViewReference vr : views) {
				IViewPart vp = vr.getView(false);
				if (vp!=null && vp instanceof ResourceView) {
					page.hideView(vp);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A null content provider means createPartControl has not run; in that case the tree is
		// left alone and no connect dialog is shown.
		if (viewer.getContentProvider() != null) {
			viewer.setInput("null");
			ConnectDialog.showConnectDialog();
		}
	}

	/**
	 * setInput replaces the whole tree; refresh and expandAll then show the new hierarchy fully
	 * expanded.
	 */
	public void setModel(Object newInput) {
		viewer.setInput(newInput);
		viewer.refresh();
		viewer.expandAll();
	}

	/**
	 * Selects the first subdomain of the root, the same element used by onConnect and the
	 * empty-selection fallback; it assumes the root has at least one subdomain, since an empty
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public void selectRoot() {
		TreeSelection treeSelection = new TreeSelection(new TreePath(
				new Object[] { AgentConnector.getInstance().getRootDomain()
						.getSubDomains()[0] }));
		viewer.setSelection(treeSelection, true);
	}

	/**
	 * Passing true asks the viewer to reveal the selected object, scrolling the tree so it is
	 * visible.
	 */
	public void selectModelObject(Object object) {
		TreeSelection treeSelection = new TreeSelection(new TreePath(
				new Object[] { object }));
		viewer.setSelection(treeSelection, true);
	}
	
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private void makeContextMenu() {
		MenuManager contextMenu = new MenuManager();
		// With remove-all-when-shown the menu is emptied before each showing and rebuilt by the
		// listener, so user actions are read again every time it opens.
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The "additions" group marker is where contributions registered through
				// registerContextMenu are placed.
				manager.add(new GroupMarker("additions"));
				UserContextMenuAction.addUserActions(manager);
			}
		});

		getSite().registerContextMenu(contextMenu, viewer);
		Control control = viewer.getControl();
		Menu menu = contextMenu.createContextMenu(control);
		control.setMenu(menu);
	}

}
