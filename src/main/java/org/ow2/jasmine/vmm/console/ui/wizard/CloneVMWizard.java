/*
 * One form page asks for the clone's name, which must be filled before Finish is enabled, and an
 * optional IP address. performFinish stores both, trimmed, in fields that the getters return.
 */
package org.ow2.jasmine.vmm.console.ui.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.ow2.jasmine.vmm.api.VMCustomizationSpec;

/**
 * Asks for the name of a VM's clone and its IP address; with none, the agent gives one.
 */
public class CloneVMWizard extends Wizard {

    private Text nameText;

    private Text ipAddressText;

    private String vmName;

    private VMCustomizationSpec vmCustomizationSpec;

    public CloneVMWizard() {
        setWindowTitle("Clone VM");
    }

    public void addPages() {
        addPage(new FormPage("Clone VM", "Name and IP address of the clone") {
            void createFields(Composite form) {
                nameText = addText(form, "Name:", "", true);
                ipAddressText = addText(form, "IP address:", "", false);
            }
        });
    }

    public boolean performFinish() {
        // Until Finish is pressed, both getters return null.
        vmName = nameText.getText().trim();
        vmCustomizationSpec = new VMCustomizationSpec();
        // An empty field still sets the IP address, to an empty string.
        vmCustomizationSpec.setIpAddress(ipAddressText.getText().trim());
        return true;
    }

    public String getVMName() {
        return vmName;
    }

    public VMCustomizationSpec getVMCustomizationSpec() {
        return vmCustomizationSpec;
    }
}
