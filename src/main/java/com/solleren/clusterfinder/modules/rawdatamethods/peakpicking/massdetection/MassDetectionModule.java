package com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection;

import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ExitCode;

import java.util.Collection;

/**
 * Holds the mass detection parameters in the configuration. The detectors are called directly
 * by the code that needs detected masses, so running the module creates no tasks.
 */
public class MassDetectionModule implements ClusterFinderProcessingModule {

    @Override
    public String getName() {
        return "Mass detection";
    }

    @Override
    public String getDescription() {
        return "Detects the masses (centroids) of profile spectra";
    }

    @Override
    public Class<? extends ParameterSet> getParameterSetClass() {
        // ExactMassDetector declares the same parameter set class.
        return MassDetectionParameters.class;
    }

    @Override
    public ExitCode runModule(ParameterSet parameters, Collection<Task> tasks) {
        // Adds no tasks. The detectors read the noise level from the parameter set they are given
        // when called.
        return ExitCode.OK;
    }

    @Override
    public ClusterFinderModuleCategory getModuleCategory() {
        return ClusterFinderModuleCategory.PEAKPICKING;
    }

}
