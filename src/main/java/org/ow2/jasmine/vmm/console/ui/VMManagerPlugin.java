/*
 * Holds the running plug-in in a static field from start to stop, so getDefault returns null
 * outside that span. It also turns plug-in paths into image descriptors.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The console plug-in's activator.
 */
public class VMManagerPlugin extends AbstractUIPlugin {

    private static VMManagerPlugin plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static VMManagerPlugin getDefault() {
        return plugin;
    }

    /**
     * The image at a path of the plug-in, such as "icons/server.gif".
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // The leading slash makes the path absolute from the class path's root rather than
        // relative to this class's package, so "icons/server.gif" loads "/icons/server.gif".
        return ImageDescriptor.createFromFile(VMManagerPlugin.class, "/" + path);
    }
}
