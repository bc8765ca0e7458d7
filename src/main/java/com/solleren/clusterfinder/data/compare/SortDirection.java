package com.solleren.clusterfinder.data.compare;

/**
 * Sort order of the data.compare comparators.
 */
public enum SortDirection {
    ASC, DESC
}
