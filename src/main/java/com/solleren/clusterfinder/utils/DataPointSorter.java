/*
 * Compares data points by one property, using the other as tie-breaker, and then flips the sign
 * when the order is descending.
 */
package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.DataPoint;

import java.util.Comparator;

/**
 * Orders data points by m/z or intensity; ties are broken by the other property.
 */
public class DataPointSorter implements Comparator<DataPoint> {

    private final SortingProperty property;
    private final SortingDirection direction;

    public DataPointSorter(SortingProperty property, SortingDirection direction) {
        this.property = property;
        this.direction = direction;
    }

    @Override
    public int compare(DataPoint a, DataPoint b) {
        int result;
        // Any property other than MZ, including null, sorts by intensity first.
        if (property == SortingProperty.MZ) {
            result = Double.compare(a.getMZ(), b.getMZ());
            if (result == 0)
                result = Double.compare(a.getIntensity(), b.getIntensity());
        } else {
            result = Double.compare(a.getIntensity(), b.getIntensity());
            if (result == 0)
                result = Double.compare(a.getMZ(), b.getMZ());
        }
        // Negating reverses both keys, so among equal m/z a descending sort also puts the higher
        // intensity first: (100, 5) against (100, 9) gives -1, which becomes 1.
        return direction == SortingDirection.Descending ? -result : result;
    }

}
