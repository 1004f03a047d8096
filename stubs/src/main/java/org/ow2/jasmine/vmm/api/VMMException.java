package org.ow2.jasmine.vmm.api;

/**
 * Stand-in (stubs/) for the VMM agent's API: failure of an agent operation.
 */
public class VMMException extends Exception {

    private static final long serialVersionUID = 1L;

    public VMMException(String message) {
        super(message);
    }
}
