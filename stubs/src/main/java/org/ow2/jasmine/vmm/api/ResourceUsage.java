package org.ow2.jasmine.vmm.api;

import java.util.Date;

import javax.management.ConstructorParameters;

/**
 * Stand-in (stubs/) for the VMM agent's API: a VM's CPU load, as a fraction of its host's CPU
 * capacity, sampled at a given time.
 */
public class ResourceUsage {

    private final double cpuLoad;

    private final Date samplingTime;

    @ConstructorParameters({"cpuLoad", "samplingTime"})
    public ResourceUsage(double cpuLoad, Date samplingTime) {
        this.cpuLoad = cpuLoad;
        this.samplingTime = samplingTime;
    }

    public double getCpuLoad() {
        return cpuLoad;
    }

    public Date getSamplingTime() {
        return samplingTime;
    }
}
