/*
 * Compares compound features by one chosen key (name, exact mass, major expected m/z or retention
 * time) and reverses the result for any direction other than ascending. The key and direction are
 * fixed at construction, so one instance always gives the same ordering, which suits List.sort or
 * a sorted collection.
 */
package com.solleren.clusterfinder.utils.sort;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.utils.SortingDirection;

import java.util.Comparator;

public class CompoundFeatureComparator implements Comparator<CompoundFeature> {

    /**
     * Only BY_NAME, BY_MASS, BY_BASEPEAK and BY_RETENTION are handled; the other constants reach
     * the default branch and throw IllegalStateException on the first comparison.
     */
    private BinSortingOrder property;
    private SortingDirection direction;

    /**
     * Defaults to ascending order.
     */
    public CompoundFeatureComparator(BinSortingOrder property) {
        this.property = property;
        direction = SortingDirection.Ascending;
    }

    public CompoundFeatureComparator(BinSortingOrder property, SortingDirection direction) {
        this.property = property;
        this.direction = direction;
    }

    @Override
    public int compare(CompoundFeature cf1, CompoundFeature cf2) {

        switch (property) {
            case BY_NAME: {

                // Case-sensitive comparison of preferred names, so 'Zinc' sorts before 'alanine'.
                int result = cf1.getChemicalEntity().getPreferredName().compareTo(cf2.getChemicalEntity().getPreferredName());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            }
            case BY_MASS: {
                int result = Double.compare(cf1.getChemicalEntity().getExactMass(), cf2.getChemicalEntity().getExactMass());
                // Negating flips the order: masses 180.06 and 342.12 give a negative result
                // ascending and a positive one descending.
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            }
            case BY_BASEPEAK: {
                int result = Double.compare(cf1.getMajorExpectedMZ(), cf2.getMajorExpectedMZ());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            }
            case BY_RETENTION: {
                int result = Double.compare(cf1.getRetentionTime(), cf2.getRetentionTime());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            }

            default:
                throw new IllegalStateException();
        }
    }
}
