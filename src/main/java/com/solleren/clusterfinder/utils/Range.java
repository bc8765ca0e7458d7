package com.solleren.clusterfinder.utils;

/**
 * A mutable closed interval of double values (m/z, retention time, intensity).
 * Ranges are used as map keys while they are extended, so equality is identity.
 */
public class Range {

    /**
     * Always min <= max: the constructors order the bounds, and extending only lowers min or
     * raises max.
     */
    private double min, max;

    /** A range holding a single value. */
    public Range(double value) {
        this(value, value);
    }

    /** Bounds given in the wrong order are swapped. */
    public Range(double min, double max) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
    }

    /**
     * A copy, so extending it leaves the given range unchanged.
     */
    public Range(Range range) {
        this(range.min, range.max);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getSize() {
        return max - min;
    }

    public double getAverage() {
        return (min + max) / 2;
    }

    /** Inclusive on both ends. */
    public boolean contains(double value) {
        return value >= min && value <= max;
    }

    /** Widens this range so that it includes the value. */
    public void extendRange(double value) {
        min = Math.min(min, value);
        max = Math.max(max, value);
    }

    /** Widens this range so that it includes the other range. */
    public void extendRange(Range range) {
        // Extending by both ends covers the whole other range; a range already inside this one
        // changes nothing.
        extendRange(range.min);
        extendRange(range.max);
    }

    /**
     * True if the two ranges overlap by at least the given fraction of the size of the
     * smaller one.
     */
    public boolean overlapsWith(Range range, double fraction) {
        double overlap = Math.min(max, range.max) - Math.max(min, range.min);
        // The overlap is negative for disjoint ranges. E.g. [0,10] and [8,20] overlap by 2, and
        // the smaller size is 10, so this holds for fractions up to 0.2.
        return overlap >= 0 && overlap >= fraction * Math.min(getSize(), range.getSize());
    }

    @Override
    public String toString() {
        return "Range " + min + " - " + max;
    }
}
