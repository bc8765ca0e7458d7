/*
 * Pairs a module or algorithm of any type T with the ParameterSet to run it with. Both references
 * are kept in final fields exactly as passed to the constructor, and the getters return them
 * without checks.
 */
package com.solleren.clusterfinder.modules.impl;

import com.solleren.clusterfinder.modules.ClusterFinderProcessingStep;
import com.solleren.clusterfinder.parameters.ParameterSet;

/**
 * Holds a module (or algorithm) and its parameter set.
 */
public class ClusterFinderProcessingStepImpl<T> implements ClusterFinderProcessingStep<T> {

    private final T module;
    private final ParameterSet parameters;

    public ClusterFinderProcessingStepImpl(T module, ParameterSet parameters) {
        this.module = module;
        this.parameters = parameters;
    }

    @Override
    public T getModule() {
        return module;
    }

    @Override
    public ParameterSet getParameterSet() {
        return parameters;
    }
}
