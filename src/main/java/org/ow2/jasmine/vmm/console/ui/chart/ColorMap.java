/*
 * Assigns each named chart series a colour that stays fixed while the class is loaded. A set of
 * known names is preset, and any other name takes the next palette entry on first request and
 * keeps it from then on. The state is static and shared by every caller.
 */
package org.ow2.jasmine.vmm.console.ui.chart;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ColorMap
{
    private static Map<String, Color> colorMap;

    private static final Color[] colorPalette;

    private static int nextColor;

    static
    {

        colorMap = new HashMap<String, Color>();
        colorMap.put("Domain-0", Color.black);
        colorMap.put("Free", Color.green);
        colorMap.put("Used", Color.red);
        colorMap.put("cpu", Color.black);
        colorMap.put("memory", Color.black);
        colorMap.put("net in", Color.red);
        colorMap.put("net out", Color.green);
        colorMap.put("disk in", Color.red);
        colorMap.put("disk out", Color.green);

        colorPalette = new Color[]{Color.blue, Color.green, Color.cyan, Color.red, Color.darkGray, Color.orange,
                Color.magenta, Color.pink, Color.gray};
        nextColor = 0;

    }

    public static Color getSeriesColor(String seriesName)
    {
        Color color = colorMap.get(seriesName);
        if(color == null)
        {
            color = colorPalette[nextColor];
            // Round-robin wrap: with nine palette entries, the tenth new name gets blue again.
            nextColor = (nextColor + 1) % (colorPalette.length);
            colorMap.put(seriesName, color);
        }
        return color;
    }

    public static org.eclipse.swt.graphics.Color getSeriesSWTColor(String seriesName)
    {
        Color c = getSeriesColor(seriesName);
        // Builds a new SWT colour from the AWT red, green and blue components on every call.
        return new org.eclipse.swt.graphics.Color(null, c.getRed(), c.getGreen(), c.getBlue());
    }
}
