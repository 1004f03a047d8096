/*
 * Shows performance samples as stacked areas over time in a JFreeChart embedded in an SWT
 * ChartComposite, so the top edge at each instant is the sum of all series. Series are registered
 * by name, or created the first time a name appears when autoAddSeries is on. addData slides the
 * time axis to the history window and adds or updates one point per series at the sample time.
 * Colours come from ColorMap by name unless addSeries is given a colour.
 */
package org.ow2.jasmine.vmm.console.ui.chart;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.experimental.swt.SWTUtils;

public class StackedPerfChart extends PerfChart
{

    Map<String, XYSeries> dataSeriesMap = new HashMap<String, XYSeries>();

    DefaultTableXYDataset dataset;

    XYPlot plot;

    DateAxis xAxis;

    ChartComposite frame;

    StackedXYAreaRenderer2 renderer;

    JFreeChart chart;

    boolean showLegend = true;

    /**
     * Off by default, so samples for unregistered names are dropped.
     */
    boolean autoAddSeries = false;

    public StackedPerfChart(Composite parent, String chartTitle, String xAxisTitle, String yAxisTitle, double minY,
            double maxY, boolean autoRange, boolean isLegend)
    {
        super(chartTitle, xAxisTitle, yAxisTitle);
        dataset = new DefaultTableXYDataset();

        xAxis = new DateAxis(xAxisTitle);
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        xAxis.setDateFormatOverride(timeFormat);
        xAxis.setLowerMargin(0.0D);
        xAxis.setUpperMargin(0.0D);

        NumberAxis yAxis = new NumberAxis(yAxisTitle);
        if(!autoRange)
        {
            yAxis.setRange(minY, maxY);
        }
        else
        {
            yAxis.setAutoRange(autoRange);
        }

        renderer = new StackedXYAreaRenderer2();
        // Draws an outline around the stacked areas as well as filling them.
        renderer.setOutline(true);


        plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.lightGray);

        // Lets the axis recompute its range now that it belongs to the plot.
        yAxis.configure();

        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        chart.setTitle(chartTitle);
        chart.setBackgroundPaint(SWTUtils.toAwtColor(parent.getBackground()));
        chart.setBorderVisible(false);
        if(!isLegend)
        {
            chart.removeLegend();
        }

        frame = new ChartComposite(parent, SWT.NONE, chart, true);
    }

    public void setAutoAddSeries(boolean autoAddSeries)
    {
        this.autoAddSeries = autoAddSeries;
    }

    public void dispose()
    {
        frame.dispose();
    }

    public void addData(long time, Map<String, Double> values)
    {
        if(!frame.isDisposed())
        {
            // The window covers the last perfChartHistorySizeSeconds ending at time; 300 seconds
            // gives [time - 300000 ms, time].
            xAxis.setRange(new Date(time - perfChartHistorySizeSeconds * 1000), new Date(time));

            for(String seriesName : values.keySet())
            {
                XYSeries dataSeries = dataSeriesMap.get(seriesName);
                if(dataSeries == null)
                {
                    if(autoAddSeries)
                    {
                        // A series added here gets its ColorMap colour, because no colour is
                        // passed.
                        dataSeries = addSeries(seriesName, null);
                    }
                }
                if(dataSeries != null)
                {
                    // addOrUpdate replaces the value when this x already exists, so repeated
                    // timestamps add no new points; the value is unboxed, so it must be non-null.
                    dataSeries.addOrUpdate(time, values.get(seriesName).doubleValue());
                }
            }
        }
    }

    /**
     * Add a new series to render
     */
    public synchronized XYSeries addSeries(String name)
    {
        return addSeries(name, null);
    }

    public synchronized XYSeries addSeries(String name, Color color)
    {
        // DefaultTableXYDataset accepts only series that forbid duplicate x values, hence false;
        // true keeps the points sorted by x.
        XYSeries dataSeries = new XYSeries(name, true, false);
        // Beyond this count the oldest points are dropped.
        dataSeries.setMaximumItemCount(perfChartHistorySizeSeconds);
        dataSeriesMap.put(name, dataSeries);
        dataset.addSeries(dataSeries);

        // An explicit colour goes only to the series whose key matches, and any later
        // updateSeriesColors call, from removeSeries or an add without a colour, replaces it with
        // the ColorMap colour.
        if(color != null)
        {
            for(int i = 0; i < dataset.getSeriesCount(); i++)
            {
                if(dataset.getSeries(i).getKey().equals(name))
                {
                    renderer.setSeriesPaint(i, color);
                }
            }
        }
        else
        {
            updateSeriesColors();
        }
        return dataSeries;
    }


    /**
     * Paints are reassigned by position because indices shift when a series is removed.
     */
    private synchronized void updateSeriesColors()
    {
        for(int i = 0; i < dataset.getSeriesCount(); i++)
        {
            renderer.setSeriesPaint(i, ColorMap.getSeriesColor((String) dataset.getSeries(i).getKey()));
        }
    }


    public Composite getControl()
    {
        return frame;
    }

    public synchronized void removeSeries(String name)
    {
        // Unknown names are ignored.
        XYSeries dataSeries = dataSeriesMap.get(name);
        if(dataSeries != null)
        {
            dataset.removeSeries(dataSeries);
            dataSeriesMap.remove(name);
            updateSeriesColors();

        }
    }

}
