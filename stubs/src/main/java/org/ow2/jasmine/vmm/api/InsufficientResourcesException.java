package org.ow2.jasmine.vmm.api;

/**
 * Stand-in (stubs/) for the VMM agent's API: no host has room for the requested VM.
 */
public class InsufficientResourcesException extends VMMException {

    private static final long serialVersionUID = 1L;

    public InsufficientResourcesException(String message) {
        super(message);
    }
}
