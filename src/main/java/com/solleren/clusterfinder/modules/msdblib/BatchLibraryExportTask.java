/*
 * Exports each selected database library to its own CEF file in a chosen directory. For each
 * library, run fetches the feature ids from the database, loads each feature into a fresh
 * in-memory CompoundLibrary copied from the library's name, description, polarity and id, then
 * passes that library to writeLibraryToFile. The progress counters and taskDescription are shared
 * state: run resets them per library and moves the description from a reading phase to a writing
 * phase, and getFinishedPercentage reads the counters. The task enters PROCESSING at start and
 * ends FINISHED, or ERROR if the directory is missing or not writable.
 */
package com.solleren.clusterfinder.modules.msdblib;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.impl.CompoundLibraryImpl;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.LibraryWriter;

import java.io.File;
import java.text.NumberFormat;
import java.util.Set;

public class BatchLibraryExportTask extends AbstractTask {

    private Set<DatabaseLibrary> libsToExport;
    private File exportDirectory;
    /**
     * Progress counters for the library currently being handled, not totals across all selected
     * libraries.
     */
    private int totalCompounds = 0;
    private int processedCompounds = 0;
    private String taskDescription;
    private String[] featureIdList;
    private CompoundLibrary activeLibrary;
    private AcquisitionMethod libraryMethod;
    private static final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    private static final NumberFormat retentionFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private static final NumberFormat intensityFormat = ClusterFinderCore.getConfiguration().getIntensityFormat();

    /**
     * Constructor
     *
     * @param exportDirectory
     * @param libsToExport
     */
    public BatchLibraryExportTask(File exportDirectory, Set<DatabaseLibrary> libsToExport) {
        this.libsToExport = libsToExport;
        this.exportDirectory = exportDirectory;
    }

    @Override
    public void run() {

        this.setStatus(TaskStatus.PROCESSING);

        // Check that the selected directory is valid
        if (!exportDirectory.exists() || !exportDirectory.canWrite()) {
            this.setStatus(TaskStatus.ERROR);
            return;
        }

        // Loop through the selected libraries, retrieve the library features from
        // the database, and write each library to a file
        for (DatabaseLibrary library : this.libsToExport) {

            // Create a new taskDescription
            this.taskDescription = "Reading " + library.getLibraryName() + " from database";

            // Create a new library for this set of features
            this.activeLibrary = new CompoundLibraryImpl(library.getLibraryName());
            activeLibrary.setLibraryDescription(library.getLibraryDescription());
            activeLibrary.setPolarity(library.getPolarity());
            activeLibrary.setLibraryId(library.getLibraryId());

            // Obtain a list of compounds in this library
            this.featureIdList = new String[0];
            try {
                featureIdList = DatabaseUtils.getFeatureIdsForLibrary(library.getLibraryId());
            } catch (Exception e) {
                // The dialog reports the failure, but the status stays PROCESSING and this library
                // still goes on to the writing step.
                new ErrorDialog("Failed to load library from database!", e);
            }

            // Retrieve the feature information for this library
            if (this.featureIdList.length > 0) {
                this.totalCompounds = this.featureIdList.length;
                this.processedCompounds = 0;
                // One failing feature ends the loop for this library: features loaded before it
                // stay in activeLibrary and are written, later ones are not read.
                try {
                    for (String fid : this.featureIdList) {
                        LibraryFeature newFeature = DatabaseUtils.getLibraryFeatureFromDatabase(fid);
                        this.activeLibrary.addLibraryFeature(newFeature);
                        // Example: with 40 ids, after 10 features processedCompounds is 10 and
                        // getFinishedPercentage reports 0.25.
                        this.processedCompounds++;
                    }
                } catch (Exception e) {
                    new ErrorDialog("Failed to load library from database!", e);
                }
            }

            // Create a new taskDescription
            this.taskDescription = "Writing " + library.getLibraryName() + " from database";

            // Export the library
            this.processedCompounds = 0;
                writeLibraryToFile(activeLibrary);

            this.processedCompounds = this.totalCompounds;
        }

        this.setStatus(TaskStatus.FINISHED);

    }

    /**
     * Exports the given library to CEF
     * @param library
     */
    private void writeLibraryToFile(CompoundLibrary library) {

        // The file name is the library name plus the CEF extension, so two libraries with the same
        // name map to the same path.
        File libraryFile = new File(this.exportDirectory.getPath() + File.separator
                + library.getLibraryName() + "." + LibraryFormat.CEF.getExtension());

        LibraryWriter libWriter = new LibraryWriter(libraryFile, null,
                library.getFeatures(), false, 0, true);

        // The name, id and description are set on the writer before writeLibrary is called with
        // the CEF format.
        libWriter.setLibraryNameField(library.getLibraryName());
        libWriter.setLibraryIdField(library.getLibraryId());
        libWriter.setLibraryDescriptionField(library.getLibraryDescription());
        libWriter.writeLibrary(LibraryFormat.CEF);

    }

    @Override
    public String getTaskDescription() {
        return taskDescription;
    }

    @Override
    public double getFinishedPercentage() {
        // Guards the division when no features have been counted yet; the result is a fraction
        // from 0 to 1, not a percentage.
        if (this.totalCompounds == 0) {
            return 0;
        } else {
            return ((double) this.processedCompounds / (double) this.totalCompounds);
        }
    }

}
