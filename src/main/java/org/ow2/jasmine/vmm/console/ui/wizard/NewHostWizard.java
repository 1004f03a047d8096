/*
 * Builds one page with a required host name field and one optional field per attribute, prefilled
 * with the attribute's value, in the map's iteration order. performFinish collects the attribute
 * texts as typed and the trimmed host name into a new map. getProperties returns that map, or null
 * before Finish.
 */
package org.ow2.jasmine.vmm.console.ui.wizard;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.ow2.jasmine.vmm.api.ServerPoolMXBean;

/**
 * Asks for the host to add to a pool: its name, and the pool's attributes for it.
 */
public class NewHostWizard extends Wizard {

    private final String driver;

    private final Map<String, String> attributes;

    /**
     * LinkedHashMap keeps the fields in the order they were added to the page.
     */
    private final Map<String, Text> attributeTexts = new LinkedHashMap<String, Text>();

    private Text hostNameText;

    private Map<String, String> properties;

    public NewHostWizard(String driver, Map<String, String> attributes) {
        this.driver = driver;
        this.attributes = attributes;
        setWindowTitle("Add Host");
    }

    public void addPages() {
        addPage(new FormPage("Add Host", "Host to add to the " + driver + " server pool") {
            void createFields(Composite form) {
                hostNameText = addText(form, "Host name:", "", true);
                for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                    attributeTexts.put(attribute.getKey(), addText(form, attribute.getKey() + ":", attribute.getValue(), false));
                }
            }
        });
    }

    public boolean performFinish() {
        properties = new HashMap<String, String>();
        for (Map.Entry<String, Text> attribute : attributeTexts.entrySet()) {
            properties.put(attribute.getKey(), attribute.getValue().getText());
        }
        // The host name is put last, so it replaces any attribute that has the same key.
        properties.put(ServerPoolMXBean.HOST_NAME, hostNameText.getText().trim());
        return true;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
