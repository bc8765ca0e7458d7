package com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.modules.ClusterFinderModule;
import com.solleren.clusterfinder.parameters.ParameterSet;

/**
 * Turns the points of a profile scan into centroids (detected masses).
 */
public interface MassDetector extends ClusterFinderModule {

    /**
     * Detected masses of the scan, sorted by m/z. The parameters must hold a parameter named like
     * MassDetectionParameters.noiseLevel.
     */
    public DataPoint[] getMassValues(Scan scan, ParameterSet parameters);

}
