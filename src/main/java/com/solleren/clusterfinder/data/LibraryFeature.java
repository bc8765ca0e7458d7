package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.parameters.types.MZTolerance;
import com.solleren.clusterfinder.parameters.types.RTTolerance;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.openscience.cdk.formula.IsotopePattern;

/**
 * A library entry: a chemical identity with retention time, polarity and the MS and MS/MS
 * patterns of its adducts or fragments. Instances are compared by identity.
 */
public interface LibraryFeature {

    public ChemicalEntity getChemicalEntity();

    public void setChemicalEntity(ChemicalEntity ce);

    public Adduct[] getAdducts();

    public IsotopicPattern getMsForAdduct(Adduct ad);

    public IsotopicPattern getMsMsForAdduct(Adduct ad);

    /**
     * There are two setMsForAdduct overloads with unrelated parameter types, so a literal null
     * argument needs a cast to compile.
     */
    public void setMsForAdduct(IsotopicPattern ip, Adduct ad);

    /**
     * Sets a pattern calculated by CDK for the adduct.
     */
    public void setMsForAdduct(IsotopePattern isotopePattern, Adduct ad);

    public void setMsMsForAdduct(IsotopicPattern ip, Adduct ad);

    public double getRetentionTime();

    public void setRetention(double rt);

    public Polarity getPolarity();

    public void setPolarity(Polarity pol);

    /**
     * All MS points of all adducts or fragments.
     */
    public DataPoint[] getCompleteMs();

    /**
     * All MS/MS points of all adducts or fragments.
     */
    public DataPoint[] getCompleteMsMs();

    public double getMonoisotopicMass();

    public Adduct getPrimaryAdduct();

    public Fragment getPrimaryFragment();

    public RTTolerance getRTTolerance();

    public void setRTTolerance(RTTolerance rtTolerance);

    public MZTolerance getMZTolerance();

    public void setMZTolerance(MZTolerance mzt);

    public double getMinimalPeakHeight();

    public void setMinimalPeakHeight(double minHeight);

    public FeatureType getFeatureType();

    public void setFeatureType(FeatureType ft);

    public Fragment[] getFragments();

    public IsotopicPattern getMsForFragment(Fragment fr);

    public IsotopicPattern getMsMsForFragment(Fragment fr);

    public void setMsForFragment(IsotopicPattern ip, Fragment fr);

    public void setMsMsForFragment(IsotopicPattern ip, Fragment fr);

    /**
     * The live MS/MS map of the adducts, not a copy.
     */
    public Map<Adduct, IsotopicPattern> getMsmsMap();

    public boolean isActive();

    public void setActive(boolean isActive);

    public String getFeatureId();

    public void setFeatureId(String featureId);

    public void addAnnotation(LibraryFeatureAnnotation annotation);

    /**
     * LibraryFeatureAnnotation does not override equals, so removal from an equals-based set needs
     * the very object that was added.
     */
    public void removeAnnotation(LibraryFeatureAnnotation annotation);

    public Set<LibraryFeatureAnnotation> getAnnotations();

    public AcquisitionMethod getAcquisitionMethod();

    public void setAcquisitionMethod(AcquisitionMethod method);

    /**
     * There is no setter; the creation date is fixed once the feature exists.
     */
    public Date getDateCreated();
}
