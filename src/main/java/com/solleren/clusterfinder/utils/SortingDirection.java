package com.solleren.clusterfinder.utils;

/**
 * Sort order of the utils.sort comparators.
 */
public enum SortingDirection {
    /**
     * Renaming a constant changes its name() and the text valueOf accepts.
     */
    Ascending, Descending
}
