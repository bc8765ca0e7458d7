package com.solleren.clusterfinder.utils;

import java.util.Arrays;

/**
 * Small numeric helpers.
 */
public class MathUtils {

    /**
     * The q-quantile (0..1) of the values, interpolated linearly between the sorted values;
     * 0.5 gives the median. An empty array gives 0.
     */
    public static double calcQuantile(double[] values, double q) {
        if (values.length == 0) {
            return 0;
        }
        // Sorts a clone, so the caller's array keeps its order.
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        // q must lie in 0..1, or the index leaves the array. Example: {1,2,3,4} with q 0.5 gives
        // pos 1.5, so 2 + 0.5*(3-2) = 2.5.
        double pos = q * (sorted.length - 1);
        int lower = (int) Math.floor(pos);
        int upper = (int) Math.ceil(pos);
        return sorted[lower] + (pos - lower) * (sorted[upper] - sorted[lower]);
    }
}
