package org.ow2.jasmine.vmm.api;

/**
 * Stand-in (stubs/) for the VMM agent's API: the VM's power state does not allow the operation.
 */
public class BadVMPowerStateException extends VMMException {

    private static final long serialVersionUID = 1L;

    public BadVMPowerStateException(String message) {
        super(message);
    }
}
