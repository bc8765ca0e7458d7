package com.solleren.clusterfinder.utils.filter;

import org.apache.commons.math3.analysis.interpolation.LoessInterpolator;

/**
 * Loess smoothing; the bandwidth is the fraction of points used for each local fit.
 */
public class LoessFilter {

    private final double bandwidth;

    public LoessFilter(double bandwidth) {
        this.bandwidth = bandwidth;
    }

    /**
     * Smooths y over x. The result has the length of y; y is returned as a copy when there are
     * too few points for the bandwidth or the fit fails (e.g. x not strictly increasing).
     */
    public double[] filter(double[] x, double[] y) {
        // Fewer than two points per local fit cannot be fitted. E.g. bandwidth 0.1 needs at least
        // 20 points; a bandwidth above 1 is not accepted.
        if (y.length <= 2 || bandwidth * y.length < 2 || bandwidth > 1)
            return y.clone();
        try {
            // The 2 is the number of robustness iterations.
            return new LoessInterpolator(bandwidth, 2).smooth(x, y);
        } catch (RuntimeException e) {
            // A copy here too, so the caller's y is never handed back.
            return y.clone();
        }
    }

}
