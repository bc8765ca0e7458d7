package com.solleren.clusterfinder.modules.msmls.lib;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.data.impl.CompoundFeatureImpl;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.FragmentImpl;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.chemiinformatics.IroaIsotopePatternComparator;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.types.MZTolerance;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DataPointSorter;
import com.solleren.clusterfinder.utils.FormulaUtils;
import com.solleren.clusterfinder.utils.MassSpectraAveraging;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.RawDataFileUtils;
import com.solleren.clusterfinder.utils.ScanUtils;
import com.solleren.clusterfinder.utils.SortingDirection;
import com.solleren.clusterfinder.utils.SortingProperty;
import com.solleren.clusterfinder.utils.filter.SavitzkyGolayFilter;
import com.solleren.clusterfinder.utils.ms.PeakDetector;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.formula.IsotopeContainer;
import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * Searches one raw data file for a subset of library compounds and builds compound features from
 * them. The work runs in a fixed order: find adduct peaks per compound, optionally enrich each
 * feature with extra adducts and fragments, fold shoulders, merge duplicates, then finalize and
 * publish to the current project. Most scratch state lives in fields, so one instance must run on
 * one thread only.
 */
public class LibraryCompoundSearchTask extends AbstractTask {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    /*input*/
    private RawDataFile dataFile;
    private Polarity filePolarity;
    private String taskDescription;
    private ChemicalEntity[] compoundList;
    private IroaIsotopePatternComparator isoPeakComparator;
    private ArrayList<CompoundFeature> sampleFeatures;
    public static Format mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    public static Format intensityFormat = ClusterFinderCore.getConfiguration().getIntensityFormat();
    public static Format rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    /*parameters*/
    // Set by getFragmentBasePeak when no usable peak is found, so the diagnostic log
    // can show why an ion was not added as an adduct or fragment.
    private String lastBasePeakRejectReason = "";
    private double mzMdaTolerance;
    private double mzPpmTolerance;
    private MZTolerance msmsMzTolerance;
    private double minimalPeakWidth;
    private double isotopicPatternErrorTolerance;
    private int maxHitsPerCompound;
    private double minBasePeakIntensity;
    private double minFragmentIntensity;
    private int minIonsPerAdduct;
    // Number of ions from which an adduct's isotopic pattern is validated against the reference
    private static final int MIN_IONS_PER_FRAGMENT = 2;
    /*derived parameters*/
    private int processedTargets;   //progress indicator
    private int totalTargets;
    private Adduct[] searchAdducts;
    private Adduct[] innateChargeAdduct;

    private Map<Adduct, MsPeak[]> peakMap;  //a temporary collection that stores peaks for each adduct
    private Map<Adduct, AdductXICDataSet> xicMap;
    private Adduct topAdduct;

    private ArrayList<MsPeak> adductPeaks;

    private Range bpSearchRange;
    private long startTime;
    private long endTime;

    // Extraction and peak picking
    private TreeMap<Integer, Double> xic;
    private Range xicRange;
    private ArrayList<MsPeak> foundPeaks;
    private Map<Integer, Double> peakMaxima;
    private Map<Double, Range> peakBorders;
    private int[] peakScans;
    private TreeMap<Integer, DataPoint> tempPoints;

    private MassSpectraAveraging msavg;
    private boolean hasMsMs;
    private Range rtRange;

    private DataPoint[] currentApicalSpectrum = new DataPoint[0];
    private ArrayList<FeatureChromatogramCollection> addudctChromCollections;

    // Fragment search parameters
    private boolean lookupFragments;
    private double fragmentsLookupCutoff;
    private double fragmentNoiseMultiplier;
    private double fragmentsRTtolerance;

    /**
     * Minimal intensity, relative to the apical spectrum's most intense peak, a peak
     * must reach to be considered as a fragment or adduct candidate.
     */
    private static final double CANDIDATE_MIN_RELATIVE_INTENSITY = 0.01;

    /**
     * Maximum number of ranked fragment or adduct candidates pursued per feature.
     */
    private static final int CANDIDATE_MAX_COUNT = 20;

    /**
     * Minimal RT padding around the compound feature's RT range when searching for
     * co-eluting fragment / adduct peaks.
     */
    private double CO_ELUTION_SEARCH_PAD;

    // In-scan isotope candidate search tolerance — user-set (Preferences).
    private double IN_SCAN_ISOTOPE_PPM;

    // Isotopic pattern check of adduct candidates in the apical spectrum: reference isotopes
    // below isotopeMinReferenceAbundance are not checked, observed isotopes below
    // isotopeNoiseMultiple x apical noise are skipped, and the rest must reach
    // isotopeMinObservedFraction of their reference relative abundance.
    private double isotopeMinReferenceAbundance;
    private double isotopeMinObservedFraction;
    private double isotopeNoiseMultiple;

    private double SHOULDER_LOOKBACK;                 // RT span before the shoulder probed for a fused peak
    private double SHOULDER_RISE_TOLERANCE;           // max rise after the apex, as fraction of apex
    private double SHOULDER_MIN_START_FRACTION;
    private double SHOULDER_VALLEY_FRACTION;
    private double duplicateMergeRTtolerance;         // same-compound features within this RT difference are merged

    // Used for making colors for adducts and fragments
    private int foundAdductCounter;

    private double noiseLevel;
    private double snCutoff;

    //SG filter
    private SavitzkyGolayFilter sgFilter;

    //Math
    private Mean mean;

    /**
     * Create the task.
     *
     * @param parameterSet the library compound search parameters
     * @param rawDataFile raw data file
     * @param ceSubset a subset of the chemical entities to be searched in the provided raw file
     */
    public LibraryCompoundSearchTask(ParameterSet parameterSet,
            RawDataFile rawDataFile, ChemicalEntity[] ceSubset) {

        // The cast assumes the parameter set was built by LibraryCompoundSearchParameters. Any
        // other set throws ClassCastException here.
        LibraryCompoundSearchParameters parameters = (LibraryCompoundSearchParameters) parameterSet;
        dataFile = rawDataFile;
        compoundList = ceSubset;
        filePolarity = dataFile.getAcquisitionMethod().getMethodPolarity();

        rtRange = parameters.getParameter(LibraryCompoundSearchParameters.rtRange).getValue();
        // An unset RT range means the whole RT range of the data file is searched.
        if (rtRange == null) {
            rtRange = dataFile.getDataRTRange();
        }
        minimalPeakWidth = parameters.getParameter(LibraryCompoundSearchParameters.minimalPeakWidth).getValue();        
        isotopicPatternErrorTolerance = parameters.getParameter(LibraryCompoundSearchParameters.maxIsotopicPatternError).getValue();          
        maxHitsPerCompound = parameters.getParameter(LibraryCompoundSearchParameters.maxHitsPerCompound).getValue();
        minBasePeakIntensity = parameters.getParameter(LibraryCompoundSearchParameters.minimumPeakIntensity).getValue();
        minFragmentIntensity = parameters.getParameter(LibraryCompoundSearchParameters.minimumFragmentIntensity).getValue();
        minIonsPerAdduct = parameters.getParameter(LibraryCompoundSearchParameters.minIonsPerAdduct).getValue();
        lookupFragments = parameters.getParameter(LibraryCompoundSearchParameters.fragmentsLookup).getValue();
        fragmentsLookupCutoff = parameters.getParameter(LibraryCompoundSearchParameters.fragmentsLookupCutoff).getValue();
        fragmentNoiseMultiplier = parameters.getParameter(LibraryCompoundSearchParameters.fragmentNoiseMultiplier).getValue();
        fragmentsRTtolerance = parameters.getParameter(LibraryCompoundSearchParameters.fragmentsLookupRTtolerance).getValue();
        snCutoff = parameters.getParameter(LibraryCompoundSearchParameters.signalToNoiseCutoff).getValue();
        // Tunable search/verification parameters read from the preferences
        ClusterFinderPreferences prefs = ClusterFinderCore.getConfiguration().getPreferences();
        IN_SCAN_ISOTOPE_PPM = prefs.getParameter(ClusterFinderPreferences.inScanIsotopePpm).getValue();
        CO_ELUTION_SEARCH_PAD = prefs.getParameter(ClusterFinderPreferences.coElutionSearchPad).getValue();
        isotopeMinReferenceAbundance = prefs.getParameter(ClusterFinderPreferences.isotopeMinReferenceAbundance).getValue();
        isotopeMinObservedFraction = prefs.getParameter(ClusterFinderPreferences.isotopeMinObservedFraction).getValue();
        isotopeNoiseMultiple = prefs.getParameter(ClusterFinderPreferences.isotopeNoiseMultiple).getValue();
        SHOULDER_LOOKBACK = prefs.getParameter(ClusterFinderPreferences.shoulderLookback).getValue();
        SHOULDER_RISE_TOLERANCE = prefs.getParameter(ClusterFinderPreferences.shoulderRiseTolerance).getValue();
        SHOULDER_MIN_START_FRACTION = prefs.getParameter(ClusterFinderPreferences.shoulderMinStartFraction).getValue();
        SHOULDER_VALLEY_FRACTION = prefs.getParameter(ClusterFinderPreferences.shoulderValleyFraction).getValue();
        duplicateMergeRTtolerance = prefs.getParameter(ClusterFinderPreferences.duplicateMergeRTtolerance).getValue();
        // The fragment and adduct search only runs when the file has MS2 scans.
        hasMsMs = dataFile.getScanNumbers(2).length > 0;

        // Used for making colors for adducts and fragments
        foundAdductCounter = 1;

        // Get adducts from the adducts parameter
        Adduct[] allAdducts = LibraryCompoundSearchParameters.adductsParameter.getValue();
        // Build a list of adducts that have the same polarity as the file, to speed up searching
        Polarity polarity = dataFile.getAcquisitionMethod().getMethodPolarity();
        // Only adducts of the file's polarity are kept. Charged library entities bypass this list
        // entirely and use innateChargeAdduct.
        searchAdducts = Arrays.asList(allAdducts).stream().filter(a -> a.getPolarity().equals(polarity)).toArray(size -> new Adduct[size]);
        innateChargeAdduct = new Adduct[]{ClusterFinderCore.getAdductList().getAdductByName("M-e")};
        // Negative mode replaces the electron-loss adduct with the electron-gain adduct. Any other
        // polarity keeps "M-e".
        if (dataFile.getAcquisitionMethod().getMethodPolarity().equals(Polarity.Negative)) {
            innateChargeAdduct = new Adduct[]{ClusterFinderCore.getAdductList().getAdductByName("M+e")};
        }

        mzMdaTolerance = ClusterFinderCore.getConfiguration().getMZtolerance().getMzTolerance();
        mzPpmTolerance = ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();
        msmsMzTolerance = ClusterFinderCore.getConfiguration().getMSMStolerance();

        // Define SG filter      
        // Math
        sgFilter = new SavitzkyGolayFilter(parameters.getParameter(LibraryCompoundSearchParameters.filterWidth).getValue().intValue());
        mean = new Mean();

        this.sampleFeatures = new ArrayList<>();

        peakMap = new HashMap<>();
        xicMap = new HashMap<>();
        topAdduct = null;
        adductPeaks = new ArrayList<>();

        // Extraction and peak picking
        peakMaxima = new HashMap<>();
        peakBorders = new TreeMap<>();
        addudctChromCollections = new ArrayList<>();
        xic = new TreeMap<>();
        foundPeaks = new ArrayList<>();
        peakScans = new int[0];
        tempPoints = new TreeMap<>();
        
        
        // Used for progress monitoring
        processedTargets = 0;
        totalTargets = compoundList.length;

    }

    @Override
    public void run() {

        if (!isCanceled()) {
            setStatus(TaskStatus.PROCESSING);
            logger.info("Started library compound search for " + dataFile);
            try {
                taskDescription = "Pre-processing raw data";
                logger.info(taskDescription);
                startTime = System.currentTimeMillis();
                // Base noise level calculated from distribution type of intensity spectrum
                noiseLevel = RawDataFileUtils.calculateNoiseFromIntensityDistribution(dataFile, 1, dataFile.getAcquisitionMethod().getMethodPolarity());
                endTime = System.currentTimeMillis();

                taskDescription = "Finding target compounds";
                logger.info(taskDescription);
                startTime = System.currentTimeMillis();
                this.findLibraryCompounds();
                endTime = System.currentTimeMillis();
                // The elapsed milliseconds are divided as longs before rounding, so the seconds
                // are truncated. For example, 1999 ms prints 1.
                System.out.println(Math.round((endTime - startTime) / 1000) + " seconds to find target compounds");
                if (this.lookupFragments) {
                    taskDescription = "Finding additional adducts and fragments";
                    logger.info(taskDescription);
                    startTime = System.currentTimeMillis();
                    this.findFragments();
                    endTime = System.currentTimeMillis();
                    System.out.println(Math.round((endTime - startTime) / 1000) + " seconds to find additional fragments");
                }

                //merge compound features that are shoulders of another peak of the same compound
                mergeShoulderFeatures();

                //merge features of the same compound found within the duplicate RT tolerance
                mergeDuplicateFeatures();

                taskDescription = "Extracting target data for display";
                logger.info(taskDescription);
                startTime = System.currentTimeMillis();
                this.extractCompoundData();
                endTime = System.currentTimeMillis();
                taskDescription = "File " + dataFile.getName() + " analysis finished";
                setStatus(TaskStatus.FINISHED);
                logger.info("Finished library compound search for " + dataFile.getName());
            } catch (Throwable t) {
                setStatus(TaskStatus.ERROR);
                errorMessage = t.getMessage();
                logger.log(Level.SEVERE, "Library compound search error\n" + errorMessage, t);
                t.printStackTrace();
            }
        }
    }

    private void findFragments() {
        for (CompoundFeature cf : sampleFeatures) {

            // Average the spectrum around the compound's top peak to get an "apical spectrum"
            buildApicalSpectrum(cf);

            // A feature with no averaged spectrum gets no extra adducts or fragments.
            if (currentApicalSpectrum == null || currentApicalSpectrum.length == 0) {
                continue;
            }

            // Baseline noise at the apex (mean of the lowest 20% of intensities) and the
            // apical base peak give two cutoffs; a candidate must clear the higher one:
            // 5x noise or 1% of the base peak. The candidate count is capped as well.
            final double apicalNoise = computeApicalSpectrumNoise(currentApicalSpectrum);
            double apicalMax = 0;
            for (DataPoint dp : currentApicalSpectrum) {
                if (dp.getIntensity() > apicalMax) {
                    apicalMax = dp.getIntensity();
                }
            }
            // For example, with an apical noise of 200 and a base of 1,000,000, the cutoff is
            // max(1000, 10000) = 10000.
            final double candidateCutoff = Math.max(5.0 * apicalNoise, CANDIDATE_MIN_RELATIVE_INTENSITY * apicalMax);
            // Polarity of the current run, for log prefixes
            final String polarityStr = filePolarity.equals(Polarity.Positive) ? "pos" : "neg";

            // Adducts first, then fragments below the parent; each set gets its own cap.
            final double parentMZ = cf.getMajorExpectedMZ();
            final Range parentMZRange = MassSpectrumUtils.createPpmMassRange(parentMZ, mzPpmTolerance);
            ArrayList<DataPoint> adductCandidates = new ArrayList<>();
            for (DataPoint dp : currentApicalSpectrum) {
                // Candidates within the parent's ppm window are left out so the parent ion itself
                // is never reported as an extra adduct.
                if (!parentMZRange.contains(dp.getMZ()) && dp.getIntensity() >= candidateCutoff && !dp.isProcessed()) {
                    adductCandidates.add(dp);
                }
            }
            // Candidates are sorted by descending intensity before the cap, so the
            // CANDIDATE_MAX_COUNT strongest are pursued. The full count is saved first so it can
            // be logged.
            adductCandidates.sort((a, b) -> Double.compare(b.getIntensity(), a.getIntensity()));
            final int adductCandidateCount = adductCandidates.size();
            if (adductCandidates.size() > CANDIDATE_MAX_COUNT) {
                adductCandidates = new ArrayList<>(adductCandidates.subList(0, CANDIDATE_MAX_COUNT));
            }
            System.out.println("[findFragments] " + cf.getChemicalEntity().getPreferredName() + " (" + polarityStr + "): apical-noise=" + intensityFormat.format(apicalNoise) + " cutoff=" + intensityFormat.format(candidateCutoff) + " (5×noise or " + Math.round(CANDIDATE_MIN_RELATIVE_INTENSITY * 100) + "% of base) adduct candidates=" + adductCandidateCount + " pursued=" + adductCandidates.size());
            for (DataPoint dp : adductCandidates) {
                // The processed flag is checked again because an earlier candidate may have
                // claimed this point as one of its isotopes.
                if (dp.isProcessed()) {
                    continue;
                }
                tryRecognizeAdduct(cf, dp, polarityStr, apicalNoise);
            }

            // Below-parent fragments.
            final double fragmentParentMZ = cf.getMajorExpectedMZ();
            final Range fragmentParentRange = MassSpectrumUtils.createPpmMassRange(fragmentParentMZ, mzPpmTolerance);
            ArrayList<DataPoint> candidates = new ArrayList<>();
            for (DataPoint dp : currentApicalSpectrum) {
                // Only points lighter than the parent, and outside its ppm window, can be losses.
                if (dp.getMZ() < fragmentParentMZ && !fragmentParentRange.contains(dp.getMZ())
                        && dp.getIntensity() >= candidateCutoff && !dp.isProcessed()) {
                    candidates.add(dp);
                }
            }
            candidates.sort((a, b) -> Double.compare(b.getIntensity(), a.getIntensity()));
            // Log the total candidate count before the cap is applied
            final int fragmentCandidateCount = candidates.size();
            if (candidates.size() > CANDIDATE_MAX_COUNT) {
                candidates = new ArrayList<>(candidates.subList(0, CANDIDATE_MAX_COUNT));
            }
            System.out.println("[findFragments] " + cf.getChemicalEntity().getPreferredName() + " (" + polarityStr + "): below-parent fragment candidates=" + fragmentCandidateCount + " pursued=" + candidates.size());
            for (DataPoint dp : candidates) {
                if (dp.isProcessed()) {
                    continue;
                }
                tryAddFragment(cf, dp, polarityStr);
            }
        }
    }

    /**
     * Tests whether the apical-spectrum peak {@code dp} is an adduct of the
     * compound feature {@code cf} and, if so, registers it (with its
     * chromatogram collection) on {@code cf}.
     *
     * @param cf the compound feature being enriched
     * @param dp the apical-spectrum peak to test
     * @return true if {@code dp} matched an adduct of {@code cf}
     */
    private boolean tryRecognizeAdduct(CompoundFeature cf, DataPoint dp, String polarityStr, double apicalNoise) {
        // Returns true whenever an adduct matched by m/z, even if it was then rejected, so the
        // return value does not mean the adduct was added.
        Adduct matchedAdduct = findAdductByMZ(dp.getMZ(), cf);
        if (matchedAdduct == null) {
            return false;
        }
        // Isotopic pattern of the candidate checked in the averaged apical spectrum
        if (!summedScanIsotopePatternOk(dp, matchedAdduct, apicalNoise)) {
            System.out.println("[findFragments] REJECTED adduct " + matchedAdduct.getName() + " for "
                    + cf.getChemicalEntity().getPreferredName() + " (" + polarityStr
                    + ") — summed-scan isotope pattern inconsistent");
            return true;
        }
        MsPeak adductBasePeak = getFragmentBasePeak(dp, cf);
        if (adductBasePeak == null) {
            System.out.println("[findFragments] " + cf.getChemicalEntity().getPreferredName() + " (" + polarityStr
                    + "): m/z " + mzFormat.format(dp.getMZ()) + " [" + matchedAdduct.getName()
                    + "] — no usable chromatographic peak: " + lastBasePeakRejectReason);
            return true;   // matched an adduct but no usable peak
        }
        // Isotope search needs the reference pattern of the matched adduct. When that pattern
        // exists, its offsets replace the generic carbon-13 spacing.
        FeatureChromatogramCollection newCollection = new FeatureChromatogramCollection(adductBasePeak, matchedAdduct, mzPpmTolerance);
        // Isotopes are searched at the spacing of the adduct's own reference pattern
        DataPoint[] minorIsotopes = findMinorIsotopes(adductBasePeak.getMZ(), currentApicalSpectrum,
                matchedAdduct.getIsotopePattern());

        // list of chromatographic peaks to process
        MsPeak secondPeak = (minorIsotopes[0] != null) ? getFragmentBasePeak(minorIsotopes[0], cf, IN_SCAN_ISOTOPE_PPM) : null;
        MsPeak thirdPeak = (minorIsotopes[1] != null) ? getFragmentBasePeak(minorIsotopes[1], cf, IN_SCAN_ISOTOPE_PPM) : null;

        if (secondPeak != null) {
            newCollection.addMsPeak(secondPeak);
            minorIsotopes[0].setProcessed(true);
        }
        if (thirdPeak != null) {
            newCollection.addMsPeak(thirdPeak);
            if(minorIsotopes[1] != null) //it is never null here
                minorIsotopes[1].setProcessed(true);              
        }         
        newCollection.setValidated(true);
        // foundAdductCounter only advances when an adduct is added, so colors cycle in the order
        // things are found.
        matchedAdduct.setColor(generateAdductColor(foundAdductCounter));

        cf.addAdduct(matchedAdduct, newCollection);

        // The point is marked processed only after it is added. A rejected candidate stays
        // unmarked and can still be tested as a fragment.
        dp.setProcessed(true);
        System.out.println("[findFragments] ADDED adduct " + matchedAdduct.getName() + " to "
                + cf.getChemicalEntity().getPreferredName() + " (" + polarityStr + ")");
        foundAdductCounter++;
        return true;
    }

    /**
     * In-scan isotope abundance test for a candidate adduct: for every reference
     * isotope with a relative abundance of at least isotopeMinReferenceAbundance,
     * the closest apical-spectrum peak must reach isotopeMinObservedFraction of that
     * abundance relative to the base peak. Isotopes observed below
     * isotopeNoiseMultiple x the apical noise are not tested.
     */
    private boolean summedScanIsotopePatternOk(DataPoint basePeak, Adduct adduct, double apicalNoise) {
        IsotopePattern ref = adduct.getIsotopePattern();
        if (ref == null) {
            return true;
        }
        // The lightest reference isotope serves as the monoisotopic anchor for the relative
        // abundances.
        double monoMass = Double.MAX_VALUE;
        double monoIntensity = 0;
        for (IsotopeContainer ic : ref.getIsotopes()) {
            if (ic.getMass() < monoMass) {
                monoMass = ic.getMass();
                monoIntensity = ic.getIntensity();
            }
        }
        if (monoIntensity <= 0) {
            return true;
        }
        double baseIntensity = basePeak.getIntensity();
        if (baseIntensity <= 0) {
            return true;
        }
        final double noiseFloor = isotopeNoiseMultiple * apicalNoise;
        for (IsotopeContainer ic : ref.getIsotopes()) {
            double offset = ic.getMass() - monoMass;
            // Offsets under 0.5 Da are treated as the monoisotopic peak itself.
            if (offset < 0.5) continue;                     // mono peak itself
            double relRef = ic.getIntensity() / monoIntensity;
            if (relRef < this.isotopeMinReferenceAbundance) continue;  // reference isotope too weak to test
            double target = basePeak.getMZ() + offset;
            Range window = MassSpectrumUtils.createPpmMassRange(target, IN_SCAN_ISOTOPE_PPM);
            double observed = 0;
            double bestDelta = Double.MAX_VALUE;
            // take the apical peak closest to the expected isotope m/z
            for (DataPoint sp : currentApicalSpectrum) {
                if (window.contains(sp.getMZ())) {
                    double d = Math.abs(sp.getMZ() - target);
                    if (d < bestDelta) {
                        bestDelta = d;
                        observed = sp.getIntensity();
                    }
                }
            }
            // A missing or weak isotope is never grounds for rejection. Only an isotope that is
            // present but too weak fails the check.
            if (observed < noiseFloor) {
                continue;   // the isotope is below the noise floor here — nothing to test
            }
            double observedRel = observed / baseIntensity;
            // fail: the isotope is present but far below its reference abundance
            if (observedRel < relRef * this.isotopeMinObservedFraction) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests whether the apical-spectrum peak {@code dp} is a fragment of the
     * compound feature {@code cf}: a known mass difference between the parent
     * m/z and {@code dp}'s m/z, with a co-eluting, correlated chromatographic peak.
     * If so, the fragment and its minor isotopes are registered on {@code cf}.
     *
     * @param cf the compound feature being enriched
     * @param dp the apical-spectrum peak to test
     */
    private void tryAddFragment(CompoundFeature cf, DataPoint dp, String polarityStr) {
        String modName = findModificationName(dp.getMZ(), cf);
        if (modName == null) {
            return;
        }
        MsPeak fragmentBasePeak = getFragmentBasePeak(dp, cf);
        if (fragmentBasePeak == null) {
            System.out.println("[findFragments] " + cf.getChemicalEntity().getPreferredName() + " (" + polarityStr
                    + "): m/z " + mzFormat.format(dp.getMZ()) + " [" + modName
                    + "] — no usable chromatographic peak: " + lastBasePeakRejectReason);
            return;
        }
        // in-scan isotope candidate search (±IN_SCAN_ISOTOPE_PPM)
        DataPoint[] minorIsotopes = findMinorIsotopes(fragmentBasePeak.getMZ(), currentApicalSpectrum);
        MsPeak secondPeak = (minorIsotopes[0] != null) ? getFragmentBasePeak(minorIsotopes[0], cf, IN_SCAN_ISOTOPE_PPM) : null;
        MsPeak thirdPeak  = (minorIsotopes[1] != null) ? getFragmentBasePeak(minorIsotopes[1], cf, IN_SCAN_ISOTOPE_PPM) : null;

        // A fragment with a confirmed first isotope is built from the feature and both points;
        // otherwise a single-DataPoint fragment is created.
        Fragment fr;
        // This needs a correlated chromatographic peak for the first isotope. A third isotope
        // alone does not upgrade the fragment.
        if (secondPeak != null) {
            fr = new FragmentImpl(cf, fragmentBasePeak, minorIsotopes[0]);
            minorIsotopes[0].setProcessed(true);
        } else {
            fr = new FragmentImpl(cf.getChemicalEntity().getPreferredName(),
                    new DataPoint[]{fragmentBasePeak.getBasePeak()}, filePolarity);
        }

        fr.setName(modName);
        fr.setShortName(modName);
        fr.setColor(generateAdductColor(foundAdductCounter));
        dp.setProcessed(true);

        FeatureChromatogramCollection newCollection = new FeatureChromatogramCollection(fragmentBasePeak, fr, mzPpmTolerance);
        // Extract the minor isotopes so the stored chromatogram carries the isotope cluster
        if (minorIsotopes[0] != null) {
            // This uses minorIsotopes[0] whenever it was found in the spectrum, even when its peak
            // failed correlation, so the stored cluster can include an isotope the fragment itself
            // did not take.
            newCollection.extractIsotope(dataFile, cf.getRtRange(), minorIsotopes[0].getMZ(), filePolarity);
        }
        if (thirdPeak != null) {
            newCollection.extractIsotope(dataFile, cf.getRtRange(), minorIsotopes[1].getMZ(), filePolarity);
            if (minorIsotopes[1] != null) {
                minorIsotopes[1].setProcessed(true); // minorIsotopes[1] is never null here
            }
        }    
        newCollection.createIsotopePattern();     
        cf.addFragment(fr, newCollection);

        System.out.println("[findFragments] ADDED fragment " + modName + " to "
                + cf.getChemicalEntity().getPreferredName() + " (" + polarityStr + ")");
        foundAdductCounter++;
    }

    /**
     * Folds compound features that are shoulders of an earlier peak of the same
     * compound into the feature of that peak: the shoulder's adducts are re-extracted
     * at the host feature and the shoulder feature is dropped.
     */
    private void mergeShoulderFeatures() {
        // group by compound identity (preferred name)
        Map<String, List<CompoundFeature>> byCompound = new HashMap<>();
        for (CompoundFeature cf : sampleFeatures) {
            // Grouping is by preferred name, so distinct entities that share a name are treated as
            // one compound.
            byCompound.computeIfAbsent(cf.getChemicalEntity().getPreferredName(), k -> new ArrayList<>()).add(cf);
        }
        List<CompoundFeature> toRemove = new ArrayList<>();
        for (List<CompoundFeature> group : byCompound.values()) {
            if (group.size() < 2) {
                continue;
            }
            // Features are walked in RT order. A feature that has been folded away is skipped both
            // as a shoulder and as a host.
            group.sort((a, b) -> Double.compare(a.getRetentionTime(), b.getRetentionTime()));
            for (CompoundFeature shoulder : group) {
                if (toRemove.contains(shoulder)) {
                    continue;
                }
                CompoundFeature host = findShoulderHost(shoulder, group, toRemove);
                if (host == null) {
                    continue;
                }
                int moved = 0;
                // re-extract each adduct at the host's RT, then retire the shoulder
                for (Adduct ad : new ArrayList<>(shoulder.getAdducts().keySet())) {
                    if (reattachAdductAtFeature(host, ad)) {
                        moved++;
                    }
                }
                System.out.println("[mergeShoulder] " + shoulder.getChemicalEntity().getPreferredName()
                        + ": folded shoulder at RT " + rtFormat.format(shoulder.getRetentionTime())
                        + " into peak at RT " + rtFormat.format(host.getRetentionTime())
                        + " (" + moved + " adduct(s) moved)");
                // The shoulder is removed even when no adduct could be moved.
                toRemove.add(shoulder);
            }
        }
        sampleFeatures.removeAll(toRemove);
    }

    /**
     * Merges features of the same compound whose retention times differ by no more
     * than duplicateMergeRTtolerance. The feature with the most adducts and fragments
     * is the host; the duplicate's adducts and fragments are added to it and the
     * duplicate is dropped.
     */
    private void mergeDuplicateFeatures() {
        // group by compound identity (preferred name)
        Map<String, List<CompoundFeature>> byCompound = new HashMap<>();
        for (CompoundFeature cf : sampleFeatures) {
            byCompound.computeIfAbsent(cf.getChemicalEntity().getPreferredName(), k -> new ArrayList<>()).add(cf);
        }
        List<CompoundFeature> toRemove = new ArrayList<>();
        for (List<CompoundFeature> group : byCompound.values()) {
            if (group.size() < 2) {
                continue;
            }
            // richest first (most adducts + fragments)
            group.sort((a, b) -> Integer.compare(b.getAdducts().size() + b.getFragments().size(),
                    a.getAdducts().size() + a.getFragments().size()));
            for (int i = 0; i < group.size(); i++) {
                CompoundFeature host = group.get(i);
                if (toRemove.contains(host)) {
                    continue;
                }
                for (int j = i + 1; j < group.size(); j++) {
                    CompoundFeature dup = group.get(j);
                    if (toRemove.contains(dup)) {
                        continue;
                    }
                    // Each duplicate is checked against the host's RT, not against another
                    // duplicate, so a chain of close features is not merged transitively.
                    if (Math.abs(host.getRetentionTime() - dup.getRetentionTime()) > duplicateMergeRTtolerance) {
                        continue;
                    }
                    for (Map.Entry<Adduct, FeatureChromatogramCollection> e : new ArrayList<>(dup.getAdducts().entrySet())) {
                        // Adducts or fragments already on the host are passed to addAdduct and
                        // addFragment. How those handle the clash is up to them.
                        host.addAdduct(e.getKey(), e.getValue());
                    }
                    for (Map.Entry<Fragment, FeatureChromatogramCollection> e : new ArrayList<>(dup.getFragments().entrySet())) {
                        host.addFragment(e.getKey(), e.getValue());
                    }
                    System.out.println("[mergeDuplicate] " + host.getChemicalEntity().getPreferredName()
                            + ": merged duplicate feature at RT " + rtFormat.format(dup.getRetentionTime())
                            + " into peak at RT " + rtFormat.format(host.getRetentionTime()));
                    toRemove.add(dup);
                }
            }
        }
        sampleFeatures.removeAll(toRemove);
    }

    /**
     * Finds the host a shoulder would fuse into, if it is a shoulder at all: the
     * chromatogram of the shoulder's main m/z must peak before the shoulder's RT range
     * and not rise again afterwards, and another feature of the same compound must
     * cover that apex.
     *
     * @return the host feature, or null if the feature stands on its own
     */
    private CompoundFeature findShoulderHost(CompoundFeature shoulder, List<CompoundFeature> group,
            List<CompoundFeature> toRemove) {
        double mz = shoulder.getMajorExpectedMZ();
        // A feature with no positive main m/z can never be a shoulder.
        if (mz <= 0) {
            return null;
        }
        Range shoulderRt = shoulder.getRtRange();
        Range lookback = new Range(shoulderRt.getMin() - SHOULDER_LOOKBACK, shoulderRt.getMax());
        Range mzRange = MassSpectrumUtils.createPpmMassRange(mz, mzPpmTolerance);
        int[] scans = dataFile.getScanNumbers(1, lookback, filePolarity);
        // At least 3 scans are required in the lookback window to judge a trend.
        if (scans.length < 3) {
            return null;
        }
        double[][] xicData = getScanData(scans, mzRange);
        double[] t = xicData[0];
        double[] v = xicData[1];

        // apex of the probed stretch
        int apexIdx = 0;
        for (int i = 1; i < v.length; i++) {
            if (v[i] > v[apexIdx]) {
                apexIdx = i;
            }
        }
        if (v[apexIdx] <= 0) {
            return null;
        }
        // first scan inside the shoulder's RT range
        int startIdx = -1;
        for (int i = 0; i < t.length; i++) {
            if (t[i] >= shoulderRt.getMin()) {
                startIdx = i;
                break;
            }
        }
        // startIdx must be greater than 0 so that at least one scan lies before the shoulder,
        // where the host's apex could be.
        if (startIdx <= 0) {
            return null;
        }
        // the apex must lie before the shoulder
        if (apexIdx >= startIdx) {
            return null;
        }
        // after the apex the chromatogram must not rise again by more than the tolerance
        double apexVal = v[apexIdx];
        double runningMin = apexVal;
        for (int i = apexIdx + 1; i < v.length; i++) {
            if (v[i] < runningMin) {
                runningMin = v[i];
            } else if (v[i] - runningMin > SHOULDER_RISE_TOLERANCE * apexVal) {
                return null;
            }
        }
        // the would-be host: closest other feature of the same compound to the
        // apex whose RT range covers the apex
        double apexRt = t[apexIdx];
        CompoundFeature host = null;
        double bestDelta = Double.MAX_VALUE;
        for (CompoundFeature cand : group) {
            if (cand == shoulder || toRemove.contains(cand)) {
                continue;
            }
            // the host must elute before the shoulder's RT range
            if (cand.getRetentionTime() >= shoulderRt.getMin()) {
                continue;
            }
            double delta = Math.abs(cand.getRetentionTime() - apexRt);
            if (delta < bestDelta && cand.getRtRange().contains(apexRt)) {
                bestDelta = delta;
                host = cand;
            }
        }
        return host;
    }

    /**
     * Re-extracts a shoulder's adduct at the target feature and attaches it.
     *
     * @return true if the adduct was attached, false if the target already has it,
     *         its mass is not positive, or no usable peak was found
     */
    private boolean reattachAdductAtFeature(CompoundFeature target, Adduct ad) {
        // Adducts are compared with contains on the key set, so the outcome depends on how Adduct
        // implements equality.
        if (target.getAdducts().keySet().contains(ad)) {
            return false;
        }
        double mz = ad.getExactMonoisotopicMass();
        if (mz <= 0) {
            return false;
        }
        // base peak searched at the adduct's exact mass around the target's RT
        MsPeak basePeak = getFragmentBasePeak(new SimpleDataPoint(mz, 1.0), target);
        if (basePeak == null) {
            System.out.println("[mergeShoulder] could not re-extract " + ad.getName() + " for "
                    + target.getChemicalEntity().getPreferredName() + " at RT "
                    + rtFormat.format(target.getRetentionTime()) + ": " + lastBasePeakRejectReason);
            return false;
        }
        FeatureChromatogramCollection collection = new FeatureChromatogramCollection(basePeak, ad, mzPpmTolerance);
        ad.setColor(generateAdductColor(foundAdductCounter));
        foundAdductCounter++;
        target.addAdduct(ad, collection);
        System.out.println("[mergeShoulder] attached " + ad.getName() + " to "
                + target.getChemicalEntity().getPreferredName() + " at RT "
                + rtFormat.format(target.getRetentionTime()));
        return true;
    }


    /**
     * Computes the noise level of an averaged apical spectrum as the mean of the
     * lowest 20% of its intensities.
     *
     * @return the noise level of the spectrum
     */
    private double computeApicalSpectrumNoise(DataPoint[] spectrum) {
        if (spectrum.length == 0) {
            return 0;
        }
        double[] intensities = new double[spectrum.length];
        for (int i = 0; i < spectrum.length; i++) {
            intensities[i] = spectrum[i].getIntensity();
        }
        Arrays.sort(intensities);
        // At least one value is always averaged. For example, 12 points give 12/5 = 2 noise
        // values.
        int noiseCount = Math.max(1, intensities.length / 5);
        double sum = 0;
        for (int i = 0; i < noiseCount; i++) {
            sum += intensities[i];
        }
        return sum / noiseCount;
    }

    /**
     * Averages the MS1 scans within ±2 scans of the compound feature's top peak,
     * clamped to the top peak's RT range, into currentApicalSpectrum.
     */
    private void buildApicalSpectrum(CompoundFeature cf) {
        MsPeak topPeak = cf.getBasePeak();
        int topScan = topPeak.getRepresentativeScanNumber();
        int[] ms1Scans = cf.getDataFile().getScanNumbers(1);
        // The top scan is assumed to be in the MS1 list. If it is missing, binarySearch returns a
        // negative index and the clamps pick arbitrary end scans.
        int idx = Arrays.binarySearch(ms1Scans, topScan);
        
        double loRt = cf.getDataFile().getScan(ms1Scans[Math.max(0, idx - 2)]).getRetentionTime();
        double hiRt = cf.getDataFile().getScan(ms1Scans[Math.min(ms1Scans.length - 1, idx + 2)]).getRetentionTime();
        Range peakRtRange = cf.getBasePeak().getRawDataPointsRTRange();
        // Clamping to the peak's own RT range keeps scans from neighboring peaks out of the
        // average.
        if (peakRtRange != null) {
            loRt = Math.max(loRt, peakRtRange.getMin());
            hiRt = Math.min(hiRt, peakRtRange.getMax());
        }
        MassSpectraAveraging apicalAvg = new MassSpectraAveraging(cf.getDataFile(), new Range(loRt, hiRt), PrecisionMeasure.PPM, mzPpmTolerance);
        currentApicalSpectrum = apicalAvg.getAveragedSpectrum().getDataPoints();
    }

    /**
     * Finds an adduct of the compound whose m/z matches {@code candidateMZ} within the
     * configured ppm tolerance. Adducts already attached to the feature, inactive ones
     * and ones of the other polarity are skipped. Among several matches the one with
     * the fewest oligomeric units, then the lowest charge magnitude, is chosen.
     *
     * @param candidateMZ  the apical spectrum peak's m/z
     * @param cf           the compound feature being considered
     * @return the matching adduct, or null if none fits
     */
    private Adduct findAdductByMZ(double candidateMZ, CompoundFeature cf) {
        Range mzRange = MassSpectrumUtils.createPpmMassRange(candidateMZ, mzPpmTolerance);
        Adduct best = null;
        // Both the major and minor adduct lists are searched. Ties between them are settled only
        // by oligomer state, then charge, so equal candidates keep the first one found.
        for (Adduct ad : ClusterFinderCore.getAdductList().getAdducts()) {
            best = considerAdductMatch(ad, cf, mzRange, best);
        }
        for (Adduct ad : ClusterFinderCore.getMinorAdductList().getAdducts()) {
            best = considerAdductMatch(ad, cf, mzRange, best);
        }
        return best;
    }

    // Shared body of the two adduct-matching loops above
    private Adduct considerAdductMatch(Adduct ad, CompoundFeature cf, Range mzRange, Adduct best) {
        // Skip adducts already attached to this feature
        if (cf.getAdducts().keySet().contains(ad)) {
            return best;
        }
        if (!ad.isActive()) {
            return best;
        }
        if (!ad.getPolarity().equals(filePolarity)) {
            return best;
        }
        Adduct candidate;
        try {
            // An adduct that cannot be built for this formula is skipped instead of stopping the
            // search.
            candidate = new AdductImpl(cf.getChemicalEntity().getMolecularFormula(), ad);
        } catch (Exception e) {
            return best;
        }
        if (candidate.isPossible()
                && mzRange.contains(candidate.getExactMonoisotopicMass())) {
            if (best == null) {
                return candidate;
            }
            // Prefer fewer oligomeric units, then lower charge magnitude.
            if (candidate.getOligoState() != best.getOligoState()) {
                return candidate.getOligoState() < best.getOligoState() ? candidate : best;
            }
            return Math.abs(candidate.getCharge()) < Math.abs(best.getCharge())
                    ? candidate : best;
        }
        return best;
    }

    /**
     * Searches for the first two minor isotopes of a peak with the given m/z,
     * with the configured tolerance, and returns them as an array.
     *
     * @param mz the target peak's m/z
     * @return an array of the two minor isotopes of the peak,
     * or null on either element if not found
     */
    private DataPoint[] findMinorIsotopes(double mz, DataPoint[] apicalSpectrum) {
        return findMinorIsotopes(mz, apicalSpectrum, null);
    }

    /**
     * Isotope search honouring a reference pattern: the dominant reference peak of
     * each isotope step overrides the generic 1.003354838 * step spacing. Without a
     * reference pattern the generic spacing is used.
     */
    private DataPoint[] findMinorIsotopes(double mz, DataPoint[] apicalSpectrum, IsotopePattern refPattern) {
        DataPoint[] minorIsotopes = new DataPoint[2];
        for (int i = 1; i < 3; i++) {
            // For example, the second isotope is expected 2.006709676 above the base peak when no
            // reference offset applies.
            double offset = i * 1.003354838;
            if (refPattern != null) {
                double refOffset = dominantIsotopeOffsetForStep(refPattern, i);
                // A reference offset of -1 means no reference peak at that step, and the generic
                // spacing is then used.
                if (refOffset > 0) {
                    offset = refOffset;
                }
            }
            double nextMz = mz + offset;
            Range newRange = MassSpectrumUtils.createPpmMassRange(nextMz, IN_SCAN_ISOTOPE_PPM);
            double bestDelta = Double.MAX_VALUE;  // pick the apical peak closest to the isotope's theoretical m/z
            for (DataPoint dp : apicalSpectrum) {
                if (newRange.contains(dp.getMZ())) {
                    double delta = Math.abs(dp.getMZ() - nextMz);
                    if (delta < bestDelta) {
                        bestDelta = delta;
                        minorIsotopes[i - 1] = dp;
                    }
                }
            }
        }
        return minorIsotopes;
    }

    /**
     * The most intense reference isotopologue whose offset from the lightest peak of
     * the pattern rounds to {@code step}. Returns {@code mass - monoMass}, or -1 if
     * the pattern has no peak there.
     */
    private double dominantIsotopeOffsetForStep(IsotopePattern refPattern, int step) {
        double mono = Double.MAX_VALUE;
        for (IsotopeContainer ic : refPattern.getIsotopes()) {
            mono = Math.min(mono, ic.getMass());
        }
        if (mono == Double.MAX_VALUE) {
            return -1;
        }
        double bestIntensity = 0;
        double bestOffset = -1;
        for (IsotopeContainer ic : refPattern.getIsotopes()) {
            double off = ic.getMass() - mono;
            // Offsets are rounded to whole steps, so isotopologues that sit close together are
            // grouped into one step, and the strongest one sets the spacing.
            if (Math.round(off) == step && ic.getIntensity() > bestIntensity) {
                bestIntensity = ic.getIntensity();
                bestOffset = off;
            }
        }
        return bestOffset;
    }

    /**
     * Given a fragment m/z peak, attempts to find the enabled mass difference that
     * accounts for the difference between the feature's parent m/z and the fragment
     * m/z. Mass differences are compared by absolute value.
     *
     * @param fragmentMZ the m/z of the fragment peak
     * @param cf the compound feature being examined
     * @return a fragment name composed of "&lt;adductName&gt; &lt;modName&gt;",
     *         or null if no modification matches
     */
    private String findModificationName(double fragmentMZ, CompoundFeature cf) {
        double parentMZ = cf.getMajorExpectedMZ();
        double observedDiff = parentMZ - fragmentMZ;
        // Only loss is meaningful: fragment m/z must be lighter than parent.
        if (observedDiff <= 0) {
            return null;
        }
        // Tolerance for matching: the larger of the configured ppm tolerance at the
        // fragment's mass and a 10 mDa floor.
        double toleranceDa = Math.max(fragmentMZ * mzPpmTolerance / 1e6, 0.01);
        for (MassDifference md : ClusterFinderCore.getAdductList().getMassDiffs()) {
            if (!md.isEnabled()) continue;
            // compare against the magnitude of the stored mass correction
            double storedDiff = Math.abs(md.getMassCorrection());
            if (Math.abs(observedDiff - storedDiff) <= toleranceDa) {
                // A loss can only remove atoms the parent actually has.
                if (isLossFeasible(md, cf)) {
                    // Name prefixed by the primary adduct, if any
                    Adduct primary = cf.getPrimaryAdduct();
                    String prefix = (primary != null) ? primary.getName() + " " : "";
                    // The first enabled, feasible difference in list order wins, even if a later
                    // one fits more closely.
                    return prefix + md.getName();
                }
                System.out.println("[findFragments] Skipping loss " + md.getName()
                        + " — atoms not present in " + cf.getChemicalEntity().getMolecularFormula());
            }
        }
        return null;
    }

    /**
     * Whether a mass difference can be a loss from this compound: every atom of its
     * removed group must be present in the parent formula. Mass differences without a
     * removed group, and anything that cannot be parsed, are allowed through.
     */
    private boolean isLossFeasible(MassDifference md, CompoundFeature cf) {
        String removedGroup = md.getRemovedGroup();
        if (removedGroup == null || removedGroup.trim().isEmpty()) {
            return true; // no atom info; defer to mass-only matching
        }
        String removedFormula = FormulaUtils.sanitizeFormulaString(removedGroup);
        if (removedFormula == null || removedFormula.isEmpty()) {
            // Best-effort: strip brackets, parentheses and whitespace
            removedFormula = removedGroup.replaceAll("[\\[\\]\\(\\)\\s]", "").trim();
        }
        if (removedFormula.isEmpty()) {
            return true;
        }
        String parentFormula = cf.getChemicalEntity() != null
                ? cf.getChemicalEntity().getMolecularFormula() : null;
        if (parentFormula == null || parentFormula.isEmpty()) {
            return true; // no parent atoms to check against; defer to mass-only matching
        }
        try {
            IMolecularFormula lost = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(removedFormula, DefaultChemObjectBuilder.getInstance());
            IMolecularFormula parent = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(parentFormula, DefaultChemObjectBuilder.getInstance());
            if (lost == null || parent == null) {
                return true;
            }
            for (IIsotope iso : lost.isotopes()) {
                // Counts are compared per isotope of the lost group. A lost atom the parent lacks
                // gives a count of 0 and fails the test.
                if (parent.getIsotopeCount(iso) < lost.getIsotopeCount(iso)) {
                    return false; // loses an atom the parent doesn't have
                }
            }
            return true;
        } catch (Exception e) {
            return true; // unparseable → defer to mass-only matching
        }
    }

    /**
     *
     * @param testPeak the peak for which we are looking for an adduct
     * @return The first (therefore most likely) adduct, with molarity =1
     */
    private Adduct findAdduct(MsPeak testPeak, CompoundFeature cf) {
        // Only single-unit adducts heavier than the neutral mass are taken. The major list is
        // searched before the minor list, and the first match is returned.
        Adduct foundAdduct = null;
        Adduct currentAdduct = null;
        Range bpRange = MassSpectrumUtils.createPpmMassRange(testPeak.getBasePeak().getMZ(), mzPpmTolerance);
        for (Adduct ad : ClusterFinderCore.getAdductList().getAdducts()) {
            // Check, if this is adduct has been already assigned to the compound
            if (!cf.getAdducts().keySet().contains(ad)) {
                if (ad.getPolarity().equals(filePolarity) && ad.getOligoState() == 1) {
                    // First we create a test adduct
                    try {
                        currentAdduct = new AdductImpl(cf.getChemicalEntity().getMolecularFormula(), ad);
                    } catch (Exception e) {
                        continue;
                    }

                    if (currentAdduct.isPossible()) {
                        if (currentAdduct.getExactMonoisotopicMass() > cf.getChemicalEntity().getExactMass()) {
                            // If the adduct passed the tests, find how well it maps to this peak
                            if (bpRange.contains(currentAdduct.getExactMonoisotopicMass())) {
                                return currentAdduct;
                            }
                        }
                    }
                }
            }
        }
        for (Adduct ad : ClusterFinderCore.getMinorAdductList().getAdducts()) {
            // Check, if this is adduct has been already assigned to the compound
            if (!cf.getAdducts().keySet().contains(ad)) {
                if (ad.getPolarity().equals(filePolarity) && ad.getOligoState() == 1) {
                    // First we create a test adduct
                    try {
                        currentAdduct = new AdductImpl(cf.getChemicalEntity().getMolecularFormula(), ad);
                    } catch (Exception e) {
                        continue;
                    }

                    if (currentAdduct.isPossible()) {
                        if (currentAdduct.getExactMonoisotopicMass() > cf.getChemicalEntity().getExactMass()) {
                            // If the adduct passed the tests, find how well it maps to this peak
                            if (bpRange.contains(currentAdduct.getExactMonoisotopicMass())) {
                                return currentAdduct;
                            }
                        }
                    }
                }
            }
        }

        return foundAdduct;
    }

    /**
     * Finds a co-eluting chromatographic peak at the m/z of {@code testDP} that is
     * correlated with the feature's base peak, using the global ppm tolerance.
     *
     * @param testDP the point to search for
     * @param cf the compound feature
     * @return the peak, or null
     */
    private MsPeak getFragmentBasePeak(DataPoint testDP, CompoundFeature cf) {
        return getFragmentBasePeak(testDP, cf, mzPpmTolerance);
    }

    /**
     * @param ppmTolerance m/z window for the chromatographic peak search around
     * {@code testDP}
     */
    private MsPeak getFragmentBasePeak(DataPoint testDP, CompoundFeature cf, double ppmTolerance) {
        MsPeak fbp = null;
        double peakArea = 0;
        double peakCorr = 0;
        // This overwrites the shared bpSearchRange field.
        bpSearchRange = MassSpectrumUtils.createPpmMassRange(testDP.getMZ(), ppmTolerance);

        // Pad the RT window around the host feature by at least its own width
        double pad = Math.max(CO_ELUTION_SEARCH_PAD, cf.getRtRange().getSize());
        Range searchRange = new Range(cf.getRtRange().getMin() - pad, cf.getRtRange().getMax() + pad);

        MsPeak[] fPeaks = findPeaksForMass(bpSearchRange, searchRange);
        for (MsPeak mp : fPeaks) {
            // The peak must co-elute with the feature; take the largest such peak
            if (Math.abs(mp.getRT() - cf.getRetentionTime()) <= fragmentsRTtolerance) {
                if (mp.getArea() > peakArea) {
                    peakArea = mp.getArea();
                    fbp = mp;
                }
            }
        }
        if (fbp == null) {
            this.lastBasePeakRejectReason = "no co-eluting chromatographic peak within " + rtFormat.format(fragmentsRTtolerance) + " of feature RT " + rtFormat.format(cf.getRetentionTime()) + " (searched [" + rtFormat.format(searchRange.getMin()) + ", " + rtFormat.format(searchRange.getMax()) + "], " + fPeaks.length + " peak(s) found)";
            return null;
        }

        // Test for fragment correlation to peak
        peakCorr = MassSpectrumUtils.calculatePeakCorrelation(fbp, cf.getBasePeak());
        // A correlation under 0.5 with the feature's base peak rejects the candidate. The reason
        // is kept for the caller's log line.
        if (peakCorr < 0.5) {
            this.lastBasePeakRejectReason = "correlation " + intensityFormat.format(peakCorr) + " < 0.5 with primary ion";
            return null;
        }
        return fbp;
    }

    /**
     * RT range of the MS1 scans within ±2 scans of the peak's representative scan.
     * Falls back to the peak's own RT range if the representative scan is not in the
     * MS1 scan list.
     */
    private Range buildApicalRange(MsPeak topChrom) {
        int[] ms1Scans = dataFile.getScanNumbers(1);
        int idx = Arrays.binarySearch(ms1Scans, topChrom.getRepresentativeScanNumber());
        // This guards against a representative scan missing from the MS1 list, which
        // buildApicalSpectrum does not do.
        if (idx < 0) {
            return topChrom.getRawDataPointsRTRange();
        }
        int loIdx = Math.max(0, idx - 2);
        int hiIdx = Math.min(ms1Scans.length - 1, idx + 2);
        return new Range(dataFile.getScan(ms1Scans[loIdx]).getRetentionTime(),
                dataFile.getScan(ms1Scans[hiIdx]).getRetentionTime());
    }

    /**
     * Get the set of data points of the averaged apical spectrum (±2 MS1 scans
     * around the feature's top peak) that lie below the parent m/z and above
     * fragmentNoiseMultiplier x the noise level.
     * @param cf a parent {@link CompoundFeature}
     * @return the points sorted in descending intensity order
     */
    private DataPoint[] getFragmentTestPoints(CompoundFeature cf) {
        // This overwrites currentApicalSpectrum, which buildApicalSpectrum also sets.
        HashSet<DataPoint> intensityFilteredPoints = new HashSet<>();
        MsPeak topPeak = cf.getBasePeak();
        int topScan = topPeak.getRepresentativeScanNumber();
        int[] ms1Scans = cf.getDataFile().getScanNumbers(1);
        int idx = Arrays.binarySearch(ms1Scans, topScan);
        double loRt = cf.getDataFile().getScan(ms1Scans[Math.max(0, idx - 2)]).getRetentionTime();
        double hiRt = cf.getDataFile().getScan(ms1Scans[Math.min(ms1Scans.length - 1, idx + 2)]).getRetentionTime();
        MassSpectraAveraging apicalAvg = new MassSpectraAveraging(cf.getDataFile(), new Range(loRt, hiRt), PrecisionMeasure.PPM, mzPpmTolerance);
        currentApicalSpectrum = apicalAvg.getAveragedSpectrum().getDataPoints();
        DataPoint[] pointsToTest = currentApicalSpectrum;

        // Intensity cutoff relative to the calculated noise level
        final double cutoff = fragmentNoiseMultiplier * noiseLevel;
        // Diagnostic counters for the log line below
        int totalApical = 0;
        int belowParent = 0;
        int passedIntensity = 0;
        final double parentMZ = cf.getMajorExpectedMZ();
        final Range parentMZRange = MassSpectrumUtils.createPpmMassRange(parentMZ, mzPpmTolerance);

        for (DataPoint dp : pointsToTest) {
            totalApical++;
            // only consider DataPoints below the parent ion's m/z
            if (dp.getMZ() < parentMZ && !parentMZRange.contains(dp.getMZ())) {
                belowParent++;
                if (dp.getIntensity() > cutoff) {
                    intensityFilteredPoints.add(dp);
                    passedIntensity++;
                }
            }
        }
        System.out.println("[getFragmentTestPoints] " + cf.getChemicalEntity().getPreferredName() + ": apical=" + totalApical + " below-parent=" + belowParent + " passed-cutoff(>" + String.format("%.0f", this.fragmentNoiseMultiplier) + "×noise=" + intensityFormat.format(cutoff) + ")=" + passedIntensity);

        // Sort the retained DataPoints in descending order and return them
        DataPoint[] pointsSortedByIntensity = intensityFilteredPoints.toArray(new DataPoint[intensityFilteredPoints.size()]);
        Arrays.sort(pointsSortedByIntensity, new DataPointSorter(SortingProperty.Intensity, SortingDirection.Descending));
        return pointsSortedByIntensity;
    }

    /**
     * Runs the compound lookup/search in the current {@link RawDataFile} data
     * file. Looks for peaks around the expected m/z in the compound list.
     * Results are stored in sampleFeatures.
     */
    private void findLibraryCompounds() {
        for (ChemicalEntity ce : compoundList) {
            taskDescription = "Looking up " + ce.getPreferredName();
            // Temporary maps for storing detected peaks
            this.xicMap = new HashMap<>();
            this.peakMap = new HashMap<>();
            this.addudctChromCollections = new ArrayList<>();
            Adduct[] adductsToLookup = this.searchAdducts;
            // A charged entity is searched only as itself, through the electron adduct chosen for
            // the file polarity.
            if (ce.getCharge() != 0) {
                // These are innately charged ions; there can be no adducts
                adductsToLookup = this.innateChargeAdduct;
            }
            // Loop through the adducts
            Adduct currentAdduct;
            for (Adduct ad : adductsToLookup) {
                // Unlike the other adduct builders, this one is not wrapped in try/catch. An
                // exception here aborts the whole task.
                currentAdduct = new AdductImpl(ce.getMolecularFormula(), ad);
                // Run some quick quality checks to verify that the molar mass makes sense
                if (currentAdduct.isPossible()) {
                    // Find the adduct in the current data file
                    MsPeak[] adductBasePeaks = this.findAdductPeaksByBasePeak(currentAdduct);
                    if (adductBasePeaks.length > 0) {
                        // Loop through and look for minor isotopes for each peak found
                        for (MsPeak cp : adductBasePeaks) {
                            FeatureChromatogramCollection newCollection = new FeatureChromatogramCollection(cp, currentAdduct, mzPpmTolerance);
                            // Collections whose base peak looks like a minor isotope of a stronger
                            // peak are dropped before isotope extraction.
                            if (!newCollection.isBasePeakMinorIsotope(dataFile, cp.getRawDataPointsRTRange(), filePolarity)) {
                                newCollection.extractMinorIsotopes(dataFile, cp.getRawDataPointsRTRange(), filePolarity);
                                int ionCount = newCollection.getFeaturePeaks().size();
                                // The reference pattern is only checked when there are at least 2
                                // ions, because one ion has no pattern.
                                if (ionCount >= MIN_IONS_PER_FRAGMENT) {
                                    newCollection.validateAgainstReferenceIsotopicPattern(isotopicPatternErrorTolerance);
                                }
                                // Drop the adduct if it has too few ions OR, with ≥2 ions, a mismatched pattern.
                                if (ionCount < minIonsPerAdduct) {
                                    continue;
                                }
                                if (ionCount >= MIN_IONS_PER_FRAGMENT && !newCollection.isValid()) {
                                    continue;
                                }
                                this.addudctChromCollections.add(newCollection);
                            }
                        }
                    }
                }
            }
            // A single surviving collection becomes a feature directly. Several collections are
            // grouped by co-elution in processChromCollection. With none, the compound gets no
            // feature.
            if (this.addudctChromCollections.size() == 1) {
                FeatureChromatogramCollection ac = this.addudctChromCollections.get(0);
                MsPeak topChrom = ac.getBasePeak();
                CompoundFeature cFeature = new CompoundFeatureImpl(ce, dataFile);
                ac.getParentAdduct().setColor(generateAdductColor(foundAdductCounter));
                cFeature.addAdduct(ac.getParentAdduct(), ac);
                cFeature.setRtRange(topChrom.getRawDataPointsRTRange());
                // Generate an average mass spectrum around the top peak
                msavg = new MassSpectraAveraging(dataFile, this.buildApicalRange(topChrom), PrecisionMeasure.PPM, mzPpmTolerance);
                cFeature.setAverageUnderlyingMs(msavg.getAveragedSpectrum().getDataPoints());
                this.attachMSMS(cFeature);
                cFeature.setDetected(true);
                // All points for this feature have been processed, since it consists of just the top peak
                cFeature.setAllPointsProcessed();
                this.sampleFeatures.add(cFeature);
                foundAdductCounter++;
            }
            if (this.addudctChromCollections.size() > 1) {
                processChromCollection(ce);
            }
            // Increase progress counter
            processedTargets++;
        }
    }

    private void processChromCollection(ChemicalEntity ce) {
        // Group the adduct chromatogram collections into buckets of co-eluting ones
        boolean bucketExists = false;  // flag for existing bucket
        double delta = 0d;
        double halfWidth = 0d;
        double bucketRt = 0d;
        //adductMap maps RTs to lists of candidate adducts
        Map<Double, ArrayList<FeatureChromatogramCollection>> adductMap = new TreeMap<>();

        // Look for reference peaks that are co-eluting or elute at the same retention time
        for (FeatureChromatogramCollection ac : this.addudctChromCollections) {
            bucketExists = false;
            halfWidth = ac.getBasePeak().getRawDataPointsRTRange().getSize() / 2d;
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> bucket : adductMap.entrySet()) {
                // Get the difference between the reference peak retention time RT and the current RT
                delta = Math.abs(bucket.getKey() - ac.getRt());
                if (delta < halfWidth && !bucket.getValue().contains(ac)) {
                    bucket.getValue().add(ac);
                    bucketExists = true;
                }
            }
            if (!bucketExists) {
                ArrayList<FeatureChromatogramCollection> newBucket = new ArrayList<>();
                newBucket.add(ac);
                bucketRt = ac.getRt();
                // The TreeMap is keyed by RT, so a second collection at exactly the same RT that
                // started a bucket would replace the earlier one.
                adductMap.put(bucketRt, newBucket);
            }

        } // Have all adducts

        //Now, for each reference retention time, create a feature from its adducts
        TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankedMap = rankAdducts(adductMap);
        for (Map.Entry<Integer, ArrayList<FeatureChromatogramCollection>> bucket : rankedMap.entrySet()) {
            CompoundFeature cFeature = new CompoundFeatureImpl(ce, this.dataFile);
            double topArea = 0;
            double area = 0;
            FeatureChromatogramCollection topAdduct = null;
            for (FeatureChromatogramCollection acol : bucket.getValue()) {
                acol.getParentAdduct().setColor(this.generateAdductColor(foundAdductCounter));
                cFeature.addAdduct(acol.getParentAdduct(), acol);
                area = acol.getBasePeak().getArea();
                // Areas must be positive for a top adduct to be picked. If all are 0, topAdduct
                // stays null and the next dereference fails.
                if (area > topArea) {
                    topArea = area;
                    topAdduct = acol;
                }
                foundAdductCounter++;
            }
            if (topAdduct == null) {
                System.out.println("!!!!!!!");
            }

            MsPeak topChrom = topAdduct.getBasePeak();

            cFeature.setRtRange(topChrom.getRawDataPointsRTRange());
            // Generate an average mass spectrum around the top peak
            msavg = new MassSpectraAveraging(dataFile, this.buildApicalRange(topChrom), PrecisionMeasure.PPM, mzPpmTolerance);
            cFeature.setAverageUnderlyingMs(msavg.getAveragedSpectrum().getDataPoints());
            this.attachMSMS(cFeature);
            cFeature.setDetected(true);
            // All points for this feature have been processed, since it consists of just the top peak
            cFeature.setAllPointsProcessed();
            this.sampleFeatures.add(cFeature);

        }
    }

    private Color generateAdductColor(int adductIndex) {
        Color[] PLOT_COLORS = IroaChartPanel.PLOT_COLORS;

        // Wrap the index around the available colors
        int idx = (adductIndex + PLOT_COLORS.length) % PLOT_COLORS.length;

        return PLOT_COLORS[idx];
    }

    /**
     *
     * @param adductMap a TreeMap with RTs mapped to candidate adducts at those
     * RTs
     * @return a new map whose size is not greater than maxHitsPerCompound,
     * containing the groups with the most abundant adducts
     */
    private TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankAdducts(Map<Double, ArrayList<FeatureChromatogramCollection>> adductMap) {
        TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankedMap = new TreeMap<>();
        int counter = 0;
        double topArea = 0;
        double area = 0;
        // When there are no more buckets than maxHitsPerCompound, all of them are kept in RT
        // order.
        if (adductMap.keySet().size() <= maxHitsPerCompound) {
            // We have less than the allowed number of peaks, so we don't need to rank them
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : adductMap.entrySet()) {
                rankedMap.put(counter, en.getValue());
                counter++;
            }
        } else {
            // Now we sort the adducts by abundance and retain only maxHitsPerCompound of them
            TreeMap<Double, ArrayList<FeatureChromatogramCollection>> areaRankedMap = new TreeMap<>();  //this map temporarily maps areas of top peaks in FeatureChromatogramCollections to the collections themselves
            // Look for the best adduct in each entry in the map                    
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : adductMap.entrySet()) {
                topArea = 0;
                area = 0;
                for (FeatureChromatogramCollection acol : en.getValue()) {
                    area = acol.getBasePeak().getArea();
                    if (area > topArea) {
                        topArea = area;
                    }
                }
                // For each map entry, take the top base peak area as the key
                areaRankedMap.put(topArea, en.getValue());
            } // Have sorted the adducts by area
            // Now populate the rankedMap with maxHitsPerCompound adducts
            counter = 0;
            // The descending walk keeps the maxHitsPerCompound buckets with the largest top area.
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : areaRankedMap.descendingMap().entrySet()) {
                if (counter < maxHitsPerCompound) {
                    rankedMap.put(counter, en.getValue());
                    counter++;
                }
            }
        }
        return rankedMap;
    }

    private void attachMSMS(CompoundFeature cFeature) {
        for (Map.Entry<Adduct, FeatureChromatogramCollection> adductEntry : cFeature.getAdducts().entrySet()) {
            attachMSMSForAdduct(cFeature, adductEntry.getValue());
        }
    }

    private void attachMSMSForAdduct(CompoundFeature cFeature, FeatureChromatogramCollection ac) {
        DataPoint topPoint = ac.getBasePeak().getDataPoint(ac.getBasePeak().getRepresentativeScanNumber());
        Range peakRtRange = ac.getBasePeak().getRawDataPointsRTRange();
        int[] scans = dataFile.getScanNumbers(1, peakRtRange, this.filePolarity);
        int[] ms2scans = dataFile.getScanNumbers(2, peakRtRange, this.filePolarity);
        double precursorMz;
        double refMz = topPoint.getMZ();
        // The starting value of -10 lets any scan TIC, including 0, be chosen.
        double topIntensity = -10.0;
        int bestMsMsScan = -1;
        // Precursor match uses the configured MS/MS tolerance
        Range precursorTolRange = msmsMzTolerance.getToleranceRange(refMz);

        // Counters for the diagnostic log line below
        String cmpndName = cFeature.getChemicalEntity() != null ? cFeature.getChemicalEntity().getPreferredName() : "<unknown>";
        String adName = (ac.getParentAdduct() != null) ? ac.getParentAdduct().getName() : "<none>";
        int ms2ParentInRange = 0;
        int ms2WithinTolerance = 0;
        for (int i : scans) {
            for (int j : ms2scans) {
                // Only MS2 scans whose parent is an MS1 scan inside the peak's RT range are
                // considered. Among those within precursor tolerance, the one with the highest TIC
                // wins.
                if (dataFile.getScan(j).getParentScanNumber() == i) {
                    ms2ParentInRange++;
                    precursorMz = dataFile.getScan(j).getPrecursorMZ();
                    if (precursorTolRange.contains(precursorMz)) {
                        ms2WithinTolerance++;
                        if (dataFile.getScan(j).getTIC() > topIntensity) {
                            topIntensity = dataFile.getScan(j).getTIC();
                            bestMsMsScan = j;
                        }
                    }
                }
            }
        }

        System.out.println("[attachMSMS] " + cmpndName + " (" + adName + "): refMz=" + mzFormat.format(refMz) + " rtRange=[" + String.format("%.3f", peakRtRange.getMin()) + ", " + String.format("%.3f", peakRtRange.getMax()) + "] MS1-in-range=" + scans.length + " MS2-in-range=" + ms2scans.length + " MS2-with-parent-in-range=" + ms2ParentInRange + " MS2-within-tol=" + ms2WithinTolerance + " -> bestMsMsScan=" + bestMsMsScan + (bestMsMsScan > 0 ? " (ATTACHED)" : " (NONE ATTACHED)"));

        // The test assumes scan numbers are positive, since -1 marks "none found".
        if (bestMsMsScan > 0) {
            cFeature.setMsMsForAdduct(ac.getParentAdduct(), dataFile.getScan(bestMsMsScan));
        }
    }

    /**
     *
     * @param currentAdduct the adduct to search for
     * @return all original peaks corresponding to the current adduct
     */
    private MsPeak[] findAdductPeaksByBasePeak(Adduct currentAdduct) {
        bpSearchRange = MassSpectrumUtils.createPpmMassRange(currentAdduct.getExactMonoisotopicMass(), mzPpmTolerance);
        return this.findPeaksForMass(bpSearchRange, this.rtRange);
    }

    /**
     * Finalizes the found compound features and adds them to the current project.
     */
    private void extractCompoundData() {
        int entityCount = this.sampleFeatures.size();
        this.processedTargets = 0;
        this.totalTargets = entityCount;

        ClusterFinderProjectImpl currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
        for (CompoundFeature cf : this.sampleFeatures) {
            taskDescription = "Finalizing data for " + cf.getChemicalEntity().getPreferredName();
            finalizeCompoundFeature(cf);
            currentProject.addCompoundFeatureToProject(cf);
            currentProject.addCompoundFeatureToTree(cf);
            processedTargets++;
        }
    }

    private void finalizeCompoundFeature(CompoundFeature cf) {
        // Store the mass tolerance and the precision measure used during the search
        cf.setMassTolerance(this.mzPpmTolerance);
        cf.setPrecisionMeasure(PrecisionMeasure.PPM);
        System.out.println("[finalize] " + cf.getChemicalEntity().getPreferredName()
                + " — adducts: " + cf.getAdducts().keySet() + " | fragments: " + cf.getFragments().keySet().size());
        // Creating Adduct XICs
        for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : cf.getAdducts().entrySet()) {
            AdductXICDataSet aXicSet = new AdductXICDataSet(cf, entry.getKey(), this.mzPpmTolerance);
            cf.addAdductXIC(entry.getKey(), aXicSet);
        }
        // Creating Fragment XICs
        for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : cf.getFragments().entrySet()) {
            FragmentXICDataSet fXicSet = new FragmentXICDataSet(cf, entry.getKey(), this.mzPpmTolerance);
            cf.addFragmentXIC(entry.getKey(), fXicSet);
        }
        // The chromatogram set is generated only after every adduct and fragment XIC has been
        // added.
        cf.generateChromatogramSet();
    }

    /*
	 * Extracts the base peak in the m/z range of each scan; returns the retention
	 * times and intensities and stores the base peaks in tempPoints
	 */
    private double[][] getScanData(int[] scansToProcess, Range mzRange) {
        double[] rt = new double[scansToProcess.length];
        double[] intensity = new double[scansToProcess.length];
        int counter = 0;
        // The tempPoints scan-to-point map is cleared and refilled by every call, so its content
        // only ever reflects the last extraction. Scans with no signal map to null rather than
        // being left out.
        this.tempPoints.clear();
        for (int sn : scansToProcess) {
            Scan s = dataFile.getScan(sn);
            DataPoint dp = ScanUtils.findBasePeak(s, mzRange);
            rt[counter] = s.getRetentionTime();
            // A zero intensity is kept as a 0 in the trace so the RT and intensity arrays stay
            // aligned with scansToProcess index by index.
            if (dp.getIntensity() > 0) {
                intensity[counter] = dp.getIntensity();
                tempPoints.put(sn, dp);
            } else {
                intensity[counter] = 0;
                tempPoints.put(sn, null);
            }
            counter++;
        }
        return new double[][]{rt, intensity};
    }

    /**
     * Searches for peaks with the range of m/z and RT values.
     *
     * @param mzRange an m/z range for search
     * @param rtSearchRange an RT range for search
     * @return the found peaks for this m/z range
     */
    private MsPeak[] findPeaksForMassOld(Range mzRange, Range rtSearchRange) {
        // Data points for XIC peak detection
        double[] rt, intensity, intensitySmooth;
        // Adjust search range to local appex
        Range newSearchRange;
        //
        foundPeaks.clear();
        xic.clear();
        peakMaxima.clear();
        tempPoints.clear();
        peakScans = new int[0];
        // Extract the chromatogram
        double[][] scansData = getScanData(dataFile.getScanNumbers(1, rtSearchRange, this.filePolarity), mzRange);
        rt = scansData[0];
        intensity = scansData[1];
        // A mean of zero means no signal at all, which gives an empty result.
        if (mean.evaluate(intensity) == 0) {
            // No MS1 peaks in the range. Will return an empty foundPeaks array
        } else {
            // Smooth the XIC
            intensitySmooth = sgFilter.filter(rt, intensity);
            peakMaxima = PeakDetector.findMaxima(intensitySmooth, this.minBasePeakIntensity);
            if (!peakMaxima.isEmpty()) {
                newSearchRange = this.getAdjustedSearchRange(peakMaxima, rt, intensitySmooth, rtSearchRange);
                if (newSearchRange != null) {
                    // Try to find the exact boundaries of the searched peak
                    newSearchRange = adjustBorders(rt, intensity, newSearchRange);
                    if (newSearchRange != null) {
                        // Have a peak to test
                        if (newSearchRange.getSize() >= this.minimalPeakWidth) {
                            // Looks a plausible width. Let's see if it is peaky
                            MsPeak newPeak = new MsPeak(dataFile);
                            peakScans = dataFile.getScanNumbers(1, newSearchRange, this.filePolarity);
                            // A peak needs more than one scan and must not overlap any peak
                            // already found in this call.
                            if (peakScans.length > 1 && !hasOverlap()) {
                                // It looks good, reprocess the XIC and construct the peak
                                for (int i : peakScans) {
                                    Scan S = dataFile.getScan(i);
                                    DataPoint dp = ScanUtils.findBasePeak(S, mzRange);
                                    if (dp.getIntensity() > 0) {
                                        newPeak.addDataPoint(dp, i);
                                    }
                                }
                                if (newPeak.findPeakArea() > 0) {
                                    newPeak.finalisePeak();
                                    foundPeaks.add(newPeak);
                                }
                            }
                        }
                    }
                }
            }
        }
        return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
    }

    /**
     * Unlike findPeaksForMassOld, every range found becomes its own peak and there is no overlap
     * test against earlier peaks. The shared scratch fields are cleared first because they carry
     * over from the previous search.
     */
    private MsPeak[] findPeaksForMass(Range mzRange, Range rtSearchRange) {
        foundPeaks.clear();
        xic.clear();
        peakMaxima.clear();
        tempPoints.clear();
        peakScans = new int[0];
        // Look for all of the peak ranges in the retention time search range
        Collection<Range> ranges = findPeakRanges(mzRange, rtSearchRange);        
        if (ranges.isEmpty()) {
            // No MS1 peaks in the range. Will return an empty foundPeaks array
        } else {            
            // Build a peak for each range
            for (Range r : ranges) {
                MsPeak newPeak = new MsPeak(dataFile);
                for (int i : dataFile.getScanNumbers(1, r, this.filePolarity)) {
                    Scan S = dataFile.getScan(i);
                    DataPoint dp = ScanUtils.findBasePeak(S, mzRange);
                    if (dp.getIntensity() > 0) {
                        newPeak.addDataPoint(dp, i);
                    }
                }
                // A range whose scans all lack signal gives a zero area and is dropped, so the
                // result can be shorter than the range count.
                if (newPeak.findPeakArea() > 0) {
                    newPeak.finalisePeak();
                    foundPeaks.add(newPeak);
                }
            }
        }
        return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
    }

    /**
     * Look for and return peak ranges within a given m/z range and RT search range.
     * At most 'maxHitsPerCompound' detected maxima are processed.
     * @param mzRange
     * @param rtSearchRange
     * @return 
     */
    protected Collection<Range> findPeakRanges(Range mzRange, Range rtSearchRange) {
        Map<Double, Range> rangeMap = new TreeMap<>(); // map base peak RTs to Ranges
        //
        int[] scanNums = dataFile.getScanNumbers(1, rtSearchRange, this.filePolarity);
        double[][] xic = getScanData(scanNums, mzRange);
        double[] intensity, time;                
        time = xic[0];
        // Return if everything is zero
        if (Arrays.stream(xic[1]).sum() <= 0) {
            return rangeMap.values();
        }
        // Estimate noise level: mean of the lowest 20% of the non-zero intensities
        intensity = xic[1];
        double[] sortedXic = intensity.clone();
        Arrays.sort(sortedXic);
        // The zeros sort to the front, so the noise estimate starts at the first non-zero value.
        // For example, with 10 scans of which 5 are zero, noiseCount is max(1, 5/5) = 1, so the
        // threshold is 4 times the smallest non-zero intensity.
        int firstNonZero = 0;
        while (firstNonZero < sortedXic.length && sortedXic[firstNonZero] == 0) {
            firstNonZero++;
        }
        double adaptiveThreshold;
        if (firstNonZero < sortedXic.length) {
            int noiseCount = Math.max(1, (sortedXic.length - firstNonZero) / 5);
            double noiseSum = 0;
            for (int i = firstNonZero; i < firstNonZero + noiseCount; i++) {
                noiseSum += sortedXic[i];
            }
            adaptiveThreshold = 4 * (noiseSum / noiseCount);
        } else {
            // Not enough data for noise estimation, use the minimal peak intensity
            adaptiveThreshold = this.minBasePeakIntensity;
        }
        // Smooth the XIC
        double[] intensitySmooth = sgFilter.filter(xic[0], xic[1]);
        Map<Integer, Double> pm = PeakDetector.findMaxima(intensitySmooth, adaptiveThreshold);
        // Loop through the peak maxima values to find peaks
        if (!pm.isEmpty()) {
            // Indexes are taken in the key order of the map that findMaxima returns, not by
            // height. So the cap of maxHitsPerCompound keeps the first maxima in that order, not
            // the most intense ones.
            int[] bpIndexes = pm.keySet().stream().mapToInt(i1 -> i1).toArray();
            // Take at most maxHitsPerCompound maxima
            int bpSize = maxHitsPerCompound;
            if (bpIndexes.length < maxHitsPerCompound) {
                bpSize = bpIndexes.length;
            }
            // Loop through each candidate peak and find the peak borders
            for (int i = 0; i < bpSize; i++) {
                int[] borders = findPeakBorderIndexes(intensitySmooth, bpIndexes[i]);
                if (borders.length == 2) {
                    Range peakRange = new Range(time[borders[0]], time[borders[1]]);
                    // Refine the borders against the raw intensities
                    Range adjustedRange = adjustPeakBorders(xic[0], xic[1], peakRange);
                    if (adjustedRange != null) {
                        // Was able to get a more restrictive range for our peak.
                        peakRange = adjustedRange;
                    }
                    // bpIndexes index into the XIC arrays, which line up one-to-one with scanNums.
                    // That is why the same index picks out the scan of the apex.
                    Scan s = dataFile.getScan(scanNums[bpIndexes[i]]);
                    if (s != null) {
                        double bpRt = s.getRetentionTime();
                        if (!rangeMap.isEmpty()) {
                            boolean rangeAdded = false;
                            // Extend an existing range if the overlap is too great
                            for (Map.Entry<Double, Range> entry : rangeMap.entrySet()) {
                                Range testRange = entry.getValue();
                                // A new range whose overlap with an existing one reaches the 0.7
                                // threshold extends that range in place instead of adding a new
                                // entry. Because of this, two maxima on the same broad peak give
                                // only one range, keyed by the first apex RT.
                                if (testRange.overlapsWith(peakRange, 0.7)) {
                                    // Want to extend this range to here.
                                    testRange.extendRange(peakRange);
                                    rangeAdded = true;
                                    break;
                                }
                            }
                            if (!rangeAdded) {
                                rangeMap.put(bpRt, peakRange);
                            }
                        } else {
                            rangeMap.put(bpRt, peakRange);
                        }
                    }
                }
            }
        }
        return rangeMap.values();
    }

    /**
     * Takes and RT and intensity array as well as an array of borders. It attempts to reduce the set of values in the
     * border to reflect the extent of the actual apex of the peak without the elongations that are sometimes caused by
     * the Savitzky-Golay filter.
     * @param rt the retention times of the signals.
     * @param intensity intensities of the signals.
     * @param borders borders produced by any search. These must map spots in the RT (and, hence, xic) arrays.
     * @return 
     */
    protected Range adjustPeakBorders(double[] rt, double[] intensity, Range borders) {
        // The scan at the border should be slightly larger than the adjacent scan.
        // If it is smaller, drop it. If it is a local min, keep it.
        int rb = 0;
        int lb = 0;
        // First find the peak borders in the data
        for (int i = 0; i < rt.length - 1; i++) {
            // Borders are matched by exact RT equality, and the last element is never checked. A
            // border that matches no RT leaves its index at 0.
            if (rt[i] == borders.getMax()) {
                rb = i;
            }
            if (rt[i] == borders.getMin()) {
                lb = i;
            }
        }
        // Check to see if we have a couple of lower values at the borders, or if say an interferent goes up after the smoothing depresses it.
        int newRb = rb;
        int newLb = lb;
        boolean trimInside = false;
        // If the scan inside the right border is lower, the border is walked inward while the
        // intensity keeps falling toward the apex side. Otherwise it is walked outward while the
        // intensity keeps falling away from the peak.
        if (rb > 0 && intensity[rb - 1] < intensity[rb]) {
            // A decrease at the higher index. Scan inside.
            trimInside = true;
            for (int i = rb; i > 1; i--) {
                if (intensity[i - 1] < intensity[i]) {
                    newRb = i - 1; // updated the new RT index for the higher border.
                } else {
                    // Not decreasing any more.
                    break;
                }
            }
        }
        // Otherwise move out from the right side while the intensity keeps decreasing
        if (!trimInside && rb < rt.length - 1) {
            if (intensity[rb + 1] < intensity[rb]) {
                for (int i = rb; i < rt.length - 2; i++) {
                    if (intensity[i + 1] < intensity[i]) {
                        newRb = i + 1; // updated the new RT index for the higher border.
                    } else {
                        // Not decreasing any more.
                        break;
                    }
                }
            }
        }
        // Now the low index border
        trimInside = false;
        // There is no bounds guard here. If lb is the last index, lb + 1 runs past the array.
        if (intensity[lb + 1] < intensity[lb]) {
            trimInside = true;
            for (int i = lb; i < rt.length - 2; i++) {
                if (intensity[i + 1] < intensity[i]) {
                    newLb = i + 1; // updated the new RT index for the lower border.
                } else {
                    // Not decreasing any more.
                    break;
                }
            }
        }
        if (!trimInside && lb > 0) {
            // Otherwise move out from the left side while the intensity keeps decreasing
            if (intensity[lb - 1] < intensity[lb]) {
                for (int i = lb; i > 1; i--) {
                    if (intensity[i - 1] < intensity[i]) {
                        newLb = i - 1; // updated the new RT index for the lower border.
                    } else {
                        // Not decreasing any more.
                        break;
                    }
                }
            }
        }
        // Prepare the return
        Range r = null;
        // When trimming makes the borders cross or meet, the result is null, and callers then keep
        // their unadjusted range.
        if (newLb < newRb) {
            r = new Range(rt[newLb], rt[newRb]);
        }
        return r;
    }

    /**
     * A method for finding peak borders. Starting from the apex, the first local minimum below 70% of the apex is
     * searched on each side; within these limits, the outermost values above 1/200 of the apex are taken as the
     * beginning and end of the peak.
     * @param filteredValues
     * @param bpIdx the index of the filtered values corresponding to the peak apex.
     * @return an array of int values, index 0 being the low range pointer (least RT) and index 1 being the high
     * range; all of these are indexes of the filteredValues. Returns an empty array if no range is found.
     */
    protected int[] findPeakBorderIndexes(double[] filteredValues, int bpIdx) {
        // The left scan stops at i > 2 and the right scan at length - 3, so both sides have room
        // to look two points ahead. When no minimum below 70% of the apex is found, the border
        // falls back to the end of the array.
        double maxValue = filteredValues[bpIdx];
        // Go down from the top to find the left border
        int leftMinIdx = -1;
        for (int i = bpIdx; i > 2; i--) {
            double deltaOne = filteredValues[i] - filteredValues[i - 1];
            double deltaTwo = filteredValues[i - 1] - filteredValues[i - 2];
            // We are looking for a local minimum
            if (deltaOne >= 0 && deltaTwo <= 0 && filteredValues[i - 1] / maxValue < 0.7) {
                leftMinIdx = i;
                break;
            }
        }
        if (leftMinIdx == -1) {
            leftMinIdx = 0;
        }
        // Find the right border
        int rightMinIdx = -1;
        for (int i = bpIdx; i < filteredValues.length - 3; i++) {
            double deltaOne = filteredValues[i] - filteredValues[i + 1];
            double deltaTwo = filteredValues[i + 1] - filteredValues[i + 2];
            // We are looking for a local minimum
            if (deltaOne >= 0 && deltaTwo <= 0 && filteredValues[i + 1] / maxValue < 0.7) {
                rightMinIdx = i;
                break;
            }
        }
        if (rightMinIdx == -1) {
            rightMinIdx = filteredValues.length - 1;
        }
        // Get the top peak indexes
        ArrayList<Integer> validIdx = new ArrayList<>();
        for (int i = leftMinIdx; i <= rightMinIdx; i++) {
            // Only points above 1/200 of the apex count, so long near-zero tails are cut off. For
            // example, with an apex of 10000, points at or below 50 are excluded.
            if (filteredValues[i] > maxValue / 200) {
                validIdx.add(i);
            }
        }
        int[] idxArray = validIdx.stream().sorted().mapToInt(Integer::intValue).toArray();
        // Fewer than two valid points means there is no width, so an empty array is returned, and
        // findPeakRanges skips that maximum.
        if (idxArray.length > 1) {
            return new int[]{idxArray[0], idxArray[idxArray.length - 1]};
        } else {
            return new int[0];
        }
    }

    /**
     * Adjusts peak borders against the raw intensities, like adjustPeakBorders.
     * @param rt the retention times of the signals
     * @param intensity intensities of the signals
     * @param borders the borders to adjust
     * @return the adjusted range, or null
     */
    private Range adjustBorders(double[] rt, double[] intensity, Range borders) {
        // The scan at the border should be slightly larger than the adjacent scan.
        // If it is smaller, drop it. If it is a local min, keep it.
        int rb = 0;
        int lb = 0;
        // First find the peak borders in the data
        for (int i = 0; i < rt.length - 1; i++) {
            if (rt[i] == borders.getMax()) {
                rb = i;
            }
            if (rt[i] == borders.getMin()) {
                lb = i;
            }
        }
        // Check to see if we have a couple of lower values at the borders, or if say an interferent goes up after the smoothing depresses it.
        int newRb = rb;
        int newLb = lb;
        boolean trimInside = false;
        // The Right Side
        if (intensity[rb - 1] < intensity[rb]) {
            // A decrease at the higher index. Scan inside.
            trimInside = true;
            for (int i = rb; i > 1; i--) {
                if (intensity[i - 1] < intensity[i]) {
                    newRb = i - 1; // updated the new RT index for the higher border.
                } else {
                    break;
                }
            }
        }
        // Otherwise move out from the right side while the intensity keeps decreasing
        if (!trimInside && rb < rt.length - 1) {
            if (intensity[rb + 1] < intensity[rb]) {
                for (int i = rb; i < rt.length - 2; i++) {
                    if (intensity[i + 1] < intensity[i]) {
                        newRb = i + 1; // updated the new RT index for the higher border.
                    } else {
                        break;
                    }
                }
            }
        }
        // Now the left side
        trimInside = false;
        if (intensity[lb + 1] < intensity[lb]) {
            trimInside = true;
            for (int i = lb; i < rt.length - 2; i++) {
                if (intensity[i + 1] < intensity[i]) {
                    newLb = i + 1; // updated the new RT index for the lower border.
                } else {
                    break;
                }
            }
        }
        if (!trimInside && lb > 0) {
            // Otherwise move out from the left side while the intensity keeps decreasing
            if (intensity[lb - 1] < intensity[lb]) {
                for (int i = lb; i > 1; i--) {
                    if (intensity[i - 1] < intensity[i]) {
                        newLb = i - 1; // updated the new RT index for the lower border.
                    } else {
                        break;
                    }
                }
            }
        }
        // Prepare the return
        Range r = null;
        if (newLb < newRb) {
            r = new Range(rt[newLb], rt[newRb]);
        }
        return r;

    }

    /**
     * Narrows the RT search range to the smoothed peak whose maximum is closest to the
     * middle of the search range, following the smoothed intensities down on both sides.
     * Returns null if no such range is found.
     * @param maxima
     * @param rt
     * @param intensitySmooth
     * @param rtSearchRange
     * @return
     */
    private Range getAdjustedSearchRange(Map<Integer, Double> maxima, double[] rt, double[] intensitySmooth, Range rtSearchRange) {
        Range r;
        // Get base peak in this RT range
        double topRt = rt[(Integer) maxima.keySet().toArray()[0]];
        double delta = 1000000000;
        double nd;
        // Pick the maximum closest to the middle of the search range
        for (Map.Entry<Integer, Double> entry : maxima.entrySet()) {
            nd = Math.abs(rt[entry.getKey()] - rtSearchRange.getAverage());
            if (nd < delta) {
                delta = nd;
                topRt = rt[entry.getKey()];
            }
        }
        double rightBorder = 0;
        // Follow the smoothed intensities down on the right
        for (int i = 0; i < rt.length - 2; i++) {
            if (rt[i] > topRt) {
                // Get the right border
                if (intensitySmooth[i + 1] <= intensitySmooth[i]) {
                    // Not yet
                    rightBorder = rt[i + 1];
                    continue;
                }
                // Can leave
                break;
            }
        }
        // Get left border
        double leftBorder = 0;
        for (int i = rt.length - 1; i > 1; i--) {
            if (rt[i] < topRt) {
                // Get left border
                if (intensitySmooth[i - 1] <= intensitySmooth[i]) {
                    leftBorder = rt[i - 1];
                    continue;
                }
                // Can leave
                break;
            }
        }
        if (leftBorder < rightBorder) {
            r = new Range(leftBorder, rightBorder);
        } else {
            r = null; // No valid range found
        }
        return r;
    }

    public boolean isPeakMinorIsotope(MsPeak testPeak) {
        // This checks one carbon-13 spacing below the peak. If a more intense, correlated peak
        // sits there, this peak is treated as a minor isotope of that peak rather than a
        // monoisotopic one.
        double lookupMass = testPeak.getMZ() - 1.003354838;
        Range mzSearchRange = MassSpectrumUtils.createPpmMassRange(lookupMass, mzPpmTolerance);
        TreeMap<Integer, DataPoint> points = MassSpectrumUtils.extractMassProfileInRetentionRange(dataFile, mzSearchRange, testPeak.getRawDataPointsRTRange(), 1, filePolarity);
        if (!points.isEmpty()) {
            MsPeak newPeak = new MsPeak(dataFile);
            for (Map.Entry<Integer, DataPoint> entry : points.entrySet()) {
                newPeak.addDataPoint(entry.getValue(), entry.getKey());
            }
            newPeak.finalisePeak();            
            // Is the base peak one isotope lower larger?
            if (newPeak.getBasePeak().getIntensity() > testPeak.getBasePeak().getIntensity()) {
                double peakCorr = MassSpectrumUtils.calculatePeakCorrelation(testPeak, newPeak);
                if (peakCorr > 0.5) {
                    // Correlated with a more intense peak one isotope lower
                    return true;
                }
            }            
        }
        return false;
    }    

    private boolean hasOverlap() {
        // This needs at least one scan in peakScans. The caller only calls it when
        // peakScans.length > 1.
        Range newRange = new Range(dataFile.getScan(peakScans[0]).getRetentionTime());
        for (int i = 1; i < peakScans.length; i++) {
            newRange.extendRange(dataFile.getScan(peakScans[i]).getRetentionTime());
        }
        for (MsPeak cp : foundPeaks) {
            // Two peaks overlap when either one's RT midpoint lies inside the other's range.
            if (cp.getRawDataPointsRTRange().contains(newRange.getAverage()) || newRange.contains(cp.getRawDataPointsRTRange().getAverage())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public double getFinishedPercentage() {
        // This returns 0 until the first target is processed, which also avoids dividing by zero
        // when there are no targets. extractCompoundData resets both counters, so progress
        // restarts for the finalizing phase.
        if (this.processedTargets == 0) {
            return 0;
        }
        return (double) processedTargets / totalTargets;
    }

    @Override
    public String getTaskDescription() {
        return taskDescription;
    }

    @Override
    public Object[] getCreatedObjects() {
        // This returns a one-element array that wraps the feature array.
        return new Object[]{sampleFeatures.toArray(new CompoundFeature[sampleFeatures.size()])};
    }
}
