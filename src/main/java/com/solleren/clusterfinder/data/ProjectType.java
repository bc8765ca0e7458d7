package com.solleren.clusterfinder.data;

/**
 * Kind of project: building a library or searching samples against one.
 */
public enum ProjectType {
    LIBRARY_PROJECT, TARGETED_ANALYSIS_PROJECT
}
