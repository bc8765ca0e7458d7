/*
 * Exposes a spectrum to JFreeChart as a one-series interval dataset in which the start and end
 * values equal the point itself. Every public constructor funnels into the private one, which
 * stores the points sorted by m/z; getMassRange relies on that order. Only the Scan constructor
 * keeps a scan for getScan, and isotope patterns are first converted to DataPoints by
 * isotopePoints.
 */
package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.openscience.cdk.formula.IsotopeContainer;
import org.openscience.cdk.formula.IsotopePattern;

/**
 * A spectrum as a one-series dataset: x is m/z, y is intensity.
 */
public class ScanDataSet extends AbstractXYDataset implements IntervalXYDataset {

    private final String label;
    private final Scan scan;
    /**
     * Kept in ascending m/z order, so item indices follow m/z and the first and last items bound
     * the range.
     */
    private final DataPoint[] dataPoints;

    public ScanDataSet(String label, Scan scan) {
        this(label, scan, scan.getDataPoints());
    }

    public ScanDataSet(String label, DataPoint[] dataPoints) {
        this(label, null, dataPoints);
    }

    public ScanDataSet(String label, AveragedMassSpectrum spectrum) {
        this(label, null, spectrum.getDataPoints());
    }

    /**
     * Points of an isotope pattern: m/z (mass divided by the pattern's charge, if it has one) and
     * intensity of each isotope.
     */
    public ScanDataSet(String label, IsotopePattern pattern) {
        this(label, null, isotopePoints(pattern));
    }

    private ScanDataSet(String label, Scan scan, DataPoint[] dataPoints) {
        this.label = label;
        this.scan = scan;
        // Sorting here is what lets getMassRange read just the first and last points.
        this.dataPoints = ScanUtils.sortedByMZ(dataPoints);
    }

    private static DataPoint[] isotopePoints(IsotopePattern pattern) {
        DataPoint[] points = new DataPoint[pattern.getNumberOfIsotopes()];
        // A charge of 0 counts as 1, and a negative charge uses its absolute value: mass 500.0 at
        // charge -2 gives m/z 250.0.
        double charge = pattern.getCharge() == 0 ? 1 : Math.abs(pattern.getCharge());
        for (int i = 0; i < points.length; i++) {
            IsotopeContainer iso = pattern.getIsotope(i);
            points[i] = new SimpleDataPoint(iso.getMass() / charge, iso.getIntensity());
        }
        return points;
    }

    /**
     * The scan shown, null if the set was not built from a scan.
     */
    public Scan getScan() {
        return scan;
    }

    public DataPoint[] getDataPoints() {
        return dataPoints;
    }

    /**
     * m/z range of the points, a range of 0 without points.
     */
    public Range getMassRange() {
        if (dataPoints.length == 0)
            return new Range(0);
        // Because the points are sorted, the first and last m/z are the minimum and maximum.
        return new Range(dataPoints[0].getMZ(), dataPoints[dataPoints.length - 1].getMZ());
    }

    /**
     * Highest intensity within the m/z range, 0 if none.
     */
    public double getHighestIntensity(Range mzRange) {
        DataPoint top = ScanUtils.findTopDataPoint(dataPoints, mzRange);
        // A null from findTopDataPoint, meaning no point in the range, becomes intensity 0.
        return top == null ? 0 : top.getIntensity();
    }

    /**
     * Label of an item; null lets the label generator show the m/z.
     */
    public String getAnnotation(int item) {
        return null;
    }

    @Override
    public int getSeriesCount() {
        // There is only one series, so every getter below ignores its series argument.
        return 1;
    }

    @Override
    public Comparable getSeriesKey(int series) {
        return label;
    }

    @Override
    public int getItemCount(int series) {
        return dataPoints.length;
    }

    @Override
    public Number getX(int series, int item) {
        return dataPoints[item].getMZ();
    }

    @Override
    public Number getY(int series, int item) {
        return dataPoints[item].getIntensity();
    }

    @Override
    public Number getStartX(int series, int item) {
        // Start and end X both equal X, which gives each bar a zero-width interval in data units.
        return getX(series, item);
    }

    @Override
    public double getStartXValue(int series, int item) {
        return getXValue(series, item);
    }

    @Override
    public Number getEndX(int series, int item) {
        return getX(series, item);
    }

    @Override
    public double getEndXValue(int series, int item) {
        return getXValue(series, item);
    }

    @Override
    public Number getStartY(int series, int item) {
        // Start and end Y both equal the intensity, so each interval collapses to the point
        // itself.
        return getY(series, item);
    }

    @Override
    public double getStartYValue(int series, int item) {
        return getYValue(series, item);
    }

    @Override
    public Number getEndY(int series, int item) {
        return getY(series, item);
    }

    @Override
    public double getEndYValue(int series, int item) {
        return getYValue(series, item);
    }

}
