package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.DataPoint;

/**
 * Loose data points (e.g. a mass list) shown like a spectrum, under a label.
 */
public class DataPointsDataSet extends ScanDataSet {

    public DataPointsDataSet(String label, DataPoint[] dataPoints) {
        // ScanDataSet sorts the points by m/z; no scan is kept, so getScan returns null.
        super(label, dataPoints);
    }

}
