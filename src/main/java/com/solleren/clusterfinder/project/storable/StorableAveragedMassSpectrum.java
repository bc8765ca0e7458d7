package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.utils.Range;

/**
 * Class containing minimum data required for creating an AveragedMassSpectrum
 *
 */
public class StorableAveragedMassSpectrum {

    private String dataFileId;
    private Range rtRange;
    private PrecisionMeasure precisionMeasure;
    private double precisionValue;

    /**
     * Call StorableAveragedMassSpectrum(AveragedMassSpectrum avgms) instead.
     */
    private StorableAveragedMassSpectrum() {
    }

    /**
     * Constructor for creating a StorableAveragedMassSpectrum from an
     * AveragedMassSpectrum
     *
     * @param avgms AveragedMassSpectrum
     */
    public StorableAveragedMassSpectrum(AveragedMassSpectrum avgms) {
        this.dataFileId = avgms.getDataFileID();
        this.precisionMeasure = avgms.getPrecisionMeasure();
        this.precisionValue = avgms.getPrecisionValue();
        this.rtRange = avgms.getRtRange();
    }

    /**
     * Returns the data file id associated with this spectrum.
     *
     * @return String data file id
     */
    public String getDataFileId() {
        return this.dataFileId;
    }

    /**
     * Returns the precision measure (POINTS or DALTONS) used in the comparison
     * and averaging set.
     *
     * @return PrecisionMeasure measure used in comparison
     */
    public PrecisionMeasure getPrecisionMeasure() {
        return this.precisionMeasure;
    }

    /**
     * Returns the precision value (e.g. 0.01 might represent 0.01 Dalton
     * tolerance) used in comparison and averaging set.
     *
     * @return double value for tolerance used in comparison
     */
    public double getPrecisionValue() {
        return this.precisionValue;
    }

    /**
     * Returns Range holding the min and max values for retention time occurrences used in creation of this spectrum.
     *
     * @return Range boundaries of ret. time values
     */
    public Range getRtRange() {
        return this.rtRange;
    }

    /**
     * Sets the precision measure (POINTS or DALTONS) used in the comparison and
     * averaging set.
     *
     * @param precisionMeasure PrecisionMeasure
     */
    public void setPrecisionMeasure(PrecisionMeasure precisionMeasure) {
        this.precisionMeasure = precisionMeasure;
    }

    /**
     * Sets the precision value (e.g. 0.01 might represent 0.01 Dalton
     * tolerance) used in comparison and averaging set.
     *
     * @param precisionValue double value used for tolerance
     */
    public void setPrecisionValue(double precisionValue) {
        this.precisionValue = precisionValue;
    }

    /**
     * Sets the Range containing the minimum and maximum retention times used to create the averaged spectrum.
     *
     * @param rtRange Range rt boundaries
     */
    public void setRtRange(Range rtRange) {
        this.rtRange = rtRange;
    }
}
