package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.utils.Range;

/**
 * Retention time tolerance, either absolute (minutes) or relative (percent of the retention
 * time). A plain class, as it is stored by field in project files.
 */
public class RTTolerance {

    /**
     * True means minutes, false means percent of the retention time.
     */
    private boolean absolute;
    private double tolerance;

    // for reading project files
    private RTTolerance() {
    }

    public RTTolerance(boolean absolute, double tolerance) {
        this.absolute = absolute;
        this.tolerance = tolerance;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public double getTolerance() {
        return tolerance;
    }

    /**
     * @return rt plus and minus the tolerance; a relative 10 % at 5 min gives 4.5 to 5.5
     */
    public Range getToleranceRange(double rt) {
        // A relative tolerance shrinks with the time: 10 % at 1 min is only 0.06 min, and 0 at
        // time 0.
        double delta = absolute ? tolerance : rt * tolerance / 100;
        return new Range(rt - delta, rt + delta);
    }

    @Override
    public String toString() {
        return absolute ? tolerance + " min" : tolerance + " %";
    }
}
