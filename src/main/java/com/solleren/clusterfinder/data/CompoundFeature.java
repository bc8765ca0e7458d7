package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.data.impl.AveragedFeatureMassSpectrum;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.FeatureIsotopicPattern;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.CompoundFeatureXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.ECCDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.utils.Range;

import java.util.Map;

/**
 * An LC-MS feature interface class. Features have unique MZ and RT values which is serves to
 * uniquely identify it. They also have a range of intensities and IDs associated with the feature.
 * This feature can be used to store all the data pertaining to the features obtained from the
 * analysis.
 */
public interface CompoundFeature {

    /**
     * Returns the {@link ChemicalEntity} that has been assigned to this {@link CompoundFeature}
     *
     * @return
     */
    public ChemicalEntity getChemicalEntity();

    /**
     * Set the {@link ChemicalEntity} for this compound feature
     *
     * @param chemicalEntity
     */
    public void setChemicalEntity(ChemicalEntity chemicalEntity);

    /**
     * Gets the underlying ms spectra for this feature
     *
     * @return
     */
    public DataPoint[] getMs();

    /**
     * Return the underlying MS/MS data for the given adduct type
     *
     * @return MS/MS spectrum if there is one, null if there isn't one
     */
    DataPoint[] getMsMsForAdduct(Adduct adduct);

    /**
     * Isotopic pattern of the feature's MS data.
     */
    FeatureIsotopicPattern getFeatureMs();

    /**
     * Links an MS/MS scan to one adduct; read back through getMsMsForAdduct and getAdductMSMSMap.
     */
    public void setMsMsForAdduct(Adduct adduct, Scan msmsScan);

    /**
     * Returns a map of {@link Adduct} linked to its MS/MS {@link Scan}
     *
     * @return
     */
    Map<Adduct, Scan> getAdductMSMSMap();

    /**
     * Returns a map of {@link Adduct} linked to a {@link FeatureChromatogramCollection} object
     *
     * @return
     */
    public Map<Adduct, FeatureChromatogramCollection> getAdducts();

    /**
     * Add an {@link Adduct} and its corresponding {@link FeatureChromatogramCollection}
     *
     * @param adduct the {@link Adduct} object to add
     * @param fcc the corresponding {@link FeatureChromatogramCollection}
     */
    public void addAdduct(Adduct adduct, FeatureChromatogramCollection fcc);

    /**
     * The raw file this feature was extracted from.
     */
    RawDataFile getDataFile();

    public String getDataFileId();

    public void setDataFile(RawDataFile dataFile);

    Range getRtRange();

    void setRtRange(Range range);

    double getRetentionTime();

    void setRetentionTime(double rt);

    AveragedFeatureMassSpectrum getAverageUnderlyingMs();

    void setAverageUnderlyingMs(DataPoint[] dps);

    CompoundFeatureXICDataSet getCompoundChromatogramSet();

    ECCDataSet getExctractedCompoundChromatogram();

    /**
     * Must run before getExctractedCompoundChromatogram returns built data.
     */
    void generateEcc();

    /**
     * Must run before getCompoundChromatogramSet returns built data.
     */
    void generateChromatogramSet();

    @Override
    String toString();

    /**
     * These flags choose the sort key used when comparing features.
     */
    void setSortByDataFile(boolean sortByDataFile);

    void setSortByName(boolean sortByName);

    public void setAcquisitionMethod(AcquisitionMethod method);

    public AcquisitionMethod getAcquisitionMethod();

    public void setDetected(boolean detected);

    public boolean isDetected();

    void addAdductXIC(Adduct adduct, AdductXICDataSet data);

    AdductXICDataSet getAdductXicSet(Adduct adduct);

    AdductXICDataSet getAdductBasePeakXic(Adduct adduct);

    /**
     * Adduct used as the main reference for this feature.
     */
    Adduct getPrimaryAdduct();

    public Fragment getPrimaryFragment();

    /**
     * Expected m/z of the main adduct form.
     */
    public double getMajorExpectedMZ();

    public boolean hasMsMs();

    public void removeAdduct(Adduct adduct);

    FeatureChromatogramCollection getChromCollectionForAdduct(Adduct adduct);

    double getBasePeakArea();

    /**
     * Tolerance used when matching masses for this feature.
     */
    double getMassTolerance();

    void setMassTolerance(double tolerance);

    PrecisionMeasure getPrecisionMeasure();

    void setPrecisionMeasure(PrecisionMeasure peakqualitymeasure);

    double getTopIntensity();

    double getMs2TopIntensity(Adduct adduct);

    /**
     * Set the XIC data set for the given fragment mass
     *
     * @param fragmentMass
     * @param data
     */
    public void addFragmentXIC(Fragment fragmentMass, FragmentXICDataSet data);

    /**
     * Get the XIC data set for the given fragment mass
     *
     * @param fragmentMass
     * @return
     */
    FragmentXICDataSet getFragmentXicSet(Fragment fragmentMass);

    FragmentXICDataSet getFragmentBasePeakXic(Fragment primaryFragment);

    public Map<Fragment, FeatureChromatogramCollection> getFragments();

    public void addFragment(Fragment fragment, FeatureChromatogramCollection fcc);

    public void removeFragment(Fragment fragment);

    FeatureChromatogramCollection getChromCollectionForFragment(Fragment frag);

    MsPeak getBasePeak();

    FeatureType getFeatureType();

    public void setFeatureType(FeatureType featureType);

    boolean isActive();

    void setActive(boolean active);

    /**
     * Marks every underlying data point as processed.
     */
    void setAllPointsProcessed();

    /**
     * User flag, separate from the active state.
     */
    boolean isFlagged();

    void setFlagged(boolean flag);
}
