/*
 * Shows one physical host in an Eclipse workbench view: a table of its virtual machines with
 * power-action buttons, host CPU and hypervisor details, memory and storage figures, and a chart
 * of CPU load per VM. The host is resolved in init, either from the outline view's selection or
 * from the resource path saved in a memento, and the view then registers itself as the host's
 * model and performance listener. createPartControl builds the tabs and calls refreshFromModel,
 * whose background jobs query the host and post the results to the UI thread with asyncExec. The
 * VM table starts with a one-row placeholder provider and gets a live provider once the host data
 * arrives. Model and performance callbacks may come from other threads, so they push widget work
 * through Display.asyncExec.
 */
package org.ow2.jasmine.vmm.console.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.ow2.jasmine.vmm.api.BadVMPowerStateException;
import org.ow2.jasmine.vmm.api.InsufficientResourcesException;
import org.ow2.jasmine.vmm.api.ResourceUsage;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;
import org.ow2.jasmine.vmm.console.model.AgentConnector;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.IModelListener;
import org.ow2.jasmine.vmm.console.model.IPerfListener;
import org.ow2.jasmine.vmm.console.model.ModelBase;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;
import org.ow2.jasmine.vmm.console.ui.chart.StackedPerfChart;
import org.ow2.jasmine.vmm.console.ui.wizard.CloneVMWizard;
import org.ow2.jasmine.vmm.console.ui.wizard.NewVMWizard;
import org.ow2.jasmine.vmm.console.util.Logger;
import org.ow2.jasmine.vmm.console.util.PropertiesViewer;

/**
 * View for physical hosts.
 *
 */
public class HostView extends ResourceView implements IPerfListener, IModelListener {

    /**
     * Identifier under which this view is declared to the workbench.
     */
    public final static String ID = "org.ow2.jasmine.vmm.console.hostview";

    /**
     * Set by one of the init methods and null when neither an outline selection nor a saved path
     * gives a host; most methods dereference it without a check, and createPartControl returns
     * early when it is null.
     */
    private HostProxy host;

    // Host name
    private Text hostNameLabel;

    // CPU info
    private Text numCPULabel;
    /**
     * Receives the map from host.getCPUInfo() as its input in refreshFromModel.
     */
    private PropertiesViewer cpuViewer;
    private PropertiesViewer hypervisorViewer;

    // Storage
    private Text dataStoreCapacityText;
    private Text dataStoreFreeSpaceText;

    // Memory
    private Text memFreeSpaceText;
    private Text memCapacityText;

    /**
     * Title image created in init and disposed in dispose, since SWT images hold native resources
     * until disposed.
     */
    private Image viewImage;

    private Font titleFont;

    /**
     * Created in createVMTab; it stays null until then, which is why perfReport checks it before
     * refreshing.
     */
    TableViewer vmTableViewer;
    StackedPerfChart cpuLoadChart;
    Table table;
    /**
     * Assigned in createPartControl before the tabs are built, because the destroy and clone
     * handlers open their dialogs on this composite's shell.
     */
    Composite parent;
    Composite chartComposite;
    Button shutdownOrStartVMButton;
    Button rebootVMButton;

    Button pauseOrUnpauseVMButton;
    Button suspendOrResumeVMButton;
    Button destroyVMButton;
    Button cloneVMButton;
    Button startHostButton;
    Button stopHostButton;
    Button newVMButton;

    /**
     * Holds the five tabs; it stays null when createPartControl returned early, which setFocus
     * checks.
     */
    CTabFolder folder;

    public HostView(){
     }

    /**
     * Takes the host from the outline view's current selection, registers this view for model and
     * performance events, and sets the title and icon from the host's state.
     */
    public void init(IViewSite site) throws PartInitException {

        // We don't listen for a change in the outline selection.
        IWorkbenchWindow window = site.getWorkbenchWindow();

        // Cast to IStructuredSelection, so the outline view must provide a structured selection;
        // the first element is cast to HostProxy, so this view must only be opened while a host is
        // selected there.
        IStructuredSelection sel = (IStructuredSelection)window.getSelectionService().
            getSelection("org.ow2.jasmine.vmm.console.outlineview");

        // With no or an empty outline selection the host stays null, and createPartControl then
        // builds no controls.
        if (sel != null && !sel.isEmpty()) {
            host = (HostProxy) sel.getFirstElement();
            host.addModelListener(this);
            host.addPerfListener(this);
            // Initialize the view title with the resource path
            setPartName(host.getResourcePath());

            // An active host gets one icon and an inactive host another; the image is kept in
            // viewImage so dispose can release it.
            if (host.getIsActive())
                setTitleImage(viewImage = VMManagerPlugin.getImageDescriptor("icons/server.gif").createImage());
            else
                setTitleImage(viewImage = VMManagerPlugin.getImageDescriptor("icons/server2.gif").createImage());
        }
        // Tags the part as a host view.
        setPartProperty("type", "HostView");

        super.init(site);
    }

    /**
     * Restores the view from a saved memento, resolving the host from the "resourcePath" key
     * written by saveState.
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site);

        // With no memento there is no saved path, so the host comes from the outline selection as
        // for a new view.
        if (memento == null) {
            init(site);
            return;
        }

        // A missing key or a path the root domain cannot resolve throws PartInitException, which
        // the catch below turns into closing the view instead of propagating the exception.
        try {
            String hostResourcePath = memento.getString("resourcePath");
            if (hostResourcePath == null) {
                throw new PartInitException("HostView: no resourcePath found");
            }

            // Looks the path up in the root domain of the AgentConnector singleton; the result is
            // cast to HostProxy, so the saved path must name a host.
            host = (HostProxy)AgentConnector.getInstance().getRootDomain().findResourceByPath(hostResourcePath);

            if (host == null) {
                throw new PartInitException("HostView: cannot resolve path " + hostResourcePath);
            }

            // Same registration as in init(IViewSite); dispose removes both listeners.
            host.addModelListener(this);
            host.addPerfListener(this);

            // Initialize the view title with the resource name
            setPartName(host.getHostName());

            if (host.getIsActive())
                setTitleImage(viewImage = VMManagerPlugin.getImageDescriptor("icons/server.gif").createImage());
            else
                setTitleImage(viewImage = VMManagerPlugin.getImageDescriptor("icons/server2.gif").createImage());

            setPartProperty("type", "HostView");
        } catch (PartInitException e) {
            // Close who we are: try to destroy ourselves
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // The hide is queued with asyncExec so it runs after initialization has
                    // returned, when the page can remove the view.
                    site.getPage().hideView(HostView.this);
                }
            });
        }
    }

    /**
     * Returns the host this view shows, or null when none was resolved.
     */
    public ModelBase getModelObject(){
        return host;
    }

    /**
     * Persists the host's resource path so the view can be reopened on the same host.
     */
    public void saveState(IMemento memento) {
        // The "resourcePath" key must match the one read in init(IViewSite, IMemento). A view
        // without a host saves no path.
        if (host != null) {
            memento.putString("resourcePath", host.getResourcePath());
        }
        super.saveState(memento);
    }

    /**
     * Unregisters from the host so it stops calling into a disposed view, then releases the native
     * image and font resources this view holds.
     */
    public void dispose() {
        if (host != null) {
            host.removePerfListener(this);
            host.removeModelListener(this);
        }

        if (viewImage != null) {
            viewImage.dispose();
        }

        if (titleFont != null) {
            titleFont.dispose();
        }

        super.dispose();
    }

    /**
     * Builds the Info tab: a DNS-name field, a CPU group with the CPU count and a properties
     * viewer, and a hypervisor properties viewer; all stay empty until refreshFromModel fills
     * them.
     */
    private CTabItem createInfoTab(CTabFolder folder){

        CTabItem infoTab = new  CTabItem(folder, SWT.NONE);
        infoTab.setText("Info");

        Composite composite = new Composite(folder, SWT.NONE);
        infoTab.setControl(composite);
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);

        // Common host info
        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText("Host");
        gridLayout = new GridLayout(2, false);
        group.setLayout(gridLayout);

        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        group.setLayoutData(gd);

        Label label = new Label(group, SWT.NONE);
        label.setText("DNS name: ");
        hostNameLabel = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);

        // CPU info
        group = new Group(composite, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gridData);
        group.setText("CPU info");
        gridLayout = new GridLayout(2, false);
        group.setLayout(gridLayout);

        label = new Label(group, SWT.NONE);
        label.setText("Number of CPU: ");
        numCPULabel = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        // Its control spans both columns of the two-column CPU group, so it sits below the CPU
        // count row.
        cpuViewer = new PropertiesViewer(group);
        gd = new GridData();
        gd.horizontalSpan = 2;
        cpuViewer.getControl().setLayoutData(gd);

        // Hypervisor info
        group = new Group(composite, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gridData);
        group.setText("Hypervisor info");
        gridLayout = new GridLayout(1, false);
        group.setLayout(gridLayout);
        // Receives the map from host.getHypervisorInfo() in refreshFromModel.
        hypervisorViewer = new PropertiesViewer(group);

        return infoTab;
    }

    /**
     * Builds the Storage tab with read-only capacity and free-space fields for the host's image
     * store; refreshDataStore writes them in gigabytes.
     */
    private CTabItem createStorageTab(CTabFolder folder) {
        CTabItem storageTab = new  CTabItem(folder, SWT.NONE);
        storageTab.setText("Storage");

        Composite composite = new Composite(folder, SWT.NONE);
        storageTab.setControl(composite);
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);

        // Host local storage
        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText("Local DataStore");
        GridLayout gl = new GridLayout(2, false);
        group.setLayout(gl);

        Label label = new Label(group, SWT.NONE);
        label.setText("Capacity");
        dataStoreCapacityText = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        dataStoreCapacityText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label = new Label(group, SWT.NONE);
        label.setText("Free space");
        dataStoreFreeSpaceText = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        dataStoreFreeSpaceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return storageTab;
    }

    /**
     * Builds the Memory tab with read-only total and free memory fields; refreshDataStore writes
     * them in megabytes.
     */
    private CTabItem createMemoryTab(CTabFolder folder) {
        CTabItem memoryTab = new  CTabItem(folder, SWT.NONE);
        memoryTab.setText("Memory");

        Composite composite = new Composite(folder, SWT.NONE);
        memoryTab.setControl(composite);
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);

        // Host memory
        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText("Memory");
        gridLayout = new GridLayout(2, false);
        group.setLayout(gridLayout);

        Label label = new Label(group, SWT.NONE);
        label.setText("Total");
        memCapacityText = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        memCapacityText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label = new Label(group, SWT.NONE);
        label.setText("Free space");
        memFreeSpaceText = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        memFreeSpaceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return memoryTab;

    }

    private void createChartPopupMenu(Composite control) {

        // Create the menu
        Menu menu = new Menu(control);

        // Create the toggle-legend menu item
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText("Toggle legend");

        // Add a handler to process the event
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                System.out.println("Item Selected");
            }
        });

        // Attach the menu to the control
        control.setMenu(menu);
    }

    /**
     * Builds the Perf tab, whose chart receives CPU load samples from perfReport; it reads host,
     * so it must only run when a host was resolved.
     */
    private CTabItem createPerfTab(CTabFolder folder) {

        CTabItem perfTab = new CTabItem(folder, SWT.NONE);
        perfTab.setText("Perf");

        Composite composite=new Composite(folder,SWT.NONE);
        GridLayout gridLayout=new GridLayout(1,false);
        composite.setLayout(gridLayout);
        perfTab.setControl(composite);

        chartComposite = new Composite(composite,SWT.NONE);
        chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        gridLayout=new GridLayout(1,false);
        chartComposite.setLayout(gridLayout);

        // The Y axis runs from 0 to 100 because perfReport scales each VM's load fraction by 100
        // before adding it.
        cpuLoadChart =
            new StackedPerfChart(chartComposite, "CPU load: " + host.getHostName(),
                    "time", "load", 0.0, 100.00,
                    false, // Time is not discrete
                    true); // Y always starts from 0

        cpuLoadChart.setAutoAddSeries(true);
        cpuLoadChart.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        // Add a series for each VM
        for (VirtualMachineProxy vm: host.getVMs()) {
            // Series are named by VM name label, the same key objectRemoved uses to remove a VM's
            // series.
            cpuLoadChart.addSeries(vm.getNameLabel());
        }

        return perfTab;
    }

    /**
     * A new VM uses host memory and storage, so only the figures on the Memory and Storage tabs
     * are refetched; the table updates itself through VMTableContentProvider's own listener.
     */
    public void objectAdded(Object newObject, Object parent) {
       if (newObject instanceof VirtualMachineProxy) {
            refreshDataStore();
        }
    }

    /**
     * Reacts to a change of the host: the tab folder is enabled only while the host is active, and
     * for an active host the buttons are recomputed from the current table selection.
     */
    public void objectChanged(Object obj) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                folder.setEnabled(host.getIsActive());
                if (host.getIsActive()){
                    updateVMTabButtonBarEnablement(vmTableViewer.getSelection());
                    // Re-applying the current selection makes the viewer report it again to its
                    // selection listeners, which include the button-bar update and the workbench
                    // selection service.
                    vmTableViewer.setSelection(vmTableViewer.getSelection());
                }
            }
        });
    }

    /**
     * Drops the removed VM's chart series and resets the buttons as for an empty selection, since
     * the removed VM may have been the selected row.
     */
    public void objectRemoved(Object removedObject, final Object parent) {
        if (removedObject instanceof VirtualMachineProxy) {
            final VirtualMachineProxy vm = (VirtualMachineProxy)removedObject;

             Display.getDefault().asyncExec(new Runnable() {
                 public void run() {
                      // The series is found by the VM's name label, matching the name it was added
                      // under.
                      cpuLoadChart.removeSeries(vm.getNameLabel());
                      updateVMTabButtonBarEnablement(null);
                 }
            });
            // Called on the notifying thread; refreshDataStore only schedules a job, so it needs
            // no asyncExec.
            refreshDataStore();
        }
    }

    /**
     * Receives one usage sample per VM, keyed by VM label, refreshes the table so its load and
     * memory columns are redrawn, and adds the loads to the chart.
     */
    public void perfReport(final Map<String, ResourceUsage> usage) {

        // The listener is registered in init, before createVMTab creates the table viewer, so a
        // report can arrive while it is still null.
        if (vmTableViewer != null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (!vmTableViewer.getTable().isDisposed()) {
                        vmTableViewer.refresh();
                    }
                }
            });
        }

        // Built on the calling thread and handed to the UI runnable, which only reads it.
        final Map<String, Double> loads = new HashMap<String, Double>();
        long time = 0;

        for (String vmLabel: usage.keySet()) {
            // Load fractions become percentages, so a load of 0.375 is stored as 37.5.
            loads.put(vmLabel, usage.get(vmLabel).getCpuLoad() * 100);
            // Each entry overwrites time, so the chart point uses the sampling time of the last
            // entry iterated; with an empty usage map the time stays 0 and an empty map is added.
            time = usage.get(vmLabel).getSamplingTime().getTime();
        }

        final long timestamp = time;

        // Chart updates touch SWT widgets, so they run on the UI thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                cpuLoadChart.addData(timestamp, loads);
            }
        });
    }

    /**
     * Fills the VM table with a single placeholder row until refreshFromModel installs
     * VMTableContentProvider.
     */
    private static class PendingVMTableContentProvider implements IStructuredContentProvider {

        /**
         * Returns one plain Object, which the label provider recognizes by its exact class and
         * shows as "Pending..." in the first column.
         */
        public Object[] getElements(Object inputElement) {
            Object arrayPending[] = new Object[1];
            arrayPending[0] = new Object();
            return arrayPending;
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public void dispose() {}

    }

    /**
     * Supplies the host's VMs to the table and forwards host model events to the UI thread through
     * the runnables below.
     */
    private static class VMTableContentProvider implements IStructuredContentProvider, IModelListener {

        /**
         * Set from the viewer's input in inputChanged; getElements dereferences it, so the viewer
         * must receive a non-null input before it asks for elements.
         */
        HostProxy host;
        TableViewer viewer;

        VMTableContentProvider() {
        }

        public void dispose() {
            if (host != null)
                host.removeModelListener(this);
        }

        /**
         * Remembers the viewer for the runnables below and, for a non-null input, registers as a
         * model listener on the new host so VM additions, changes and removals reach the table.
         */
        public void inputChanged(final Viewer v, Object oldInput, Object newInput) {

            this.viewer = (TableViewer) v;

            if (newInput != null) {
                this.host = (HostProxy) newInput;
                host.addModelListener(this);
            }
        }

        /**
         * Each VM returned by the host becomes one table row.
         */
        public Object[] getElements(Object inputElement) {
            return host.getVMs();
        }

        /**
         * Model events can come from any thread, so each event is wrapped in a runnable and run
         * later on the UI thread.
         */
        public void objectAdded(final Object newObject, final Object parent) {
            Display.getDefault().asyncExec(new VMTableRefresh(this, newObject));
        }

        public void objectChanged(final Object obj) {
            Display.getDefault().asyncExec(new VMRowUpdate(this, obj));
        }

        public void objectRemoved(final Object removedObject, final Object parent) {
            Display.getDefault().asyncExec(new VMRowRemoval(this, removedObject));
        }
    }

    /**
     * Brings the VM table up to date with the host's VMs after one is added.
     */
    private static class VMTableRefresh implements Runnable {

        /**
         * The provider is read when the runnable runs, so it sees the viewer set by the latest
         * inputChanged.
         */
        final VMTableContentProvider provider;

        final Object object;

        VMTableRefresh(VMTableContentProvider provider, Object object) {
            this.provider = provider;
            this.object = object;
        }

        /**
         * The table can be disposed between queuing and running, for instance when the view
         * closes, so the check avoids touching a disposed widget.
         */
        public void run() {
            if (!provider.viewer.getTable().isDisposed()) {
                provider.viewer.refresh();
            }
        }
    }

    /**
     * Relabels the row of a changed VM.
     */
    private static class VMRowUpdate extends VMTableRefresh {

        VMRowUpdate(VMTableContentProvider provider, Object object) {
            super(provider, object);
        }

        /**
         * Passing null properties asks the viewer to relabel the row for this element only, rather
         * than refreshing the whole table.
         */
        public void run() {
            if (!provider.viewer.getTable().isDisposed()) {
                provider.viewer.update(object, null);
            }
        }
    }

    /**
     * Takes the row of a removed VM out of the table.
     */
    private static class VMRowRemoval extends VMTableRefresh {

        VMRowRemoval(VMTableContentProvider provider, Object object) {
            super(provider, object);
        }

        /**
         * Removes only this element's row; the other rows are left as they are.
         */
        public void run() {
            if (!provider.viewer.getTable().isDisposed()) {
                provider.viewer.remove(object);
            }
        }
    }

    /**
     * Sets which buttons are enabled, and the labels of the toggle buttons, from the selected VM's
     * power state, or from the host's state when no VM is selected; it touches the buttons and
     * table, so it must only run after createVMTab.
     */
    private void updateVMTabButtonBarEnablement(ISelection selection){

        // A null selection, as passed by setFocus, objectRemoved and the host buttons, goes to the
        // no-VM branch.
        IStructuredSelection sel = (IStructuredSelection)selection;

        // The "Domain-0" row and the "Pending..." placeholder get the same button state as an empty
        // selection, so no VM action can be applied to them.
        if (sel != null && sel.getFirstElement() instanceof VirtualMachineProxy && !(((VirtualMachineProxy)sel.getFirstElement()).getNameLabel().equals("Domain-0"))){
            // With a VM selected the host is treated as running, so Turn Off is enabled and Turn
            // On disabled.
            stopHostButton.setEnabled(true);
            startHostButton.setEnabled(false);

            VirtualMachineProxy vm = (VirtualMachineProxy)sel.getFirstElement();
            // The state is read with a true argument and compared by its string form, ignoring
            // case, against four names; any other state leaves the four power buttons as they
            // were.
            String status = vm.getState(true).toString();

            // Destroy, Clone and New VM stay enabled in every VM state.
            destroyVMButton.setEnabled(true);
            cloneVMButton.setEnabled(true);
            newVMButton.setEnabled(true);

            // A running VM can be shut down, rebooted, suspended or paused, so each toggle button
            // shows its forward action.
            if (status.equalsIgnoreCase("running")){
                shutdownOrStartVMButton.setText("Shutdown");
                shutdownOrStartVMButton.setEnabled(true);
                rebootVMButton.setEnabled(true);
                suspendOrResumeVMButton.setText("Suspend");
                suspendOrResumeVMButton.setEnabled(true);
                pauseOrUnpauseVMButton.setText("Pause");
                pauseOrUnpauseVMButton.setEnabled(true);
            }
            else if (status.equalsIgnoreCase("halted")){
                // A halted VM can only be started; the shared shutdown button is relabeled Start.
                shutdownOrStartVMButton.setText("Start");
                shutdownOrStartVMButton.setEnabled(true);
                rebootVMButton.setEnabled(false);
                suspendOrResumeVMButton.setEnabled(false);
                pauseOrUnpauseVMButton.setEnabled(false);
            }
            else if ((status.equalsIgnoreCase("suspended"))){
                // A suspended VM can only be resumed.
                shutdownOrStartVMButton.setEnabled(false);
                rebootVMButton.setEnabled(false);
                suspendOrResumeVMButton.setText("Resume");
                suspendOrResumeVMButton.setEnabled(true);
                pauseOrUnpauseVMButton.setEnabled(false);
            }
            else if ((status.equalsIgnoreCase("paused"))){
                // A paused VM can only be unpaused.
                shutdownOrStartVMButton.setEnabled(false);
                rebootVMButton.setEnabled(false);
                suspendOrResumeVMButton.setEnabled(false);
                pauseOrUnpauseVMButton.setText("Unpause");
                pauseOrUnpauseVMButton.setEnabled(true);
            }
        }

        else{
            // With no VM selected every VM-specific action is disabled.
            shutdownOrStartVMButton.setEnabled(false);
            rebootVMButton.setEnabled(false);
            suspendOrResumeVMButton.setEnabled(false);
            destroyVMButton.setEnabled(false);
            cloneVMButton.setEnabled(false);
            pauseOrUnpauseVMButton.setEnabled(false);

            // An active host allows creating VMs and uses the table; an inactive one disables both
            // and offers only Turn On.
            if (host != null && host.getIsActive()){
                startHostButton.setEnabled(false);
                stopHostButton.setEnabled(true);
                newVMButton.setEnabled(true);
                table.setEnabled(true);

            }
            else{
                startHostButton.setEnabled(true);
                stopHostButton.setEnabled(false);
                newVMButton.setEnabled(false);
                table.setEnabled(false);
            }
        }
    }

    /**
     * Builds the VM tab: the VM table with its label provider and listeners, and the column of
     * action buttons whose handlers act on the table's selected VM.
     */
    private CTabItem createVMTab(CTabFolder folder){

        CTabItem vmTab = new CTabItem(folder, SWT.NONE);
        vmTab.setText("VM");

        Composite composite = new Composite(folder, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);
        vmTab.setControl(composite);

        // Virtual machines
        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setText("Virtual machines");
        gridLayout = new GridLayout(2, false);
        group.setLayout(gridLayout);

        // SWT.SINGLE allows one selected row, which every button handler relies on by reading only
        // the first selected element.
        vmTableViewer = new TableViewer(group, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

        table = vmTableViewer.getTable();
        GridData gd = new GridData(GridData.FILL_BOTH);
        table.setLayoutData(gd);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Columns 0 to 4 are label, status, VCPUs, CPU load and memory, the indexes the label
        // provider's switch and the paint listener use.
        TableColumn tc = new TableColumn(table, SWT.LEFT);
        tc.setText("VM Label");
        tc.setWidth(210);
        tc = new TableColumn(table, SWT.LEFT);
        tc.setText("Status");
        tc.setWidth(80);
        tc = new TableColumn(table, SWT.LEFT);
        tc.setText("VCPUs");
        tc.setWidth(50);
        tc = new TableColumn(table, SWT.LEFT);
        tc.setText("CPU load");
        tc.setWidth(90);
        tc = new TableColumn(table, SWT.LEFT);
        tc.setText("Memory usage");
        tc.setWidth(90);

        // Starts with the placeholder provider; refreshFromModel replaces it with
        // VMTableContentProvider once the host data has been fetched.
        vmTableViewer.setContentProvider(new PendingVMTableContentProvider());
        vmTableViewer.setLabelProvider(new ITableLabelProvider() {

            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            public String getColumnText(Object element, int columnIndex) {
                // The exact-class test matches only the placeholder from
                // PendingVMTableContentProvider; every other element is cast to
                // VirtualMachineProxy.
                if (element.getClass() == (Object.class)) {
                    if (columnIndex == 0) {
                        return "Pending...";
                    } else {
                        return "";
                    }
                }

                VirtualMachineProxy vm = (VirtualMachineProxy)element;
                // The running check compares against the exact upper-case string, so load and
                // memory are shown only when the state's string form is "RUNNING".
                String state = vm.getState(true).toString();
                boolean vmIsRunning = state.equals("RUNNING");
                boolean migrationInProgress = vm.isMigrating();

                switch (columnIndex) {
                case 0 :
                    return vm.getNameLabel();
                case 1 :
                    // A migrating VM shows "migrating" instead of its power state, and its VCPU
                    // and memory cells show "-".
                    return migrationInProgress ? "migrating" : state;
                case 2 :
                    return migrationInProgress ? "-" : Integer.toString(vm.getNumVCPUs(true));
                case 3:
                    if (vmIsRunning) {
                        // The load fraction is scaled to a percentage; a negative value, such as
                        // one not yet measured, shows "-".
                        float load = vm.getCPULoad() * 100;
                        if (load >= 0) {
                            // Formats with one decimal in the default locale, so 0.375 gives
                            // "37.5%", or "37,5%" where the decimal separator is a comma.
                            String s = String.format("%.1f", load);
                            return s.concat("%");
                        } else {
                            return "-";
                        }
                    } else {
                        return "-";
                    }
                case 4:
                    // Memory is shown in megabytes, for example "512 MB", only for a running VM
                    // that is not migrating.
                    return (!migrationInProgress && vmIsRunning) ? Long.toString(vm.getMemoryUsageMB(true)) + " MB" : "-";
                default:
                    return null;
                }
            }

            public void removeListener(ILabelProviderListener listener) {
            }

            public void addListener(ILabelProviderListener listener) {
            }

            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            public void dispose() {
            }

        });

        // Double-clicking a row passes its element to the outline view's selectModelObject.
        vmTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selection =
                    (IStructuredSelection) event.getSelection();
                Object selectedObject = selection.getFirstElement();
                OutlineView.getInstance().selectModelObject(selectedObject);
            }
        });

        // On the carbon and cocoa SWT platforms, the CPU load cell is painted over with a bar
        // drawn from the cell's text.
        if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) {

            Listener paintListener = new Listener() {
                public void handleEvent(Event event) {
                    // Only the CPU load column, index 3, is custom painted.
                    if (event.index == 3) {
                        TableItem item = (TableItem) event.item;
                        String itemText = item.getText(3);

                        // Is the cpu load available?
                        if (itemText.indexOf('%') == -1) {
                            // Cells showing "-" have no '%' and keep their plain text.
                            return;
                        }

                        // Parses the number before '%' in the text built by getColumnText, so
                        // "37.5%" gives 37.5, as does "37,5%" from a locale with a decimal comma.
                        float load = Float.parseFloat(itemText.substring(0, itemText.indexOf('%')).replace(',', '.'));

                        // Colors come from the display's system colors, which SWT owns, so they
                        // are not disposed here.
                        event.gc.setForeground(getSite().getShell().getDisplay().
                                getSystemColor(SWT.COLOR_BLACK));
                        event.gc.setBackground(getSite().getShell().getDisplay().
                                getSystemColor(SWT.COLOR_INFO_BACKGROUND));

                        // Pick the appropriate rectangle in the table cell column
                        Rectangle bounds = item.getBounds(3);

                        // Draw an empty box (ie: empty loader)
                        event.gc.setLineWidth(2);
                        // Draws the bar's frame one pixel inside the cell and fills the area
                        // inside it with the info background color.
                        event.gc.drawRectangle(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);

                        // Fill it...
                        event.gc.fillRectangle(bounds.x + 2, bounds.y + 2, bounds.width - 4, bounds.height - 4);

                        // ...but with another color
                        event.gc.setBackground(getSite().getShell().getDisplay().
                                getSystemColor(SWT.COLOR_BLUE));

                        // Draw a rectangle showing the cpu load...
                        int width = (int)(load * (bounds.width - 4)) / 100;
                        // The bar width is the load's share of the inner width: for a 90-pixel
                        // cell and a load of 37.5, (int)(37.5 * 86) = 3225, divided by 100 gives
                        // 32 pixels.
                        event.gc.fillRectangle(bounds.x + 2, bounds.y + 2, width, bounds.height - 4);

                        // Refresh the text of the percentage busy and center it
                        Point size = event.gc.textExtent(itemText);
                        // Centers the text in the cell, with offsets clamped at 0 when the text is
                        // larger than the cell.
                        int offsetY = Math.max(0, (bounds.height - size.y) / 2);
                        int offsetX = Math.max(0, (bounds.width - size.x) / 2);
                        // The true flag draws the text with a transparent background, so the bar
                        // stays visible behind it.
                        event.gc.drawText(itemText, bounds.x + offsetX, bounds.y + offsetY, true);
                    }
                }
            };

            // SWT.PaintItem lets the listener draw over a cell after the table has painted it.
            table.addListener(SWT.PaintItem, paintListener);
        }

        // Read once, so the initial enablement of New VM, Turn On and Turn Off reflects the host's
        // state at the time the tab is built.
        boolean hostState = host.getIsActive();

        // Publishes the table's selection to the workbench as this view's selection.
        getSite().setSelectionProvider(vmTableViewer);

        Composite c = new Composite(group, SWT.NONE);

        c.setLayout(new GridLayout(1, false));

        // Opens a wizard over the host's resource pool image store and, if it is confirmed,
        // creates the VM in a background job.
        newVMButton = new Button(c, SWT.PUSH);
        newVMButton.setEnabled(hostState);
        newVMButton.setText("New VM...");
        newVMButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {

                // The wizard is captured by the job below, which reads the VM configuration from
                // it after the dialog has closed.
                NewVMWizard newVMWizard = new NewVMWizard(host.getResourcePool().getImageStore());
                WizardDialog dlg = new WizardDialog(getSite().getShell(), newVMWizard);
                dlg.create();

                // Only the OK result starts provisioning; cancelling does nothing.
                if (dlg.open() == WizardDialog.OK) {
                    Job job = new Job("Provision VM on host " + host.getHostName() + " ...") {
                        protected IStatus run(IProgressMonitor monitor) {
                            monitor.beginTask("", IProgressMonitor.UNKNOWN);
                            VirtualMachineMXBean vm = null;
                            try {
                                // Runs off the UI thread because creating a VM on the host can
                                // take a long time.
                                vm = host.createVM(newVMWizard.getVMConfigSpec());
                                // A null result is turned into a VMMException so it takes the same
                                // error path as a thrown exception.
                                if (vm == null) {
                                    throw new VMMException("Out of resource");
                                }
                            } catch (final VMMException ex) {
                                ex.printStackTrace();
                                monitor.done();
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run() {
                                        String msg = ex.getMessage();
                                        // InsufficientResourcesException gets a fixed message; any
                                        // other VMMException shows its own message.
                                        if (ex instanceof InsufficientResourcesException) {
                                            msg = "Not enough resource capacity";
                                        }
                                        // The job runs off the UI thread, so the dialog is posted
                                        // with asyncExec.
                                        MessageDialog.openError(Display.getDefault().getActiveShell(), "VM Provision failure: ", msg);
                                    }
                                });
                                // The returned status has OK severity in both outcomes; the error
                                // dialog is where a failure is reported.
                                return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "VM Provision failed");
                            }
                            monitor.done();
                            return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "VM Provision OK");
                        }
                    };

                    job.schedule();
                }

            }

        });

        // One button serves both actions: shutdown for a running VM and start for any other state,
        // matching the label set by the enablement update.
        shutdownOrStartVMButton = new Button(c, SWT.PUSH);
        shutdownOrStartVMButton.setText("Shutdown");
        shutdownOrStartVMButton.setEnabled(false);
        shutdownOrStartVMButton.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent event) {
                    // Assumes the selection holds a VirtualMachineProxy, which the enablement
                    // update ensures by enabling this button only for a VM row.
                    VirtualMachineProxy vm = (VirtualMachineProxy)((IStructuredSelection)vmTableViewer.getSelection()).getFirstElement();
                    // The state is read again at click time, so the action follows the current
                    // state even if the label is out of date.
                    if( vm.getState(true)==VirtualMachineMXBean.PowerState.RUNNING) {
                        try {
                            vm.shutdown();
                        } catch(VMMException ex) {
                            // Failures are written to the log only; no dialog is shown.
                            Logger.log(ex.getMessage());
                        }
                    }else {
                        try {
                            vm.start();
                        } catch(VMMException ex) {
                            Logger.log(ex.getMessage());
                        }
                    }
                 }
            });

        // Reboots the selected VM only when it is running at click time; otherwise the click does
        // nothing.
        rebootVMButton = new Button(c, SWT.PUSH);
        rebootVMButton.setText("Reboot");
        rebootVMButton.setEnabled(false);
        rebootVMButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                VirtualMachineProxy vm = (VirtualMachineProxy)((IStructuredSelection)vmTableViewer.getSelection()).getFirstElement();
                if( vm.getState(true) == VirtualMachineMXBean.PowerState.RUNNING) {
                    try {
                        vm.reboot();
                    } catch(VMMException ex) {
                        Logger.log(ex.getMessage());
                    }
                }
             }
        });

        // Suspends a running VM or resumes a suspended one; in any other state the click does
        // nothing.
        suspendOrResumeVMButton = new Button(c, SWT.PUSH);
        suspendOrResumeVMButton.setText("Suspend");
        suspendOrResumeVMButton.setEnabled(false);
        suspendOrResumeVMButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                VirtualMachineProxy vm = (VirtualMachineProxy)((IStructuredSelection)vmTableViewer.getSelection()).getFirstElement();
                // The state is queried again for the second test, so a state change between the
                // two calls can make neither branch run.
                if( vm.getState(true) == VirtualMachineMXBean.PowerState.RUNNING) {
                    try {
                        vm.suspend();
                    } catch(VMMException ex) {
                        Logger.log(ex.getMessage());
                    }
                }
                else if( vm.getState(true)==VirtualMachineMXBean.PowerState.SUSPENDED){
                    try {
                        vm.resume();
                    } catch(VMMException ex) {
                        Logger.log(ex.getMessage());
                    }
                }
            }
        });

        // Pauses a running VM or unpauses a paused one; in any other state the click does nothing.
        pauseOrUnpauseVMButton = new Button(c, SWT.PUSH);
        pauseOrUnpauseVMButton.setText("Pause  ");
        pauseOrUnpauseVMButton.setEnabled(false);
        pauseOrUnpauseVMButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                VirtualMachineProxy vm = (VirtualMachineProxy)((IStructuredSelection)vmTableViewer.getSelection()).getFirstElement();
                if( vm.getState(true) == VirtualMachineMXBean.PowerState.RUNNING) {
                    try {
                        vm.pause();
                    } catch(VMMException ex) {
                        Logger.log(ex.getMessage());
                    }
                }
                else if( vm.getState(true) ==VirtualMachineMXBean.PowerState.PAUSED){
                    try {
                        vm.unpause();
                    } catch(VMMException ex) {
                        Logger.log(ex.getMessage());
                    }
                }
            }
        });

        // Destroys the selected VM after a yes/no confirmation naming it.
        destroyVMButton = new Button(c, SWT.PUSH);
        destroyVMButton.setText("Destroy");
        destroyVMButton.setEnabled(false);
        destroyVMButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                VirtualMachineProxy vm = (VirtualMachineProxy)((IStructuredSelection)vmTableViewer.getSelection()).getFirstElement();
                // The dialog opens on the shell of the composite stored in parent, so parent must
                // be set before this tab is built.
                MessageBox confirmDialog = new MessageBox((parent.getShell()), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                confirmDialog.setMessage("Do you really want to destroy VM " + vm.getNameLabel() + " ?");

                // Answering No returns before anything is done; only Yes reaches destroy.
                if (confirmDialog.open() == SWT.NO) {
                    return;
                }
                try {
                    vm.destroy();
                } catch(VMMException ex) {
                    Logger.log(ex.getMessage());
                }
            }
        });

        cloneVMButton = new Button(c, SWT.PUSH);
        cloneVMButton.setText("Clone...");
        cloneVMButton.setEnabled(false);
        cloneVMButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The VM is captured when the button is clicked, so the clone uses that VM even if
                // the selection changes while the wizard is open.
                final VirtualMachineProxy vmToClone = (VirtualMachineProxy)((IStructuredSelection)vmTableViewer.getSelection()).getFirstElement();

                CloneVMWizard cloneVMWizard = new CloneVMWizard();
                WizardDialog dlg = new WizardDialog(parent.getShell(), cloneVMWizard);
                dlg.create();

                // Cloning runs in a job only after the wizard is confirmed with OK.
                if (dlg.open() == WizardDialog.OK) {
                    Job job = new Job("Cloning VM " + vmToClone.getNameLabel() + " ...") {
                        protected IStatus run(IProgressMonitor monitor) {
                            monitor.beginTask("", IProgressMonitor.UNKNOWN);
                            VirtualMachineMXBean vm = null;
                            try {
                                // The clone's name and customization spec come from the wizard; a
                                // null result is reported as an error like a thrown exception.
                                vm = vmToClone.cloneVM(cloneVMWizard.getVMName(), cloneVMWizard.getVMCustomizationSpec());
                                if (vm == null) {
                                    throw new VMMException("Internal error");
                                }
                            } catch(final VMMException ex) {
                                monitor.done();
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run() {
                                        // InsufficientResourcesException and
                                        // BadVMPowerStateException get fixed messages; other
                                        // exceptions show their own message.
                                        String msg = ex.getMessage();
                                        if (ex instanceof InsufficientResourcesException) {
                                            msg = "Not enough resource capacity";
                                        } else if (ex instanceof BadVMPowerStateException) {
                                            msg = "Bad power state";
                                        }

                                        MessageDialog.openError(Display.getDefault().getActiveShell(), "VM cloning failure: ", msg);
                                    }
                                });

                                // As for provisioning, the status has OK severity and the error
                                // dialog reports the failure.
                                return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "VM Cloning failed");
                            }
                            monitor.done();
                            return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "VM Cloning OK");
                        }
                    };

                    job.schedule();
                }
            }

        });

        // Turn On activates the host on the UI thread, then reloads host data and resets the
        // buttons; a failure is printed to the error stream.
        startHostButton = new Button(c, SWT.PUSH);
        startHostButton.setText("Turn On");
        startHostButton.setEnabled(!hostState);
        startHostButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                System.out.println("Demarrage demand\u221a\u00a9");
                try {
                    // refreshFromModel and refreshDataStore fetch data only for an active host, so
                    // the host is activated before they are called.
                    host.setIsActive(true);
                } catch (VMMException e) {
                    e.printStackTrace();
                }
                refreshFromModel();
                updateVMTabButtonBarEnablement(null);
            }
        });

        // Turn Off deactivates the host in a background job, then calls the refresh and button
        // update from that job.
        stopHostButton = new Button(c, SWT.PUSH);
        stopHostButton.setText("Turn Off");
        stopHostButton.setEnabled(hostState);
        stopHostButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                System.out.println("Arret demand\u221a\u00a9");
                // Any Throwable from deactivation is caught and shown in an error dialog posted to
                // the UI thread.
                Job job = new Job("Stopping host " + host.getHostName() + " ...") {
                    protected IStatus run(IProgressMonitor monitor) {
                        monitor.beginTask("", IProgressMonitor.UNKNOWN);

                        try {
                            // Once the host is inactive, refreshFromModel schedules nothing, so
                            // the host fields keep their last values.
                            host.setIsActive(false);
                            refreshFromModel();
                            updateVMTabButtonBarEnablement(null);
                        }  catch (final Throwable ex) {
                            // The monitor is closed before the dialog is posted so the job ends
                            // even though it reports an error.
                            monitor.done();
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    String msg = ex.getMessage();
                                    if (ex instanceof InsufficientResourcesException) {
                                        msg = "Not enough resource capacity";
                                    } else if (ex instanceof BadVMPowerStateException) {
                                        msg = "Bad power state";
                                    }

                                    MessageDialog.openError(Display.getDefault().getActiveShell(), "VM cloning failure: ", msg);
                                }
                            });

                            return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "VM Cloning failed");
                        }
                        monitor.done();
                        return new Status(IStatus.OK, "org.ow2.jasmine.vmm.console", "VM Cloning OK");
                    }
                };
                job.schedule();
            }
        });


        // Both host power buttons are created, wired and kept enabled or disabled by the
        // enablement update, but they are hidden.
        startHostButton.setVisible(false);
        stopHostButton.setVisible(false);

        // Each selection change recomputes the buttons for the newly selected row.
        vmTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    updateVMTabButtonBarEnablement(event.getSelection());
                }
            });

        return vmTab;
    }

    /**
     * Builds the tab folder for the resolved host and starts loading its data; with no host it
     * builds nothing.
     */
    public void createPartControl(Composite parent) {
       // createVMTab and createPerfTab read host, so without one no control is created and the
       // view stays empty.
       if (host == null) {
            return;
        }

       // Stored before the tabs are built because button handlers use it for dialog shells.
       this.parent = parent;

       // Tabs are added in creation order, so index 0 is the VM tab.
       folder = new CTabFolder(parent, SWT.BOTTOM | SWT.BORDER);

       //--------VM-------
       createVMTab(folder);
       //--------Infos-------
       createInfoTab(folder);
       //--------Memory-------
       createMemoryTab(folder);
       //--------Storage-------
       createStorageTab(folder);
       //--------Perf-------
       createPerfTab(folder);

       try {
            // Shows the VM tab first.
            folder.setSelection(0);
        } catch (NullPointerException ex) {
            // The folder may not have any tabItems ?
        }
       // An inactive host gets a disabled folder, so none of its controls respond until the host
       // becomes active.
       folder.setEnabled(host.getIsActive());
       // Must run after the tabs exist, since its UI runnables write into their widgets.
       refreshFromModel();
    }

    public void setFocus() {
        // Set the focus to the currently displayed folder. The folder of an inactive host is
        // disabled and can't take it, so the view's composite takes it.
        if (folder != null && !folder.setFocus()) {
            parent.setFocus();
        }

        // Recomputes host-level buttons as if nothing were selected each time the view gets focus.
        // A view without a host has no buttons.
        if (folder != null) {
            updateVMTabButtonBarEnablement(null);
        }
    }

    /**
     * For an active host, fetches host details in a job, posts them to the Info tab widgets,
     * installs the live VM table provider, and refreshes memory and storage; for an inactive host
     * it does nothing.
     */
    private void refreshFromModel() {
        // The same active test gates refreshDataStore, so an inactive host gets no data fetch from
        // either method.
        if (host.getIsActive()) {
            Job job = new Job("Host VM list") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // All host queries run in the job, off the UI thread; a VMMException from
                        // any of them skips the UI update entirely.
                        final String hostName = host.getHostName();
                        final Map<String, String> cpuInfo = host.getCPUInfo();
                        final Map<String, String> hyperInfo = host.getHypervisorInfo();
                        final String numCPUs = Integer.toString(host.getNumCPU());

                        // Widgets may only be changed on the UI thread, so the fetched values are
                        // applied through asyncExec.
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                hostNameLabel.setText(hostName);
                                cpuViewer.setInput(cpuInfo);
                                hypervisorViewer.setInput(hyperInfo);
                                numCPULabel.setText(numCPUs);
                                // Replaces the placeholder provider, so the "Pending..." row gives
                                // way to the host's VMs.
                                vmTableViewer.setContentProvider(new VMTableContentProvider());
                                // Setting the host as input makes the new provider register as its
                                // model listener in inputChanged.
                                vmTableViewer.setInput(host);
                            }
                        });
                    } catch(VMMException ex) {
                        // The workbench shows a failed job's status to the user.
                        return new Status(IStatus.ERROR, "org.ow2.jasmine.vmm.console", ex.getMessage(), ex);
                    }
                    return Status.OK_STATUS;
                }
            };

            job.schedule();

            refreshDataStore();
        }
    }

    /**
     * For an active host, fetches storage and memory figures in a job and posts them to the
     * Storage and Memory tabs; for an inactive host the fields keep their last text.
     */
    protected void refreshDataStore() {
        // Called from objectAdded and objectRemoved on the notifying thread; it only schedules a
        // job, so it needs no UI thread.
        if (host.getIsActive()) {
            Job job = new Job("Host datastore update") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // Megabytes are divided by 1024 with integer division, so 10240 MB shows
                        // "10 Gbytes" and 1500 MB shows "1 Gbytes".
                        final String dataStoreCapacity = Long.toString(host.getImageStoreCapacityMB() / 1024) + " Gbytes";
                        final String dataStoreFreeSpace = Long.toString(host.getImageStoreFreeSpaceMB() / 1024) + " Gbytes";
                        // Memory figures stay in megabytes, with no conversion.
                        final String memCapacity = Long.toString(host.getTotalMemoryMB()) + " Mbytes";
                        final String memFreeSpace = Long.toString(host.getFreeMemoryMB()) + " Mbytes";

                        // The four strings are built in the job and only assigned to the text
                        // widgets on the UI thread.
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                dataStoreCapacityText.setText(dataStoreCapacity);
                                dataStoreFreeSpaceText.setText(dataStoreFreeSpace);
                                memCapacityText.setText(memCapacity);
                                memFreeSpaceText.setText(memFreeSpace);
                            }
                        });
                    } catch(VMMException ex) {
                        // The workbench shows a failed job's status to the user.
                        return new Status(IStatus.ERROR, "org.ow2.jasmine.vmm.console", ex.getMessage(), ex);
                    }
                    return Status.OK_STATUS;
                }
            };

            // Each call schedules a new job, so several quick model events can each start a fetch.
            job.schedule();
        }
    }
}
