/*
 * Orders IROA peaks by one property chosen at construction: display string, C12 monoisotopic m/z,
 * retention time, quality score or carbon count. The sign of the result is flipped for any
 * direction other than ascending, and other SortingProperty values throw IllegalStateException.
 */
package com.solleren.clusterfinder.utils.sort;

import com.solleren.clusterfinder.data.impl.IroaPeakOriginal;
import com.solleren.clusterfinder.utils.SortingDirection;
import com.solleren.clusterfinder.utils.SortingProperty;

import java.util.Comparator;

public class IroaPeakComparator implements Comparator<IroaPeakOriginal> {

    private SortingProperty property;
    private SortingDirection direction;

    /**
     * Starting value for result; each case overwrites it before returning.
     */
    protected final int EQUAL_TO = 0;

    public IroaPeakComparator(SortingProperty property, SortingDirection direction) {
        this.property = property;
        this.direction = direction;
    }

    @Override
    public int compare(IroaPeakOriginal peakOne, IroaPeakOriginal peakTwo) {

        int result = EQUAL_TO;
        // The cases have no break, but each returns on both branches, so control never falls into
        // the next case.
        switch (property) {
            case Name:
                // Compares toString text ignoring case, so 'peak A' and 'PEAK a' compare equal.
                result = peakOne.toString().compareToIgnoreCase(peakTwo.toString());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }

            case MZ:
                result = Double.compare(peakOne.getC12monoisotopic().getMZ(), peakTwo.getC12monoisotopic().getMZ());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            case RT:
                result = Double.compare(peakOne.getRT(), peakTwo.getRT());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            case Quality:

                result = Double.compare(peakOne.getQualityScore(), peakTwo.getQualityScore());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            case carbonNumber:

                // Carbon counts are ints and use Integer.compare, so 12 against 18 gives a
                // negative result ascending and a positive one descending.
                result = Integer.compare(peakOne.getNumberOfCarbons(), peakTwo.getNumberOfCarbons());
                if (direction == SortingDirection.Ascending) {
                    return result;
                } else {
                    return -result;
                }
            default:
                throw new IllegalStateException();
        }
    }
}
