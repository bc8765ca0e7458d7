package com.solleren.clusterfinder.data;

/**
 * Origin of an isotopic pattern: measured in a data file or calculated from a formula.
 */
public enum IsotopePatternStatus {
    DETECTED, PREDICTED
}
