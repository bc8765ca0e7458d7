package com.solleren.clusterfinder.utils;

/**
 * Properties the utils.sort comparators can sort on; each comparator handles only a subset.
 */
public enum SortingProperty {
    /**
     * carbonNumber keeps its lower-case spelling; valueOf must match it exactly.
     */
    Name, MZ, RT, Intensity, Area, Quality, carbonNumber
}
