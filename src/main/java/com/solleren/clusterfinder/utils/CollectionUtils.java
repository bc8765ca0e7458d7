package com.solleren.clusterfinder.utils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtils {

    /** The values in iteration order. */
    public static int[] toIntArray(Collection<Integer> values) {
        // A null element throws NullPointerException on unboxing.
        return values.stream().mapToInt(Integer::intValue).toArray();
    }
}
