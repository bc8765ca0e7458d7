package com.solleren.clusterfinder.desktop.visualization.plots;

/**
 * kinds of plot an IroaChartPanel draws
 */
public enum PlotType {

    /**
     * There are only two kinds: chromatograms and spectra.
     */
    CHROMATOGRAM,
    SPECTRUM;

}
