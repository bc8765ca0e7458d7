package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.ChromatographicPeak;
import com.solleren.clusterfinder.main.ClusterFinderCore;

/**
 * Static helpers for chromatographic peaks.
 */
public class PeakUtils {

    /**
     * E.g. "m/z 445.1234 (3.45 min) [sample1.mzML]", with the configured number formats.
     */
    public static String peakToString(ChromatographicPeak peak) {
        // Formats come from the configuration at each call, so a changed setting applies to the
        // next string built.
        String s = "m/z " + ClusterFinderCore.getConfiguration().getMZFormat().format(peak.getMZ()) + " ("
                + ClusterFinderCore.getConfiguration().getRTFormat().format(peak.getRT()) + " min)";
        // Peaks without a data file are shown without the bracketed file name.
        return peak.getDataFile() == null ? s : s + " [" + peak.getDataFile().getName() + "]";
    }

}
