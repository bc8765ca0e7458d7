package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Static helpers for scans and their data points.
 */
public final class ScanUtils {

    private ScanUtils() {
    }

    /**
     * Most intense point of the scan within the m/z range (the whole scan if the range is null).
     * Returns the scan's own point, or a point of m/z 0 and intensity 0 if the range holds none;
     * never null.
     */
    public static DataPoint findBasePeak(Scan scan, Range mzRange) {
        DataPoint top = findTopDataPoint(scan.getDataPoints(), mzRange);
        // Callers can read the intensity directly. A scan with nothing in range reports intensity
        // 0.
        return top == null ? new SimpleDataPoint(0, 0) : top;
    }

    /**
     * Most intense point within the m/z range (all points if the range is null), null if none.
     */
    public static DataPoint findTopDataPoint(DataPoint[] points, Range mzRange) {
        DataPoint top = null;
        for (DataPoint dp : points) {
            // Strict comparison keeps the first of equally intense points.
            if ((mzRange == null || mzRange.contains(dp.getMZ())) && (top == null || dp.getIntensity() > top.getIntensity()))
                top = dp;
        }
        return top;
    }

    /**
     * Most intense point, null if there are none.
     */
    public static DataPoint findTopDataPoint(DataPoint[] points) {
        return findTopDataPoint(points, null);
    }

    /**
     * Among the MS2 scans in the RT range whose precursor m/z lies in the m/z range, the number of
     * the one with the most intense base peak; -1 if there is none.
     */
    public static int findBestFragmentScan(RawDataFile dataFile, Range rtRange, Range mzRange) {
        int best = -1;
        // Starts below 0, so a scan whose base peak has intensity 0, an empty scan among them, can
        // still be chosen.
        double bestIntensity = -1;
        // Only MS2 scans are searched.
        for (int n : dataFile.getScanNumbers(2, rtRange)) {
            Scan sc = dataFile.getScan(n);
            // mzRange must not be null here, unlike in findTopDataPoint.
            if (!mzRange.contains(sc.getPrecursorMZ()))
                continue;
            double intensity = findBasePeak(sc, null).getIntensity();
            // On a tie the earlier scan in the returned order is kept.
            if (intensity > bestIntensity) {
                best = n;
                bestIntensity = intensity;
            }
        }
        return best;
    }

    /**
     * Guesses from the peak shape whether points are centroided: fewer than 5 points, or a tallest
     * peak with fewer than 3 contiguous points above half its height, or one spanning more than a
     * thousandth of the whole m/z span, counts as centroided. Empty or null counts as centroided.
     */
    public static boolean isCentroided(DataPoint[] points) {
        if (points == null || points.length < 5)
            return true;
        // Sorting puts m/z neighbours next to each other, so the walk from the apex follows the
        // peak's shape.
        DataPoint[] sorted = sortedByMZ(points);
        int apex = 0;
        for (int i = 1; i < sorted.length; i++)
            if (sorted[i].getIntensity() > sorted[apex].getIntensity())
                apex = i;
        double half = sorted[apex].getIntensity() / 2;
        int left = apex, right = apex;
        // The walk stops at the first point at or below half the apex height, on each side.
        while (left > 0 && sorted[left - 1].getIntensity() > half)
            left--;
        while (right < sorted.length - 1 && sorted[right + 1].getIntensity() > half)
            right++;
        double span = sorted[sorted.length - 1].getMZ() - sorted[0].getMZ();
        // E.g. points spanning m/z 100 to 1100 give a limit of 1. A peak 3 points wide over 0.02
        // m/z counts as profile, one only 2 points wide counts as centroided.
        return right - left + 1 < 3 || sorted[right].getMZ() - sorted[left].getMZ() > span / 1000;
    }

    /**
     * The points sorted by ascending m/z (the same array if already sorted, empty for null).
     */
    public static DataPoint[] sortedByMZ(DataPoint[] points) {
        if (points == null)
            return new DataPoint[0];
        for (int i = 1; i < points.length; i++) {
            if (points[i].getMZ() < points[i - 1].getMZ()) {
                // The sort works on a clone, so the caller's array keeps its order.
                DataPoint[] sorted = points.clone();
                Arrays.sort(sorted, Comparator.comparingDouble(DataPoint::getMZ));
                return sorted;
            }
        }
        // Already sorted input is returned as is. Callers that change the result must copy it
        // first, as SpectrumCentroidingUtils does.
        return points;
    }

    /**
     * Sum of the intensities.
     */
    public static double calculateTIC(DataPoint[] points) {
        double tic = 0;
        for (DataPoint dp : points)
            tic += dp.getIntensity();
        return tic;
    }

    /**
     * E.g. "#12 @ 3.45 MS2 (445.1200)": number, retention time in minutes, level and precursor.
     */
    public static String scanToString(Scan scan) {
        // String.format uses the default locale, so the decimal separator can differ between
        // systems.
        String s = "#" + scan.getScanNumber() + " @ " + String.format("%.2f", scan.getRetentionTime()) + " MS" + scan.getMSLevel();
        // A precursor is shown only when positive; scans with precursor 0 get none.
        return scan.getPrecursorMZ() > 0 ? s + " (" + String.format("%.4f", scan.getPrecursorMZ()) + ")" : s;
    }

}
