package com.solleren.clusterfinder.utils;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map helpers.
 */
public class MapUtils {

    /**
     * A copy of the map whose iteration order follows the values: descending for order "DESC",
     * ascending otherwise.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map, String order) {
        Comparator<Map.Entry<K, V>> byValue = Map.Entry.comparingByValue();
        // The comparison ignores case. Null or any other text sorts ascending.
        if ("DESC".equalsIgnoreCase(order)) {
            byValue = byValue.reversed();
        }
        // Insertion order is the sorted order, and a LinkedHashMap keeps it.
        Map<K, V> sorted = new LinkedHashMap<>();
        map.entrySet().stream().sorted(byValue).forEachOrdered(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }

    /** A copy of the map ordered by descending value. */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMapDescending(Map<K, V> map) {
        return sortByValue(map, "DESC");
    }
}
