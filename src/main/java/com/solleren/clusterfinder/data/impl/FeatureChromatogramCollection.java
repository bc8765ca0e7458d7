package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.project.storable.StorableFeatureChromatogramCollection;
import com.solleren.clusterfinder.project.storable.StorableMsPeak;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.openscience.cdk.formula.IsotopeContainer;
import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.formula.MolecularFormula;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * Hold a set of possible isotopes which are suspected of being from the same
 * molecular feature.
 *
 * Whole XICs are stored, which allows for visualisation of whole feature peak
 * mappings. It is validated against the isotopic fine structure of the parent
 * adduct.
 *
 * Stores the whole chromatogram for a given feature to allow for clear;
 * visual representation of the feature's extracted chromatogram. The basePeak
 * should be the real peak, along with the most intense face of the isotope -
 * other traces and isotopes can be added afterwards.
 *
 * Use validateAgainstReferenceIsotopicPattern to check if a feature has
 * deviations in its isotopic fine structure that would indicate a nearby
 * adduct.
 */
public class FeatureChromatogramCollection {

    /**
     * The peak the feature was built from; it is also placed in adductPeaks, so that set is never
     * empty after construction.
     */
    private MsPeak basePeak;
    /**
     * Every trace in the feature, the base peak included. As a HashSet it drops a peak equal to
     * one already held, and iteration order is not mass order.
     */
    private HashSet<MsPeak> adductPeaks;
    private Adduct parentAdduct;
    private Fragment parentFragment;
    private double rt;
    private double ppmTolerance;
    private Range mzSearchRange;
    private Range rtSearchRange;
    private boolean validated;
    private IsotopePattern peakPattern;
    private double patternMatchScore;
    private double isotopicPatternErrorTolerance;
    private FeatureType fType;
    private static final double ISOTOPE_MIN_REFERENCE_ABUNDANCE = 0.1;
    private static final double ISOTOPE_MIN_OBSERVED_FRACTION = 0.34;

    /**
     * Constructor with the base peak and the m/z tolerance which was used in
     * the extraction. This allows for later re-tests.
     *
     * @param basePeak
     * @param parentAdduct
     * @param ppmTolerance
     */
    public FeatureChromatogramCollection(MsPeak basePeak, Adduct parentAdduct, double ppmTolerance) {

        this.validated = false;
        this.patternMatchScore = 0.0;
        this.basePeak = basePeak;
        this.parentAdduct = parentAdduct;
        this.ppmTolerance = ppmTolerance;
        this.parentFragment = null;
        adductPeaks = new HashSet<MsPeak>();
        adductPeaks.add(this.basePeak);
        // Taken from the base peak's own raw points, so the isotope searches default to the
        // retention window the base peak actually spans.
        rtSearchRange = this.basePeak.getRawDataPointsRTRange();
        rt = basePeak.getRT();
        this.fType = FeatureType.ADDUCT;
    }

    public FeatureChromatogramCollection(StorableFeatureChromatogramCollection storableCollection) {
        this.validated = storableCollection.isValidated();
        this.patternMatchScore = storableCollection.getPatternMatchScore();
        this.ppmTolerance = storableCollection.getPpmTolerance();
        this.isotopicPatternErrorTolerance = storableCollection.getIsotopicPatternErrorTolerance();
        this.fType = storableCollection.getfType();
        // Only one parent is restored, matching fType; the other parent is left null, so any later
        // code reading it must check the feature type first.
        if (fType.equals(FeatureType.ADDUCT)) {
            this.parentAdduct = storableCollection.getParentAdduct();
            this.parentFragment = null;
        }
        if (fType.equals(FeatureType.FRAGMENT)) {
            this.parentFragment = storableCollection.getParentFragment();
            this.parentAdduct = null;
        }
        this.basePeak = new MsPeak(storableCollection.getBasePeak());
        this.rtSearchRange = this.basePeak.getRawDataPointsRTRange();
        this.rt = basePeak.getRT();
        this.adductPeaks = new HashSet<MsPeak>();
        adductPeaks.add(this.basePeak);
        for (StorableMsPeak sms : storableCollection.getAdductPeaks()) {
            // The stored base peak is skipped here because it was already rebuilt and added above;
            // adding it again would put a second object for the same trace into the set.
            if (!sms.equals(storableCollection.getBasePeak())) {
                adductPeaks.add(new MsPeak(sms));
            }
        }
        // Rebuilds the observed pattern straight away, so a restored collection has peakPattern
        // set even though it was never extracted again.
        this.createIsotopePattern();
    }

    /**
     * @param fragmentBasePeak
     * @param frag
     * @param mzPpmTolerance
     */
    public FeatureChromatogramCollection(MsPeak fragmentBasePeak, Fragment frag,
                                         double mzPpmTolerance) {
        this.validated = false;
        this.patternMatchScore = 0.0;
        this.basePeak = fragmentBasePeak;
        this.parentAdduct = null;
        this.parentFragment = frag;
        this.ppmTolerance = mzPpmTolerance;
        adductPeaks = new HashSet<MsPeak>();
        adductPeaks.add(basePeak);
        rtSearchRange = this.basePeak.getRawDataPointsRTRange();
        rt = basePeak.getRT();
        this.fType = FeatureType.FRAGMENT;
    }

    /**
     * Searches the data file for each non-monoisotopic mass in the parent's reference pattern and
     * adds each trace it finds as a new peak. A null rtRange falls back to the base peak's own
     * retention window.
     */
    public void extractMinorIsotopes(RawDataFile dataFile, Range rtRange,
                                     final Polarity polarity) {
        List<IsotopeContainer> isotopes = new ArrayList<IsotopeContainer>();
        IsotopeContainer monoisotope = null;
        ArrayList<Double> massesToSearch = new ArrayList<Double>();
        Range rtSearchRange;
        if (rtRange == null) {
            rtSearchRange = basePeak.getRawDataPointsRTRange();
        } else {
            rtSearchRange = rtRange;
        }
        // Neither branch runs for any other feature type, so massesToSearch stays empty and
        // nothing is extracted.
        if (this.fType.equals(FeatureType.ADDUCT)) {
            isotopes = parentAdduct.getIsotopePattern().getIsotopes();
            monoisotope = parentAdduct.getIsotopePattern().getMonoIsotope();
            for (IsotopeContainer ic : isotopes) {
                // Skip if it was the monoisotope. Broadly covers the first
                // scan at any rate
                if (ic.equals(monoisotope)) {
                    continue;
                }
                // Go and look for other faces of the peak's pattern
                massesToSearch.add(ic.getMass());
            }
        }
        // Do the same for a fragment
        if (this.fType.equals(FeatureType.FRAGMENT)) {
            for (DataPoint dp : parentFragment.getIsotopePattern()) {
                // Exact double equality, so only a point whose m/z is identical to the stored
                // monoisotopic mass is skipped.
                if (dp.getMZ() == parentFragment.getExactMonoisotopicMass()) {
                    continue;
                }
                massesToSearch.add(dp.getMZ());
            }
        }
        for (double mz : massesToSearch) {
            // The window is 1.5 times the extraction tolerance; for example 10 ppm becomes 15 ppm,
            // which is about 0.0075 on either side of m/z 500.
            mzSearchRange = MassSpectrumUtils.createPpmMassRange(mz,
                    ppmTolerance * 1.5);
            TreeMap<Integer, DataPoint> points = MassSpectrumUtils
                    .extractMassProfileInRetentionRange(dataFile, mzSearchRange,
                            rtSearchRange, 1, polarity);
            // Every trace found is added whole, with no intensity check at this stage;
            // validateAgainstReferenceIsotopicPattern does the pattern comparison later.
            if (points.size() > 0) {
                MsPeak newPeak = new MsPeak(dataFile);
                for (Map.Entry<Integer, DataPoint> entry : points.entrySet()) {
                    newPeak.addDataPoint(entry.getValue(), entry.getKey());
                }
                newPeak.finalisePeak();
                this.adductPeaks.add(newPeak);
            } else {
                // If we miss the minor peak, we stop and return with what
                // we'd got so far. This saves a lot of m/z range searches.
                break;
            }
        }
    }

    /**
     * Original version of the above which searches for all the isotope
     * masses, without stopping when nothing is found for one of them.
     *
     * @param dataFile
     * @param rtRange
     * @param polarity
     */
    public void extractMinorIsotopesOld(RawDataFile dataFile, Range rtRange,
                                        final Polarity polarity) {
        List<IsotopeContainer> isotopes = new ArrayList<IsotopeContainer>();
        IsotopeContainer monoisotope = null;
        ArrayList<Double> massesToSearch = new ArrayList<Double>();
        Range rtSearchRange;
        if (rtRange == null) {
            rtSearchRange = basePeak.getRawDataPointsRTRange();
        } else {
            rtSearchRange = rtRange;
        }
        if (this.fType.equals(FeatureType.ADDUCT)) {
            isotopes = parentAdduct.getIsotopePattern().getIsotopes();
            monoisotope = parentAdduct.getIsotopePattern().getMonoIsotope();
            for (IsotopeContainer ic : isotopes) {
                // Skip if it was the monoisotope. Broadly covers the first
                // scan at any rate
                if (ic.equals(monoisotope)) {
                    continue;
                }
                // Go and look for other faces of the peak's pattern
                massesToSearch.add(ic.getMass());
            }
        }
        // Do the same for a fragment
        if (this.fType.equals(FeatureType.FRAGMENT)) {
            for (DataPoint dp : parentFragment.getIsotopePattern()) {
                if (dp.getMZ() == parentFragment.getExactMonoisotopicMass()) {
                    continue;
                }
                massesToSearch.add(dp.getMZ());
            }
        }
        for (double mz : massesToSearch) {
            mzSearchRange = MassSpectrumUtils.createPpmMassRange(mz,
                    ppmTolerance * 1.5);
            TreeMap<Integer, DataPoint> points = MassSpectrumUtils
                    .extractMassProfileInRetentionRange(dataFile, mzSearchRange,
                            rtSearchRange, 1, polarity);
            if (points.size() > 0) {
                MsPeak newPeak = new MsPeak(dataFile);
                for (Map.Entry<Integer, DataPoint> entry : points.entrySet()) {
                    newPeak.addDataPoint(entry.getValue(), entry.getKey());
                }
                newPeak.finalisePeak();
                this.adductPeaks.add(newPeak);
            }
        }
    }

    /**
     * Add an existing peak to the set of raw faces in the peak.
     *
     * @param newPeak
     */
    public void addMsPeak(MsPeak newPeak) {
        adductPeaks.add(newPeak);
    }

    /**
     * Looks for a single given m/z and adds the trace if any points are found. Unlike the methods
     * above, this one also updates the rtSearchRange field.
     */
    public void extractIsotope(RawDataFile dataFile, Range rtRange,
                               double mz, final Polarity polarity) {
        if (rtRange == null) {
            rtSearchRange = basePeak.getRawDataPointsRTRange();
        } else {
            rtSearchRange = rtRange;
        }
        // Go and look for other faces of the peak's pattern
        mzSearchRange = MassSpectrumUtils.createPpmMassRange(mz,
                ppmTolerance * 1.5);
        TreeMap<Integer, DataPoint> points = MassSpectrumUtils
                .extractMassProfileInRetentionRange(dataFile, mzSearchRange,
                        rtSearchRange, 1, polarity);
        if (points.size() > 0) {
            MsPeak newPeak = new MsPeak(dataFile);
            for (Map.Entry<Integer, DataPoint> entry : points.entrySet()) {
                newPeak.addDataPoint(entry.getValue(), entry.getKey());
            }
            newPeak.finalisePeak();
            this.adductPeaks.add(newPeak);
        }
    }

    /**
     * Uses a basic knowledge of the isotopic fine structure of the adduct to
     * check whether the base peak is suspected of being a minor isotope. This
     * is most easily done by checking if the M-1 (and thus M-2) peak of the
     * target is present, and just assuming that someone couldn't have made a
     * combined adduct with little hydrogen and lots of something else in the
     * compound.
     * <p>
     * Note that this is quite hit-and-miss. It can fail if the
     * basepeak/representative scan number are a bit weird, as only that one
     * scan is checked, rather than some aggregatation. This reflects that it is
     * ideally a situation where the relationship between some top-of-the-peak
     * measurement (eg. total XIC intensity or base peak) and the expected
     * isotopic structure is looked at. All of this is moot if the peak area is
     * used in measurements.
     *
     * @param dataFile
     * @param rtRange The range to look for the peaks across.
     * @param polarity
     * @return true if the base peak appears to be a minor isotope
     */
    public boolean isBasePeakMinorIsotope(RawDataFile dataFile, Range rtRange,
                                          Polarity polarity) {
        boolean isMinor = false;
        double minusOneIntensity = 0.0;
        double bpIntensity = 0.0;
        double lookupMass = 0.0;
        if (this.fType.equals(FeatureType.ADDUCT)) {
            // This is the 13C minus 12C mass difference, so the lookup lands one carbon isotope
            // spacing below the monoisotopic adduct mass.
            lookupMass = parentAdduct.getExactMonoisotopicMass() - 1.003354838;
        }
        if (this.fType.equals(FeatureType.FRAGMENT)) {
            lookupMass = parentFragment.getExactMonoisotopicMass();
        }
        mzSearchRange = MassSpectrumUtils.createPpmMassRange(lookupMass,
                ppmTolerance);
        if (rtRange == null) {
            rtSearchRange = basePeak.getRawDataPointsRTRange();
        } else {
            rtSearchRange = rtRange;
        }
        TreeMap<Integer, DataPoint> points = MassSpectrumUtils
                .extractMassProfileInRetentionRange(dataFile, mzSearchRange,
                        rtSearchRange, 1, polarity);
        if (points.size() > 0) {
            // Only the base peak's representative scan is compared. If the M-1 trace has no point
            // in that scan, minusOneIntensity stays 0 and the result is false.
            int topScan = basePeak.getRepresentativeScanNumber();
            bpIntensity = basePeak.getDataPoint(topScan).getIntensity();
            // Look for the peak in the target M-1 trace representative scan
            if (points.containsKey(topScan)) {
                minusOneIntensity = points.get(topScan).getIntensity();
            }
            // If we find it, first check if its intensity is similar to expect
            if (minusOneIntensity > 0 && this.fType.equals(FeatureType.ADDUCT)) {
                // Find the relative intenstities from the expected parent
                // pattern
                IsotopePattern minusOnePattern = getMinusOneIsotopicPattern();
                // Ratio of the first two isotopes of the pattern recalculated with one hydrogen
                // removed. For example, if isoRatio is 2.0 and the observed ratio is 1.9,
                // isoToObserved is about 1.05, which lies inside the 0.9 to 1.1 window.
                double isoRatio = minusOnePattern.getIsotope(0).getIntensity()
                        / minusOnePattern.getIsotope(1).getIntensity();
                double observedRatio = minusOneIntensity / bpIntensity;
                double isoToObserved = isoRatio / observedRatio;
                // within 10%
                if (isoToObserved < 1.1 && isoToObserved > 0.9) {
                    isMinor = true;
                }
            }
        }
        return isMinor;
    }

    /**
     * Construct a new isotopic pattern for the parent adduct, minus one hydrogen atom, to allow comparison.
     *
     * @return A new isotopic pattern.
     */
    private IsotopePattern getMinusOneIsotopicPattern() {
        IMolecularFormula adductFormula = parentAdduct.getCompleteAdductFormula();
        IsotopePattern minusOnePattern = new IsotopePattern();
        // Create a new formula minus one H
        IMolecularFormula formula = new MolecularFormula();
        // Every isotope is copied with its count. Only hydrogen loses one atom, and the charge is
        // carried over unchanged on the next lines.
        for (IIsotope iso : adductFormula.isotopes()) {
            if (iso.getSymbol().equals("H")) {
                formula.addIsotope(iso, adductFormula.getIsotopeCount(iso) - 1);
            } else {
                formula.addIsotope(iso, adductFormula.getIsotopeCount(iso));
            }
        }
        formula.setCharge(adductFormula.getCharge());
        minusOnePattern = MassSpectrumUtils.collapseCloseMasses(
                MassSpectrumUtils.generateNaturalIsotopicPattern(formula, 0.001), 100.0);
        return minusOnePattern;
    }

    public double getRetentionTime() {
        return rt;
    }

    @Override
    public String toString() {
        return "### PATTERN "
                + (parentAdduct != null ? parentAdduct.getName() : parentFragment.getName())
                + " at " + rt
                + " min.";
    }

    /**
     * Uses the isotopeic fine structure to validate against the input data.
     * Checks for peaks appearing in the data which would be too small to be
     * accounted for by an isotope in the expected pattern. From a given M/Z
     * value and it's tolerances, the peak in the data ought to be at least the
     * default minimum observed fraction of the reference intensity in the
     * pattern.
     *
     * @param isotopicPatternErrorTolerance
     */
    public void validateAgainstReferenceIsotopicPattern(double isotopicPatternErrorTolerance) {
        validateAgainstReferenceIsotopicPattern(isotopicPatternErrorTolerance, ISOTOPE_MIN_REFERENCE_ABUNDANCE,
                ISOTOPE_MIN_OBSERVED_FRACTION);
    }

    /**
     * Validate against the reference isotopic pattern which is defined in the
     * adduct object. Reference peaks present at a level more intense than the
     * minReferenceAbundance will be considered, and have any measurements
     * against them in neighbouring calculated peaks responded against. If an
     * observed peak is under minObservedFraction * intensity, the feature is
     * not validated.
     *
     * @param isotopicPatternErrorTolerance
     * @param minReferenceAbundance         for best results only consider peaks in the reference
     *                                      which are large relative to the base peak
     * @param minObservedFraction           If the peak is under this proportion of expected it is not
     *                                      validated (eg 0.4 means that any peak less than 40% of the expected
     *                                      relative abundance will automatically cause a failure)
     */
    public void validateAgainstReferenceIsotopicPattern(double isotopicPatternErrorTolerance,
                                                        double minReferenceAbundance, double minObservedFraction) {

        // Validation starts as true. With only the base peak present there is nothing to compare,
        // so the feature passes.
        this.isotopicPatternErrorTolerance = isotopicPatternErrorTolerance;
        this.validated = true;
        if (adductPeaks.size() <= 1) {
            return;
        }
        // otherwise
        createIsotopePattern();
        // Reads parentAdduct, so this overload expects an adduct feature; fragment features use
        // validateAgainstFragment instead.
        for (IsotopeContainer ref : parentAdduct.getIsotopePattern().getIsotopes()) {
            // need some intensity if we're going to check this...
            if (ref.getIntensity() < minReferenceAbundance) {
                continue;
            }
            // Grab a +- 0.1 range to account for error
            Range refRange = new Range(ref.getMass() - 0.10,
                    ref.getMass() + 0.10);
            double observed = 0.0;
            for (IsotopeContainer samp : peakPattern.getIsotopes()) {
                if (refRange.contains(samp.getMass())) {
                    observed = Math.max(observed, samp.getIntensity());
                }
            }
            // If the peak is under e.g. 0.34 of the reference, it is not validated
            if (observed > 0.0
                    && observed < (ref.getIntensity() * minObservedFraction)) {
                this.validated = false;
                return;
            }

        }
    }

    /**
     * Create a peak pattern object in simpler form for extraction of the m/z
     * intensity points in it.
     */
    public void createIsotopePattern() {
        double bpIntensity = 0.0;
        // have a go at relative intensity.
        for (MsPeak cp : adductPeaks) {
            if (cp.getBasePeak().getIntensity() > bpIntensity) {
                bpIntensity = cp.getBasePeak().getIntensity();
            }
        }
        IsotopePattern pp = new IsotopePattern();
        // create the actual peak pattern
        for (MsPeak cp : adductPeaks) {
            pp.addIsotope(new IsotopeContainer(cp.getBasePeak().getMZ(), cp
                    .getBasePeak().getIntensity()
                    / bpIntensity));
        }
        // The pattern is put in mass order because adductPeaks, being a HashSet, has no order of
        // its own.
        IsotopePattern sorted = MassSpectrumUtils.sortPatternByMass(pp);
        this.peakPattern = sorted;
    }

    public MsPeak getBasePeak() {
        return basePeak;
    }

    public HashSet<MsPeak> getFeaturePeaks() {
        return adductPeaks;
    }

    public Adduct getParentAdduct() {
        return parentAdduct;
    }

    public double getRt() {
        return this.basePeak.getRT();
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

    public IsotopePattern getPeakPattern() {
        return peakPattern;
    }

    /**
     * Reads peakPattern, which stays null until createIsotopePattern has run.
     */
    public DataPoint[] getDataPoints() {
        ArrayList<DataPoint> points = new ArrayList<DataPoint>();
        for (IsotopeContainer ic : peakPattern.getIsotopes()) {
            points.add(new SimpleDataPoint(ic.getMass(), ic.getIntensity()));
        }
        return points.toArray(new DataPoint[points.size()]);
    }

    public DataPoint[] getAllDataPoints() {
        ArrayList<DataPoint> points = new ArrayList<DataPoint>();
        for (MsPeak peak : adductPeaks) {
            points.addAll(peak.getDataPoints());
        }
        return points.toArray(new DataPoint[points.size()]);
    }

    public double getPatternMatchScore() {
        return patternMatchScore;
    }

    public boolean isValid() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public double getIsotopicPatternErrorTolerance() {
        return this.isotopicPatternErrorTolerance;
    }

    public void validateAgainstFragment(Fragment frag) {
        createIsotopePattern();
        // Always marks the feature as valid; no comparison with the fragment is made.
        validated = true;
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
