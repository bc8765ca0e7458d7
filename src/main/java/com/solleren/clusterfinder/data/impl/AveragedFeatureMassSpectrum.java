/*
 * Averaged spectrum tied to the compound feature it was built from, which supplies its display
 * label. The constructor does not set the feature, so setParentFeature must come before toString,
 * which reads the feature's preferred name, retention time and data file.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.text.NumberFormat;

public class AveragedFeatureMassSpectrum extends AveragedMassSpectrum {

    private CompoundFeature parentFeature;
    private final NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();

    public AveragedFeatureMassSpectrum(
            DataPoint[] dataPoints,
            RawDataFile dataFile)
    {
        super(dataPoints, dataFile);
    }

    public CompoundFeature getParentFeature()
    {
        return parentFeature;
    }

    public void setParentFeature(
            CompoundFeature parentFeature)
    {
        this.parentFeature = parentFeature;
    }

    @Override
    public String toString()
    {
        String rt = rtFormat.format(parentFeature.getRetentionTime());
        return parentFeature.getChemicalEntity().getPreferredName() + " Average sample MS (RT " + rt + "min, "
                        + parentFeature.getDataFile().getName() + ")";
    }

}
