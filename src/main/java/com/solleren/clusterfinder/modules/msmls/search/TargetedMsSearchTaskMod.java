/*
 * Searches one raw data file for every active compound in the library that matches the file's
 * acquisition method. For each target it builds an extracted ion chromatogram of base-peak
 * intensities in a ppm window around each possible adduct and, when the fragment option is on,
 * around each fragment. It smooths that trace, picks the maximum nearest the expected retention
 * time and turns the region around it into an MsPeak. Each peak is wrapped in a chromatogram
 * collection that must pass isotope or fragment validation; the survivors become compound features
 * that get XIC datasets and are added to the current project. The scratch fields (foundPeaks,
 * tempPoints, peakScans, peakMaxima, bpSearchRange) are overwritten on every search, so one
 * instance must run one search at a time.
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
 * Runs once per raw data file. Progress is reported through processedTargets, totalTargets and
 * taskDescription, which are reset and rewritten for each of the two phases, search and
 * extraction.
 */
public class TargetedMsSearchTaskMod extends AbstractTask {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    private RawDataFile dataFile;
    private Polarity filePolarity;
    private String taskDescription;
    private Collection<LibraryFeature> targetList;
    private ArrayList<CompoundFeature> sampleFeatures;
    /**
     * Static and filled from the configuration when the class is first loaded, so every instance
     * shares the same formatter.
     */
    public static Format mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    public static Format intensityFormat = ClusterFinderCore.getConfiguration().getIntensityFormat();
    /**
     * The ppm width is reused for the base-peak m/z windows, the chromatogram collections,
     * spectrum averaging and the XIC datasets, so all of them work at one precision.
     */
    private double mzPpmTolerance;
    private MZTolerance msmsMzTolerance;
    private Range peakWidthRange;
    private double isotopicPatternErrorTolerance;
    /**
     * An adduct collection needs at least minIonsPerAdduct feature peaks before its isotopic
     * pattern is checked against the reference.
     */
    private int maxHitsPerCompound, minIonsPerAdduct;
    private double minBasePeakIntensity;
    /**
     * A fragment collection with fewer feature peaks than this is dropped without validation.
     */
    private static final int MIN_IONS_PER_FRAGMENT = 2;
    private int processedTargets, totalTargets;
    private Map<Adduct, MsPeak[]> peakMap;
    private Map<Adduct, AdductXICDataSet> xicMap;
    private Adduct topAdduct;
    private ArrayList<MsPeak> adductPeaks;
    /**
     * Holds the m/z window of the most recent adduct or fragment search and is replaced on each
     * call.
     */
    private Range bpSearchRange;
    private long startTime, endTime;
    private TreeMap<Integer, Double> xic;
    private Range xicRange;
    /**
     * Result buffer of findPeaksForMass. It is cleared at the start of each search and copied into
     * a new array on return, so callers keep their arrays after the buffer is reused.
     */
    private ArrayList<MsPeak> foundPeaks;
    /**
     * Keys are positions in the retention-time array built by getScanData, not scan numbers;
     * getAdjustedSearchRange indexes rt with them.
     */
    private Map<Integer, Double> peakMaxima;
    /**
     * Scan numbers inside the final peak borders, read by hasOverlap.
     */
    private int[] peakScans;
    /**
     * Maps each scan number from the last getScanData call to its base data point, or to null when
     * that scan had no intensity in the window.
     */
    private TreeMap<Integer, DataPoint> tempPoints;
    private MassSpectraAveraging msavg;
    /**
     * True when the file holds any MS level 2 scans. It gates MS/MS attachment for
     * single-collection targets.
     */
    private boolean hasMsMs;
    /**
     * Collections that passed validation for the current target only; cleared when each target
     * starts.
     */
    private ArrayList<FeatureChromatogramCollection> featureChromCollections;
    private SavitzkyGolayFilter sgFilter;
    private Mean mean;
    /**
     * A running index over the whole task, never reset between targets, so plot colours keep
     * cycling across compounds.
     */
    private int foundAdductCounter;
    private RTTolerance rtWindow;
    private ClusterFinderProject currentProject;
    private Range[] peakBorders;
    private Boolean fragmentsLookup;

    /**
     * Reads the file's polarity, its compound library and all tolerances up front. The target
     * count set here is recomputed once disabled targets are removed in run.
     */
    public TargetedMsSearchTaskMod(ParameterSet parameterSet, RawDataFile file) {
        dataFile = file;
        filePolarity = dataFile.getAcquisitionMethod().getMethodPolarity();
        taskDescription = "Finding library compounds in " + dataFile.getName();

        // The file counts as having MS/MS if it returns any scan numbers at MS level 2.
        if (dataFile.getScanNumbers(2).length > 0) {
            hasMsMs = true;
        } else {
            hasMsMs = false;
        }

        currentProject = ClusterFinderCore.getCurrentProject();

        targetList = new ArrayList<>();
        // Get the compound library of interest
        CompoundLibrary library = currentProject.getCompoundLibraryForMethod(dataFile.getAcquisitionMethod());
        // If the method has no library, targetList stays empty, and run finishes with no features
        // and a progress of zero.
        if (library != null) {
            // Add the features to the list of targets
            targetList.addAll(Arrays.asList(library.getFeatures()));
        }
        processedTargets = 0;
        totalTargets = targetList.size();

        // The cast throws ClassCastException unless the caller passes a TargetedMsSearchParameters
        // instance.
        ParameterSet parameters = (TargetedMsSearchParameters) parameterSet;

        this.isotopicPatternErrorTolerance = parameters.getParameter(TargetedMsSearchParameters.maxIsotopicPatternError).getValue();
        this.maxHitsPerCompound = parameters.getParameter(TargetedMsSearchParameters.maxHitsPerCompound).getValue();
        this.minBasePeakIntensity = parameters.getParameter(TargetedMsSearchParameters.minimumPeakIntensity).getValue();
        this.minIonsPerAdduct = parameters.getParameter(TargetedMsSearchParameters.minIonsPerAdduct).getValue();
        // The fragment option is read from the same parameter set, but with the key declared in
        // LibraryCompoundSearchParameters.
        this.fragmentsLookup = parameters.getParameter(LibraryCompoundSearchParameters.fragmentsLookup).getValue();
        // Only the ppm part of the configured m/z tolerance is kept. The MS/MS tolerance is kept
        // as a whole object because attachMSMS calls its checkWithinTolerance.
        this.mzPpmTolerance = ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();
        msmsMzTolerance = ClusterFinderCore.getConfiguration().getMSMStolerance();
        peakWidthRange = ClusterFinderCore.getConfiguration().getPeakWidthRange();
        rtWindow = ClusterFinderCore.getConfiguration().getRTtolerance();

        mean = new Mean();
        // The smoothing width parameter is truncated to an int to give the Savitzky–Golay window.
        sgFilter = new SavitzkyGolayFilter(parameters.getParameter(TargetedMsSearchParameters.smoothingWidth).getValue().intValue());
        sampleFeatures = new ArrayList<>();
        peakMap = new HashMap<>();
        xicMap = new HashMap<>();
        topAdduct = null;
        adductPeaks = new ArrayList<>();
        peakMaxima = new HashMap<>();
        peakBorders = new Range[0];
        featureChromCollections = new ArrayList<>();

        // need to initialise structures that are likely to be referenced before 
        // the initial run since otherwise referencing those structures causes a nullPointerException 
        xic = new TreeMap<>();
        foundPeaks = new ArrayList<>();
        peakScans = new int[0];
        tempPoints = new TreeMap<>();
    }

    @Override
    public void run() {
        // A task cancelled before it starts does nothing and keeps its current status.
        if (!isCanceled()) {
            setStatus(TaskStatus.PROCESSING);

            logger.info("Started library compound search for " + dataFile);

            try {

                taskDescription = "Finding target compounds";
                logger.info(taskDescription);

                // find the peaks for each of the known compounds
                startTime = System.currentTimeMillis();
                // Disabled targets are removed before the search so that progress counts only the
                // targets actually searched.
                removeDisabledTargets();
                findLibraryCompounds();
                endTime = System.currentTimeMillis();
                // The long millisecond difference is divided by 1000 before rounding, so the value
                // is floored: 2999 ms prints 2.
                System.out.println((Math.round((endTime - startTime) / 1000)) + " seconds to find target compounds");

                taskDescription = "Extracting target data for display";
                logger.info(taskDescription);

                startTime = System.currentTimeMillis();
                // Runs only after every target has been searched. An exception during the search
                // stage therefore sends no feature to the project, while one during extraction
                // leaves the features already added.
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

    private void removeDisabledTargets() {
        ArrayList<LibraryFeature> enabled = new ArrayList<>();
        for (LibraryFeature lf : targetList) {
            if (lf.isActive()) {
                enabled.add(lf);
            }
        }
        // replace the target list with only the enabled features
        targetList.clear();
        targetList.addAll(enabled);
        processedTargets = 0;
        totalTargets = targetList.size();
    }

    /**
     * For each target, searches every possible adduct and, when the option is on, every fragment,
     * keeping the validated collections. No surviving collection records nothing. Exactly one
     * becomes a feature directly, and several are clustered by processChromCollection.
     */
    private void findLibraryCompounds() {
        // Find the peaks for each target compound in raw data files
        for (LibraryFeature lf : targetList) {
            ChemicalEntity ce = lf.getChemicalEntity();
            taskDescription = "Looking up " + ce.getPreferredName();

            xicMap.clear();
            peakMap.clear();
            featureChromCollections.clear();

            // This configured retention-time tolerance window bounds isotope extraction. The
            // adduct base-peak search uses its own window, built from the maximum peak width.
            Range featureRtRange = rtWindow.getToleranceRange(lf.getRetentionTime());
            for (Adduct ad : lf.getAdducts()) {

                // Combines the compound's molecular formula with the library adduct definition;
                // adducts whose isPossible check fails are skipped without any search.
                Adduct currentAdduct = new AdductImpl(ce.getMolecularFormula(), ad);

                if (currentAdduct.isPossible()) {
                    MsPeak[] adductBasePeaks = findAdductPeaksByBasePeak(currentAdduct, lf.getRetentionTime());

                    if (adductBasePeaks.length > 0) {
                        for (MsPeak cp : adductBasePeaks) {
                            FeatureChromatogramCollection newCollection = new FeatureChromatogramCollection(cp, currentAdduct, mzPpmTolerance);

                            // A collection for which isBasePeakMinorIsotope returns true is
                            // dropped before its minor isotopes are extracted.
                            if (!newCollection.isBasePeakMinorIsotope(dataFile, featureRtRange, filePolarity)) {
                                newCollection.extractMinorIsotopes(dataFile, featureRtRange, filePolarity);

                                // Collections with fewer peaks than minIonsPerAdduct skip the
                                // isotopic-pattern check, so whether they are kept depends only on
                                // what isValid reports.
                                if (newCollection.getFeaturePeaks().size() >= minIonsPerAdduct) {
                                    // this evaluates whether the collection is valid
                                    newCollection.validateAgainstReferenceIsotopicPattern(isotopicPatternErrorTolerance);
                                }

                                if (newCollection.isValid()) {
                                    featureChromCollections.add(newCollection);
                                }
                            }
                        }
                    }
                }
            }

            // fragments
            if (fragmentsLookup) {
                for (Fragment frag : lf.getFragments()) {
                    MsPeak[] fragmentBasePeaks = findFragmentPeaksByBasePeak(frag, lf.getRetentionTime());
                    if (fragmentBasePeaks.length > 0) {
                        for (MsPeak cp : fragmentBasePeaks) {
                            // Fragment collections skip the minor-isotope test and are kept
                            // through validateAgainstFragment and isValidated rather than isValid.
                            FeatureChromatogramCollection newCollection = new FeatureChromatogramCollection(cp, frag, mzPpmTolerance);
                            newCollection.extractMinorIsotopes(dataFile, featureRtRange, filePolarity);

                            if (newCollection.getFeaturePeaks().size() >= MIN_IONS_PER_FRAGMENT) {
                                newCollection.validateAgainstFragment(frag);
                                if (newCollection.isValidated()) {
                                    featureChromCollections.add(newCollection);
                                }
                            }
                        }
                    }
                }
            }

            // With exactly one surviving collection the feature is built directly, with no
            // retention-time clustering or ranking.
            if (featureChromCollections.size() == 1) {

                FeatureChromatogramCollection ac = featureChromCollections.get(0);
                MsPeak topChrom = ac.getBasePeak();
                CompoundFeature cFeature = new CompoundFeatureImpl(ce, dataFile);

                if (ac.getfType().equals(FeatureType.ADDUCT)) {
                    // generate a new color
                    ac.getParentAdduct().setColor(generateAdductColor(foundAdductCounter));
                    cFeature.addAdduct(ac.getParentAdduct(), ac);
                }
                if (ac.getfType().equals(FeatureType.FRAGMENT)) {
                    ac.getParentFragment().setColor(generateAdductColor(foundAdductCounter));
                    cFeature.addFragment(ac.getParentFragment(), ac);
                }

                // The feature's MS1 spectrum is the average of all spectra across the base peak's
                // retention-time span, merged at ppm precision.
                msavg = new MassSpectraAveraging(dataFile, topChrom.getRawDataPointsRTRange(), PrecisionMeasure.PPM, mzPpmTolerance);
                cFeature.setRtRange(topChrom.getRawDataPointsRTRange());
                cFeature.setAverageUnderlyingMs(msavg.getAveragedSpectrum().getDataPoints());

                if (hasMsMs) {
                    attachMSMS(cFeature, ac);
                }

                // A feature whose retention-time range has zero width is discarded even after its
                // spectra and MS/MS were attached.
                if (cFeature.getRtRange().getSize() > 0.0) {
                    cFeature.setDetected(true);
                    sampleFeatures.add(cFeature);
                    foundAdductCounter++;
                }
            }

            // A target with no surviving collection adds nothing, but it is still counted as
            // processed.
            if (featureChromCollections.size() > 1) {
                processChromCollection(ce);
            }

            processedTargets++;
        }
    }

    /**
     * The m/z window is ppm-based around the exact monoisotopic mass. The retention-time window
     * extends the maximum peak width to each side of the library value: at 5.0 min with a maximum
     * width of 0.5 it spans 4.5 to 5.5.
     */
    private MsPeak[] findAdductPeaksByBasePeak(Adduct currentAdduct, double adductRt) {
        bpSearchRange = MassSpectrumUtils.createPpmMassRange(currentAdduct.getExactMonoisotopicMass(), mzPpmTolerance);
        Range adductRtRange = new Range(adductRt - peakWidthRange.getMax(), adductRt + peakWidthRange.getMax());
        return findPeaksForMass(bpSearchRange, adductRtRange);
    }

    /**
     * Unlike adducts, fragments are searched within the configured retention-time tolerance around
     * the library value.
     */
    private MsPeak[] findFragmentPeaksByBasePeak(Fragment frag, double retentionTime) {

        bpSearchRange = MassSpectrumUtils.createPpmMassRange(frag.getExactMonoisotopicMass(), mzPpmTolerance);
        Range fragmentRtRange = rtWindow.getToleranceRange(retentionTime);
        return findPeaksForMass(bpSearchRange, fragmentRtRange);
    }

    /**
     * Groups several collections of one compound into retention-time buckets and keeps the
     * best-ranked buckets. Each bucket becomes one compound feature, whose spectrum and MS/MS come
     * from its largest-area collection.
     */
    private void processChromCollection(ChemicalEntity ce) {

        //cluster adducts into buckets that are centered by rt
        boolean bucketExists = false;
        double delta = 0.0, halfWidth = 0.0, bucketRt = 0.0;
        Map<Double, ArrayList<FeatureChromatogramCollection>> adductMap
                = new TreeMap<>();

        for (FeatureChromatogramCollection ac : featureChromCollections) {
            bucketExists = false;
            // assumes same peak width for all peaks that we're sorting out            
            halfWidth = ac.getBasePeak().getRawDataPointsRTRange().getSize() / 2.0;
            // Bucket keys stay at the retention time of the bucket's first member and never move.
            // A collection joins every bucket closer than its own half width, so with buckets at
            // 4.0 and 4.3, a collection at 4.15 with half width 0.2 joins both.
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> bucket : adductMap.entrySet()) {
                delta = Math.abs(bucket.getKey() - ac.getRt());
                if (delta < halfWidth && !bucket.getValue().contains(ac)) {
                    bucket.getValue().add(ac);
                    bucketExists = true;
                }
            }
            // A collection that fits no existing bucket opens a new one, keyed by its own
            // retention time.
            if (!bucketExists) {
                ArrayList<FeatureChromatogramCollection> newBucket = new ArrayList<>();
                newBucket.add(ac);
                bucketRt = ac.getRt();
                adductMap.put(bucketRt, newBucket);
            }
        }

        // rank adduct buckets by peak area and keep at most maxHitsPerCompound of them
        TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankedMap = rankAdducts(adductMap);

        // to create a list of features that would be displayed
        // iterate over adduct buckets and collate features into a compound feature
        for (Map.Entry<Integer, ArrayList<FeatureChromatogramCollection>> bucket : rankedMap.entrySet()) {

            CompoundFeature cFeature = new CompoundFeatureImpl(ce, dataFile);

            // find the adduct with top area and use it to get the primary MS
            double topArea = 0.0, area = 0.0;
            // This local variable hides the field of the same name; only the local one is used in
            // this loop.
            FeatureChromatogramCollection topAdduct = null;

            // Each collection is added as an adduct or a fragment according to its type, and the
            // colour counter advances for every collection in the bucket, even if the feature is
            // later dropped for a zero-width range.
            for (FeatureChromatogramCollection acol : bucket.getValue()) {
                if (acol.getfType().equals(FeatureType.FRAGMENT)) {
                    acol.getParentFragment().setColor(generateAdductColor(foundAdductCounter));
                    cFeature.addFragment(acol.getParentFragment(), acol);
                } else {
                    // generate a new color
                    acol.getParentAdduct().setColor(generateAdductColor(foundAdductCounter));
                    cFeature.addAdduct(acol.getParentAdduct(), acol);
                }

                // The comparison is strict, so on equal areas the earlier collection stays the top
                // one.
                area = acol.getBasePeak().getArea();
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

            // The spectrum and the feature range both come from the largest-area collection of the
            // bucket, not from a union of all its members.
            msavg = new MassSpectraAveraging(dataFile, topChrom.getRawDataPointsRTRange(), PrecisionMeasure.PPM, mzPpmTolerance);
            cFeature.setRtRange(topChrom.getRawDataPointsRTRange());
            cFeature.setAverageUnderlyingMs(msavg.getAveragedSpectrum().getDataPoints());


            // Unlike the single-collection path, MS/MS is attached here without checking hasMsMs,
            // and only for the top collection.
            attachMSMS(cFeature, topAdduct);
            cFeature.setDetected(true);

            // The feature is marked detected before this check but is kept only if its
            // retention-time range has non-zero width.
            if (cFeature.getRtRange().getMin() != cFeature.getRtRange().getMax()) {
                sampleFeatures.add(cFeature);
            }

        }
    }

    /**
     * Returns buckets keyed by rank. If their number is within maxHitsPerCompound, all are kept in
     * ascending retention-time order, because adductMap is a TreeMap. Otherwise each bucket is
     * scored by its largest base-peak area and the highest scores are kept: with a limit of 2 and
     * scores 10, 30 and 20, rank 0 gets 30 and rank 1 gets 20.
     */
    private TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankAdducts(Map<Double, ArrayList<FeatureChromatogramCollection>> adductMap) {

        TreeMap<Integer, ArrayList<FeatureChromatogramCollection>> rankedMap = new TreeMap<Integer, ArrayList<FeatureChromatogramCollection>>();
        int counter = 0;
        double topArea = 0.0, area = 0.0;

        if (adductMap.keySet().size() <= maxHitsPerCompound) {
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : adductMap.entrySet()) {
                rankedMap.put(counter, en.getValue());
                counter++;
            }
        } else {
            // first, find adducts with highest top peaks
            TreeMap<Double, ArrayList<FeatureChromatogramCollection>> areaRankedMap = new TreeMap<>();
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : adductMap.entrySet()) {
                topArea = 0.0;
                area = 0.0;
                for (FeatureChromatogramCollection acol : en.getValue()) {
                    area = acol.getBasePeak().getArea();
                    if (area > topArea) {
                        topArea = area;
                    }
                }
                // Scores are used as keys, so a later bucket with exactly the same top area
                // replaces the earlier one.
                areaRankedMap.put(topArea, en.getValue());
            }

            counter = 0;
            // The loop visits every score in descending order but stops adding once the limit is
            // reached; a limit of zero leaves the map empty.
            for (Map.Entry<Double, ArrayList<FeatureChromatogramCollection>> en : areaRankedMap.descendingMap().entrySet()) {
                if (counter < maxHitsPerCompound) {
                    rankedMap.put(counter, en.getValue());
                    counter++;
                }
            }
        }
        return rankedMap;
    }

    // get base peaks and time for an xic
    private double[][] getScanData(int[] scansToProcess, Range mzRange) {

        // Both arrays are parallel to scansToProcess: position i holds the retention time and
        // base-peak intensity of scan scansToProcess[i].
        double[] rt = new double[scansToProcess.length];
        double[] intensity = new double[scansToProcess.length];
        int counter = 0;
        tempPoints.clear();

        for (int sn : scansToProcess) {
            Scan s = dataFile.getScan(sn);
            // The returned point is dereferenced directly, so this code needs a non-null point for
            // every scan.
            DataPoint dp = ScanUtils.findBasePeak(s, mzRange);
            rt[counter] = s.getRetentionTime();

            // only non-zero data points are kept; empty scans get zero intensity
            if (dp.getIntensity() > 0.0) {
                intensity[counter] = dp.getIntensity();
                tempPoints.put(sn, dp);
            } else {
                intensity[counter] = 0.0;
                tempPoints.put(sn, null);
            }

            counter++;
        }
        return new double[][]{rt, intensity};
    }

    /**
     * Finds at most one peak per call, because foundPeaks is cleared on entry and gets at most one
     * add. The steps are: build the trace, smooth it, choose the maximum nearest the target time,
     * follow the smoothed slopes, refine on raw intensity, check width and area. Each early exit
     * returns an empty array.
     */
    private MsPeak[] findPeaksForMass(Range mzRange, Range rtSearchRange) {
        // for calculating the peak area
        double area = 0.0;

        foundPeaks.clear();
        xic.clear();
        peakMaxima.clear();
        tempPoints.clear();
        peakScans = new int[0];

        double[][] scansData = getScanData(dataFile.getScanNumbers(1, rtSearchRange, filePolarity), mzRange);
        double[] rt = scansData[0];
        double[] intensity = scansData[1];

        // Intensities are never negative, so a zero mean means no scan had signal in the m/z
        // window and smoothing is skipped.
        if (mean.evaluate(intensity) == 0.0) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        // The filter receives retention times as the x axis alongside the raw intensities.
        double[] intensitySmooth = sgFilter.filter(rt, intensity);
        // Only maxima of the smoothed trace above minBasePeakIntensity count; the map is keyed by
        // array position.
        peakMaxima = PeakDetector.findMaxima(intensitySmooth, minBasePeakIntensity);

        // if no maxima found, return no peaks
        if (peakMaxima.isEmpty()) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        Range newSearchRange = getAdjustedSearchRange(peakMaxima, rt, intensitySmooth, rtSearchRange);
        if (newSearchRange == null) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        // ensure all monotonic increases and decreases are in range
        newSearchRange = adjustBorders(rt, intensity, newSearchRange);
        if (newSearchRange == null) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        // remove peaks shorter than min peak width
        if (newSearchRange.getSize() < peakWidthRange.getMin()) {
            return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
        }

        MsPeak newPeak = new MsPeak(dataFile);
        // The scan list is queried again by the refined retention-time range rather than sliced
        // from the first scan list.
        peakScans = dataFile.getScanNumbers(1, newSearchRange, filePolarity);

        // avoid duplicate peaks
        if (peakScans.length > 1 && !hasOverlap()) {
            for (int i : peakScans) {
                // Base peaks are read again from each scan instead of from tempPoints, and
                // zero-intensity points are left out of the peak.
                DataPoint dp = ScanUtils.findBasePeak(dataFile.getScan(i), mzRange);
                if (dp.getIntensity() > 0.0) {
                    newPeak.addDataPoint(dp, i);
                }
            }
            // Only a peak with positive area is finalised and returned.
            area = newPeak.findPeakArea();
            if (area > 0.0) {
                newPeak.finalisePeak();
                foundPeaks.add(newPeak);
            }

        }
        return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
    }

    /**
     * Chooses the maximum closest to the middle of the search range: for a range of 4.5 to 5.5
     * with maxima at 4.7 and 5.2, it picks 5.2. It then walks outward while the smoothed trace
     * does not rise. A border that is never set stays 0.0, and null is returned unless left is
     * below right.
     */
    private Range getAdjustedSearchRange(Map<Integer, Double> maxima, double[] rt, double[] intensitySmooth, Range rtSearchRange) {
        // .first - overall top peak -- find the closest one to planned
        double topRt = rt[(Integer) maxima.keySet().toArray()[0]];
        double nd = 0.0, delta = 1000000000;
        double targetRt = rtSearchRange.getAverage();

        for (Map.Entry<Integer, Double> entry : maxima.entrySet()) {
            nd = Math.abs(rt[entry.getKey()] - targetRt);
            if (nd < delta) {
                delta = nd;
                topRt = rt[entry.getKey()];
            }
        }

        // follow the non-increasing smoothed signal on each side of the top
        double rightBorder = 0.0;
        // The bound keeps i + 1 at most rt.length - 2, so the last scan is never a right border.
        // With retention times 1 to 7, smoothed values 1,3,6,4,2,1,2 and the top at 3, the border
        // moves to 5 and then to 6.
        for (int i = 0; i < rt.length - 2; i++) {
            if (rt[i] > topRt) {
                if (intensitySmooth[i + 1] <= intensitySmooth[i]) {
                    rightBorder = rt[i + 1];
                } else {
                    break;
                }
            }
        }

        double leftBorder = 0.0;
        // Scans are taken from the end, but only those before the top can move the border. Since i
        // - 1 is at least 1, the first scan is never a left border.
        for (int i = rt.length - 1; i > 1; i--) {
            if (rt[i] < topRt) {
                if (intensitySmooth[i - 1] <= intensitySmooth[i]) {
                    leftBorder = rt[i - 1];
                } else {
                    break;
                }
            }
        }

        if (leftBorder < rightBorder) {
            return new Range(leftBorder, rightBorder);
        } else {
            return null;
        }
    }

    private MsPeak[] findPeaksForMassOld(Range mzRange, Range rtSearchRange) {

        // for calculating the peak area
        double area = 0.0;
        foundPeaks.clear();
        xic.clear();
        peakMaxima.clear();
        tempPoints.clear();
        peakScans = new int[0];
        double maxIntensity = 0.0;


        double[][] scansData = getScanData(dataFile.getScanNumbers(1, rtSearchRange, filePolarity), mzRange);

        double[] rt = scansData[0], intensity = scansData[1];

        if (mean.evaluate(intensity) > 0.0) {
            double[] intensitySmooth = sgFilter.filter(rt, intensity);

            peakMaxima = PeakDetector.findMaxima(intensitySmooth, minBasePeakIntensity);

            if (!peakMaxima.isEmpty()) {


                double topRt = rt[(Integer) peakMaxima.keySet().toArray()[0]];
                double nd = 0.0, delta = 1000000000;
                double targetRt = rtSearchRange.getAverage();


                for (Map.Entry<Integer, Double> entry : peakMaxima.entrySet()) {
                    nd = Math.abs(rt[entry.getKey()] - targetRt);
                    if (nd < delta) {
                        delta = nd;
                        topRt = rt[entry.getKey()];
                        maxIntensity = intensity[entry.getKey()];
                    }
                }


                double rightBorder = 0.0;
                for (int i = 0; i < rt.length - 2; i++) {
                    if (rt[i] > topRt) {
                        if (intensitySmooth[i + 1] <= intensitySmooth[i]) {
                            rightBorder = rt[i + 1];
                        } else {
                            break;
                        }
                    }
                }

                //this whole stuff is to confine peak regions straight from the primary monotonic, mindfull of rt

                double leftBorder = 0.0;
                for (int i = rt.length - 1; i > 1; i--) {
                    if (rt[i] < topRt) {
                        if (intensitySmooth[i - 1] <= intensitySmooth[i]) {
                            leftBorder = rt[i - 1];
                        } else {
                            break;
                        }
                    }
                }



                if (leftBorder >= rightBorder) {
                    return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);
                }

                Range borders = new Range(leftBorder, rightBorder);
                if (borders.getSize() > 0.0) {
                    Range adjustedBorders = borders;

                    if (adjustedBorders.getSize() >= peakWidthRange.getMin()) {
                        MsPeak newPeak = new MsPeak(dataFile);

                        peakScans = dataFile.getScanNumbers(1, adjustedBorders, filePolarity);
                        if (peakScans.length > 0 && !hasOverlap()) {

                            for (int i : peakScans) {
                                if (tempPoints.get(i) != null) {
                                    newPeak.addDataPoint(tempPoints.get(i), i);
                                }
                            }
                            area = newPeak.findPeakArea();
                            if (area > 0.0) {
                                newPeak.finalisePeak();
                                foundPeaks.add(newPeak);
                            }

                        }
                    }
                }
            }
        }
        return foundPeaks.toArray(new MsPeak[foundPeaks.size()]);

    }

    /**
     * Refines the smoothed borders using raw intensity. Each border is moved inward past a rise
     * toward it, or outward while the raw signal keeps falling. The range is rebuilt from the new
     * positions, or null is returned if they cross.
     */
    private Range adjustBorders(double[] rt, double[] intensity, Range borders) {
        Range adjusted = new Range(borders);

        int rb = 0, lb = 0;
        // Borders are matched to array positions by exact equality with retention times. The last
        // position is never tested, and a border that matches nothing keeps position 0.
        for (int i = 0; i < (rt.length) - 1; i++) {
            if (rt[i] == borders.getMax()) {
                rb = i;
            }
            if (rt[i] == borders.getMin()) {
                lb = i;
            }
        }

        int newRb = rb, newLb = lb;

        //trim the right border
        boolean trimInside = false;
        // If the raw value rises into the right border, the border moves left to the local
        // minimum. With intensities 8,3,5,7 at positions 5 to 8 and a right border at 8, it ends
        // at 6.
        if (intensity[rb - 1] < intensity[rb]) {
            trimInside = true;
            for (int i = rb; i > 1; i--) {
                if (intensity[i - 1] < intensity[i]) {
                    newRb = i - 1;
                } else {
                    break;
                }
            }
        }

        // Otherwise, if the signal still falls after the border, the border moves right along the
        // fall: with 5,3,1,2 at positions 6 to 9, it moves from 6 to 8.
        if (!trimInside && rb < rt.length - 1) {
            if (intensity[rb + 1] < intensity[rb]) {
                for (int i = rb; i < rt.length - 2; i++) {
                    if (intensity[i + 1] < intensity[i]) {
                        newRb = i + 1;
                    } else {
                        break;
                    }
                }
            }
        }
        trimInside = false;


        //trim the left border
        if (intensity[lb + 1] < intensity[lb]) {
            trimInside = true;
            for (int i = lb; i < rt.length - 2; i++) {
                if (intensity[i + 1] < intensity[i]) {
                    newLb = i + 1;
                } else {
                    break;
                }
            }
        }

        if (!trimInside && lb > 0) {
            if (intensity[lb - 1] < intensity[lb]) {
                for (int i = lb; i > 1; i--) {
                    if (intensity[i - 1] < intensity[i]) {
                        newLb = i - 1;
                    } else {
                        break;
                    }
                }
            }
        }
        //prevent right border < left border
        if (newLb < newRb) {
            return new Range(rt[newLb], rt[newRb]);
        } else {
            return null;
        }
    }

    /**
     * Needs peakScans to hold at least one scan. Two peaks overlap when either one's
     * retention-time span contains the other's midpoint: spans 4.0–4.6 and 4.2–5.0 overlap because
     * the second contains 4.3.
     */
    private boolean hasOverlap() {
        boolean overlap = false;
        // convert a set of new scans to range
        Range newRange = new Range(dataFile.getScan(peakScans[0]).getRetentionTime());
        for (int i = 1; i < peakScans.length; i++) {
            newRange.extendRange(dataFile.getScan(peakScans[i]).getRetentionTime());
        }

        // test for overlap with already found peaks
        for (MsPeak cp : foundPeaks) {
            if (cp.getRawDataPointsRTRange().contains(newRange.getAverage()) || newRange.contains(cp.getRawDataPointsRTRange().getAverage())) {
                overlap = true;
            }
        }
        return overlap;
    }

    private void extractCompoundData() {

        // The counters are reset so that progress restarts at zero for the extraction phase over
        // the found features.
        processedTargets = 0;
        totalTargets = sampleFeatures.size();

        for (CompoundFeature cf : sampleFeatures) {
            taskDescription = "Finalizing data for " + cf.getChemicalEntity().getPreferredName();
            // Each feature is finalised before it is added, so the project receives it with its
            // XIC datasets and chromatogram set in place.
            finalizeCompoundFeature(cf);

            // add each finalized feature to the project
            currentProject.addCompoundFeatureToProject(cf);

            processedTargets++;
        }
    }

    /**
     * Stores the ppm tolerance on the feature and builds one XIC dataset per adduct and per
     * fragment. generateChromatogramSet is called only after all XICs are added, so the combined
     * set can include every one of them.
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

        // generate the cumulative chromatogram set for display on the plot
        cf.generateChromatogramSet();
    }

    private Color generateAdductColor(int adductIndex) {
        // For a non-negative index this equals the index modulo the palette size: with 8 colours,
        // index 10 gives (10 + 8) % 8 = 2.
        int idx = (adductIndex + IroaChartPanel.PLOT_COLORS.length) % IroaChartPanel.PLOT_COLORS.length;
        return IroaChartPanel.PLOT_COLORS[idx];
    }

    /**
     * The reference m/z is that of the base-peak point at its representative scan. For each MS1
     * scan of the peak, only the first MS2 scan whose parent is that scan and whose precursor lies
     * within the MS/MS tolerance is attached. The break leaves only the inner loop, so later MS1
     * scans can attach further spectra.
     */
    private void attachMSMS(CompoundFeature cFeature, FeatureChromatogramCollection ac) {
        // Attach the ms^n spectra from the available scans
        DataPoint topPoint = ac.getBasePeak().getDataPoint(ac.getBasePeak().getRepresentativeScanNumber());
        int[] scans = ac.getBasePeak().getScanNumbers();

        // Get all MS2 range scans from the retention time range.
        // Iterate over the scans and compare the survey scan number to the parent scan number from the MS^n scan.
        int[] ms2scans = dataFile.getScanNumbers(2, ac.getBasePeak().getRawDataPointsRTRange(), filePolarity);

        // first, find the mass of the known compound
        // for each scan where the compound was found
        double precursorMz, refMz = topPoint.getMZ();

        for (int i : scans) {
            for (int j : ms2scans) {
                // if the MS1 scan is the parent for the MS2 scan
                if (dataFile.getScan(j).getParentScanNumber() == i) {
                    // if the parent mass is within the MS/MS tolerance set by user
                    precursorMz = dataFile.getScan(j).getPrecursorMZ();
                    if (msmsMzTolerance.checkWithinTolerance(refMz, precursorMz)) {
                        cFeature.setMsMsForAdduct(ac.getParentAdduct(), dataFile.getScan(j));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public double getFinishedPercentage() {
        if (processedTargets == 0) {
            return 0;
        } else {
            return (double) processedTargets / (double) totalTargets;
        }
    }

    @Override
    public String getTaskDescription() {
        return taskDescription;
    }
}
