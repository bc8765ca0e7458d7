/*
 * Declares the six options of the targeted search: peak intensity threshold, hits per compound,
 * Savitzky-Golay smoothing width, minimum ions per adduct, isotope pattern tolerance and fragment
 * inclusion. They are static fields shared by all instances. The constructor registers all six and
 * marks each as non-advanced, so every one appears in the popup shown before the search.
 */
package com.solleren.clusterfinder.modules.msmls.search;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.BooleanParameter;
import com.solleren.clusterfinder.parameters.types.ComboParameter;
import com.solleren.clusterfinder.parameters.types.DoubleParameter;
import com.solleren.clusterfinder.parameters.types.IntegerParameter;

import java.text.DecimalFormat;

/**
 * Targeted search module parameters.
 */
public class TargetedMsSearchParameters extends SimpleParameterSet {
    /**
     * The default of 10000 is a tenth of the library search's default for the same threshold.
     */
    public static final DoubleParameter minimumPeakIntensity = new DoubleParameter("Minimum peaks intensity",
            "Minimal base peak intensity for isotopic pattern",
        ClusterFinderCore.getConfiguration().getIntensityFormat(), 10000.0);
    public static final IntegerParameter maxHitsPerCompound = new IntegerParameter("Maximum hits per compound",
            "Maximal number of cromatographic peaks assigned to the same compound in one sample", 2);
    /**
     * The default of 2 requires at least two isotope ions per adduct, stricter than the library
     * search's default of 1.
     */
    public static final IntegerParameter minIonsPerAdduct = new IntegerParameter("Minimum # of ions in adduct",
            "Minimal number of ions in isotope to qualify as adduct", 2);
    public static final DoubleParameter maxIsotopicPatternError = new DoubleParameter("Max isotope pattern deviation, %",
            "Allowed mismatch between calculated and observed isotopic pattern", new DecimalFormat("##.#"), 20.0);
    /**
     * The widths are the odd values from 3 to 25, so the filter window centres on a single point;
     * the default is 5.
     */
    public static final ComboParameter<Integer> smoothingWidth = new ComboParameter<>("Filter width",
            "Savitzky-Golay filter width",
            new Integer[] {3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25}, 5);
    public static final BooleanParameter fragmentsLookup = new BooleanParameter("Search for fragments", "Include fragments in the search", true);

    public TargetedMsSearchParameters() {
        super(new Parameter[] {minimumPeakIntensity, maxHitsPerCompound,
            smoothingWidth, minIonsPerAdduct, maxIsotopicPatternError, fragmentsLookup});
        
        // this is the list of params to be shown in the popup before search
        minimumPeakIntensity.setAdvancedStatus(false);
        maxHitsPerCompound.setAdvancedStatus(false);
        smoothingWidth.setAdvancedStatus(false);
        minIonsPerAdduct.setAdvancedStatus(false);
        maxIsotopicPatternError.setAdvancedStatus(false);
        fragmentsLookup.setAdvancedStatus(false);
        
        // Marks the set itself as non-advanced, in addition to each of its parameters.
        setAdvancedStatus(false);
        
        // Key of the help entry for this set, assigned to the inherited helpID field.
        helpID = "TgtSearch";
    }
}
