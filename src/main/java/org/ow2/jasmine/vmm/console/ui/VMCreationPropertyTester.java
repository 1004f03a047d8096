/*
 * Lets expressions test whether a selected host is running. For a HostProxy receiver, a property
 * ending in "Running" is true only in the RUNNING power state, and every other property is false.
 * Any receiver that is not a HostProxy passes.
 */
package org.ow2.jasmine.vmm.console.ui;

import org.eclipse.core.expressions.PropertyTester;
import org.ow2.jasmine.vmm.api.HostMXBean;
import org.ow2.jasmine.vmm.console.model.HostProxy;

public class VMCreationPropertyTester extends PropertyTester {
    
    public static String ID="org.ow2.jasmine.vmm.console.HostStatusPropertyTester";

    public VMCreationPropertyTester() {
    }

    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof HostProxy) {
            HostProxy host = (HostProxy) receiver;
            HostMXBean.HostPowerState state = host.getState();
            if (property.endsWith("Running")) {
                if (state == HostMXBean.HostPowerState.RUNNING)
                    return true;
                else
                    return false;
            } else
                return false;
            
        } else 
            return true;
    }

    
}
