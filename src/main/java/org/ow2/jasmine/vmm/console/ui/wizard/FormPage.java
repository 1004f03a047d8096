/*
 * Subclasses add their fields in createFields through addText, addSpinner and addCombo, each of
 * which places a label and a control in the two grid columns. Required text fields and combos are
 * remembered. Text fields re-run validate on every edit, and createControl runs it once after the
 * fields exist.
 */
package org.ow2.jasmine.vmm.console.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page of labelled fields. It is complete, and the wizard can finish, while no required
 * field is empty.
 */
abstract class FormPage extends WizardPage {

    private final List<Control> requiredFields = new ArrayList<Control>();

    FormPage(String title, String description) {
        super(title);
        setTitle(title);
        setDescription(description);
    }

    public void createControl(Composite parent) {
        Composite form = new Composite(parent, SWT.NONE);
        form.setLayout(new GridLayout(2, false));
        createFields(form);
        setControl(form);
        // Without this first check, a page whose required fields start empty would start out
        // complete.
        validate();
    }

    abstract void createFields(Composite form);

    Text addText(Composite form, String label, String value, boolean required) {
        new Label(form, SWT.NONE).setText(label);
        Text text = new Text(form, SWT.SINGLE | SWT.BORDER);
        // Only text fields stretch across their column; spinners and combos keep their natural
        // width.
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setText(value);
        if (required) {
            requiredFields.add(text);
            // Only text fields need this listener: a read-only combo keeps a selected item once it
            // has one.
            text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent event) {
                    validate();
                }
            });
        }
        return text;
    }

    Spinner addSpinner(Composite form, String label, int minimum, int maximum, int value) {
        new Label(form, SWT.NONE).setText(label);
        Spinner spinner = new Spinner(form, SWT.BORDER);
        // The arguments are selection, minimum, maximum, digits, increment and page increment,
        // giving whole numbers that step by 1 and by 10.
        spinner.setValues(value, minimum, maximum, 0, 1, 10);
        return spinner;
    }

    /**
     * A read-only choice, on its first item; with no item, a required one leaves the page
     * incomplete.
     */
    Combo addCombo(Composite form, String label, List<String> items, boolean required) {
        new Label(form, SWT.NONE).setText(label);
        Combo combo = new Combo(form, SWT.READ_ONLY);
        combo.setItems(items.toArray(new String[items.size()]));
        // On an empty list, select(0) selects nothing, so the combo's text stays empty.
        combo.select(0);
        if (required) {
            requiredFields.add(combo);
        }
        return combo;
    }

    private void validate() {
        for (Control field : requiredFields) {
            String value = field instanceof Text ? ((Text) field).getText() : ((Combo) field).getText();
            // Whitespace alone counts as empty, so "  " leaves the page incomplete and Finish
            // disabled.
            if (value.trim().isEmpty()) {
                setPageComplete(false);
                return;
            }
        }
        setPageComplete(true);
    }
}
