package com.solleren.clusterfinder.desktop.chromextract;

import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;

/**
 * Receives the chromatograms an XICgenerationTask extracts, to show them as they finish.
 */
public interface XICResultReceiver {

    /**
     * One chromatogram per call; restoreXICBounds follows each one.
     */
    public void addXICDataset(XICDataSet dataSet);

    /**
     * Called after each added chromatogram, so the plot fits the data again.
     */
    public void restoreXICBounds();

}
