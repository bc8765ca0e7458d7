/*
 * Holds a data file ID, an RT range and a precision setting in private fields, with no constructor
 * or accessors.
 */
package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.utils.Range;

public class StorableSpectrum {

    private String dataFileID;
    private Range rtRange;
    private PrecisionMeasure precisionType;
    private double precisionValue;
    
}
