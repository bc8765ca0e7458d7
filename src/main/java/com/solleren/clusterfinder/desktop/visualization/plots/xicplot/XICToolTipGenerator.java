/*
 * Builds an HTML tooltip for a chromatogram point. It has a name line, then retention time and
 * intensity formatted with the configuration's number formats, and an m/z line for XICDataSet
 * points that have a positive z value. The formats are fetched from the configuration when the
 * generator is created.
 */
package com.solleren.clusterfinder.desktop.visualization.plots.xicplot;

import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.text.NumberFormat;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * Tooltip of a chromatogram point: data file, retention time, intensity and, where the point has
 * one, its base peak m/z.
 */
public class XICToolTipGenerator implements XYToolTipGenerator {

    private NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    private NumberFormat intensityFormat = ClusterFinderCore.getConfiguration().getIntensityFormat();

    @Override
    public String generateToolTip(XYDataset data, int series, int item) {
        // The series key is the name for datasets that are not an XICDataSet; an XICDataSet
        // replaces it with its data file name.
        String name = String.valueOf(data.getSeriesKey(series));
        String mz = "";
        if (data instanceof XICDataSet) {
            XICDataSet xic = (XICDataSet) data;
            name = xic.getDataFile().getName();
            double z = xic.getZValue(series, item);
            // A z of 0 or below means the point has no base peak m/z, so the line is left out and
            // the tooltip ends after the intensity.
            if (z > 0)
                mz = "<br>M/Z: " + mzFormat.format(z);
        }
        return "<html>" + name + "<br>Retention time: " + rtFormat.format(data.getXValue(series, item))
                + "<br>Intensity: " + intensityFormat.format(data.getYValue(series, item)) + mz + "</html>";
    }
}
