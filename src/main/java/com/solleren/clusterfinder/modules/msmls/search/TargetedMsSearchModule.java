/*
 * Queues a targeted search task for each file that the current project returns for each of its
 * acquisition methods, all using the parameter set passed in. The module also listens to the task
 * controller. The first report after a run that all tasks finished triggers it, provided no task
 * was cancelled. It then clears the task queue, switches the main window to the data examiner, and
 * activates all data for library analysis.
 */
package com.solleren.clusterfinder.modules.msmls.search;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.taskcontrol.impl.TaskQueue;
import com.solleren.clusterfinder.utils.ExitCode;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.swing.SwingUtilities;

public class TargetedMsSearchModule implements ClusterFinderProcessingModule, TaskControlListener {
    private static final String MODULE_NAME = "Targeted search";
    private static final String MODULE_DESCRIPTION = "Find compounds using existing library";
    
    private Collection<Task> moduleTasks;
    /**
     * Arms the one-shot reaction in allTasksFinished; runModule sets it and the first finished
     * report clears it.
     */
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
    public Class<? extends ParameterSet> getParameterSetClass() {
        return TargetedMsSearchParameters.class;
    }
    
    @Override
    public ExitCode runModule(@Nonnull ParameterSet parameters, @Nonnull Collection<Task> tasks) {
        moduleTasks = tasks;
        
        listenToTasks = true;
        // Registered before any task is queued, so this batch's finish report can reach the
        // listener.
        ClusterFinderCore.getTaskController().addTaskControlListener(this);
        
        ClusterFinderProject currentProject = ClusterFinderCore.getCurrentProject();
        
        // make tasks for each file
        for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
            // apply a task for each file
            for (RawDataFile rdf : currentProject.getFilesForMethod(am)) {
                // Every task receives the caller's parameters object itself, not a copy.
                Task newTask = new TargetedMsSearchTask(parameters, rdf);
                moduleTasks.add(newTask);
            }
        }
        
        return ExitCode.OK;
    }
    
    @Override
    public ClusterFinderModuleCategory getModuleCategory() {
        return ClusterFinderModuleCategory.IROA;
    }
    
    @Override
    public void numberOfWaitingTasksChanged(int numOfTasks) {
    }
    
    @Override
    public void allTasksFinished(boolean atf) {
        // when all the tasks are finished without cancellation, switch to the data examiner tab
        // and activate all data for library analysis
        if (atf && listenToTasks) {
            // Cleared before the cancellation check, so a batch with cancelled tasks still disarms
            // the listener, and later reports are ignored until the next run.
            listenToTasks = false;
            // The cast requires the controller to be a TaskControllerImpl; any other
            // implementation throws ClassCastException here.
            TaskQueue tq = ((TaskControllerImpl)ClusterFinderCore.getTaskController()).getTaskQueue();
            
            if (tq.getNumOfCancelledTasks() > 0) {
                return;
            }
            
            ((TaskControllerImpl)ClusterFinderCore.getTaskController()).getTaskQueue().clear();
            // Swing components must be updated on the event dispatch thread, so the tab switch and
            // data activation are posted there instead of running in this callback.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ClusterFinderCore.getDesktop().getMainPanel().switchToTab(1);
                    ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().activateAllDataForLibraryAnalysis();
                }
            });
        }
    }
    
}
