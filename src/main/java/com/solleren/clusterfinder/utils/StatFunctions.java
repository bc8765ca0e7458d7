/*
 * Averages numeric values; the array form views the array as a list and reuses the same loop.
 */
package com.solleren.clusterfinder.utils;

import java.util.Arrays;
import java.util.Collection;

/**
 * Simple statistics.
 */
public class StatFunctions {

    /** Arithmetic mean; 0 for no values. */
    public static double average(Collection<Double> values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        // The emptiness check comes after the loop, so an empty input gives 0 instead of NaN.
        return values.isEmpty() ? 0 : sum / values.size();
    }

    public static double average(Double[] values) {
        return average(Arrays.asList(values));
    }
}
