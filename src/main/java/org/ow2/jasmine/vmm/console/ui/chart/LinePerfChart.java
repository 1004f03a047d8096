/*
 * Shows performance samples as time-series lines in a JFreeChart embedded in an SWT
 * ChartComposite. Series are registered by name with addSeries. addData slides the time axis to
 * the history window ending at the sample time and appends values only to registered series,
 * ignoring other names. Colours come from ColorMap by series name and are re-applied by index
 * after each add or remove, because removing a series shifts the indices of the series after it.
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
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.Series;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.experimental.swt.SWTUtils;

public class LinePerfChart extends PerfChart
{

    /**
     * Maps each series name to its series in the dataset; addSeries and removeSeries keep the two
     * in step.
     */
    Map<String, TimeSeries> dataSeriesMap = new HashMap<String, TimeSeries>();

    TimeSeriesCollection dataset;

    XYPlot plot;

    DateAxis xAxis;

    ChartComposite frame;

    XYItemRenderer renderer;

    public LinePerfChart(Composite parent, String chartTitle, String xAxisTitle, String yAxisTitle, double minY,
            double maxY, boolean autoRange, boolean isLegend)
    {
        super(chartTitle, xAxisTitle, yAxisTitle);
        dataset = new TimeSeriesCollection();

        xAxis = new DateAxis(xAxisTitle);
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        xAxis.setDateFormatOverride(timeFormat);
        xAxis.setLowerMargin(0.0D);
        xAxis.setUpperMargin(0.0D);

        NumberAxis yAxis = new NumberAxis(yAxisTitle);
        // With autoRange false the y axis is pinned to minY..maxY; otherwise those bounds are
        // ignored.
        if(!autoRange)
        {
            yAxis.setRange(minY, maxY);
        }
        else
        {
            yAxis.setAutoRange(autoRange);
        }


        renderer = new XYLineAndShapeRenderer(true, false);
        // Paints for the first two indices are overwritten by updateSeriesColors as soon as series
        // are added.
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.green);


        plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.lightGray);

        // The legend is created here and removed only when isLegend is false.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        chart.setTitle(chartTitle);
        chart.setBackgroundPaint(SWTUtils.toAwtColor(parent.getBackground()));
        chart.setBorderVisible(false);
        if(!isLegend)
        {
            chart.removeLegend();
        }
        frame = new ChartComposite(parent, SWT.NONE, chart, true);
    }

    public void dispose()
    {
        frame.dispose();
    }

    public void addData(long time, Map<String, Double> values)
    {
        // After dispose, samples are dropped instead of touching the disposed widget.
        if(!frame.isDisposed())
        {
            // The window covers the last perfChartHistorySizeSeconds ending at time; 300 seconds
            // gives [time - 300000 ms, time].
            xAxis.setRange(new Date(time - perfChartHistorySizeSeconds * 1000), new Date(time));

            for(String seriesName : values.keySet())
            {
                TimeSeries dataSeries = dataSeriesMap.get(seriesName);
                if(dataSeries != null)
                {
                    // TimeSeries.add throws if a value already exists for the same millisecond.
                    dataSeries.add(new Millisecond(new Date(time)), values.get(seriesName));
                }
            }
        }
    }

    /**
     * Add a new series to render
     */
    public synchronized Series addSeries(String name, Color color)
    {
        // The colour argument is ignored; colours always come from ColorMap.
        return addSeries(name);
    }


    public synchronized Series addSeries(String name)
    {
        TimeSeries dataSeries = new TimeSeries(name);
        // Once the series holds this many items it drops the oldest; the limit is fixed when the
        // series is created.
        dataSeries.setMaximumItemCount(perfChartHistorySizeSeconds);
        dataSeriesMap.put(name, dataSeries);
        dataset.addSeries(dataSeries);
        updateSeriesColors();
        return dataSeries;
    }

    private synchronized void updateSeriesColors()
    {
        for(int i = 0; i < dataset.getSeriesCount(); i++)
        {
            // Series keys are the names passed to addSeries, so the cast to String holds.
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
        TimeSeries dataSeries = dataSeriesMap.get(name);
        if(dataSeries != null)
        {
            dataset.removeSeries(dataSeries);
            dataSeriesMap.remove(name);
            updateSeriesColors();
        }
    }

}
