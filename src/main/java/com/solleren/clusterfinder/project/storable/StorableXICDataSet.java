/*
 * Turns a chromatogram dataset into a stored form. The plot mode, data file ID, RT range and MS
 * level are always copied. The target mass and precision settings are copied only when the plot
 * mode is XIC, because they apply only to extracted-ion chromatograms.
 */
package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.utils.Range;

public class StorableXICDataSet {

    private ChromatogramPlotMode plotMode;
    private String dataFileID;
    private Range rtRange;
    private int msLevel;
    private double mass2extract;
    private PrecisionMeasure precisionType;
    private double precisionValue;

    /**
     * Leaves all fields at their defaults and can only be called from inside this class.
     */
    private StorableXICDataSet() {
    }

    public StorableXICDataSet(XICDataSet parentSet) {
        this.plotMode = parentSet.getPlotMode();
        this.dataFileID = parentSet.getDataFileID();
        this.rtRange = parentSet.getRtRange();
        this.msLevel = parentSet.getMsLevel();
        // The parent's plot mode must not be null, because it is compared here. In any mode other
        // than XIC, mass2extract and precisionValue stay 0.0 and precisionType stays null.
        if (this.plotMode.equals(ChromatogramPlotMode.XIC)) {
            this.mass2extract = parentSet.getMass2extract();
            this.precisionType = parentSet.getPrecisionType();
            this.precisionValue = parentSet.getPrecisionValue();
        }
    }

    public ChromatogramPlotMode getPlotMode() {
        return plotMode;
    }

    public String getDataFileID() {
        return dataFileID;
    }

    public Range getRtRange() {
        return rtRange;
    }

    public int getMsLevel() {
        return msLevel;
    }

    /**
     * Returns 0.0 unless the stored plot mode is XIC.
     */
    public double getMass2extract() {
        return mass2extract;
    }

    /**
     * Returns null unless the stored plot mode is XIC.
     */
    public PrecisionMeasure getPrecisionType() {
        return precisionType;
    }

    public double getPrecisionValue() {
        return precisionValue;
    }
}
