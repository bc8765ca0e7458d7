/*
 * Lists the sort keys a CompoundFeatureComparator can be given.
 */
package com.solleren.clusterfinder.utils.sort;

public enum BinSortingOrder {
    BY_MASS,
    BY_BASEPEAK,
    BY_RETENTION,
    BY_NAME,
    BY_QUALITY,
    BY_PEAK_COUNT,
    BY_CARBON_NUMBER
}
