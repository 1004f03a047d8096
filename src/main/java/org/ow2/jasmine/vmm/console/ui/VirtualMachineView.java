/*
 * Shows the VM selected in the outline: a table of its state, VCPUs, memory, IP address and host,
 * above a line chart of its CPU load. createPartControl builds both and registers the view as a
 * perf listener on the VM's host. Each report naming this VM is passed to the UI thread, which
 * refreshes the table and adds one chart point. dispose unregisters the listener, so the view
 * stops receiving reports once it is closed.
 */
package org.ow2.jasmine.vmm.console.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.ow2.jasmine.vmm.api.ResourceUsage;
import org.ow2.jasmine.vmm.console.model.IPerfListener;
import org.ow2.jasmine.vmm.console.model.ModelBase;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;
import org.ow2.jasmine.vmm.console.ui.chart.LinePerfChart;
import org.ow2.jasmine.vmm.console.util.PropertiesViewer;

/**
 * View of a VM: its figures, and its CPU load from its host's perf reports. Both are brought up
 * to date with each report.
 */
public class VirtualMachineView extends ResourceView implements IPerfListener {

    public static final String ID = "org.ow2.jasmine.vmm.console.virtualmachineview";

    private VirtualMachineProxy vm;

    private PropertiesViewer figuresViewer;

    private LinePerfChart cpuLoadChart;

    public void init(IViewSite site) throws PartInitException {
        // The VM is the outline's selection.
        IStructuredSelection sel = (IStructuredSelection) site.getWorkbenchWindow().getSelectionService().getSelection(OutlineView.ID);
        // With no selection, vm stays null, so createPartControl builds nothing and no listener is
        // registered.
        if (sel != null && !sel.isEmpty()) {
            vm = (VirtualMachineProxy) sel.getFirstElement();
            setPartName(vm.getResourcePath());
        }
        super.init(site);
    }

    public ModelBase getModelObject() {
        return vm;
    }

    public void createPartControl(Composite parent) {
        if (vm == null) {
            return;
        }
        // One column: the table fills the width at its own height, and the chart takes the space
        // left over.
        parent.setLayout(new GridLayout(1, false));
        figuresViewer = new PropertiesViewer(parent);
        figuresViewer.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cpuLoadChart = new LinePerfChart(parent, "CPU load: " + vm.getNameLabel(), "time", "load", 0.0, 100.0, false, false);
        cpuLoadChart.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        // The series is named by the VM's name label, the same key perfReport looks up in each
        // report and uses for its point.
        cpuLoadChart.addSeries(vm.getNameLabel());
        showFigures();
        vm.getHost().addPerfListener(this);
    }

    private void showFigures() {
        Map<String, String> figures = new HashMap<String, String>();
        figures.put("State", vm.getState(true).toString());
        figures.put("VCPUs", Integer.toString(vm.getNumVCPUs(true)));
        figures.put("Memory size", vm.getMemorySizeMB(true) + " MB");
        figures.put("Memory used", vm.getMemoryUsageMB(true) + " MB");
        figures.put("IP address", vm.getIpAddress());
        figures.put("Host", vm.getHost().getHostName());
        figuresViewer.setInput(figures);
    }

    public void perfReport(Map<String, ResourceUsage> usage) {
        // A report maps name labels to usage; one that does not name this VM changes nothing.
        final ResourceUsage vmUsage = usage.get(vm.getNameLabel());
        if (vmUsage == null) {
            return;
        }
        // The widgets are touched only on the UI thread through asyncExec, never on the thread
        // that delivered the report.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // The posted runnable can run after the view has been disposed; this check skips
                // it then.
                if (!figuresViewer.getControl().isDisposed()) {
                    showFigures();
                    Map<String, Double> load = new HashMap<String, Double>();
                    // The load is scaled by 100, so 0.42 is plotted as 42, at the sampling time's
                    // getTime() value.
                    load.put(vm.getNameLabel(), vmUsage.getCpuLoad() * 100);
                    cpuLoadChart.addData(vmUsage.getSamplingTime().getTime(), load);
                }
            }
        });
    }

    public void dispose() {
        if (vm != null) {
            // Stops the host from calling perfReport on a closed view.
            vm.getHost().removePerfListener(this);
        }
        super.dispose();
    }

    public void setFocus() {
        if (figuresViewer != null) {
            figuresViewer.getControl().setFocus();
        }
    }
}
