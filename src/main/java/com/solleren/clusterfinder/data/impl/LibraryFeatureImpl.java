/*
 * Holds one library entry: a chemical identity with a retention time, a polarity, matching
 * tolerances and MS and MS/MS patterns kept per adduct and per fragment, built either bare from an
 * entity or from a detected compound feature. Every constructor first runs initFeature, which
 * resets state, assigns a random id and reads default tolerances and peak height from the global
 * configuration. Only after that does it set identity, because the adduct setters read the
 * identity's formula. The adduct setters attach that formula to adducts that lack one, and
 * setChemicalEntity re-keys adducts already stored in the same way. The readers derive the
 * combined spectra, the lowest positive m/z and the most intense adduct or fragment from the four
 * maps.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.IsotopicPattern;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msmls.search.TargetedMsSearchModule;
import com.solleren.clusterfinder.modules.msmls.search.TargetedMsSearchParameters;
import com.solleren.clusterfinder.parameters.types.MZTolerance;
import com.solleren.clusterfinder.parameters.types.RTTolerance;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.openscience.cdk.formula.IsotopePattern;

/**
 * A library feature: a ChemicalEntity identity together with retention time,
 * polarity and the MS and MS/MS patterns of its Adducts and Fragments.
 */
public class LibraryFeatureImpl implements LibraryFeature {

    /**
     * Starts as "LF_" plus a random UUID from initFeature, so two features are never given the
     * same id unless setFeatureId overwrites it.
     */
    private String featureId;

    /**
     * Retention time starts at 0 and is copied from the compound feature by the CompoundFeature
     * constructors or set through setRetention.
     */
    private double retentionTime, monoisotopicMass;

    /**
     * MS pattern per adduct; its keys carry the identity's formula whenever one was available at
     * insertion or at the last setChemicalEntity call.
     */
    private Map<Adduct, IsotopicPattern> adductMsMap;
    /**
     * MS/MS pattern per adduct, keyed the same way as adductMsMap, so one adduct can appear in
     * both maps.
     */
    private Map<Adduct, IsotopicPattern> adductMsMsMap;
    
    /**
     * Defaults come from the global configuration in initFeature; the setters replace them for
     * this feature only.
     */
    private MZTolerance mzTolerance;
    private RTTolerance rtTolerance;
    /**
     * Seeded from the targeted MS search module's minimum peak intensity parameter.
     */
    private double minimalPeakHeight;

    /**
     * Set by the most recent setMsForAdduct or setMsForFragment call, or by setFeatureType, so the
     * last setter called decides the value.
     */
    private FeatureType featureType;

    /**
     * MS pattern per fragment; unlike the adduct maps, its keys are stored exactly as given.
     */
    private Map<Fragment, IsotopicPattern> fragmentMsMap;
    private Map<Fragment, IsotopicPattern> fragmentMsMsMap;
    /**
     * Must be non-null before any adduct setter runs, because those setters read its molecular
     * formula.
     */
    private ChemicalEntity identity;

    /**
     * Starts as Neutral and is overwritten by the polarity of each adduct whose MS is set.
     */
    private Polarity polarity;

    private boolean active;

    /**
     * Creation dates for getDateCreated are taken from these annotations.
     */
    private HashSet<LibraryFeatureAnnotation> annotations;
    
    private AcquisitionMethod acquisitionMethod;
    /**
     * Constructor which creates a LibraryFeature from a ChemicalEntity
     * 
     * @param ce the ChemicalEntity to use as identity
     */
    public LibraryFeatureImpl(ChemicalEntity ce) {
        // initFeature sets identity to null, so it has to run before identity is assigned,
        // otherwise the assignment would be wiped.
        initFeature();
        this.identity = ce;
    }

    /**
     * Constructor which creates a LibraryFeature from a CompoundFeature
     * @param cf the CompoundFeature to create a LibraryFeature from
     */
    public LibraryFeatureImpl(CompoundFeature cf) {
        initFeature();
        this.identity = cf.getChemicalEntity();
        this.retentionTime = cf.getRetentionTime();
        // This polarity holds only while no adduct is stored, because each setMsForAdduct call in
        // the loop below replaces it with that adduct's polarity.
        this.polarity = cf.getDataFile().getAcquisitionMethod().getMethodPolarity();

        // Each adduct always gets an MS pattern, but it gets an MS/MS pattern only when the
        // compound feature returns at least one MS/MS point for it.
        for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : cf.getAdducts().entrySet()) {

            // The peak pattern goes in without the 10000 intensity scaling that the single-adduct
            // and single-fragment constructors apply.
            setMsForAdduct(entry.getValue().getPeakPattern(), entry.getKey());

            DataPoint[] msms = cf.getMsMsForAdduct(entry.getKey());
            if (msms.length > 0) {
                // Measured MS/MS points are wrapped as a DETECTED pattern with an empty label.
                IsotopicPattern ip = new SimpleIsotopicPattern(msms, IsotopePatternStatus.DETECTED, "");
                setMsMsForAdduct(ip, entry.getKey());
            }
        }

        // Fragments are added after adducts, so if the compound feature has any fragment the
        // feature type ends up as FRAGMENT and not ADDUCT.
        for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : cf.getFragments().entrySet()) {
            setMsForFragment(entry.getValue().getPeakPattern(), entry.getKey());
        }
    }

    /**
     * Constructor which creates a Library feature from a CompoundFeature with an adduct
     * @param adduct the Adduct to use when constructing the LibraryFeature
     * @param fcc the FeatureChromatogramCollection to extract the MS for the
     * LibraryFeature from
     * @param cf the CompoundFeature to create a LibraryFeature from
     */
    public LibraryFeatureImpl(Adduct adduct, FeatureChromatogramCollection fcc, CompoundFeature cf) {
        // Builds a feature for one chosen adduct of the compound feature and leaves out every
        // other adduct and every fragment.
        initFeature();
        this.identity = cf.getChemicalEntity();
        this.retentionTime = cf.getRetentionTime();
        this.polarity = cf.getDataFile().getAcquisitionMethod().getMethodPolarity();

        
        // Copies the peak pattern isotope by isotope and multiplies each intensity by 10000; for
        // example, an isotope at m/z 180.06 with intensity 0.35 becomes a point (180.06, 3500).
        DataPoint[] points = new DataPoint[fcc.getPeakPattern().getNumberOfIsotopes()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new SimpleDataPoint(fcc.getPeakPattern().getIsotope(i).getMass(),
                    fcc.getPeakPattern().getIsotope(i).getIntensity() * 10000);
        }
        // The scaled copy is marked DETECTED because it comes from measured chromatograms.
        IsotopicPattern ip = new SimpleIsotopicPattern(points, IsotopePatternStatus.DETECTED, "");

        setMsForAdduct(ip, adduct);

        // MS/MS is stored only when at least one point exists, so getMsMsForAdduct returns null
        // for this adduct if none were found.
        DataPoint[] msms = cf.getMsMsForAdduct(adduct);
        if (msms.length > 0) {
            IsotopicPattern msmsip = new SimpleIsotopicPattern(msms, IsotopePatternStatus.DETECTED, "");
            setMsMsForAdduct(msmsip, adduct);
        }
    }

    /**
     * Constructor which creates a LibraryFeature from a CompoundFeature
     * with a Fragment
     * 
     * @param fragment the Fragment to associate with the MS for the 
     * LibraryFeature
     * @param fcc the FeatureChromatogramCollection which contains the MS
     * for the LibraryFeature
     * @param cf the CompoundFeature to create a LibraryFeature from
     */
    public LibraryFeatureImpl(Fragment fragment, FeatureChromatogramCollection fcc, CompoundFeature cf) {
        // Builds a feature for one fragment, so the adduct maps stay empty and the feature type
        // ends as FRAGMENT.
        initFeature();
        this.identity = cf.getChemicalEntity();
        this.retentionTime = cf.getRetentionTime();
        this.polarity = cf.getDataFile().getAcquisitionMethod().getMethodPolarity();

        // The intensities are scaled by 10000 in the same way as in the adduct constructor, so
        // patterns built by the two constructors are on the same scale.
        DataPoint[] points = new DataPoint[fcc.getPeakPattern().getNumberOfIsotopes()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new SimpleDataPoint(fcc.getPeakPattern().getIsotope(i).getMass(),
                    fcc.getPeakPattern().getIsotope(i).getIntensity() * 10000);
        }
        IsotopicPattern ip = new SimpleIsotopicPattern(points, IsotopePatternStatus.DETECTED, "");
        // No MS/MS is copied for the fragment, so fragmentMsMsMap stays empty.
        setMsForFragment(ip, fragment);

    }

    /**
     * Method which initializes the LibraryFeature
     */
    private void initFeature() {
        // Resets every field to a known default so that each constructor starts from the same
        // state.
        identity = null;
        retentionTime = 0;
        minimalPeakHeight = 0;
        polarity = Polarity.Neutral;
        active = true;

        // The "LF_" prefix together with a random UUID gives each new feature its own id.
        this.featureId = "LF_" + UUID.randomUUID().toString();
        this.adductMsMap = new HashMap<>();
        this.adductMsMsMap = new HashMap<>();
        this.fragmentMsMap = new HashMap<>();
        this.fragmentMsMsMap = new HashMap<>();
        
        this.annotations = new HashSet<>();

        // The global configuration is read here, so it must be loaded before any
        // LibraryFeatureImpl is constructed.
        this.mzTolerance = ClusterFinderCore.getConfiguration().getMZtolerance();
        this.rtTolerance = ClusterFinderCore.getConfiguration().getRTtolerance();
        // Takes the minimum peak intensity from the targeted MS search module parameters as the
        // default minimal height.
        this.minimalPeakHeight = ClusterFinderCore.getConfiguration().getModuleParameters(TargetedMsSearchModule.class).getParameter(TargetedMsSearchParameters.minimumPeakIntensity).getValue();

    }

    /**
     * Helper method to convert a String to a CompoundIdSource
     * 
     * @param name the String representation of the CompoundIdSource
     * @return a CompoundIdSource corresponding to the passed String
     */
    private CompoundIdSource getSource(String name) {
        // Returns MANUAL_ID when no enum constant's name equals the given string, including when
        // the string is null.
        CompoundIdSource source = CompoundIdSource.MANUAL_ID;
        for (CompoundIdSource s : CompoundIdSource.values()) {
            // If several constants share the name, the loop keeps going and returns the last one
            // that matches.
            if (s.getName().equals(name)) {
                source = s;
            }
        }
        return source;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getChemicalEntity()
     *
     * @return
     */
    @Override
    public synchronized ChemicalEntity getChemicalEntity() {
        return identity;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getAdducts()
     *
     * @return
     */
    @Override
    public synchronized Adduct[] getAdducts() {
        // Returns the adducts in HashMap iteration order, so callers should not rely on any
        // particular order.
        Set adducts = adductMsMap.keySet();
        return (Adduct[]) adducts.toArray(new Adduct[adducts.size()]);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getMsForAdduct(com.solleren.clusterfinder.data.Adduct)
     *
     * @param ad
     * @return
     */
    @Override
    public IsotopicPattern getMsForAdduct(Adduct ad) {
        // Returns null for an adduct that is not stored; lookup depends on Adduct equality, so
        // keys that setMsForAdduct completed with a formula may not match an adduct without one.
        return adductMsMap.get(ad);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getMsMsForAdduct(com.solleren.clusterfinder.data.Adduct)
     *
     * @param ad
     * @return
     */
    @Override
    public IsotopicPattern getMsMsForAdduct(Adduct ad) {
        return adductMsMsMap.get(ad);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getRetentionTime()
     *
     * @return
     */
    @Override
    public double getRetentionTime() {
        return retentionTime;
    }

    /**
     * This library features identity has forumla store at it. Need to add this 
     * to all the adducts before they are added to the LibraryFeature list.
     * @param ce
     */
    @Override
    public void setChemicalEntity(ChemicalEntity ce) {
        // Only the adduct maps are re-keyed; fragment keys stay as they are, and nothing changes
        // when the entity has no formula object.
        identity = ce;
        if (identity.getMolecularFormulaObject() != null) {
            // The completed keys go into temporary maps first, because putting new keys into a
            // HashMap while iterating over its entries would throw
            // ConcurrentModificationException.
            HashMap<Adduct, IsotopicPattern> adductMsMapTmp  = new HashMap<Adduct, IsotopicPattern>();
            HashMap<Adduct, IsotopicPattern> adductMsMsMapTmp  = new HashMap<Adduct, IsotopicPattern>();
         
            for (Map.Entry<Adduct, IsotopicPattern> entry : adductMsMap.entrySet()) {
                // An adduct with an empty compound formula string is replaced by a new AdductImpl
                // built from the identity's formula and the old adduct, keeping its pattern;
                // adducts that already have a formula keep their key.
                if(entry.getKey().getCompoundFormulaString().isEmpty()){
                    Adduct newAdduct = new AdductImpl(identity.getMolecularFormula(), entry.getKey());
                    adductMsMapTmp.put(newAdduct, entry.getValue());
                } else {
                    adductMsMapTmp.put(entry.getKey(), entry.getValue());
                }
            }
            // Clearing and refilling the same map object keeps any reference handed out earlier by
            // getMsmsMap valid.
            adductMsMap.clear();
            adductMsMap.putAll(adductMsMapTmp);
            
            for (Map.Entry<Adduct, IsotopicPattern> entry : adductMsMsMap.entrySet()) {
                if(entry.getKey().getCompoundFormulaString().isEmpty()){
                    Adduct newAdduct = new AdductImpl(identity.getMolecularFormula(), entry.getKey());
                    adductMsMsMapTmp.put(newAdduct, entry.getValue());
                } else {
                    adductMsMsMapTmp.put(entry.getKey(), entry.getValue());
                }
            }
            adductMsMsMap.clear();
            adductMsMsMap.putAll(adductMsMsMapTmp);
        }
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setMsForAdduct(com.solleren.clusterfinder.data.IsotopicPattern,
     * com.solleren.clusterfinder.data.Adduct)
     *
     * @param ip
     * @param ad
     */
    @Override
    public void setMsForAdduct(IsotopicPattern ip, Adduct ad) {
        
        Adduct completeAdduct = null;
        
        // The identity is read unconditionally, so calling this before identity is set throws
        // NullPointerException.
        if (identity.getMolecularFormulaObject() != null) {
            // Only adducts without a compound formula are completed; an adduct that already has
            // one is stored as given.
            if(ad.getCompoundFormulaString().isEmpty()){
                completeAdduct = new AdductImpl(identity.getMolecularFormula(), ad); 
            }
        }
        
        if(completeAdduct != null){
            adductMsMap.put(completeAdduct, ip);
        } else {
            adductMsMap.put(ad, ip);
        }
        
        // Each call overwrites the feature's polarity and type, so after several adducts the last
        // one's polarity wins.
        polarity = ad.getPolarity();
        this.featureType = FeatureType.ADDUCT;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setMsForAdduct(org.openscience.cdk.formula.IsotopePattern,
     * com.solleren.clusterfinder.data.Adduct)
     *
     * @param isotopePattern
     * @param adImpl
     */
    @Override
    public void setMsForAdduct(IsotopePattern isotopePattern, Adduct adImpl) {
        //Convert the CDK isotope pattern into a predicted IsotopicPattern
        DataPoint[] points = new DataPoint[isotopePattern.getNumberOfIsotopes()];
        for (int i = 0; i < isotopePattern.getNumberOfIsotopes(); i++) {
            // Copies mass and intensity without any scaling, unlike the 10000 factor used in the
            // constructors.
            points[i] = new SimpleDataPoint(isotopePattern.getIsotope(i).getMass(), isotopePattern.getIsotope(i).getIntensity());
        }
        // Patterns calculated from a formula are marked PREDICTED to separate them from measured
        // ones.
        IsotopicPattern ip = new SimpleIsotopicPattern(points, IsotopePatternStatus.PREDICTED, "");

        // Delegates so that the formula completion and the polarity and type updates happen here
        // too.
        setMsForAdduct(ip, adImpl);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setMsMsForAdduct(com.solleren.clusterfinder.data.IsotopicPattern,
     * com.solleren.clusterfinder.data.Adduct)
     *
     * @param ip
     * @param ad
     */
    @Override
    public void setMsMsForAdduct(IsotopicPattern ip, Adduct ad) {
        Adduct completeAdduct = null;
        
        // Applies the same formula completion as setMsForAdduct, so the MS and MS/MS maps use the
        // same key for an adduct; polarity and feature type are left unchanged.
        if (identity.getMolecularFormulaObject() != null) {
            if(ad.getCompoundFormulaString().isEmpty()){
                completeAdduct = new AdductImpl(identity.getMolecularFormula(), ad); 
            }
        }
        
        if(completeAdduct != null){
            adductMsMsMap.put(completeAdduct, ip);
        } else {
            adductMsMsMap.put(ad, ip);
        }
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setRetention(double)
     *
     * @param rt
     */
    @Override
    public void setRetention(double rt) {
        retentionTime = rt;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getPolarity()
     *
     * @return
     */
    @Override
    public Polarity getPolarity() {
        return polarity;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setPolarity(com.solleren.clusterfinder.data.Polarity)
     *
     * @param pol
     */
    @Override
    public void setPolarity(Polarity pol) {
        polarity = pol;
    }

    /**
     * @see com.solleren.clusterfinder.data.LibraryFeature#toString()
     *
     * @return
     */
    @Override
    public String toString() {
        // Throws NullPointerException when no identity is set, for example after initFeature but
        // before the constructor assigns one.
        return identity.getPreferredName();
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getCompleteMs()
     *
     * @return
     */
    @Override
    public DataPoint[] getCompleteMs() {
        // Concatenates all adduct MS points followed by all fragment MS points, each group in map
        // iteration order, without sorting or merging duplicate m/z values.
        ArrayList<DataPoint> ms = new ArrayList<>();
        for (Map.Entry<Adduct, IsotopicPattern> adms : adductMsMap.entrySet()) {
            for (DataPoint dp : adms.getValue().getDataPoints()) {
                ms.add(dp);
            }
        }
        for (Map.Entry<Fragment, IsotopicPattern> fragms : fragmentMsMap.entrySet()) {
            for (DataPoint dp : fragms.getValue().getDataPoints()) {
                ms.add(dp);
            }
        }
        return ms.toArray(new DataPoint[ms.size()]);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getCompleteMsMs()
     *
     * @return
     */
    @Override
    public DataPoint[] getCompleteMsMs() {
        ArrayList<DataPoint> ms = new ArrayList<>();
        // Only adduct MS/MS patterns are collected here; patterns in fragmentMsMsMap are not
        // included.
        for (Map.Entry<Adduct, IsotopicPattern> adms : adductMsMsMap.entrySet()) {
            for (DataPoint dp : adms.getValue().getDataPoints()) {
                ms.add(dp);
            }
        }
        return ms.toArray(new DataPoint[ms.size()]);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getMonoisotopicMass()
     *
     * @return
     */
    @Override
    public double getMonoisotopicMass() {
        // 1000000 acts as a starting value and is also what is returned when no stored point has a
        // positive m/z.
        double monoisotopicMass = 1000000;
        // Fragment patterns are searched only when there are no adducts at all; with adducts at
        // 180.06 and 181.07 and a fragment at 85.03, the result is 180.06.
        if (!adductMsMap.isEmpty()) {
            for (Map.Entry<Adduct, IsotopicPattern> adms : adductMsMap.entrySet()) {
                for (DataPoint dp : adms.getValue().getDataPoints()) {
                    // Points with m/z of zero or less are ignored, so a padded zero entry cannot
                    // become the minimum.
                    if (dp.getMZ() < monoisotopicMass && dp.getMZ() > 0) {
                        monoisotopicMass = dp.getMZ();
                    }
                }
            }
        } else if (!fragmentMsMap.isEmpty()) {
            for (Map.Entry<Fragment, IsotopicPattern> fragms : fragmentMsMap.entrySet()) {
                for (DataPoint dp : fragms.getValue().getDataPoints()) {
                    if (dp.getMZ() < monoisotopicMass && dp.getMZ() > 0) {
                        monoisotopicMass = dp.getMZ();
                    }
                }
            }
        }

        return monoisotopicMass;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getPrimaryAdduct()
     *
     * @return
     */
    @Override
    public Adduct getPrimaryAdduct() {
        double maxIntensity = 0.0;
        Adduct primaryAdduct = null;

        // Returns null when no adduct is stored, and also when every adduct's highest isotope
        // intensity is zero or less, because the comparison is strict against 0.0.
        if (adductMsMap.isEmpty()) {
            return null;
        }

        for (Map.Entry<Adduct, IsotopicPattern> entry : adductMsMap.entrySet()) {
            // The strict greater-than keeps the first adduct met on a tie, and HashMap iteration
            // order decides which one that is.
            if (entry.getValue().getHighestIsotope().getIntensity() > maxIntensity) {
                maxIntensity = entry.getValue().getHighestIsotope().getIntensity();
                primaryAdduct = entry.getKey();
            }
        }

        return primaryAdduct;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getPrimaryFragment()
     *
     * @return
     */
    @Override
    public Fragment getPrimaryFragment() {
        double maxIntensity = 0.0;
        Fragment primaryFragment = null;

        if (fragmentMsMap.isEmpty()) {
            return null;
        }

        // Uses the same rule as getPrimaryAdduct: the fragment whose most intense isotope is
        // highest, with null when none is above zero.
        for (Map.Entry<Fragment, IsotopicPattern> entry : fragmentMsMap.entrySet()) {
            if (entry.getValue().getHighestIsotope().getIntensity() > maxIntensity) {
                maxIntensity = entry.getValue().getHighestIsotope().getIntensity();
                primaryFragment = entry.getKey();
            }
        }

        return primaryFragment;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getRTTolerance()
     *
     * @return
     */
    @Override
    public RTTolerance getRTTolerance() {
        return rtTolerance;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getMZTolerance()
     *
     * @return
     */
    @Override
    public MZTolerance getMZTolerance() {
        return mzTolerance;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setRTTolerance(com.solleren.clusterfinder.parameters.types.RTTolerance)
     *
     * @param rtTolerance
     */
    @Override
    public void setRTTolerance(RTTolerance rtTolerance) {
        this.rtTolerance = rtTolerance;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setMZTolerance(com.solleren.clusterfinder.parameters.types.MZTolerance)
     *
     * @param mzt
     */
    @Override
    public void setMZTolerance(MZTolerance mzt) {
        this.mzTolerance = mzt;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getMinimalPeakHeight()
     *
     * @return
     */
    @Override
    public double getMinimalPeakHeight() {
        return minimalPeakHeight;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setMinimalPeakHeight(double)
     *
     * @param minHeight
     */
    @Override
    public void setMinimalPeakHeight(double minHeight) {
        this.minimalPeakHeight = minHeight;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getFeatureType()
     *
     * @return
     */
    @Override
    public FeatureType getFeatureType() {
        return featureType;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setFeatureType(com.solleren.clusterfinder.data.FeatureType)
     *
     * @param ft
     */
    @Override
    public void setFeatureType(FeatureType ft) {
        featureType = ft;
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getFragments()
     *
     * @return
     */
    @Override
    public Fragment[] getFragments() {
        Set frags = fragmentMsMap.keySet();
        // Returns the fragments in HashMap iteration order as a new array.
        return (Fragment[]) frags.toArray(new Fragment[frags.size()]);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getMsForFragment(com.solleren.clusterfinder.data.Fragment)
     *
     * @param fr
     * @return
     */
    @Override
    public IsotopicPattern getMsForFragment(Fragment fr) {
        return fragmentMsMap.get(fr);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#getMsMsForFragment(com.solleren.clusterfinder.data.Fragment)
     *
     * @param fr
     * @return
     */
    @Override
    public IsotopicPattern getMsMsForFragment(Fragment fr) {
        return fragmentMsMsMap.get(fr);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setMsForFragment(com.solleren.clusterfinder.data.IsotopicPattern,
     * com.solleren.clusterfinder.data.Fragment)
     *
     * @param ip
     * @param fr
     */
    @Override
    public void setMsForFragment(IsotopicPattern ip, Fragment fr) {
        // A second pattern for the same fragment replaces the first, and every call sets the
        // feature type to FRAGMENT.
        fragmentMsMap.put(fr, ip);
        featureType = FeatureType.FRAGMENT;
    }

    /**
     * Sets the MS for a Fragment from a CDK isotope pattern, stored as a
     * predicted IsotopicPattern
     *
     * @param isotopePattern the CDK isotope pattern
     * @param fr the Fragment
     */
    public void setMsForFragment(IsotopePattern isotopePattern, Fragment fr) {
        //Convert the CDK isotope pattern into a predicted IsotopicPattern
        DataPoint[] points = new DataPoint[isotopePattern.getNumberOfIsotopes()];
        for (int i = 0; i < isotopePattern.getNumberOfIsotopes(); i++) {
            // Intensities are copied unscaled and the pattern is marked PREDICTED, as in the CDK
            // adduct overload.
            points[i] = new SimpleDataPoint(isotopePattern.getIsotope(i).getMass(), isotopePattern.getIsotope(i).getIntensity());
        }
        IsotopicPattern ip = new SimpleIsotopicPattern(points, IsotopePatternStatus.PREDICTED, "");

        setMsForFragment(ip, fr);
    }

    /**
     * @see
     * com.solleren.clusterfinder.data.LibraryFeature#setMsMsForFragment(com.solleren.clusterfinder.data.IsotopicPattern,
     * com.solleren.clusterfinder.data.Fragment)
     *
     * @param ip
     * @param fr
     */
    @Override
    public void setMsMsForFragment(IsotopicPattern ip, Fragment fr) {
        // Stored as given, with no formula completion and no change to the feature type.
        fragmentMsMsMap.put(fr, ip);
    }

    @Override
    public Map<Adduct, IsotopicPattern> getMsmsMap() {
        // Hands out the live map, so changes made by the caller alter this feature's MS/MS data
        // directly.
        return adductMsMsMap;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    @Override
    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    @Override
    public String getFeatureId() {
        return this.featureId;
    }

    @Override
    public void addAnnotation(LibraryFeatureAnnotation annotation) {
        // Annotations are kept in a HashSet, so adding one that is equal to a stored annotation
        // has no effect.
        annotations.add(annotation);
    }

    @Override
    public void removeAnnotation(LibraryFeatureAnnotation annotation) {
        annotations.remove(annotation);
    }

    @Override
    public Set<LibraryFeatureAnnotation> getAnnotations() {
        // Returns the live set, so annotations added through it also affect getDateCreated.
        return this.annotations;
    }

    @Override
    public void setAcquisitionMethod(AcquisitionMethod method) {
        this.acquisitionMethod = method;
    }

    @Override
    public AcquisitionMethod getAcquisitionMethod() {
        return this.acquisitionMethod;
    }

    @Override
    public Date getDateCreated() {
        // Returns the earliest creation date among the annotations, ordered by Date's natural
        // order, and null when there are no annotations.
        if(!annotations.isEmpty()){
            Optional<Date> dc = annotations.stream().map(a -> a.getDateCreared()).sorted().findFirst();
            if(dc.isPresent()){
                return dc.get();
            } 
        } 
        return null;
    }
}
