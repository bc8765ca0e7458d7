/*
 * Checks that the selected raw data files hold scans, then adds one chromatogram generation task
 * per file to the task collection the caller passes in. The module also registers itself as a task
 * controller listener. When the controller reports that all tasks are finished, it clears the task
 * queue and, on the Swing thread, reloads the raw data tree and switches tabs. The listenToTasks
 * flag links runModule and allTasksFinished, so the finish handling runs only after runModule has
 * armed it.
 */
package com.solleren.clusterfinder.modules.visualization.xic;

import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.utils.ExitCode;
import com.solleren.clusterfinder.utils.Range;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.swing.SwingUtilities;

/**
 * Module that creates XIC generation tasks
 */
public class XICgenerationModule implements ClusterFinderProcessingModule, TaskControlListener {

    private static final String MODULE_NAME = "TIC/XIC generator";
    private static final String MODULE_DESCRIPTION = "TIC/XIC generator.";
    private Collection<Task> moduleTasks;
    private ArrayList<XICDataSet> newXics;
    /**
     * Armed in runModule and disarmed in allTasksFinished. The flag, not removal of the listener,
     * decides whether a finish callback is handled.
     */
    private boolean listenToTasks = false;

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    @Nonnull
    public String getDescription() {
        return MODULE_DESCRIPTION;
    }

    @Override
    @Nonnull
    public ExitCode runModule(@Nonnull ParameterSet parameters, @Nonnull Collection<Task> tasks) {

        // register module as task listener
        ClusterFinderCore.getTaskController().addTaskControlListener(this);
        // Set before any task is queued, so the finish callback of this run is acted on.
        listenToTasks = true;

        // store current task bucket for result-gathering
        moduleTasks = tasks;

        // fresh list for created xics
        newXics = new ArrayList<XICDataSet>();

        // check if everything is OK with parameters
        RawDataFile[] dataFiles = parameters.getParameter(XICgeneratorParameters.DATA_FILES).getValue();
        // MS level and RT range are read here only for the scan check below. Each task reads its
        // own values from the same parameter set.
        final int msLevel = parameters.getParameter(XICgeneratorParameters.MS_LEVEL).getValue();
        final Range rtRange = parameters.getParameter(XICgeneratorParameters.RT_RANGE).getValue();

        // With no files selected, an error message is shown, but OK is returned and no task is
        // added.
        if (dataFiles == null || dataFiles.length == 0) {
            ClusterFinderCore.getDesktop().displayErrorMessage("Please select raw data file(s)");
            return ExitCode.OK;
        } else {
            boolean weHaveData = false;
            int i = 0;
            final int dataFilesLength = dataFiles.length;
            // Stops at the first file with at least one scan in the level and range. For example,
            // with file A having 0 scans and file B having 12, the loop ends with i = 2 and
            // weHaveData true.
            while (!weHaveData && i < dataFilesLength) {
                weHaveData = dataFiles[i].getScanNumbers(msLevel, rtRange).length > 0;
                i++;
            }
            if (!weHaveData) {
                ClusterFinderCore.getDesktop().displayErrorMessage("No scans found at MS level " + msLevel + " within given retention time range.");
                return ExitCode.OK;
            }
        }

        // Process datafiles
        Task newTask;
        // Every selected file gets a task, including files with no matching scans. Tasks are only
        // added to the caller's collection here, not started.
        for (RawDataFile dataFile : dataFiles) {
            newTask = new XICgenerationTask(parameters, dataFile);
            moduleTasks.add(newTask);
        }

        return ExitCode.OK;
    }

    @Nonnull
    @Override
    public ClusterFinderModuleCategory getModuleCategory() {
        return ClusterFinderModuleCategory.RAWDATA;
    }

    @Override
    @Nonnull
    public Class<? extends ParameterSet> getParameterSetClass() {
        return XICgeneratorParameters.class;
    }

    @Override
    public void numberOfWaitingTasksChanged(int numOfTasks) {
        // do nothing
    }

    @Override
    public void allTasksFinished(boolean allFinished) {

        // Both conditions must hold. The flag is cleared first, so later callbacks for the same
        // run do nothing.
        if (allFinished && listenToTasks) {
            // stop this module from listening to tasks
            listenToTasks = false;
            ((TaskControllerImpl) ClusterFinderCore.getTaskController()).getTaskQueue().clear();

            // Tree reload and tab switch are UI work, so they are queued on the event dispatch
            // thread instead of running on the callback's thread.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // show results in raw data tree
                    ClusterFinderCore.getMainWindow().getMainPanel().getRawDataOverviewPanel().reloadTree();

                    // Tab index 1 is shown after the tree has been reloaded.
                    ClusterFinderCore.getMainWindow().getMainPanel().switchToTab(1);
                }
            });


        }
    }
}
