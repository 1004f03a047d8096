package org.ow2.jasmine.vmm.console;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.ow2.jasmine.vmm.console.ui.DataStoreView;
import org.ow2.jasmine.vmm.console.ui.DomainView;
import org.ow2.jasmine.vmm.console.ui.HostView;
import org.ow2.jasmine.vmm.console.ui.OutlineView;
import org.ow2.jasmine.vmm.console.ui.ServerPoolView;
import org.ow2.jasmine.vmm.console.ui.SimpleLogView;
import org.ow2.jasmine.vmm.console.ui.VirtualMachineView;

/**
 * The console's perspective: the outline on the left, the resource views in the middle, the log
 * below them.
 */
public class Perspective implements IPerspectiveFactory {

    /**
     * ApplicationWorkbenchAdvisor returns this id as the initial perspective.
     */
    public static final String ID = "org.ow2.jasmine.vmm.console.defaultperspective";

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        // No editors are used. The hidden editor area is kept only as the anchor for the other
        // parts.
        layout.setEditorAreaVisible(false);
        // The outline takes the left 25%. Standalone, it can't be stacked with other views.
        layout.addStandaloneView(OutlineView.ID, true, IPageLayout.LEFT, 0.25f, editorArea);
        // The editor area keeps the top 75% and the log gets the bottom 25%.
        layout.addView(SimpleLogView.ID, IPageLayout.BOTTOM, 0.75f, editorArea);
        // The resource views open with the resource path as secondary id.
        IPlaceholderFolderLayout resources = layout.createPlaceholderFolder("resources", IPageLayout.TOP, 0.75f, editorArea);
        for (String viewId : new String[] {DomainView.ID, ServerPoolView.ID, HostView.ID, VirtualMachineView.ID, DataStoreView.ID}) {
            // ":*" matches any secondary id, so every instance of these views, one per resource
            // path, opens in this folder.
            resources.addPlaceholder(viewId + ":*");
        }
    }
}
