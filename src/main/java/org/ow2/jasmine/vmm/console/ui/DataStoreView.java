/*
 * Shows, as a pie of used and free megabytes, the image store that is selected in the outline when
 * the view is created. The view listens on that store: a change notice, which may come on any
 * thread, posts a redraw to the UI thread, and dispose stops the listening.
 */
package org.ow2.jasmine.vmm.console.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.ow2.jasmine.vmm.console.model.IModelListener;
import org.ow2.jasmine.vmm.console.model.ModelBase;
import org.ow2.jasmine.vmm.console.model.VMImageStoreProxy;
import org.ow2.jasmine.vmm.console.ui.chart.PieChart;

/**
 * View of an image store: its used and free space, drawn again when the store changes.
 */
public class DataStoreView extends ResourceView implements IModelListener {

    public static final String ID = "org.ow2.jasmine.vmm.console.datastoreview";

    private VMImageStoreProxy store;

    private PieChart spaceChart;

    public void init(IViewSite site) throws PartInitException {
        // The store is the outline's selection.
        IStructuredSelection sel = (IStructuredSelection) site.getWorkbenchWindow().getSelectionService().getSelection(OutlineView.ID);
        // With nothing selected, store stays null, so no listener is added and createPartControl
        // builds no chart.
        if (sel != null && !sel.isEmpty()) {
            store = (VMImageStoreProxy) sel.getFirstElement();
            store.addModelListener(this);
            // The part name is the resource path: a store images in pool p1 of domain root gives
            // /root/p1/images.
            setPartName(store.getResourcePath());
        }
        super.init(site);
    }

    public ModelBase getModelObject() {
        return store;
    }

    public void createPartControl(Composite parent) {
        if (store == null) {
            return;
        }
        spaceChart = new PieChart(parent, store.getName());
        showSpace();
    }

    private void showSpace() {
        long freeSpace = store.getFreeSpaceMB();
        Map<String, Double> space = new HashMap<String, Double>();
        // Used is capacity minus free space: a capacity of 1000 MB with 400 MB free gives 600 Used
        // and 400 Free.
        space.put("Used", (double) (store.getCapacityMB() - freeSpace));
        space.put("Free", (double) freeSpace);
        spaceChart.updateValue(space);
    }

    public void objectAdded(Object newObject, Object parent) {
    }

    public void objectChanged(Object obj) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // The view may be closed before the posted run; its disposed chart is then left
                // alone.
                if (!spaceChart.getControl().isDisposed()) {
                    showSpace();
                }
            }
        });
    }

    public void objectRemoved(Object removedObject, Object parent) {
    }

    public void dispose() {
        if (store != null) {
            store.removeModelListener(this);
        }
        super.dispose();
    }

    public void setFocus() {
        // The chart is null when there was no store to show.
        if (spaceChart != null) {
            spaceChart.getControl().setFocus();
        }
    }
}
