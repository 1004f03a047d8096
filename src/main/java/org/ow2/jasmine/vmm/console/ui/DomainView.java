/*
 * Shows the domain selected in the outline as a two-row table of its name and path. init reads the
 * outline's selection before any control exists, and createPartControl builds the table from it.
 * With an empty selection, both leave the view blank and setFocus does nothing.
 */
package org.ow2.jasmine.vmm.console.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.ow2.jasmine.vmm.console.model.AdminDomain;
import org.ow2.jasmine.vmm.console.model.ModelBase;
import org.ow2.jasmine.vmm.console.util.PropertiesViewer;

/**
 * View of an administration domain: its name and path.
 */
public class DomainView extends ResourceView {

    public static final String ID = "org.ow2.jasmine.vmm.console.domainview";

    private AdminDomain domain;

    private PropertiesViewer viewer;

    public void init(IViewSite site) throws PartInitException {
        // The domain is the outline's selection.
        IStructuredSelection sel = (IStructuredSelection) site.getWorkbenchWindow().getSelectionService().getSelection(OutlineView.ID);
        // With no selection, domain stays null, and createPartControl and setFocus check for that.
        if (sel != null && !sel.isEmpty()) {
            domain = (AdminDomain) sel.getFirstElement();
            // The part's title becomes the domain's resource path.
            setPartName(domain.getResourcePath());
        }
        super.init(site);
    }

    public ModelBase getModelObject() {
        return domain;
    }

    public void createPartControl(Composite parent) {
        if (domain == null) {
            return;
        }
        viewer = new PropertiesViewer(parent);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("Name", domain.getName());
        properties.put("Path", domain.getResourcePath());
        viewer.setInput(properties);
    }

    public void setFocus() {
        if (viewer != null) {
            viewer.getControl().setFocus();
        }
    }
}
