/*
 * Lists the sortable fields; MsPointComparator accepts only MZ, Intensity and scanNumber.
 */
package com.solleren.clusterfinder.data.compare;

public enum SortProperty {
    MZ,

    RT,

    Intensity,

    ID,

    Height,

    Area,

    Name,

    Quality,

    memberCount,
    
    injectionTime,
    
    scanNumber

}
