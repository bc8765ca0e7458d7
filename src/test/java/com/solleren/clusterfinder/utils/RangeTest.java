/*
 * Checks Range construction, inclusive bounds, widening by a value and by a range, and the
 * fractional overlap rule.
 */
package com.solleren.clusterfinder.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RangeTest {

    @Test
    void containsIsInclusiveAndExtendWidens() {
        // The bounds are given high first; the assertions show the range still covers 1.0 to 2.0.
        Range r = new Range(2.0, 1.0);
        assertTrue(r.contains(1.0) && r.contains(2.0));
        assertFalse(r.contains(2.0001));
        r.extendRange(3.0);
        r.extendRange(new Range(0.5, 1.5));
        assertEquals(0.5, r.getMin());
        assertEquals(3.0, r.getMax());
    }

    /** The peak-merging rule of the compound searches: overlap measured against the smaller range. */
    @Test
    void overlapsWithFraction() {
        Range peak = new Range(10.0, 12.0);
        // 11 to 11.8 lies inside the peak: an overlap of 0.8 over the smaller length of 0.8 gives
        // 1.0.
        assertTrue(peak.overlapsWith(new Range(11.0, 11.8), 0.7));
        // The overlap 10.6 to 12 is 1.4 long, and the smaller range, the peak, is 2 long: about
        // 0.7.
        assertTrue(peak.overlapsWith(new Range(10.6, 13.0), 0.7));
        // An overlap of 1 against the smaller length of 2 gives 0.5, below 0.7.
        assertFalse(peak.overlapsWith(new Range(11.0, 13.0), 0.7));
        // These ranges share no point, so the check fails even with a fraction of 0.
        assertFalse(peak.overlapsWith(new Range(12.5, 13.0), 0.0));
    }
}
