package com.solleren.clusterfinder.data;

/**
 * Whether a library or compound feature is an adduct ion or an in-source fragment. The constant
 * name is written to CEF files and read back with valueOf.
 */
public enum FeatureType {
    /**
     * Renaming a constant breaks reading CEF files written before, because valueOf needs the exact
     * name.
     */
    ADDUCT, FRAGMENT
}
