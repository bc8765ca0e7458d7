package com.solleren.clusterfinder.desktop.visualization.plots.xicplot;

import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.text.NumberFormat;

import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * Labels the apex of each chromatographic peak of an XICDataSet: a local maximum that stands
 * highest within a fixed pixel window. The label is the retention time, or the base peak m/z for
 * a base peak chromatogram.
 */
public class XICItemLabelGenerator implements XYItemLabelGenerator {

    /**
     * Pixel width of the window around an apex; only the highest point inside it gets a label.
     * Example: an x axis spanning 10 min on a 500 pixel wide panel gives a half window of 50 * 10
     * / 500 = 1 min.
     */
    public static final int POINTS_RESERVE_X = 100;
    private IroaChartPanel chartPanel;
    /**
     * The formats are read once, when the generator is built. Later preference changes only show
     * in a new generator.
     */
    private NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();

    public XICItemLabelGenerator(IroaChartPanel chartPanel) {
        this.chartPanel = chartPanel;
    }

    @Override
    public String generateLabel(XYDataset data, int series, int item) {
        // Only points of an XICDataSet get labels; any other dataset shows none.
        if (!(data instanceof XICDataSet))
            return null;
        XICDataSet xic = (XICDataSet) data;
        double x = xic.getXValue(series, item);
        double y = xic.getYValue(series, item);
        // A point gets no label if it is not a local maximum or lies below the set's minimum
        // intensity.
        if (!xic.isLocalMaximum(item) || y < xic.getMinIntensity())
            return null;

        // half of the reserved window, in retention time units
        double halfWindow = POINTS_RESERVE_X / 2
                * chartPanel.getXYPlot().getDomainAxis().getRange().getLength() / chartPanel.getWidth();
        // of equal neighbours only the leftmost gets the label
        for (int i = item - 1; i >= 0 && xic.getXValue(series, i) >= x - halfWindow; i--) {
            if (xic.getYValue(series, i) >= y)
                return null;
        }
        for (int i = item + 1; i < xic.getItemCount(series) && xic.getXValue(series, i) <= x + halfWindow; i++) {
            // This check is strict, while the left side uses >=. Together they make sure a tie is
            // labelled only once.
            if (xic.getYValue(series, i) > y)
                return null;
        }

        // In base peak mode the point's z value holds its base peak m/z.
        if (xic.getPlotMode().equals(ChromatogramPlotMode.BASEPEAK))
            return mzFormat.format(xic.getZValue(series, item));
        return rtFormat.format(x);
    }
}
