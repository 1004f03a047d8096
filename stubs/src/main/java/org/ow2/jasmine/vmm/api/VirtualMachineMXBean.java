/*
 * Declares VM queries and power operations; simulated clones start HALTED, and each operation
 * requires one PowerState.
 */
package org.ow2.jasmine.vmm.api;

/**
 * Stand-in (stubs/) for the VMM agent's API: a virtual machine and its power operations.
 */
public interface VirtualMachineMXBean {

    enum PowerState {
        RUNNING, HALTED, SUSPENDED, PAUSED
    }

    String getNameLabel();

    PowerState getState();

    int getNumVCPUs();

    long getMemorySizeMB();

    long getMemoryUsedMB();

    ResourceUsage getResourceUsage();

    String getGuestIpAddress();

    boolean isMigrating();

    void start() throws VMMException;

    void shutdown() throws VMMException;

    void reboot() throws VMMException;

    void suspend() throws VMMException;

    void resume() throws VMMException;

    void pause() throws VMMException;

    void unpause() throws VMMException;

    void destroy() throws VMMException;

    VirtualMachineMXBean cloneVM(String name, VMCustomizationSpec custSpec) throws VMMException;

    void makeTemplate(String name, String description) throws VMMException;
}
