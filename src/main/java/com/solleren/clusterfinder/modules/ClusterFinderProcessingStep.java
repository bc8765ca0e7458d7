package com.solleren.clusterfinder.modules;

import com.solleren.clusterfinder.parameters.ParameterSet;

/**
 * A module (or algorithm) paired with the parameters to run it with.
 */
public interface ClusterFinderProcessingStep<T> {

    /**
     * T is the module or algorithm type; no bound is placed on it.
     */
    public T getModule();

    public ParameterSet getParameterSet();
}
