/*
 * Wraps a JFace table viewer with Name and Value columns. setInput copies the map into a TreeMap
 * and hands its entries to an array content provider. The label provider shows each entry's key or
 * value as text.
 */
package org.ow2.jasmine.vmm.console.util;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Two-column table of names and values, sorted by name.
 */
public class PropertiesViewer {

    private final TableViewer viewer;

    public PropertiesViewer(Composite parent) {
        viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn column = new TableColumn(table, SWT.LEFT);
        column.setText("Name");
        // Widths are in pixels: 150 for names and 250 for values.
        column.setWidth(150);
        column = new TableColumn(table, SWT.LEFT);
        column.setText("Value");
        column.setWidth(250);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new PropertyLabelProvider());
    }

    public Control getControl() {
        return viewer.getControl();
    }

    public void setInput(Map<String, String> properties) {
        // The TreeMap orders rows by name in String order, so "Host" comes before "IP address",
        // which comes before "State".
        viewer.setInput(new TreeMap<String, String>(properties).entrySet());
    }

    private static class PropertyLabelProvider extends LabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            // No column shows an icon.
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            Map.Entry<?, ?> property = (Map.Entry<?, ?>) element;
            // Column 0 shows the key and every other column the value; String.valueOf turns a null
            // into the text "null".
            return String.valueOf(columnIndex == 0 ? property.getKey() : property.getValue());
        }
    }
}
