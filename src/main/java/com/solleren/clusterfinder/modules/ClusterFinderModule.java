package com.solleren.clusterfinder.modules;

import com.solleren.clusterfinder.parameters.ParameterSet;

/**
 * A module registered with ClusterFinderCore. The configuration keeps one parameter set per
 * module, created from getParameterSetClass().
 */
public interface ClusterFinderModule {

    public String getName();

    public String getDescription();

    /**
     * The configuration creates this module's single parameter set from this class.
     */
    public Class<? extends ParameterSet> getParameterSetClass();
}
