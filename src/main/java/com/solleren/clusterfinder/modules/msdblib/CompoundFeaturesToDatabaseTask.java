/*
 * Copies every compound feature of the current project into the database libraries of their
 * acquisition methods. For each method, each adduct and each fragment of each compound feature
 * becomes a LibraryFeature, which is added to that method's in-memory CompoundLibrary and then
 * stored under the library's id. A first pass counts compound features across all methods, so
 * progress is a fraction of the whole project and advances once per compound feature, not per
 * adduct or fragment. Database errors set ERROR and keep the message while processing continues;
 * FINISHED is set only if no error was recorded.
 */
package com.solleren.clusterfinder.modules.msdblib;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.LibraryFeatureImpl;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;

import java.util.Map;

public class CompoundFeaturesToDatabaseTask extends AbstractTask {

    private int totalCompounds = 0;
    private int processedCompounds = 0;
    private String taskDescription;
    private ClusterFinderProject currentProject;

    /**
     * Constructor for the compound feature import task
     */
    public CompoundFeaturesToDatabaseTask() {
        // The project is captured at construction, so run works on the project that was current
        // when the task was created.
        this.currentProject = ClusterFinderCore.getCurrentProject();
    }

    @Override
    public void run() {

        this.setStatus(TaskStatus.PROCESSING);

        this.taskDescription = "Importing compound features into the database";

        // Count the compound features of every acquisition method
        for (AcquisitionMethod am : this.currentProject.getAcquisitionMethods()) {
            // Example: methods with 12 and 8 compound features give a total of 20.
            this.totalCompounds += this.currentProject.getCompoundFeaturesForMethod(am).length;
        }

        this.processedCompounds = 0;

        // Add every adduct and fragment of each compound feature to the method's library
        // and load it into the database
        for (AcquisitionMethod am : this.currentProject.getAcquisitionMethods()) {

            CompoundLibrary lib = this.currentProject.getCompoundLibraryForMethod(am);

            for (CompoundFeature cf : this.currentProject.getCompoundFeaturesForMethod(am)) {

                for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : cf.getAdducts().entrySet()) {
                    LibraryFeature lf = new LibraryFeatureImpl(entry.getKey(), entry.getValue(), cf);
                    lib.addLibraryFeature(lf);
                    // A failed database load sets ERROR but does not stop the loop; the task then
                    // ends in ERROR, and the feature stays in the in-memory library even though
                    // it was not stored.
                    try {
                        DatabaseUtils.loadLibraryFeature(lf, lib.getLibraryId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Each failure overwrites errorMessage, so only the message of the last
                        // failure is kept.
                        this.errorMessage = e.getMessage();
                        this.setStatus(TaskStatus.ERROR);
                    }
                }

                for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : cf.getFragments().entrySet()) {
                    LibraryFeature lf = new LibraryFeatureImpl(entry.getKey(), entry.getValue(), cf);
                    lib.addLibraryFeature(lf);
                    try {
                        DatabaseUtils.loadLibraryFeature(lf, lib.getLibraryId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.errorMessage = e.getMessage();
                        this.setStatus(TaskStatus.ERROR);
                    }
                }

                // With a total of 20, progress reads 0.25 after 5 compound features, however many
                // adducts or fragments each had.
                this.processedCompounds++;

            }

        }

        // Checking the status here keeps an ERROR set during the loops from being replaced by
        // FINISHED.
        if (this.getStatus() != TaskStatus.ERROR)
            this.setStatus(TaskStatus.FINISHED);
    }

    @Override
    public String getTaskDescription() {
        return this.taskDescription;
    }

    @Override
    public double getFinishedPercentage() {
        // A project with no compound features leaves the total at 0, and this branch then reports
        // 0 instead of dividing by zero.
        if (this.totalCompounds == 0) {
            return 0;
        } else {
            return ((double) this.processedCompounds / (double) this.totalCompounds);
        }
    }

}
