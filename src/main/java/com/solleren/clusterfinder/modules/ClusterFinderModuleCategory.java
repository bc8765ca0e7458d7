package com.solleren.clusterfinder.modules;

/**
 * Groups of modules. The preferences panel hides PROJECTIO, RAWDATA and PEAKPICKING modules.
 */
public enum ClusterFinderModuleCategory {
    /**
     * values() and ordinal() follow this declaration order.
     */
    PROJECTIO, RAWDATA, PEAKPICKING, IDENTIFICATION, IROA
}
