package com.solleren.clusterfinder.utils.filter;

/**
 * Quadratic Savitzky-Golay smoothing of evenly spaced values. Near the ends the window shrinks
 * symmetrically; negative results are set to 0.
 */
public class SavitzkyGolayFilter {

    private final int halfWidth;

    /**
     * @param width number of points in the window (odd, at least 3 to smooth)
     */
    public SavitzkyGolayFilter(int width) {
        // An even width rounds down: 4 gives the same half width as 5.
        this.halfWidth = width / 2;
    }

    /**
     * Smooths y; x is not used (even spacing is assumed). The result has the length of y.
     */
    public double[] filter(double[] x, double[] y) {
        int n = y.length;
        double[] result = y.clone();
        // Widths of 1 or 2 give a half width of 0 and leave y unchanged.
        if (n < 3 || halfWidth < 1)
            return result;
        for (int i = 0; i < n; i++) {
            // Near the ends the window shrinks to the distance from the end; the first and last
            // points keep their values.
            int m = Math.min(halfWidth, Math.min(i, n - 1 - i));
            if (m == 0)
                continue;
            // E.g. m = 2 (5 points): norm = 3*5*7 = 105, weights (51 - 15j²)/105, which is -3, 12,
            // 17, 12, -3 over 35.
            double norm = (2 * m - 1) * (2 * m + 1) * (2 * m + 3);
            double sum = 0;
            for (int j = -m; j <= m; j++)
                sum += (3 * (3 * m * m + 3 * m - 1) - 15 * j * j) / norm * y[i + j];
            // The outer weights are negative and can push a result below 0; such results are set
            // to 0.
            result[i] = Math.max(0, sum);
        }
        return result;
    }

}
