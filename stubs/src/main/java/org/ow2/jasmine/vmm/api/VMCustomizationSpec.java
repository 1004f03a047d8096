package org.ow2.jasmine.vmm.api;

/**
 * Stand-in (stubs/) for the VMM agent's API: how a cloned VM differs from its original. An empty
 * IP address lets the agent give one.
 */
public class VMCustomizationSpec {

    private String ipAddress;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
