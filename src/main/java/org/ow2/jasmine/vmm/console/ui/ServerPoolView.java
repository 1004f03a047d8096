/*
 * Shows one server pool in a BirdsViewer and lets the user add hosts and provision VMs on it. The
 * pool is taken from the outline view's selection when the view is initialised. init binds the
 * pool and registers the view as its model listener, createPartControl builds the viewer, toolbar
 * and popup menu only when a pool was bound, and dispose detaches the listener. Each add, change
 * or remove notification from the pool, and each focus gain, posts a full viewer.update(pool) to
 * the UI thread. Provisioning runs in background jobs after a wizard is finished, and failures
 * come back to the UI thread as error dialogs.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.api.InsufficientResourcesException;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;
import org.ow2.jasmine.vmm.console.model.IModelListener;
import org.ow2.jasmine.vmm.console.model.ModelBase;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.ui.birdsview.BirdsViewer;
import org.ow2.jasmine.vmm.console.ui.birdsview.ResourceDimension;
import org.ow2.jasmine.vmm.console.ui.wizard.NewHostWizard;
import org.ow2.jasmine.vmm.console.ui.wizard.NewVMWizard;

/**
 * User interface to visualize and manipulate a Pool of Host
 * 
 *
 */
public class ServerPoolView extends ResourceView implements IModelListener {

    /**
     * View Part id.
     */
    public static final String ID = "org.ow2.jasmine.vmm.console.serverpoolview";


    /**
     * Custom widget for rendering Pool content
     */
    private BirdsViewer viewer;

    /**
     * Server Pool Proxy.
     */
    private ServerPoolProxy pool;

    /**
     * Action to zoom-in the viewer
     */
    private Action zoomAction;
    /**
     * Action to zoom-out the viewer
     */
    private Action unzoomAction;
    /**
     * Action to switch the view dimension.
     */
    private Action toggleResourceDimensionAction;
    

    /**
     * Override the superclass init method to retrieve the ServerPool to bind to
     */
    public void init(IViewSite site) throws PartInitException {
        // Reads the selection of the part with the outline view id, not the active part's
        // selection. The first element must be a ServerPoolProxy or the cast fails.
        IStructuredSelection sel = (IStructuredSelection) site.getWorkbenchWindow().getSelectionService().getSelection("org.ow2.jasmine.vmm.console.outlineview");
        // With no or an empty selection the pool stays null, and createPartControl then builds
        // nothing.
        if (sel != null && !sel.isEmpty()) {
            pool = (ServerPoolProxy) sel.getFirstElement();
            // Registration happens here, before any control exists, which is why every model
            // callback checks viewer for null.
            pool.addModelListener(this);
            setPartName(pool.getResourcePath());
        }
        setPartProperty("type", "ServerPoolView");
        super.init(site);
    }

    /**
     * Returns null when no pool was selected at init.
     */
    @Override
    public ModelBase getModelObject() {
        return pool;
    }

    /**
     * The listener is detached so the pool stops calling back into a closed view.
     */
    public void dispose() {
        if (pool != null) {
            pool.removeModelListener(this);
        }
        super.dispose();
    }


    @Override
    public void createPartControl(Composite parent) {
        // viewer stays null, so setFocus and the model callbacks do nothing for this part.
        if (pool == null) {
            return;
        }
        viewer = new BirdsViewer(parent);
        // The viewer becomes the site's selection provider, so the workbench selection service
        // reports what is picked in the pool rendering.
        getSite().setSelectionProvider(viewer);
        viewer.setInput(pool);

        // createActions must run before createToolbar, which adds the three actions it builds. The
        // two provisioning actions below are appended afterwards, so they sit after the zoom
        // buttons.
        createActions();
        createToolbar();
        createPopupMenu(viewer.getControl());

        // Opens NewHostWizard seeded with the pool's driver and attributes. On finish, the
        // wizard's properties go to pool.addHost in a background job so the UI thread is not held
        // by the call.
        Action provisionHostAction = new Action("Add Host") {
            public void run() {
                final NewHostWizard newHostWizard = new NewHostWizard(pool.getDriver(), pool.getAttributes());
                WizardDialog dlg = new WizardDialog(getSite().getShell(), newHostWizard);
                dlg.create();
                // A host is added only when the wizard is finished rather than cancelled.
                if (dlg.open() == WizardDialog.OK) {
                    Job job = new Job("Provision a Host on the Server Pool " + pool.getName() + " ...") {

                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            monitor.beginTask("", IProgressMonitor.UNKNOWN);
                            HostMXBean host = null;
                            try {
                                host = pool.addHost(newHostWizard.getProperties());
                                // A null result is treated as an already existing host and turned
                                // into a VMMException, so it takes the same error path as a thrown
                                // failure.
                                if (host == null)
                                    throw new VMMException("Host Already Existing");
                            } catch (final VMMException ex) {
                                monitor.done();
                                // The job runs off the UI thread, so the error dialog is posted to
                                // the display with asyncExec.
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run() {
                                        MessageDialog.openError(Display.getDefault().getActiveShell(), "Host provision failure: ", ex.getMessage());
                                    }
                                });

                                // Both outcomes return an OK status, and the failure reaches the
                                // user only through the dialog.
                                return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "Host Provision failed");
                            }
                            monitor.done();
                            return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "Host Provision OK");
                        }

                    };
                    job.schedule();
                }
            }
        };
        provisionHostAction.setImageDescriptor(VMManagerPlugin.getImageDescriptor("icons/new_server.png"));

        getViewSite().getActionBars().getToolBarManager().add(provisionHostAction);
        // Same flow as Add Host, except that the wizard works from the pool's image store and the
        // job passes the VM configuration it produced to pool.provisionVM.
        Action provisionVMAction = new Action("Provision VM") {
            public void run() {
                final NewVMWizard newVMWizard = new NewVMWizard(pool.getImageStore());
                WizardDialog dlg = new WizardDialog(getSite().getShell(), newVMWizard);
                dlg.create();

                if (dlg.open() == WizardDialog.OK) {
                    Job job = new Job("Provision VM on ServerPool " + pool.getName() + " ...") {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            monitor.beginTask("", IProgressMonitor.UNKNOWN);
                            VirtualMachineMXBean vm = null;
                            try {

                                vm = pool.provisionVM(newVMWizard.getVMConfigSpec());
                                // A null VM is reported with the message "Out of resource".
                                if (vm == null)
                                    throw new VMMException("Out of resource");
                            } catch (final VMMException ex) {
                                monitor.done();
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run() {
                                        String msg = ex.getMessage();
                                        // An InsufficientResourcesException gets a fixed message
                                        // in place of its own text. Every other VMMException shows
                                        // its message as is.
                                        if (ex instanceof InsufficientResourcesException) {
                                            msg = "Not enough resource capacity";
                                        }
                                        MessageDialog.openError(Display.getDefault().getActiveShell(), "VM provision failure: ", msg);
                                    }
                                });
                                return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "VM Provision failed");

                            }
                            monitor.done();
                            return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "VM Provision OK");
                        }

                    };
                    job.schedule();

                }

            }
        };
        provisionVMAction.setImageDescriptor(VMManagerPlugin.getImageDescriptor("icons/new_server.png"));
        getViewSite().getActionBars().getToolBarManager().add(provisionVMAction);
    }

    /**
     * Also redraws the viewer from the pool each time the view gains focus. The redraw is posted
     * with asyncExec, so it runs after the current event is handled.
     */
    public void setFocus() {
        if (viewer != null) {
            viewer.getControl().setFocus();
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                 viewer.update(pool); 
                }
            });
        }
    }

    /**
     * create ServerPoolView toolbar actions.
     */
    private void createActions() {
        // The label names the dimension a click switches to. From MEMORY it switches to CPU and
        // reads "Show Mem". From any other dimension it switches to MEMORY and reads "Show CPU".
        toggleResourceDimensionAction = new Action("Show CPU") {
            public void run() {
                if (viewer.getCurrentResourceDimension() == ResourceDimension.MEMORY) {
                    viewer.setResourceDimension(ResourceDimension.CPU);
                    toggleResourceDimensionAction.setText("Show Mem");
                } else {
                    viewer.setResourceDimension(ResourceDimension.MEMORY);
                    toggleResourceDimensionAction.setText("Show CPU");
                }
                // Passing true forces the toolbar to refresh, so the changed label is shown.
                getViewSite().getActionBars().getToolBarManager().update(true);
            }
        };
        zoomAction=new Action("Zoom") {
            public void run() {
                viewer.zoom();
            }
        };
        zoomAction.setImageDescriptor(VMManagerPlugin.getImageDescriptor("icons/zoom.png"));
        unzoomAction=new Action("Unzoom") {
            public void run() {
                viewer.unzoom();
            }
        };
        unzoomAction.setImageDescriptor(VMManagerPlugin.getImageDescriptor("icons/unzoom.png"));
    }

    /**
     * Create the view toolbar
     */
    private void createToolbar() {
        IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
        mgr.add(toggleResourceDimensionAction);
        mgr.add(unzoomAction);
        mgr.add(zoomAction);
    }

    /**
     * Create and register the popup menu
     * @param control 
     */
    private void createPopupMenu(Composite control) {
        
        // Each item sets the viewer's dimension directly, without going through the toolbar toggle
        // action.
        Menu menu = new Menu(control);
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText("Size VM according to memory occupation");
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                viewer.setResourceDimension(ResourceDimension.MEMORY);
            }

        });
        item.setSelection(true);
        item = new MenuItem(menu, SWT.PUSH);
        item.setText("Size VM according to CPU load");
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                viewer.setResourceDimension(ResourceDimension.CPU);
            }
        });
        item.setSelection(false);
        // Attaching the menu to the viewer's control makes it that control's context menu.
        control.setMenu(menu);
    }

    /**
     * The changed object and its parent are ignored and the whole pool is redrawn. The redraw is
     * posted to the UI thread, so the notification may come from any thread.
     */
    @Override
    public void objectAdded(Object newObject, Object parent) {
        if (viewer != null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    viewer.update(pool);

                }
            });
        }
        
    }

    /**
     * Same whole-pool redraw as objectAdded.
     */
    @Override
    public void objectChanged(Object obj) {
        if (viewer != null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    viewer.update(pool);

                }
            });
        }        
    }

    /**
     * Same whole-pool redraw as objectAdded.
     */
    @Override
    public void objectRemoved(Object removedObject, Object parent) {
        if (viewer != null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    viewer.update(pool);

                }
            });
        }
        
    }

 

}
