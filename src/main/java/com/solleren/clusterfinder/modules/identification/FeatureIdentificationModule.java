/*
 * Registers the feature-identification step with the module framework. It reports a fixed name and
 * description, places itself in the IDENTIFICATION category and names
 * FeatureIdentificationParameters as its settings class.
 */
package com.solleren.clusterfinder.modules.identification;

import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ExitCode;

import java.util.Collection;

public class FeatureIdentificationModule implements ClusterFinderProcessingModule {

    private static final String MODULE_NAME = "Feature identification module";
    private static final String MODULE_DESCRIPTION
            = "Libraries and databases for feature identification";

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public Class<? extends ParameterSet> getParameterSetClass() {
        return FeatureIdentificationParameters.class;
    }

    @Override
    public String getDescription() {
        return MODULE_DESCRIPTION;
    }

    /**
     * runModule returns null and adds no task to the given collection.
     */
    @Override
    public ExitCode runModule(ParameterSet parameters, Collection<Task> tasks) {
        return null;
    }

    @Override
    public ClusterFinderModuleCategory getModuleCategory() {
        return ClusterFinderModuleCategory.IDENTIFICATION;
    }
}
