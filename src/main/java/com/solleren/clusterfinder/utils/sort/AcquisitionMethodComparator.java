/*
 * Orders acquisition methods lexicographically by method name, using case-sensitive
 * String.compareTo, so uppercase letters sort before lowercase.
 */
package com.solleren.clusterfinder.utils.sort;

import com.solleren.clusterfinder.data.AcquisitionMethod;

import java.util.Comparator;

public class AcquisitionMethodComparator implements Comparator<AcquisitionMethod>{
    @Override
    public int compare(AcquisitionMethod o1, AcquisitionMethod o2) {
        return o1.getMethodName().compareTo(o2.getMethodName());
    }
}
