package com.solleren.clusterfinder.desktop.hc;

import java.util.Collection;

import com.apporiented.algorithm.clustering.Distance;

/**
 * An interface for calculating the distance between two {@link Cluster}'s
 */
public interface LinkageStrategy {
    /**
     * Calculates the {@link Cluster} distance from the given distances.
     *
     * @param distances
     *            A list of all possible distances between two clusters
     * @return The distance between two clusters
     */
    Distance calculateDistance(Collection<Distance> distances);
}
