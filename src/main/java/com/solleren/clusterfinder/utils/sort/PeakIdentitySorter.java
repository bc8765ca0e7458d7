/*
 * Orders peak identities by their "Name" property, comparing case-insensitively, so names that
 * differ only in case compare as equal.
 */
package com.solleren.clusterfinder.utils.sort;

import com.solleren.clusterfinder.data.PeakIdentity;

import java.util.Comparator;

public class PeakIdentitySorter implements Comparator<PeakIdentity> {

    @Override
    public int compare(PeakIdentity o1, PeakIdentity o2) {
        String name1 = o1.getPropertyValue("Name");
        String name2 = o2.getPropertyValue("Name");

        return name1.compareToIgnoreCase(name2);
    }
}
