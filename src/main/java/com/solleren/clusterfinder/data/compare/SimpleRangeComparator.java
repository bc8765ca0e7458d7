/*
 * Orders Range objects ascending by the value of getAverage, compared with Double.compare, so
 * ranges with equal averages tie.
 */
package com.solleren.clusterfinder.data.compare;

import com.solleren.clusterfinder.utils.Range;

import java.util.Comparator;

public class SimpleRangeComparator implements Comparator<Range> {

    @Override
    public int compare(
            Range o1,
            Range o2)
    {
        return Double.compare(o1.getAverage(), o2.getAverage());
    }

}
