package org.ow2.jasmine.vmm.api;

/**
 * Stand-in (stubs/) for the VMM agent's API: what a new VM is made of. The image is one of the
 * image store of the pool that receives the VM.
 */
public class VMConfigSpec {

    private String name;

    private long memorySizeMB;

    private int numVCPU;

    private long diskSizeMB;

    private String vmImageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMemorySizeMB() {
        return memorySizeMB;
    }

    public void setMemorySizeMB(long memorySizeMB) {
        this.memorySizeMB = memorySizeMB;
    }

    public int getNumVCPU() {
        return numVCPU;
    }

    public void setNumVCPU(int numVCPU) {
        this.numVCPU = numVCPU;
    }

    public long getDiskSizeMB() {
        return diskSizeMB;
    }

    public void setDiskSizeMB(long diskSizeMB) {
        this.diskSizeMB = diskSizeMB;
    }

    public String getVmImageName() {
        return vmImageName;
    }

    public void setVmImageName(String vmImageName) {
        this.vmImageName = vmImageName;
    }
}
