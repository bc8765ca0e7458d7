package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.utils.Range;

/**
 * m/z tolerance given as an absolute value and in ppm; the wider of the two applies. A plain class
 * with two fields, as it is stored by field in project files.
 */
public class MZTolerance {

    private double mzTolerance;
    private double ppmTolerance;

    // for reading project files
    private MZTolerance() {
    }

    public MZTolerance(double mzTolerance, double ppmTolerance) {
        this.mzTolerance = mzTolerance;
        this.ppmTolerance = ppmTolerance;
    }

    public double getMzTolerance() {
        return mzTolerance;
    }

    public double getPpmTolerance() {
        return ppmTolerance;
    }

    /**
     * @return mz plus and minus the wider of the absolute and the ppm tolerance; for example 0.5
     *         m/z or 500 ppm gives 0.5 at m/z 400 and 1.0 at m/z 2000
     */
    public Range getToleranceRange(double mz) {
        // The ppm part grows with m/z: 5 ppm is 0.001 at m/z 200 and 0.005 at m/z 1000, so the
        // absolute part decides only at low m/z.
        double tolerance = Math.max(mzTolerance, mz * ppmTolerance / 1e6);
        return new Range(mz - tolerance, mz + tolerance);
    }

    public boolean checkWithinTolerance(double mz1, double mz2) {
        // The window is centred on and sized from mz1, so swapping the arguments can change the
        // answer near the edge.
        return getToleranceRange(mz1).contains(mz2);
    }

    @Override
    public String toString() {
        return mzTolerance + " m/z or " + ppmTolerance + " ppm";
    }
}
