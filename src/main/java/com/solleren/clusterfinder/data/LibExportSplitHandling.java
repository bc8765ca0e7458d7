package com.solleren.clusterfinder.data;

/**
 * Library export: one file per polarity or method (SPLIT) or everything in one file (MERGE).
 */
public enum LibExportSplitHandling {
    SPLIT("Separate files"), MERGE("Single file");

    private final String label;

    LibExportSplitHandling(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Selectors show the label, so changing it changes only what is displayed.
        return label;
    }
}
