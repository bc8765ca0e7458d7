/*
 * Declares the options for the library compound search. They cover intensity thresholds, hit and
 * charge limits, peak width and retention time ranges, isotope pattern tolerance, adducts,
 * fragment lookup switches and cutoffs, and the smoothing filter width. The options are static
 * fields, so every instance shares the same parameter objects and their values. The constructor
 * registers seventeen of them with the parent set and marks a subset as non-advanced so it appears
 * in the pre-search popup. The field initializers call ClusterFinderCore.getConfiguration(), so
 * the configuration must be available when the class is first loaded.
 */
package com.solleren.clusterfinder.modules.msmls.lib;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.BooleanParameter;
import com.solleren.clusterfinder.parameters.types.ComboParameter;
import com.solleren.clusterfinder.parameters.types.DoubleParameter;
import com.solleren.clusterfinder.parameters.types.IntegerParameter;
import com.solleren.clusterfinder.parameters.types.MSAdductsParameter;
import com.solleren.clusterfinder.parameters.types.RTRangeParameter;
import com.solleren.clusterfinder.parameters.types.StandardLibraryParameter;
import com.solleren.clusterfinder.utils.Range;

import java.text.DecimalFormat;

/**
 * Library compound search module parameters.
 */
public class LibraryCompoundSearchParameters extends SimpleParameterSet {
    /**
     * The default of 100000 applies to the base peak of an isotopic pattern, ten times the 10000
     * default used for fragments below.
     */
    public static final DoubleParameter minimumPeakIntensity = new DoubleParameter("Minimum peaks intensity",
            "Minimal base peak intensity for isotopic pattern",
        ClusterFinderCore.getConfiguration().getIntensityFormat(), 100000.0);
    public static final DoubleParameter minimumFragmentIntensity = new DoubleParameter("Minimum fragments intensity",
            "Minimal base peak intensity for possible fragments",
        ClusterFinderCore.getConfiguration().getIntensityFormat(), 10000.0);
    /**
     * Limits how many chromatographic peaks in one sample may be assigned to a single compound;
     * the default is 2.
     */
    public static final IntegerParameter maxHitsPerCompound = new IntegerParameter("Maximum hits per compound",
            "Maximal number of cromatographic peaks assigned to the same compound in one sample", 2);
    public static final IntegerParameter minIonsPerAdduct = new IntegerParameter("Minimum # of ions in adduct",
            "Minimal number of ions in isotope to qualify as adduct", 1);
    public static final IntegerParameter maxCharge = new IntegerParameter("Maximal charge",
            "Maximal possible ion charge to consider", 2);
    /**
     * Given in minutes; the default accepts peaks spanning 0.01 to 0.5 minutes, which is 0.6 to 30
     * seconds.
     */
    public static final RTRangeParameter peakWidthRange = new RTRangeParameter("Peak width limits, min",
            "Minimal and maximal valid chromatographic peak span, minutes",
            ClusterFinderCore.getConfiguration().getRTFormat(), new Range(0.01, 0.5));
    public static final DoubleParameter minimalPeakWidth = new DoubleParameter("Minimal peak width, min.",
            "Minimal chromatographic peak width, minutes", new DecimalFormat("##.##"), 0.01);
    public static final DoubleParameter maxIsotopicPatternError = new DoubleParameter("Max isotope pattern deviation, %",
            "Allowed mismatch between calculated and observed isotopic pattern", new DecimalFormat("##.#"), 20.0);
    public static final MSAdductsParameter adductsParameter = new MSAdductsParameter("Adducts", "MS adducts to consider during compound search");
    /**
     * Following its description, a noise level of 500 with the default multiplier of 2 makes scan
     * peaks above 1000 candidates.
     */
    public static final DoubleParameter fragmentNoiseMultiplier = new DoubleParameter("Fragment scan noise multiplier",
            "Examine all peaks in the fragment scan down to this multiple of the noise level"
            + " (default 2 = scan peaks above 2× noise are candidates; peaks below this are excluded)",
            new DecimalFormat("##.#"), 2.0D);
    public static final BooleanParameter fragmentsLookup = new BooleanParameter("Search for fragments", "Try to find fragments and minor aducts", true);
    /**
     * When true, the description says MS1 spectra are summed across the adduct apex before
     * fragments are searched; when false, the per-scan XIC method is used.
     */
    public static final BooleanParameter useApicalScans = new BooleanParameter("Use Apical scans",
            "Sum MS1 spectra across the adduct peak apex and search the summed spectrum for fragments (better S/N);"
            + " when unchecked the older per-scan XIC method is used instead", true);
    /**
     * Expressed as a percentage of the major adduct, so the default of 20 means an adduct of
     * intensity 1,000,000 has fragments looked up down to 200,000.
     */
    public static final DoubleParameter fragmentsLookupCutoff = new DoubleParameter("Fragments lookup cutoff",
            "Fragments lookup cutoff as % intensity of major adduct", new DecimalFormat("##.#"), 20.0);
    /**
     * The default of 0.05 is the allowed shift of a fragment maximum from the primary adduct, in
     * the same minutes used by the peak width options.
     */
    public static final DoubleParameter fragmentsLookupRTtolerance = new DoubleParameter("Fragments RT tolerance",
            "Allowed deviation of fragment maxima from primary adduct", new DecimalFormat("##.##"), 0.05);
    public static final DoubleParameter signalToNoiseCutoff = new DoubleParameter("Minimal Signal/Noise for fragments",
            "Fragments lookup Signal/Noise cutoff", new DecimalFormat("##.#"), 3.0);
    
    /**
     * The choices are the odd widths from 5 to 25, so the window is symmetric around its centre
     * point; the default is 5.
     */
    public static final ComboParameter<Integer> filterWidth = new ComboParameter<>("Filter width", "Savitzky-Golay filter width",
      new Integer[] { 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25 }, 5);
	public static final StandardLibraryParameter standardLib = new StandardLibraryParameter(3);
	public static final RTRangeParameter rtRange = new RTRangeParameter(new Range(0, 100));

    public LibraryCompoundSearchParameters() {
        super(new Parameter[]{minimumPeakIntensity, minimumFragmentIntensity, maxHitsPerCompound,
                              rtRange, minimalPeakWidth, filterWidth, maxCharge, minIonsPerAdduct,
                              maxIsotopicPatternError, fragmentNoiseMultiplier, fragmentsLookup, useApicalScans,
                              fragmentsLookupCutoff, fragmentsLookupRTtolerance, signalToNoiseCutoff, adductsParameter, peakWidthRange
                             });
        
        // this is the list of params to be shown in the popup before search
        standardLib.setAdvancedStatus(false);
        // Because these are shared static objects, these calls change the flags for every instance
        // each time a set is constructed. Parameters not named here, such as the fragment
        // intensity and lookup cutoffs, keep the advanced status they were created with.
        minimumPeakIntensity.setAdvancedStatus(false);
        maxHitsPerCompound.setAdvancedStatus(false);
        rtRange.setAdvancedStatus(false);
        minimalPeakWidth.setAdvancedStatus(false);
        filterWidth.setAdvancedStatus(false);
        maxCharge.setAdvancedStatus(false);
        minIonsPerAdduct.setAdvancedStatus(false);
        maxIsotopicPatternError.setAdvancedStatus(false);
        fragmentNoiseMultiplier.setAdvancedStatus(false);
        fragmentsLookup.setAdvancedStatus(false);
        useApicalScans.setAdvancedStatus(false);
        
        // Marks the whole set as non-advanced, separately from the per-parameter flags above.
        setAdvancedStatus(false);
        
        // Key of the help entry for this set, assigned to the helpID field inherited from
        // SimpleParameterSet.
        helpID = "IROAfbb";
    }
    
    
    
}
