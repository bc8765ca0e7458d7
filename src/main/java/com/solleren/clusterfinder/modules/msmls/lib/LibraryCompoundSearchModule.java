/*
 * Builds one library compound search task per raw data file in the experiment design, each using
 * the module parameters stored for that file's acquisition method. Files are first grouped by
 * method, and each file is paired with the chemical entities of a sample that lists it. The loop
 * then loads each method's preferences in turn, so the configuration yields that method's
 * parameters. Afterwards the project's active method is loaded back.
 */
package com.solleren.clusterfinder.modules.msmls.lib;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ExitCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class LibraryCompoundSearchModule implements ClusterFinderProcessingModule {
    private static final String MODULE_NAME = "Create library";
    private static final String MODULE_DESCRIPTION = "Find library compounds in MSMSL data files";
    
    private Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Holds the task collection of the latest run; new tasks are appended to it rather than
     * returned.
     */
    private Collection<Task> moduleTasks;
    private boolean listenToTasks = false;
    
    @Override
    public String getName() {
        return MODULE_NAME;
    }
    
    @Override
    public String getDescription() {
        return MODULE_DESCRIPTION;
    }
    
    @Override
    public @Nonnull ExitCode runModule(@Nonnull ParameterSet parameters, @Nonnull Collection<Task> tasks) {
        moduleTasks = tasks;
        
        // remember the current project to restore its method preferences afterwards
        ClusterFinderProject currentProject = ClusterFinderCore.getCurrentProject();
        
        HashMap<AcquisitionMethod, ArrayList<RawDataFile>> methodMap = new HashMap<AcquisitionMethod, ArrayList<RawDataFile>>();
        HashMap<RawDataFile, ChemicalEntity[]> ceMap = new HashMap<RawDataFile, ChemicalEntity[]>();
        
        for (ExperimentalSample es : ClusterFinderCore.getExperimentDesign().getAllSamples()) {
            for (RawDataFile rdf : es.getDataFiles()) {
                // A file listed by several samples is grouped only once, but its entities are
                // overwritten each time, so the last sample visited wins. For example, if samples
                // A and then B both list file f, f gets B's entities and still only one task.
                boolean alreadyListed = ceMap.containsKey(rdf);
                ceMap.put(rdf, es.getChemicalEntities());
                if (alreadyListed) {
                    continue;
                }
                if (!methodMap.containsKey(rdf.getAcquisitionMethod())) {
                    methodMap.put(rdf.getAcquisitionMethod(), new ArrayList<>());
                }
                methodMap.get(rdf.getAcquisitionMethod()).add(rdf);
            }
        }
        
        
        // make tasks for each file taking into account its method
        for (Map.Entry<AcquisitionMethod, ArrayList<RawDataFile>> entry : methodMap.entrySet()){
            // Files whose acquisition method is null get no task.
            if (entry.getKey() != null) {
                ClusterFinderCore.getProjectManager().loadMethodPreferences(entry.getKey());
                // Read only after loadMethodPreferences, so it reflects this group's method rather
                // than the one active before.
                ParameterSet moduleParameters = ClusterFinderCore.getConfiguration().getModuleParameters(LibraryCompoundSearchModule.class);
            
                for (RawDataFile rdf : entry.getValue()) {
                    // Each file gets its own copy from cloneParameter instead of sharing the set
                    // held by the configuration.
                    ParameterSet parametersCopy = moduleParameters.cloneParameter();
                    
                    Task newTask = new LibraryCompoundSearchTask(parametersCopy, rdf, ceMap.get(rdf));
                    moduleTasks.add(newTask);
                }
            }
        }
        
        // Restores the preferences of the project's active method, undoing the switches made in
        // the loop; this is reached only if nothing above throws.
        ClusterFinderCore.getProjectManager().loadMethodPreferences(currentProject.getActiveAcquisitionMethod());
        
        return ExitCode.OK;
    }
    
    @Override
    public ClusterFinderModuleCategory getModuleCategory() {
        return ClusterFinderModuleCategory.IROA;
    }
    
    @Override
    public Class<? extends ParameterSet> getParameterSetClass() {
        return LibraryCompoundSearchParameters.class;
    }
}
