/*
 * Adds a bottom-right overlay to VM labels according to power state: the running overlay for
 * RUNNING, the paused overlay for PAUSED, and none for any other state or for non-VM elements.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

public class VMImageDecorator implements ILightweightLabelDecorator {

    /**
     * Both descriptors are loaded once when the class is initialised and are shared by every
     * decorator instance.
     */
    static ImageDescriptor runningVMOverlay = VMManagerPlugin.getImageDescriptor("icons/running_overlay2.png");
    static ImageDescriptor pausedVMOverlay = VMManagerPlugin.getImageDescriptor("icons/paused_overlay.png");
    public VMImageDecorator() {
        
    }

    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof VirtualMachineProxy) {
            VirtualMachineProxy vm = (VirtualMachineProxy) element;
            if (vm.getState(true) == VirtualMachineMXBean.PowerState.RUNNING) {
                decoration.addOverlay(runningVMOverlay, IDecoration.BOTTOM_RIGHT);
            } else if (vm.getState(true)== VirtualMachineMXBean.PowerState.PAUSED){
                decoration.addOverlay(pausedVMOverlay,IDecoration.BOTTOM_RIGHT);                
            }
        }
        

    }

    public void addListener(ILabelProviderListener listener) {

    }

    public void dispose() {

    }

    /**
     * Returning false means that no property change on an element causes its decoration to be
     * recomputed.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {

    }

}
