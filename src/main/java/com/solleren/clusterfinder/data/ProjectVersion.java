package com.solleren.clusterfinder.data;

/**
 * Project file version. Stored projects hold the description and are mapped back by it, so
 * descriptions are unique; UNK is used when no description matches.
 */
public enum ProjectVersion {
    /**
     * Projects store the description, not the constant name. Changing "5.0" makes existing
     * projects map to UNK.
     */
    CURRENT_VERSION("5.0"), UNK("unknown");

    private final String description;

    ProjectVersion(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
