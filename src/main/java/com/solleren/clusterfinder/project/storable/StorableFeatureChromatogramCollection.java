/*
 * Copies a feature chromatogram collection into a plain object of its own for project storage. The
 * constructor reads the collection's scalar settings once and turns each of its peaks into a
 * StorableMsPeak, with the base peak as the first member of the peak set. Later changes to the
 * source collection do not reach the scalar fields. The getters hand back the stored objects
 * themselves, not copies.
 */
package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.utils.Range;

import java.util.HashSet;

public class StorableFeatureChromatogramCollection{

    private StorableMsPeak basePeak;
    private HashSet<StorableMsPeak> adductPeaks;
    private Adduct parentAdduct;
    private Fragment parentFragment;
    private double rt;
    private double ppmTolerance;
    private Range mzSearchRange;
    private Range rtSearchRange;
    private boolean validated;
    private double patternMatchScore;
    private double isotopicPatternErrorTolerance;
    private FeatureType fType;

    /**
     * Leaves every field at its default of null, 0.0 or false, and can only be called from inside
     * this class.
     */
    private StorableFeatureChromatogramCollection() {
    }

    public StorableFeatureChromatogramCollection(FeatureChromatogramCollection parentCollection) {

        parentAdduct = parentCollection.getParentAdduct();
        parentFragment = parentCollection.getParentFragment();
        rt = parentCollection.getRt();
        ppmTolerance = parentCollection.getPpmTolerance();
        // The Range references are assigned as they are, so this object and the source collection
        // point to the same Range instances.
        mzSearchRange = parentCollection.getMzSearchRange();
        rtSearchRange = parentCollection.getRtSearchRange();
        validated = parentCollection.isValid();
        patternMatchScore = parentCollection.getPatternMatchScore();
        isotopicPatternErrorTolerance = parentCollection.getIsotopicPatternErrorTolerance();
        fType = parentCollection.getfType();

        // The base peak is converted once, and that same instance is both the basePeak field and a
        // member of adductPeaks.
        basePeak = new StorableMsPeak(parentCollection.getBasePeak());

        adductPeaks = new HashSet();
        adductPeaks.add(basePeak);

        for( MsPeak mp : parentCollection.getFeaturePeaks()){
            // StorableMsPeak does not override equals, so the set compares by identity. Without
            // this skip, the base peak would be converted a second time and end up in the set
            // twice.
            if(!mp.equals(parentCollection.getBasePeak())){
                adductPeaks.add(new StorableMsPeak(mp));
            }
        }
    }

    public StorableMsPeak getBasePeak() {
        return basePeak;
    }

    /**
     * Returns the live set, which always holds the base peak along with every other feature peak.
     */
    public HashSet<StorableMsPeak> getAdductPeaks() {
        return adductPeaks;
    }

    public Adduct getParentAdduct() {
        return parentAdduct;
    }

    public double getRt() {
        return rt;
    }

    public double getPpmTolerance() {
        return ppmTolerance;
    }

    public Range getMzSearchRange() {
        return mzSearchRange;
    }

    public Range getRtSearchRange() {
        return rtSearchRange;
    }

    public boolean isValidated() {
        return validated;
    }

    public double getPatternMatchScore() {
        return patternMatchScore;
    }

    public double getIsotopicPatternErrorTolerance() {
        return isotopicPatternErrorTolerance;
    }

    public FeatureType getfType() {
        return fType;
    }

    public void setfType(FeatureType fType) {
        this.fType = fType;
    }

    public Fragment getParentFragment() {
        return parentFragment;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
