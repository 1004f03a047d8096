/*
 * Base type for the performance charts. It holds the titles and the history length in seconds,
 * which subclasses use both as the visible time window and as the item limit of each series they
 * create.
 */
package org.ow2.jasmine.vmm.console.ui.chart;

import java.awt.Color;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jfree.data.general.Series;

public abstract class PerfChart
{
    public static int DEFAULT_PERF_CHART_HISTORY_SECONDS = 300;

    protected int perfChartHistorySizeSeconds = DEFAULT_PERF_CHART_HISTORY_SECONDS;

    protected String chartTitle;

    protected String xAxisTitle;

    protected String yAxisTitle;

    public PerfChart(String chartTitle, String xAxisTitle, String yAxisTitle)
    {
        this.chartTitle = chartTitle;
        this.xAxisTitle = xAxisTitle;
        this.yAxisTitle = yAxisTitle;
    }

    public abstract Composite getControl();

    public abstract void addData(long time, Map<String, Double> values);

    public abstract Series addSeries(String name);

    public abstract Series addSeries(String name, Color color);

    public abstract void removeSeries(String name);

    public abstract void dispose();

    public int getPerfChartHistorySizeSeconds()
    {
        return perfChartHistorySizeSeconds;
    }

    public void setPerfChartHistorySizeSeconds(int perfChartHistorySizeSeconds)
    {
        // Later addData calls use the new window at once, but series that already exist keep the
        // item limit they were given when added.
        this.perfChartHistorySizeSeconds = perfChartHistorySizeSeconds;
    }

}
