/*
 * Orders raw data files by name with case-sensitive lexicographic String.compareTo, so 'B.raw'
 * precedes 'a.raw'.
 */
package com.solleren.clusterfinder.utils.sort;

import com.solleren.clusterfinder.data.RawDataFile;

import java.util.Comparator;

public class RawDataFileComparator implements Comparator<RawDataFile> {

    @Override
    public int compare(RawDataFile fOne, RawDataFile fTwo) {
        return fOne.getName().compareTo(fTwo.getName());
    }
}
