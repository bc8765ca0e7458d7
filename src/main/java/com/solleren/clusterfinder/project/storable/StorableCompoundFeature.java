package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.utils.Range;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a compound feature that can be stored without non-serializable fields.
 *
 */
public class StorableCompoundFeature {

    private ChemicalEntity chemicalEntity;
    private String dataFileId;
    private Range rtRange;
    private double retentionTime;
    /**
     * Public while the other fields are private, so it can be changed without the getter.
     */
    public boolean isDetected;
    private double massTolerance;
    private PrecisionMeasure precisionMeasure;
    private AcquisitionMethod acquisitionMethod;
    private StorableAveragedMassSpectrum underlyingSpectrum;
    private StorableAveragedMassSpectrum featureMsPattern;
    private HashMap<Adduct, Integer> adductMSMSMap;
    private HashMap<Adduct, StorableFeatureChromatogramCollection> adductMap;
    private HashMap<Fragment, StorableFeatureChromatogramCollection> fragmentMap;
    private boolean active;

    /**
     * The no-argument constructor is kept for reflective creation during unmarshalling.
     */
    private StorableCompoundFeature() {
    }
    /**
     * Constructor for creating a storable compound feature from a
     * non-serializable compound feature for saving to XML.
     *
     * @param parentFeature CompoundFeature to convert to storable feature
     */
    public StorableCompoundFeature(CompoundFeature parentFeature) {
        this.chemicalEntity = parentFeature.getChemicalEntity();
        this.dataFileId = parentFeature.getDataFileId();
        this.rtRange = parentFeature.getRtRange();
        this.retentionTime = parentFeature.getRetentionTime();
        this.isDetected = parentFeature.isDetected();
        this.massTolerance = parentFeature.getMassTolerance();
        this.precisionMeasure = parentFeature.getPrecisionMeasure();
        this.acquisitionMethod = parentFeature.getAcquisitionMethod();
        // Throws if the feature has no underlying spectrum or feature spectrum, since both are
        // wrapped without a null check.
        this.underlyingSpectrum = new StorableAveragedMassSpectrum(parentFeature.getAverageUnderlyingMs());
        // The precision measure and value are overwritten with the feature's own settings, so the
        // values read from the source spectrum are discarded.
        this.underlyingSpectrum.setPrecisionMeasure(this.precisionMeasure);
        this.underlyingSpectrum.setPrecisionValue(this.massTolerance);
        this.featureMsPattern = new StorableAveragedMassSpectrum(parentFeature.getFeatureMs());
        this.featureMsPattern.setPrecisionMeasure(this.precisionMeasure);
        this.featureMsPattern.setPrecisionValue(this.massTolerance);
        // Only the pattern spectrum takes the feature's retention time range; the underlying
        // spectrum keeps its own.
        this.featureMsPattern.setRtRange(this.rtRange);
        this.adductMSMSMap = new HashMap<>();
        // MS/MS scans are stored as scan numbers only. For example, an adduct linked to scan 1523
        // is saved as the integer 1523, and the scan must be looked up again on load.
        for(Map.Entry<Adduct, Scan> entry : parentFeature.getAdductMSMSMap().entrySet()){
            adductMSMSMap.put(entry.getKey(), entry.getValue().getScanNumber());
        }
        this.adductMap = new HashMap<>();
        // Each chromatogram collection is converted to its storable form; adducts and fragments
        // are kept as map keys by reference.
        for(Map.Entry<Adduct, FeatureChromatogramCollection> entry : parentFeature.getAdducts().entrySet() ){
            this.adductMap.put(entry.getKey(), new StorableFeatureChromatogramCollection(entry.getValue()));
        }
        this.fragmentMap = new HashMap<>();
        for(Map.Entry<Fragment, FeatureChromatogramCollection> entry : parentFeature.getFragments().entrySet()){
            this.fragmentMap.put(entry.getKey(), new StorableFeatureChromatogramCollection(entry.getValue()));
        }
        this.active = parentFeature.isActive();
    }
    /**
     * Gets the chemicalEntity.
     * @return ChemicalEntity.
     */
    public ChemicalEntity getChemicalEntity() {
        return chemicalEntity;
    }

    /**
     * Returns the unique ID that is assigned to the data file from which this compound feature was derived. 
     * @return String data file ID
     */
    public String getDataFileId() {
        return dataFileId;
    }
    /**
     * Returns the minimum and maximum retention times that were part of the detection for this compound feature
     * @return Range of retention times
     */
    public Range getRtRange(){
        return this.rtRange;
    }
    /**
     * Gets the rt.
     * @return double.
     */
    public double getRetentionTime() {
        return retentionTime;
    }

    /**
     * Gets the isDetected.
     * @return boolean.
     */
    public boolean isDetected() {
        return isDetected;
    }

    /**
     * Gets mass tolerance used in scoring or matching peaks for this compound feature.
     * @return double mass tolerance
     */
    public double getMassTolerance() {
        return massTolerance;
    }

    /**
     * Returns the acquisition method type for this compound feature.
     *
     * @return AcquisitionMethod for the mass spectrometer that generated the data.
     */
    public AcquisitionMethod getAcquisitionMethod() {
        return acquisitionMethod;
    }

    /**
     * Returns the underlying spectrum used to find this compound feature.  
     *
     * @return StorableAveragedMassSpectrum for this compound feature
     */
    public StorableAveragedMassSpectrum getUnderlyingSpectrum() {
        return underlyingSpectrum;
    }
    /**
     * Gets the spectrum that was used to generate this compound feature (feature ms pattern).
     *
     * @return StorableAveragedMassSpectrum
     */
    public StorableAveragedMassSpectrum getFeatureMsPattern() {
        return featureMsPattern;
    }

    /**
     * Gets the map of adducts that link to a specific MS/MS scan number.
     *
     * @return adductMSMSMap Map<Adduct, Integer> of scan numbers.
     */
    public Map<Adduct, Integer> getAdductMSMSMap(){
        return adductMSMSMap;
    }
    /**
     * Gets the map of adducts for this compound feature including their XICs.
     *
     * @return adductMap.
     */
    public Map<Adduct, StorableFeatureChromatogramCollection> getAdductMap() {
        return adductMap;
    }
    /**
     * Gets the PrecisionMeasure in place for this compound feature (POINTS or DALTONS)
     *
     * @return PrecisionMeasure for this compound feature.
     */
    public PrecisionMeasure getPrecisionMeasure() {
        return this.precisionMeasure;
    }
    /**
     * Returns map of fragments and their associated fragment chromatograms
     *
     * @return Map<Fragment, StorableFeatureChromatogramCollection>
     */
    public Map<Fragment, StorableFeatureChromatogramCollection> getFragmentMap() {
        return this.fragmentMap;
    }
    /**
     * Returns whether a compound feature is active and has been marked as part
     * of a cluster assembly.
     *
     * @return boolean indicating if compound feature is active
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * Sets the activity of this compound feature marking it as part of the
     * cluster assembly.
     *
     * @param isActive boolean indicating active (part of cluster) status
     */
    public void setActive(boolean isActive) {
        this.active = isActive;
    }
}
