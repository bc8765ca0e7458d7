package com.solleren.clusterfinder.data;

/**
 * Enum for adduct table columns
 */
public enum AdductTableFields {

    /**
     * Order matches the adduct table columns; ordinal use depends on it.
     */
    ADDUCT_NAME, CHARGE, XM, ADDED_GROUP, REMOVED_GROUP, CATEGORY, MOD_TYPE
}
