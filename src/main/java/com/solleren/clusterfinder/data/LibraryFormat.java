package com.solleren.clusterfinder.data;

/**
 * Library file formats the library writer can produce. getName is the display name (also used
 * as file filter description), getExtension the lower-case file extension.
 */
public enum LibraryFormat {
    /**
     * Extensions have no leading dot, e.g. "cef", so callers add "." when building file names.
     */
    CEF("Compound Exchange Format (XML)", "cef"), MSP("NIST format", "msp"), TSV("TAB-separated text", "tsv");

    private final String name;
    private final String extension;

    LibraryFormat(String name, String extension) {
        this.name = name;
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return name;
    }
}
