package com.solleren.clusterfinder.data;

/**
 * A standard (MSMLS plate set) library of the embedded database.
 */
public class StandardLibrary {

    private final int datasetId;
    private final String datasetName;

    public StandardLibrary(int datasetId, String datasetName) {
        this.datasetId = datasetId;
        this.datasetName = datasetName;
    }

    public int getDatasetId() {
        return datasetId;
    }

    public String getDatasetName() {
        return datasetName;
    }

    @Override
    public String toString() {
        return datasetName;
    }
}
