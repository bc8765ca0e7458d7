/*
 * Searches one raw data file for the active compounds of the library tied to its acquisition
 * method, and adds each compound found to the current project as a compound feature. For each
 * target, the exact mass of every possible adduct is traced as an MS1 ion chromatogram around the
 * library retention time, smoothed and split into peaks. Each peak is wrapped in a chromatogram
 * collection that gains minor isotopes and must pass an isotopic pattern check; fragments can then
 * be searched inside the retention span of the accepted adduct peaks. Accepted collections are
 * grouped by retention time into at most maxHitsPerCompound features, each with an averaged apical
 * spectrum and matching MS/MS scans, and a second pass builds XIC data sets before handing the
 * features to the project. Scratch fields such as foundPeaks, tempPoints and
 * featureChromCollections are cleared at the start of each search step, so each call overwrites
 * the results of the one before.
 */
package com.solleren.clusterfinder.modules.msmls.search;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.data.impl.CompoundFeatureImpl;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msmls.lib.LibraryCompoundSearchModule;
import com.solleren.clusterfinder.modules.msmls.lib.LibraryCompoundSearchParameters;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.types.MZTolerance;
import com.solleren.clusterfinder.parameters.types.RTTolerance;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.MassSpectraAveraging;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;
import com.solleren.clusterfinder.utils.filter.SavitzkyGolayFilter;
import com.solleren.clusterfinder.utils.ms.PeakDetector;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.stat.descriptive.moment.Mean;

/**
 * A task run once per data file: run performs the whole search, and getFinishedPercentage and
 * getTaskDescription report on it while it runs.
 */
public class TargetedMsSearchTask extends AbstractTask {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    private RawDataFile dataFile;
    /**
     * Polarity of the file's acquisition method; every scan-number lookup in this class is limited
     * to it.
     */
    private Polarity filePolarity;
    private String taskDescription;
    /**
     * Filled from the method's library in the constructor, then cut down to active features by
     * removeDisabledTargets before the search.
     */
    private Collection<LibraryFeature> targetList;
    /**
     * Features accepted during the search; they are only finalized and added to the project
     * afterwards, in extractCompoundData.
     */
    private ArrayList<CompoundFeature> sampleFeatures;
    /**
     * Shared number formats read from the core configuration once, when the class is first
     * initialised.
     */
    public static Format mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    public static Format intensityFormat = ClusterFinderCore.getConfiguration().getIntensityFormat();
    /**
     * Mass tolerance in ppm, used for every m/z window, isotope extraction and spectrum averaging
     * in this task.
     */
    private double mzPpmTolerance;
    private MZTolerance msmsMzTolerance;
    /**
     * The maximum is the half-width of the retention window around a target when searching adduct
     * base peaks; the minimum is the shortest span findPeaksForMassOld accepts.
     */
    private Range peakWidthRange;
    private double isotopicPatternErrorTolerance;
    /**
     * Caps both the number of chromatographic peaks kept per XIC in findPeakRanges and the number
     * of features kept per compound in rankAdducts.
     */
    private int maxHitsPerCompound;
    /**
     * Lowest smoothed intensity a chromatogram maximum must have, and lowest averaged intensity
     * for a fragment in the apical-scan path.
     */
    private double minBasePeakIntensity;
    /**
     * An adduct collection must hold at least this many peaks before it is compared with the
     * theoretical isotopic pattern.
     */
    private int minIonsPerAdduct;
    /**
     * Used only in the XIC fragment path; the apical-scan fragment path applies no ion count.
     */
    private final static int MIN_IONS_PER_FRAGMENT = 2;
    /**
     * Progress counters; they are reset and reused with a different meaning during the finalizing
     * phase.
     */
    private int processedTargets, totalTargets;

    /**
     * Per-target scratch maps, cleared at the start of each target in findLibraryCompounds.
     */
    private Map<Adduct, MsPeak[]> peakMap;
    private Map<Adduct, AdductXICDataSet> xicMap;
    private Adduct topAdduct;
    private ArrayList<MsPeak> adductPeaks;
    /**
     * The m/z window of the latest base-peak search, overwritten by each adduct or fragment
     * lookup.
     */
    private Range bpSearchRange;
    private long startTime, endTime;
    private TreeMap<Integer, Double> xic;
    private Range xicRange;
    /**
     * Reused across searches; callers receive a new array copied from it, so clearing it does not
     * touch earlier results.
     */
    private ArrayList<MsPeak> foundPeaks;
    private Map<Integer, Double> peakMaxima;
    private int[] peakScans;
    /**
     * Filled by getScanData with one entry per scan number: the base data point inside the m/z
     * window, or null when the scan had no signal there.
     */
    private TreeMap<Integer, DataPoint> tempPoints;
    /**
     * Holds the latest averaged spectrum builder; it is replaced for each feature built.
     */
    private MassSpectraAveraging msavg;
    /**
     * True when the file holds any MS2 scans; decides whether a single-collection feature gets
     * MS/MS attached.
     */
    private boolean hasMsMs;
    /**
     * Collections accepted for the current target: adducts first, then any fragments; this list
     * drives how features are built.
     */
    private ArrayList<FeatureChromatogramCollection> featureChromCollections;
    private SavitzkyGolayFilter sgFilter;
    private Mean mean;
    /**
     * Grows across all targets and picks each adduct or fragment colour, so colours cycle through
     * the palette over the whole file.
     */
    private int foundAdductCounter;
    /**
     * Retention tolerance around the library retention time; it bounds isotope extraction, not the
     * base-peak search.
     */
    private RTTolerance rtWindow;
    private ClusterFinderProject currentProject;
    private Range[] peakBorders;
    private Boolean fragmentsLookup;
    /**
     * Chooses between the two fragment search strategies in findLibraryCompounds.
     */
    private boolean useApicalScans;

    /**
     * Reads all settings up front: search limits from the passed parameter set, the apical-scan
     * choice from the library search module, and tolerances from the global configuration.
     */
    public TargetedMsSearchTask(ParameterSet parameterSet, RawDataFile dataFile) {

        this.dataFile = dataFile;
        currentProject = ClusterFinderCore.getCurrentProject();
        filePolarity = dataFile.getAcquisitionMethod().getMethodPolarity();
        taskDescription = "Finding library compounds in " + dataFile.getName();
        // Checks for MS2 scans once; attachMSMS is skipped for single-collection features when
        // there are none.
        hasMsMs = dataFile.getScanNumbers(2).length > 0;
        targetList = new ArrayList<>();
        // A method with no library leaves the target list empty, so the task finishes without
        // adding any feature.
        CompoundLibrary library = currentProject.getCompoundLibraryForMethod(dataFile.getAcquisitionMethod());
        if (library != null) {
            targetList.addAll(Arrays.asList(library.getFeatures()));
        }
        processedTargets = 0;
        totalTargets = targetList.size();

        // The cast throws ClassCastException unless a TargetedMsSearchParameters set is passed.
        ParameterSet parameters = (TargetedMsSearchParameters) parameterSet;
        isotopicPatternErrorTolerance = parameters.getParameter(TargetedMsSearchParameters.maxIsotopicPatternError).getValue();
        maxHitsPerCompound = parameters.getParameter(TargetedMsSearchParameters.maxHitsPerCompound).getValue();
        minBasePeakIntensity = parameters.getParameter(TargetedMsSearchParameters.minimumPeakIntensity).getValue();
        minIonsPerAdduct = parameters.getParameter(TargetedMsSearchParameters.minIonsPerAdduct).getValue();
        fragmentsLookup = parameters.getParameter(LibraryCompoundSearchParameters.fragmentsLookup).getValue();

        useApicalScans = ClusterFinderCore.getConfiguration().getModuleParameters(
                LibraryCompoundSearchModule.class).getParameter(
                LibraryCompoundSearchParameters.useApicalScans).getValue();

        mzPpmTolerance = ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();
        msmsMzTolerance = ClusterFinderCore.getConfiguration().getMSMStolerance();
        peakWidthRange = ClusterFinderCore.getConfiguration().getPeakWidthRange();

        rtWindow = ClusterFinderCore.getConfiguration().getRTtolerance();

        mean = new Mean();
        // The smoothing width parameter is truncated to an int window size for the Savitzky-Golay
        // filter.
        sgFilter = new SavitzkyGolayFilter(parameters.getParameter(TargetedMsSearchParameters.smoothingWidth).getValue()
                .intValue());

        sampleFeatures = new ArrayList<>();
        peakMap = new HashMap<>();
        xicMap = new HashMap<>();
        topAdduct = null;
        adductPeaks = new ArrayList<>();
        peakMaxima = new HashMap<>();
        // Empty arrays and collections stand in for null until the search steps fill them.
        peakBorders = new Range[0];

        featureChromCollections = new ArrayList<>();
        xic = new TreeMap<>();
        foundPeaks = new ArrayList<>();
        peakScans = new int[0];
        tempPoints = new TreeMap<>();

    }

    @Override
    public void run() {
        // A task cancelled before it starts does nothing and keeps its status.
        if (!isCanceled()) {
            setStatus(TaskStatus.PROCESSING);

            logger.info("Started library compound search for " + dataFile);

            try {
                taskDescription = "Finding target compounds";
                logger.info(taskDescription);
                startTime = System.currentTimeMillis();
                // Filtering must come first so totalTargets, and therefore the progress fraction,
                // counts only active targets.
                removeDisabledTargets();
                findLibraryCompounds();
                endTime = System.currentTimeMillis();
                // The millisecond difference is divided as a long before rounding, so fractions
                // are truncated: 2999 ms prints as 2 seconds.
                System.out.println(Math.round((endTime - startTime) / 1000) + " seconds to find target compounds");

                taskDescription = "Extracting target data for display";
                logger.info(taskDescription);
                startTime = System.currentTimeMillis();
                // Features reach the project only in this second phase, so a failure while
                // searching adds none of them.
                extractCompoundData();
                endTime = System.currentTimeMillis();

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

    /**
     * Rebuilds the target list in place with only active library features and resets the progress
     * counters to match.
     */
    private void removeDisabledTargets() {
        ArrayList<LibraryFeature> enabled = new ArrayList<>();
        for (LibraryFeature lf : targetList) {
            if (lf.isActive()) {
                enabled.add(lf);
            }
        }
        targetList.clear();
        targetList.addAll(enabled);
        processedTargets = 0;
        totalTargets = targetList.size();
    }

    /**
     * For each target, gathers validated adduct collections and optionally fragment collections,
     * then turns one collection straight into a feature, or several into ranked retention-time
     * groups.
     */
    private void findLibraryCompounds() {

        for (LibraryFeature lf : targetList) {

            ChemicalEntity ce = lf.getChemicalEntity();
            taskDescription = "Looking up " + ce.getPreferredName();

            // Per-target state is cleared here; without this, collections from the previous
            // compound would be grouped with this one.
            xicMap.clear();
            peakMap.clear();
            featureChromCollections.clear();

            // This window, around the library retention time, limits isotope extraction; the
            // base-peak search uses peakWidthRange instead.
            Range featureRtRange = rtWindow.getToleranceRange(lf.getRetentionTime());

            for (Adduct ad : lf.getAdducts()) {
                // The adduct is rebuilt against the compound's formula; adducts that isPossible
                // rejects for that formula are not searched.
                Adduct currentAdduct = new AdductImpl(ce.getMolecularFormula(), ad);
                if (currentAdduct.isPossible()) {
                    // Each returned peak becomes a separate candidate, so one adduct can produce
                    // several collections at different retention times.
                    MsPeak[] adductBasePeaks = findAdductPeaksByBasePeak(currentAdduct, lf.getRetentionTime());
                    if (adductBasePeaks.length > 0) {
                        for (MsPeak cp : adductBasePeaks) {
                            FeatureChromatogramCollection newCollection = new FeatureChromatogramCollection(
                                    cp, currentAdduct, mzPpmTolerance);
                            // A base peak that the collection marks as a minor isotope of another
                            // ion is dropped before any isotope extraction.
                            if (!newCollection.isBasePeakMinorIsotope(dataFile, featureRtRange, filePolarity)) {
                                newCollection.extractMinorIsotopes(dataFile, featureRtRange, filePolarity);
                                // check additional isotopes (non-base peak) counting against ions per adduct
                                if (newCollection.getFeaturePeaks().size() >= minIonsPerAdduct) {
                                    // if enough ions per adduct found, proceed with checking against the theoretical isotopic pattern
                                    newCollection.validateAgainstReferenceIsotopicPattern(isotopicPatternErrorTolerance);
                                }
                                // isValid is consulted in both cases; the isotopic pattern check
                                // only runs when enough ions were found.
                                if (newCollection.isValid()) {
                                    featureChromCollections.add(newCollection);
                                }
                            }
                        }
                    }
                }
            }

            // Fragments are looked for only when at least one collection was accepted and the
            // library feature lists fragments.
            if (fragmentsLookup && !featureChromCollections.isEmpty() && lf.getFragments().length > 0) {
                Range adductPeakRtRange = null;
                for (FeatureChromatogramCollection ac : featureChromCollections) {
                    // Merges the raw retention ranges of all adduct base peaks; for example
                    // 5.1–5.4 and 5.3–5.9 give 5.1–5.9, the span searched for fragments.
                    if (ac.getfType().equals(FeatureType.ADDUCT)) {
                        Range peakRt = ac.getBasePeak().getRawDataPointsRTRange();
                        if (adductPeakRtRange == null) {
                            adductPeakRtRange = new Range(peakRt);
                        } else {
                            adductPeakRtRange.extendRange(peakRt);
                        }
                    }
                }
                if (adductPeakRtRange != null) {
                    if (useApicalScans) {
                        findFragmentsByApicalScanSummation(lf, adductPeakRtRange, featureRtRange);
                    } else {
                        findFragmentsByXIC(lf, adductPeakRtRange, featureRtRange);
                    }
                }
            }

            // With exactly one collection the feature is built directly; fragment collections
            // count here, so adducts plus fragments go through processChromCollection.
            if (featureChromCollections.size() == 1) {

                FeatureChromatogramCollection ac = featureChromCollections.get(0);
                MsPeak topChrom = ac.getBasePeak();

                CompoundFeature cFeature = new CompoundFeatureImpl(ce, dataFile);

                if (ac.getfType().equals(FeatureType.ADDUCT)) {
                    // The colour index comes from the running counter, which is only advanced when
                    // the feature is kept.
                    ac.getParentAdduct().setColor(generateAdductColor(foundAdductCounter));
                    cFeature.addAdduct(ac.getParentAdduct(), ac);
                }

                if (ac.getfType().equals(FeatureType.FRAGMENT)) {
                    ac.getParentFragment().setColor(generateAdductColor(foundAdductCounter));
                    cFeature.addFragment(ac.getParentFragment(), ac);
                }

                // The feature's retention range is the raw data span of the base peak, not the
                // smoothed border range.
                cFeature.setRtRange(topChrom.getRawDataPointsRTRange());

                // Averages MS1 spectra over about five scans around the base peak's representative
                // scan, as chosen by buildApicalRange.
                msavg = new MassSpectraAveraging(dataFile, buildApicalRange(topChrom), PrecisionMeasure.PPM, mzPpmTolerance);
                cFeature.setAverageUnderlyingMs(msavg.getAveragedSpectrum().getDataPoints());
                if (hasMsMs) {
                    attachMSMS(cFeature, ac);
                }
                // A feature whose range has zero width, such as a base peak with a single scan, is
                // dropped.
                if (cFeature.getRtRange().getSize() > 0) {
                    cFeature.setDetected(true);
                    sampleFeatures.add(cFeature);
                    foundAdductCounter++;
                }
            }

            // Several collections are grouped by retention time and ranked, which can give up to
            // maxHitsPerCompound features.
            if (featureChromCollections.size() > 1) {
                processChromCollection(ce);
            }

            processedTargets++;

        }
    }

    /**
     * Searches ± the maximum peak width around the library time; for example RT 5.0 with a 0.5
     * maximum width gives 4.5–5.5, inside a ppm window around the exact monoisotopic mass.
     */
    private MsPeak[] findAdductPeaksByBasePeak(Adduct currentAdduct, double adductRt) {
        bpSearchRange = MassSpectrumUtils.createPpmMassRange(currentAdduct.getExactMonoisotopicMass(), mzPpmTolerance);
        Range adductRtRange = new Range(adductRt - this.peakWidthRange.getMax(), adductRt + this.peakWidthRange.getMax());
        return findPeaksForMass(bpSearchRange, adductRtRange);
    }

    /**
     * Fragments are searched only inside the given range, which the caller sets to the retention
     * span of the accepted adduct peaks.
     */
    private MsPeak[] findFragmentPeaksByBasePeak(Fragment frag, Range apicalRtRange) {
        bpSearchRange = MassSpectrumUtils.createPpmMassRange(frag.getExactMonoisotopicMass(), mzPpmTolerance);
        return findPeaksForMass(bpSearchRange, apicalRtRange);
    }

    /**
     * Checks each fragment in a spectrum averaged over the adduct peaks' retention span, then
     * builds its chromatogram from the MS1 scans in that span.
     */
    private void findFragmentsByApicalScanSummation(LibraryFeature lf, Range apicalRtRange, Range featureRtRange) {
        MassSpectraAveraging spectraAvg = new MassSpectraAveraging(dataFile, apicalRtRange, PrecisionMeasure.PPM, mzPpmTolerance);
        DataPoint[] summedPoints = spectraAvg.getAveragedSpectrum().getDataPoints();
        // An empty averaged spectrum means no fragment can pass, so the method returns without
        // adding anything.
        if (summedPoints == null || summedPoints.length == 0) {
            return;
        }
        int[] apexScans = dataFile.getScanNumbers(1, apicalRtRange, filePolarity);

        for (Fragment frag : lf.getFragments()) {

            Range fragMzRange = MassSpectrumUtils.createPpmMassRange(frag.getExactMonoisotopicMass(), mzPpmTolerance);
            double summedIntensity = 0;
            for (DataPoint dp : summedPoints) {
                // Takes the highest averaged intensity in the ppm window, not a sum: points of 200
                // and 500 inside the window give 500.
                if (fragMzRange.contains(dp.getMZ()) && dp.getIntensity() > summedIntensity) {
                    summedIntensity = dp.getIntensity();
                }
            }
            // Fragments below the intensity threshold are skipped without building a chromatogram.
            if (summedIntensity < this.minBasePeakIntensity) {
                continue;
            }
            MsPeak fragPeak = new MsPeak(dataFile);
            for (int scanNum : apexScans) {
                DataPoint dp = ScanUtils.findBasePeak(dataFile.getScan(scanNum), fragMzRange);
                // Scans with no signal in the window are left out, so the chromatogram can have
                // gaps.
                if (dp.getIntensity() > 0) {
                    fragPeak.addDataPoint(dp, scanNum);
                }
            }
            // A peak with no positive area is discarded before finalisePeak is called.
            if (fragPeak.findPeakArea() <= 0) {
                continue;
            }
            fragPeak.finalisePeak();

            FeatureChromatogramCollection newCollection = new FeatureChromatogramCollection(
                    fragPeak, frag, mzPpmTolerance);
            // extract additional fragment isotopes within featureRtRange
            newCollection.extractMinorIsotopes(dataFile, featureRtRange, filePolarity);

            // Unlike the XIC path, no minimum ion count is required before validating against the
            // fragment.
            newCollection.validateAgainstFragment(frag);
            if (newCollection.isValidated()) {
                featureChromCollections.add(newCollection);
            }

        }
    }

    /**
     * Traces each fragment mass as an XIC inside the adduct retention span and keeps collections
     * that have enough isotopes and pass fragment validation.
     */
    private void findFragmentsByXIC(LibraryFeature lf, Range apicalRtRange, Range featureRtRange) {
        for (Fragment frag : lf.getFragments()) {
            MsPeak[] fragmentBasePeaks = findFragmentPeaksByBasePeak(frag, apicalRtRange);
            if (fragmentBasePeaks.length > 0) {
                for (MsPeak cp : fragmentBasePeaks) {
                    FeatureChromatogramCollection newCollection = new FeatureChromatogramCollection(cp, frag, mzPpmTolerance);
                    // extract minor isotopes - fragment needs at least MIN_IONS_PER_FRAGMENT ions
                    newCollection.extractMinorIsotopes(dataFile, featureRtRange, filePolarity);
                    // A fragment needs its base peak plus at least one extracted isotope before
                    // validation.
                    if (newCollection.getFeaturePeaks().size() >= MIN_IONS_PER_FRAGMENT) {
                        // check against fragment isotopic distribution
                        newCollection.validateAgainstFragment(frag);
                        if (newCollection.isValidated()) {
                            featureChromCollections.add(newCollection);
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups the target's collections into retention-time buckets, keeps the best buckets through
     * rankAdducts, and builds one feature per bucket.
     */
    private void processChromCollection(ChemicalEntity ce) {
        boolean bucketExists = false;
        double delta = 0, halfWidth = 0;
        double bucketRt = 0;

        Map<Double, ArrayList<FeatureChromatogramCollection>> adductMap = new TreeMap<>();

        for (FeatureChromatogramCollection ac : featureChromCollections) {
            bucketExists = false;
            // The join distance is half the raw retention span of the incoming collection's base
            // peak, not of the bucket.
            halfWidth = ac.getBasePeak().getRawDataPointsRTRange().getSize() / 2;
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> bucket : adductMap.entrySet()) {
                delta = Math.abs(bucket.getKey() - ac.getRt());
                // Example: bucket key 5.00, collection RT 5.10, base peak span 0.30 gives
                // halfWidth 0.15; delta 0.10 is below it, so the collection joins.
                if (delta < halfWidth) {
                    // A collection is checked against every bucket, so it can join more than one
                    // bucket when their keys lie close together.
                    if (!bucket.getValue().contains(ac)) {
                        bucket.getValue().add(ac);
                        bucketExists = true;
                    }
                }
            }
            // Collections that join no bucket start a new one keyed by their own retention time.
            if (!bucketExists) {
                ArrayList<FeatureChromatogramCollection> newBucket = new ArrayList<>();
                newBucket.add(ac);
                bucketRt = ac.getRt();
                adductMap.put(bucketRt, newBucket);
            }
        }
        // Buckets come back keyed by rank 0, 1, …, and each surviving bucket becomes its own
        // feature.
        TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankedMap = rankAdducts(adductMap);
        for (Map.Entry<Integer, ArrayList<FeatureChromatogramCollection>> bucket : rankedMap.entrySet()) {
            CompoundFeature cFeature = new CompoundFeatureImpl(ce, dataFile);

            double topArea = 0, area = 0;
            // This local variable shadows the field of the same name; it holds the bucket's adduct
            // with the largest base-peak area.
            FeatureChromatogramCollection topAdduct = null;

            for (FeatureChromatogramCollection acol : bucket.getValue()) {
                // Every adduct is added to the feature, and the one with the largest base-peak
                // area becomes the representative for range, spectrum and MS/MS.
                if (acol.getfType().equals(FeatureType.ADDUCT)) {
                    acol.getParentAdduct().setColor(generateAdductColor(foundAdductCounter));
                    cFeature.addAdduct(acol.getParentAdduct(), acol);
                    area = acol.getBasePeak().getArea();
                    if (area > topArea) {
                        topArea = area;
                        topAdduct = acol;
                    }
                    // The counter advances per collection so members of a bucket get different
                    // palette colours.
                    foundAdductCounter++;
                } else if (acol.getfType().equals(FeatureType.FRAGMENT)) {
                    acol.getParentFragment().setColor(generateAdductColor(foundAdductCounter));
                    cFeature.addFragment(acol.getParentFragment(), acol);
                    foundAdductCounter++;
                }
            }

            // A bucket holding only fragments yields no feature, although its fragments have
            // already been coloured and counted.
            if (topAdduct == null) {
                System.out.println("!!!!!!!");
                // bucket holds no adduct to build the feature from
                continue;
            }
            MsPeak topChrom = topAdduct.getBasePeak();

            cFeature.setRtRange(topChrom.getRawDataPointsRTRange());

            msavg = new MassSpectraAveraging(dataFile, buildApicalRange(topChrom), PrecisionMeasure.PPM, mzPpmTolerance);
            cFeature.setAverageUnderlyingMs(msavg.getAveragedSpectrum().getDataPoints());
            // MS/MS is attached here whether or not the file has MS2 scans; with none, attachMSMS
            // finds no match.
            attachMSMS(cFeature, topAdduct);
            cFeature.setDetected(true);
            // Features whose range has zero width are marked detected but are not kept.
            if (cFeature.getRtRange().getMin() != cFeature.getRtRange().getMax()) {
                sampleFeatures.add(cFeature);
            }

        }
    }

    /**
     * When there are no more buckets than maxHitsPerCompound, all are kept in retention-time
     * order. Otherwise buckets are ranked by their largest base-peak area, highest first, and only
     * the top maxHitsPerCompound are kept.
     */
    private TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankAdducts(
            Map<Double, ArrayList<FeatureChromatogramCollection>> adductMap) {

        TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankedMap
                = new TreeMap<>();

        int counter = 0;
        double topArea = 0, area = 0;

        if (adductMap.keySet().size() <= maxHitsPerCompound) {
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : adductMap.entrySet()) {
                // adductMap is a TreeMap keyed by retention time, so ranks follow ascending
                // retention time here.
                rankedMap.put(counter, en.getValue());
                counter++;
            }
        } else {

            TreeMap<Double, ArrayList<FeatureChromatogramCollection>> areaRankedMap
                    = new TreeMap<>();
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : adductMap.entrySet()) {
                topArea = 0;
                area = 0;
                for (FeatureChromatogramCollection acol : en.getValue()) {
                    area = acol.getBasePeak().getArea();
                    if (area > topArea) {
                        topArea = area;
                    }
                }
                // Buckets are keyed by their top area, so two buckets with exactly equal top area
                // leave only the later one.
                areaRankedMap.put(topArea, en.getValue());
            }

            counter = 0;
            // Example: top areas 10, 40 and 25 with maxHitsPerCompound 2 give rank 0 to the 40
            // bucket and rank 1 to the 25 bucket; the 10 bucket is dropped.
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : areaRankedMap.descendingMap().entrySet()) {
                if (counter < maxHitsPerCompound) {
                    rankedMap.put(counter, en.getValue());
                    counter++;
                }
            }

        }

        return rankedMap;
    }

    /**
     * Returns {retention times, intensities} with one entry per scan, using 0 where the scan has
     * no point in the m/z window, and records each scan's point in tempPoints.
     */
    private double[][] getScanData(int[] scansToProcess, Range mzRange) {
        double[] rt = new double[scansToProcess.length];
        double[] intensity = new double[scansToProcess.length];
        int counter = 0;
        tempPoints.clear();
        for (int sn : scansToProcess) {
            Scan s = dataFile.getScan(sn);
            DataPoint dp = ScanUtils.findBasePeak(s, mzRange);
            rt[counter] = s.getRetentionTime();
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
     * Turns each peak range found in the XIC into an MsPeak built from the raw base points of the
     * MS1 scans in that range; peaks with no positive area are dropped.
     */
    private MsPeak[] findPeaksForMass(Range mzRange, Range rtSearchRange) {
        foundPeaks.clear();
        xic.clear();
        peakMaxima.clear();
        tempPoints.clear();
        peakScans = new int[0];

        Collection<Range> ranges = findPeakRanges(mzRange, rtSearchRange);
        if (ranges.isEmpty()) {
            // No candidate ranges gives an empty array.
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }
        for (Range r : ranges) {
            MsPeak newPeak = new MsPeak(dataFile);
            for (int i : dataFile.getScanNumbers(1, r,
                    filePolarity)) {
                DataPoint dp = ScanUtils.findBasePeak(dataFile.getScan(i), mzRange);
                if (dp.getIntensity() > 0) {
                    newPeak.addDataPoint(dp, i);
                }
            }
            if (newPeak.findPeakArea() > 0) {
                newPeak.finalisePeak();
                foundPeaks.add(newPeak);
            }
        }

        return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
    }

    /**
     * Detects up to maxHitsPerCompound peaks in the smoothed XIC, finds their borders, refines
     * them on the raw trace, and merges overlapping ranges. The result is ordered by apex
     * retention time.
     */
    protected Collection<Range> findPeakRanges(Range mzRange, Range rtSearchRange) {

        // TreeMap keyed by apex retention time, so the returned values come out in retention
        // order.
        Map<Double, Range> rangeMap = new TreeMap<>();

        // This local array hides the xic field of the same name.
        double[][] xic = this.getScanData(dataFile.getScanNumbers(1, rtSearchRange, filePolarity), mzRange);
        double[] time = xic[0];
        double[] intensity = xic[1];
        // The raw trace needs a run of at least three consecutive non-zero points, or no peaks are
        // searched.
        if (!xicHasPeaks(intensity)) {
            return rangeMap.values();
        }

        double[] intensitySmooth = sgFilter.filter(xic[0], xic[1]);

        // Keys of the returned map are positions in the XIC arrays, which is why they index time
        // below.
        Map<Integer, Double> pm = PeakDetector.findMaxima(intensitySmooth, minBasePeakIntensity);

        if (pm.isEmpty()) {
            return rangeMap.values();
        }

        // crop to first number of chromatograms specified
        int[] bpIndexes = pm.keySet().stream().mapToInt(i -> i).toArray();
        // Only the first maxHitsPerCompound maxima, in the map's key order, are turned into
        // ranges.
        int bpSize = maxHitsPerCompound;
        if (bpIndexes.length < maxHitsPerCompound) {
            bpSize = bpIndexes.length;
        }
        for (int i = 0; i < bpSize; i++) {
            // An empty result means fewer than two points near the apex rise above 1/200 of it,
            // and the maximum is skipped.
            int[] borders = findPeakBorderIndexes(intensitySmooth, bpIndexes[i]);
            if (borders.length == 2) {
                Range peakRange = new Range(time[borders[0]], time[borders[1]]);
                // Borders found on the smoothed trace are refined on the raw intensities; a null
                // result keeps the smoothed borders.
                Range adjustedRange = adjustPeakBorders(xic[0], xic[1], peakRange);
                if (adjustedRange != null) {
                    peakRange = adjustedRange;
                }
                double bpRt = 0;
                try {
                    // bpIndexes holds positions in the XIC array, so the apex retention time is
                    // read from the time array. A zero retention time, whether from the XIC or
                    // from a caught exception, makes the peak get skipped.
                    bpRt = time[bpIndexes[i]];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // if the peak we're adding overlaps with an existing range,
                // extend the existing range instead of adding a new one
                if (bpRt != 0) {
                    boolean rangeAdded = false;
                    if (!rangeMap.isEmpty()) {
                        for (Map.Entry<Double, Range> entry : rangeMap.entrySet()) {
                            // The first stored range that overlapsWith accepts at 0.7 absorbs this
                            // peak by extension, and the search of stored ranges stops there.
                            if (entry.getValue().overlapsWith(peakRange, 0.7)) {
                                entry.getValue().extendRange(peakRange);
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
        return rangeMap.values();
    }

    /**
     * Refines a peak range on raw intensities and returns the new range, or null when the refined
     * left index is not left of the right index.
     */
    protected Range adjustPeakBorders(double[] rt, double[] intensity, Range borders) {

        // check peak borders for extra points coming up between the raw data peak
        // border and the one that's one more point to the right/left
        int rb = 0, lb = 0;
        // find borders of current range
        for (int i = 0; i < rt.length; i++) {
            // Borders are matched by exact equality, which works because they were read from this
            // same rt array; an unmatched border stays at index 0.
            if (rt[i] == borders.getMax()) {
                rb = i;
            }
            if (rt[i] == borders.getMin()) {
                lb = i;
            }
        }

        // check if the adjacent point to the inside of the current peak range is
        // increasing or decreasing, if the decrease immediately continues outside
        // of the peak range, we have an extension and need to adjust the border
        int newRb = rb;
        int newLb = lb;
        boolean trimInside = false;
        // Example on the right: intensities 50, 30, 40 with the border at 40; 30 < 40 moves the
        // border to 30, then 50 is not below 30, so the walk stops there.
        if (intensity[rb - 1] < intensity[rb]) { // going down inside the peak
            trimInside = true;
            for (int i = rb; i > 1; i--) {
                if (intensity[i - 1] < intensity[i]) { // another point inside
                    newRb = i - 1;
                } else {
                    break;
                }
            }
        }
        // If the border is not above its inner neighbour, the walk checks whether the drop
        // continues outside the range instead.
        if (!trimInside && rb < rt.length - 1) {
            // check outside of rb for extension of peak raw data
            if (intensity[rb + 1] < intensity[rb]) {
                // Example: border 60 followed by 40, 20, 35 extends the border to 20, where the
                // next point rises; the loop bound keeps the final XIC point from becoming the
                // border.
                for (int i = rb; i < rt.length - 2; i++) {
                    if (intensity[i + 1] < intensity[i]) { // another point outside
                        newRb = i + 1;
                    } else {
                        break;
                    }
                }
            }
        }

        trimInside = false;
        // Mirror of the right side: a left border above its inner neighbour is moved inward while
        // intensities keep falling.
        if (intensity[lb + 1] < intensity[lb]) { // going down inside the peak
            trimInside = true;
            for (int i = lb; i < rt.length - 2; i++) {
                if (intensity[i + 1] < intensity[i]) { // another point inside
                    newLb = i + 1;
                } else {
                    break;
                }
            }
        }
        // Otherwise the left border is extended outward while the raw intensity keeps dropping.
        if (!trimInside && lb > 0) {
            // check outside of lb for extension of peak raw data
            if (intensity[lb - 1] < intensity[lb]) {
                for (int i = lb; i > 1; i--) {
                    if (intensity[i - 1] < intensity[i]) { // another point outside
                        newLb = i - 1;
                    } else {
                        break;
                    }
                }
            }
        }

        // Border moves that cross or meet give null, and the caller keeps the unrefined range.
        if (newLb < newRb) {
            return new Range(rt[newLb], rt[newRb]);
        } else {
            return null;
        }
    }

    /**
     * Retrieves borders of an elution peak from XIC generated profile
     *
     * @return array of indexes of left and right borders, empty array means
     * peak not found
     */
    protected int[] findPeakBorderIndexes(double[] filteredValues, int bpIdx) {
        // From the apex, each side stops at the first local minimum of the smoothed trace below
        // 70% of the apex. The border is set one point toward the apex from that minimum, or at
        // the array end when none is found.
        double maxValue = filteredValues[bpIdx];
        int leftMinIdx = -1;
        for (int i = bpIdx; i > 2; i--) {
            double deltaOne = filteredValues[i] - filteredValues[i - 1];
            double deltaTwo = filteredValues[i - 1] - filteredValues[i - 2];
            // Example: apex 100 at index 10, with 80 at 9, 60 at 8 and 65 at 7; at i = 10 the drop
            // continues, and at i = 9 index 8 is a minimum at 0.6 of the apex, so the left border
            // is 9.
            if (deltaOne >= 0 && deltaTwo <= 0 && filteredValues[i - 1] / maxValue < 0.7) {
                leftMinIdx = i;
                break;
            }
        }
        if (leftMinIdx == -1) {
            leftMinIdx = 0;
        }
        int rightMinIdx = -1;
        for (int i = bpIdx; i < filteredValues.length - 3; i++) {
            double deltaOne = filteredValues[i] - filteredValues[i + 1];
            double deltaTwo = filteredValues[i + 1] - filteredValues[i + 2];
            // Same test to the right: i + 1 must be a local minimum below 70% of the apex, and the
            // border is set at i.
            if (deltaOne >= 0 && deltaTwo <= 0 && filteredValues[i + 1] / maxValue < 0.7) {
                rightMinIdx = i;
                break;
            }
        }
        if (rightMinIdx == -1) {
            rightMinIdx = filteredValues.length - 1;
        }

        // now go through each filtered point of the xic in the range min-max, check they're higher than 1/200 of the base peak,
        // and push their indexes
        ArrayList<Integer> validIdx = new ArrayList<Integer>();
        // Within the borders, only points above 1/200 of the apex count; the first and last such
        // indexes become the result, and points between them need not all qualify.
        for (int i = leftMinIdx; i <= rightMinIdx; i++) {
            if (filteredValues[i] > maxValue / 200d) {
                validIdx.add(i);
            }
        }
        int[] idxArray = validIdx.stream().sorted().mapToInt(Integer::intValue).toArray();

        // Fewer than two qualifying points gives an empty array, which findPeakRanges treats as no
        // peak.
        if (idxArray.length > 1) {
            return new int[]{idxArray[0], idxArray[idxArray.length - 1]};
        } else {
            return new int[]{};
        }

    }

    protected boolean xicHasPeaks(double[] xicIntensities) {
        int maxStretch = 0;
        int conseqStretch = 0;
        // Counts runs of consecutive non-zero intensities. A run is recorded when a zero ends it,
        // and a run that lasts to the last point is recorded after the loop.
        for (int i = 0; i < xicIntensities.length; i++) {
            if (xicIntensities[i] > 0) {
                conseqStretch++;
            } else {
                if (maxStretch < conseqStretch) {
                    maxStretch = conseqStretch;
                }
                conseqStretch = 0;
            }
        }
        if (maxStretch < conseqStretch) {
            maxStretch = conseqStretch;
        }
        // Example: 0, 5, 7, 0, 3, 4, 6 has runs of 2 and 3, so the longest run is 3 and the XIC
        // counts as having peaks.
        if (maxStretch >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Single-peak variant: takes the smoothed maximum nearest the centre of the search window,
     * widens it while the smoothed trace falls, refines it on raw data, and rejects spans that are
     * too narrow, too short or overlapping.
     */
    private MsPeak[] findPeaksForMassOld(Range mzRange, Range rtSearchRange) {

        foundPeaks.clear();
        xic.clear();
        peakMaxima.clear();
        tempPoints.clear();
        peakScans = new int[0];

        double[][] scansData = this.getScanData(dataFile.getScanNumbers(1, rtSearchRange, filePolarity), mzRange);
        double[] rt = scansData[0];
        double[] intensity = scansData[1];

        // Intensities are never negative here, so a zero mean means every scan lacked signal in
        // the window.
        if (mean.evaluate(intensity) == 0) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        double[] intensitySmooth = sgFilter.filter(rt, intensity);

        // extract peaks
        peakMaxima = PeakDetector.findMaxima(intensitySmooth, minBasePeakIntensity);
        if (peakMaxima.isEmpty()) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        Range newSearchRange = getAdjustedSearchRange(peakMaxima, rt, intensitySmooth, rtSearchRange);
        if (newSearchRange == null) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        newSearchRange = adjustBorders(rt, intensity, newSearchRange);
        if (newSearchRange == null) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        // Ranges narrower than the minimum peak width give no peak.
        if (newSearchRange.getSize() < peakWidthRange.getMin()) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        MsPeak newPeak = new MsPeak(dataFile);

        peakScans = dataFile.getScanNumbers(1, newSearchRange, filePolarity);
        // A range covering one scan or none gives no peak.
        if (peakScans.length <= 1) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }
        if (!hasOverlap()) {
            for (int i : peakScans) {
                DataPoint dp = ScanUtils.findBasePeak(dataFile.getScan(i), mzRange);
                if (dp.getIntensity() > 0) {
                    newPeak.addDataPoint(dp, i);
                }
            }
            if (newPeak.findPeakArea() > 0) {
                newPeak.finalisePeak();
                foundPeaks.add(newPeak);
            }
        }

        return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);

    }

    private Range getAdjustedSearchRange(Map<Integer, Double> maxima, double[] rt, double[] intensitySmooth,
            Range rtSearchRange) {
        // maximum closest to the centre of the search range
        double topRt = rt[(int) maxima.keySet().toArray()[0]];
        double delta = 1000000000;
        double targetRt = rtSearchRange.getAverage();
        for (Map.Entry<Integer, Double> entry : maxima.entrySet()) {
            double nd = Math.abs(rt[entry.getKey()] - targetRt);
            if (nd < delta) {
                delta = nd;
                topRt = rt[entry.getKey()];
            }
        }
        double rightBorder = 0;
        // Walks forward through the points after the chosen apex while the smoothed trace does not
        // rise, keeping the last point reached as the right border.
        for (int i = 0; i < rt.length - 2; i++) {
            if (rt[i] > topRt) {
                if (intensitySmooth[i + 1] <= intensitySmooth[i]) {
                    rightBorder = rt[i + 1];
                } else {
                    break;
                }
            }
        }
        double leftBorder = 0;
        // Same walk backwards from the end for points before the apex, keeping the last non-rising
        // point as the left border.
        for (int i = rt.length - 1; i > 1; i--) {
            if (rt[i] < topRt) {
                if (intensitySmooth[i - 1] <= intensitySmooth[i]) {
                    leftBorder = rt[i - 1];
                } else {
                    break;
                }
            }
        }
        // A side with no falling point keeps its border at 0, so a right border of 0 always yields
        // null.
        if (leftBorder < rightBorder) {
            return new Range(leftBorder, rightBorder);
        } else {
            return null;
        }
    }

    /**
     * Same border refinement as adjustPeakBorders, used by the single-peak path through
     * findPeaksForMassOld.
     */
    private Range adjustBorders(double[] rt, double[] intensity, Range borders) {
        // check peak borders for extra points coming up between the raw data peak
        // border and the one that's one more point to the right/left
        Range adjusted = new Range(borders);
        int rb = 0, lb = 0;
        // find borders of current range
        for (int i = 0; i < rt.length - 1; i++) {
            if (rt[i] == borders.getMax()) {
                rb = i;
            }
            if (rt[i] == borders.getMin()) {
                lb = i;
            }
        }

        // check if the adjacent point to the inside of the current peak range is
        // increasing or decreasing, if the decrease immediately continues outside
        // of the peak range, we have an extension and need to adjust the border
        int newRb = rb;
        int newLb = lb;
        boolean trimInside = false;
        if (intensity[rb - 1] < intensity[rb]) { // going down inside the peak
            trimInside = true;
            for (int i = rb; i > 1; i--) {
                if (intensity[i - 1] < intensity[i]) { // another point inside
                    newRb = i - 1;
                } else {
                    break;
                }
            }
        }
        if (!trimInside && rb < rt.length - 1) {
            // check outside of rb for extension of peak raw data
            if (intensity[rb + 1] < intensity[rb]) {
                for (int i = rb; i < rt.length - 2; i++) {
                    if (intensity[i + 1] < intensity[i]) { // another point outside
                        newRb = i + 1;
                    } else {
                        break;
                    }
                }
            }
        }

        trimInside = false;
        if (intensity[lb + 1] < intensity[lb]) { // going down inside the peak
            trimInside = true;
            for (int i = lb; i < rt.length - 2; i++) {
                if (intensity[i + 1] < intensity[i]) { // another point inside
                    newLb = i + 1;
                } else {
                    break;
                }
            }
        }
        if (!trimInside && lb > 0) {
            // check outside of lb for extension of peak raw data
            if (intensity[lb - 1] < intensity[lb]) {
                for (int i = lb; i > 1; i--) {
                    if (intensity[i - 1] < intensity[i]) { // another point outside
                        newLb = i - 1;
                    } else {
                        break;
                    }
                }
            }
        }

        if (newLb < newRb) {
            return new Range(rt[newLb], rt[newRb]);
        } else {
            return null;
        }

    }

    /**
     * return true if the centre of the new peak range lies within an already
     * found peak, or the centre of a found peak lies within the new range
     *
     * @return
     */
    private boolean hasOverlap() {

        // Builds the retention span of peakScans from their scan times and reports overlap when
        // the centre of either span lies inside the other; peakScans must not be empty.
        boolean overlap = false;
        Range newRange = new Range(dataFile.getScan(peakScans[0]).getRetentionTime());
        for (int i = 1; i < peakScans.length; i++) {
            newRange.extendRange(dataFile.getScan(peakScans[i]).getRetentionTime());
        }

        for (MsPeak cp : foundPeaks) {
            // Example: a found peak spanning 5.0–5.6 and a new span 5.2–5.4 with centre 5.3 count
            // as overlapping.
            if (cp.getRawDataPointsRTRange().contains(newRange.getAverage()) || newRange.contains(cp.getRawDataPointsRTRange().getAverage())) {
                overlap = true;
            }
        }
        return overlap;
    }

    /**
     * Second phase: resets progress to count features instead of targets, then finalizes each
     * feature and adds it to the project.
     */
    private void extractCompoundData() {

        processedTargets = 0;
        totalTargets = this.sampleFeatures.size();
        for (CompoundFeature cf : sampleFeatures) {
            taskDescription = "Finalizing data for " + cf.getChemicalEntity().getPreferredName();

            // Finalizing happens before the feature is added, so the project only receives
            // features that already have their XIC data sets.
            finalizeCompoundFeature(cf);

            currentProject.addCompoundFeatureToProject(cf);
            processedTargets++;
        }

    }

    /**
     * Sets the ppm tolerance, builds one XIC data set per adduct and per fragment, and only then
     * calls generateChromatogramSet.
     */
    private void finalizeCompoundFeature(CompoundFeature cf) {
        cf.setMassTolerance(mzPpmTolerance);
        cf.setPrecisionMeasure(PrecisionMeasure.PPM);
        for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : cf.getAdducts().entrySet()) {
            AdductXICDataSet aXicSet = new AdductXICDataSet(cf, entry.getKey(), mzPpmTolerance);
            cf.addAdductXIC(entry.getKey(), aXicSet);
        }
        for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : cf.getFragments().entrySet()) {
            FragmentXICDataSet fXicSet = new FragmentXICDataSet(cf, entry.getKey(), mzPpmTolerance);
            cf.addFragmentXIC(entry.getKey(), fXicSet);
        }
        cf.generateChromatogramSet();
    }

    /**
     * Returns the retention span from two MS1 scans before to two after the representative scan,
     * clipped at the file's ends; example: the first MS1 scan gives scans 0 to 2.
     */
    private Range buildApicalRange(MsPeak topChrom) {
        int[] ms1Scans = dataFile.getScanNumbers(1);
        // binarySearch relies on the MS1 scan numbers being in ascending order; a negative index
        // means the scan was not found.
        int idx = Arrays.binarySearch(ms1Scans, topChrom.getRepresentativeScanNumber());
        if (idx < 0) {
            // A representative scan that is not an MS1 scan falls back to the whole raw span of
            // the peak.
            return topChrom.getRawDataPointsRTRange();
        }
        int loIdx = Math.max(0, idx - 2);
        int hiIdx = Math.min(ms1Scans.length - 1, idx + 2);
        return new Range(dataFile.getScan(ms1Scans[loIdx]).getRetentionTime(), dataFile.getScan(ms1Scans[hiIdx]).getRetentionTime());
    }

    private java.awt.Color generateAdductColor(int adductIndex) {

        // Adding the palette length before the modulo keeps the index in range for inputs down to
        // minus the length; with 10 colours, index 13 gives 3.
        adductIndex = (adductIndex + IroaChartPanel.PLOT_COLORS.length) % IroaChartPanel.PLOT_COLORS.length;
        return IroaChartPanel.PLOT_COLORS[adductIndex];

    }

    /**
     * Uses the m/z of the base peak at its representative scan as reference and looks for MS2
     * scans, within the peak's retention range, whose parent is one of the peak's scans and whose
     * precursor lies within the MS/MS tolerance.
     */
    private void attachMSMS(CompoundFeature cFeature, FeatureChromatogramCollection ac) {
        DataPoint topPoint = ac.getBasePeak().getDataPoint(ac.getBasePeak().getRepresentativeScanNumber());
        int[] scans = ac.getBasePeak().getScanNumbers();
        int[] ms2scans = dataFile.getScanNumbers(2, ac.getBasePeak().getRawDataPointsRTRange(), filePolarity);
        double refMz = topPoint.getMZ();
        double precursorMz;
        // Each MS1 scan of the peak with a matching MS2 scan leads to a setMsMsForAdduct call, so
        // a feature can receive several calls.
        for (int i : scans) {
            for (int j : ms2scans) {
                if (dataFile.getScan(j).getParentScanNumber() == i) {
                    precursorMz = dataFile.getScan(j).getPrecursorMZ();
                    if (msmsMzTolerance.checkWithinTolerance(refMz, precursorMz)) {
                        cFeature.setMsMsForAdduct(ac.getParentAdduct(), dataFile.getScan(j));
                        // The break only leaves the inner loop, so later parent scans are still
                        // checked.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public double getFinishedPercentage() {
        if (processedTargets == 0) {
            // The zero check also stops a 0/0 division when there are no targets.
            return 0;
        } else {
            return (double) processedTargets / totalTargets;
        }
    }

    @Override
    public String getTaskDescription() {
        return taskDescription;
    }

}
