/*
 * Built either from one image store, offering its images with no pool field, or from a domain. For
 * a domain, its pools and then its sub-domains are walked depth first to gather every pool name
 * and each image name once. The page asks for a name, memory, VCPUs, disk and image, plus a server
 * pool when pools exist. performFinish builds the VM spec and, when a named pool is chosen, a
 * placement constraint; both are read after Finish.
 */
package org.ow2.jasmine.vmm.console.ui.wizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.VMConfigSpec;
import org.ow2.jasmine.vmm.console.model.AdminDomain;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.model.VMImageStoreProxy;

/**
 * Asks for a new VM: name, memory, VCPUs, disk and image. For a domain, the images are those of
 * its pools and of its sub-domains' pools, and the VM may be bound to one of those pools.
 */
public class NewVMWizard extends Wizard {

    private final List<String> imageNames;

    /**
     * Null for the image-store constructor, which leaves out the pool field.
     */
    private final List<String> poolNames;

    private Text nameText;

    private Spinner memorySpinner;

    private Spinner vcpuSpinner;

    private Spinner diskSpinner;

    private Combo imageCombo;

    private Combo poolCombo;

    private VMConfigSpec vmConfigSpec;

    /**
     * Stays empty unless Finish is pressed with a pool other than the first entry chosen.
     */
    private Map<String, String> constraints = new HashMap<String, String>();

    public NewVMWizard(VMImageStoreProxy imageStore) {
        this(new ArrayList<String>(imageStore.getImageNames()), null);
    }

    public NewVMWizard(AdminDomain domain) {
        // The list starts with "(any)", so real pool names begin at index 1.
        this(new ArrayList<String>(), new ArrayList<String>(Collections.singletonList("(any)")));
        addPools(domain);
    }

    private NewVMWizard(List<String> imageNames, List<String> poolNames) {
        this.imageNames = imageNames;
        this.poolNames = poolNames;
        setWindowTitle("New VM");
    }

    private void addPools(AdminDomain domain) {
        for (ServerPoolProxy pool : domain.getResourcePools()) {
            poolNames.add(pool.getName());
            for (String imageName : pool.getImageStore().getImageNames()) {
                // contains keeps an image offered by several pools to one entry, in the order it
                // was first seen.
                if (!imageNames.contains(imageName)) {
                    imageNames.add(imageName);
                }
            }
        }
        for (AdminDomain subDomain : domain.getSubDomains()) {
            addPools(subDomain);
        }
    }

    public void addPages() {
        addPage(new FormPage("New VM", "Name, size and image of the new VM") {
            void createFields(Composite form) {
                nameText = addText(form, "Name:", "", true);
                // The spinner arguments are minimum, maximum and starting value, so memory runs
                // from 64 to 65536 MB and starts at 1024.
                memorySpinner = addSpinner(form, "Memory (MB):", 64, 65536, 1024);
                vcpuSpinner = addSpinner(form, "VCPUs:", 1, 32, 1);
                diskSpinner = addSpinner(form, "Disk (MB):", 1024, 1048576, 10240);
                // The image is required, so a domain whose pools offer no image leaves Finish
                // disabled.
                imageCombo = addCombo(form, "Image:", imageNames, true);
                if (poolNames != null) {
                    poolCombo = addCombo(form, "Server pool:", poolNames, false);
                }
            }
        });
    }

    public boolean performFinish() {
        vmConfigSpec = new VMConfigSpec();
        vmConfigSpec.setName(nameText.getText().trim());
        vmConfigSpec.setMemorySizeMB(memorySpinner.getSelection());
        vmConfigSpec.setNumVCPU(vcpuSpinner.getSelection());
        vmConfigSpec.setDiskSizeMB(diskSpinner.getSelection());
        vmConfigSpec.setVmImageName(imageCombo.getText());
        // Index 0 is "(any)", so only a named pool adds a constraint.
        if (poolCombo != null && poolCombo.getSelectionIndex() > 0) {
            constraints.put(DomainMXBean.SERVER_POOL_CONSTRAINT, poolCombo.getText());
        }
        return true;
    }

    public VMConfigSpec getVMConfigSpec() {
        return vmConfigSpec;
    }

    /**
     * The placement constraints of a domain's VM, keyed as DomainMXBean.SERVER_POOL_CONSTRAINT.
     */
    public Map<String, String> getConstraints() {
        return constraints;
    }
}
