package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.exactmass.ExactMassDetector;

/**
 * Centroiding of spectra with fixed settings.
 */
public class SpectrumCentroidingUtils {

    /**
     * Centroided points sorted by m/z: points that already look centroided are returned as a
     * sorted copy, profile points are centroided by the exact mass detector without noise level.
     * Empty for null or empty input.
     */
    public static DataPoint[] centroidWithDefaults(DataPoint[] points) {
        // Gives a new empty array rather than the caller's own.
        if (points == null || points.length == 0)
            return new DataPoint[0];
        if (ScanUtils.isCentroided(points))
            return ScanUtils.sortedByMZ(points).clone();
        return ExactMassDetector.getMassValues(points, 0);
    }

}
