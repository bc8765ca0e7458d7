/*
 * Compares IROA isotopic patterns by the m/z or intensity of their first point, or by total area,
 * as set by the constructor's property. The result is reversed unless the direction is ascending,
 * and any other property value throws IllegalStateException when compare is first called.
 */
package com.solleren.clusterfinder.utils.sort;

import com.solleren.clusterfinder.data.impl.IroaIsotopicPattern;
import com.solleren.clusterfinder.utils.SortingDirection;
import com.solleren.clusterfinder.utils.SortingProperty;

import java.util.Comparator;

public class IroaIsotopicPatternComparator implements Comparator<IroaIsotopicPattern> {

    private SortingProperty property;
    private SortingDirection direction;

    public IroaIsotopicPatternComparator(SortingProperty property, SortingDirection direction) {
        this.property = property;
        this.direction = direction;
    }

    @Override
    public int compare(IroaIsotopicPattern o1, IroaIsotopicPattern o2) {
        switch (property) {
            case MZ: {
                // Double.compare places NaN after every number and -0.0 before 0.0.
                int result = Double.compare(o1.getFirstPoint().getMZ(), o2.getFirstPoint().getMZ());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            }
            case Intensity: {
                int result = Double.compare(o1.getFirstPoint().getIntensity(), o2.getFirstPoint().getIntensity());
                // Ties on first-point intensity fall back to last-point intensity, so patterns
                // 500/20 and 500/80 are ordered by 20 against 80; they compare equal only when
                // both values match.
                if (result == 0) {
                    result = Double.compare(o1.getLastPoint().getIntensity(), o2.getLastPoint().getIntensity());
                }
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            }
            case Area: {
                int result = Double.compare(o1.getTotalArea(), o2.getTotalArea());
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
