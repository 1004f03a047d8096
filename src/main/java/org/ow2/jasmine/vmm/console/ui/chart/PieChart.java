/*
 * Shows named values as a circular pie in an SWT ChartComposite. Each slice is coloured by
 * ColorMap for its key and labelled with its key and percentage. updateValue adds or replaces
 * slices, and keys absent from a call keep their previous value.
 */
package org.ow2.jasmine.vmm.console.ui.chart;

import java.awt.Font;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.experimental.swt.SWTUtils;

public class PieChart
{
    private DefaultPieDataset dataset;

    private ChartComposite frame;

    private PiePlot plot;

    public PieChart(Composite parent, String title)
    {
        dataset = new DefaultPieDataset();

        // No title, legend, tooltips or URLs; the slice labels carry the names.
        JFreeChart chart = ChartFactory.createPieChart("", dataset, false, false, false);

        chart.setBackgroundPaint(SWTUtils.toAwtColor(parent.getBackground()));

        plot = (PiePlot) chart.getPlot();
        plot.setBackgroundPaint(SWTUtils.toAwtColor(parent.getBackground()));
        // In this format {0} is the slice key and {2} its percentage of the total.
        plot.setLabelGenerator(new CustomLabelGenerator("{0}: {2}"));

        plot.setLabelFont(new Font("Helvetica", Font.BOLD, 12));
        plot.setOutlineVisible(false);
        plot.setCircular(true);
        plot.setLabelGap(0.0D);
        // Labels may take at most a fifth of the plot width.
        plot.setMaximumLabelWidth(0.2D);

        frame = new ChartComposite(parent, SWT.NONE, chart, true);

    }

    public void updateValue(Map<String, Double> values)
    {
        for(String key : values.keySet())
        {
            // Section paint is keyed by name, so a slice keeps its colour whatever order the keys
            // arrive in.
            plot.setSectionPaint(key, ColorMap.getSeriesColor(key));
            dataset.setValue(key, values.get(key));
        }
    }

    public Composite getControl()
    {
        return frame;
    }

    /**
     * Only passes the label format to the standard generator.
     */
    private static class CustomLabelGenerator extends StandardPieSectionLabelGenerator
    {

        CustomLabelGenerator(String labelFormat)
        {
            super(labelFormat);
        }

    }

}
