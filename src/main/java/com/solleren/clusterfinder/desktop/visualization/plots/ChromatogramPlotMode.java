/*
 * Enumerates three chromatogram kinds. Each carries a readable label that toString returns, so a
 * constant shows as that label wherever it is turned into text.
 */
package com.solleren.clusterfinder.desktop.visualization.plots;

/**
 * types of chromatograms
 */
public enum ChromatogramPlotMode {

    TIC("Total ion chromatogram"),
    BASEPEAK("Base peak chromatogram"),
    XIC("Extracted ion chromatogram");

    private String type;

    private ChromatogramPlotMode(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return this.type;
    }

}
