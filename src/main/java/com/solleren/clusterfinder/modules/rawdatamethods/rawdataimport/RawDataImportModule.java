package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.RawDataFileReadTask;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.ExitCode;
import com.solleren.clusterfinder.utils.MessageBox;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Imports raw data files into the current project for an acquisition method: one read task per
 * file, chosen by the file's extension. The tasks copy the file into the project's RawData folder;
 * each file read is added to the project when its task finishes.
 */
public class RawDataImportModule implements ClusterFinderProcessingModule {

    private static final Logger logger = Logger.getLogger(RawDataImportModule.class.getName());

    @Override
    public String getName() {
        return "Raw data import";
    }

    @Override
    public String getDescription() {
        return "Imports mzXML, mzML, mzData, NetCDF, Agilent CSV and Thermo RAW files";
    }

    @Override
    public Class<? extends ParameterSet> getParameterSetClass() {
        return RawDataImportParameters.class;
    }

    @Override
    public ClusterFinderModuleCategory getModuleCategory() {
        return ClusterFinderModuleCategory.RAWDATA;
    }

    /**
     * Adds a read task for each file; files that cannot be read or whose type is unknown are
     * reported and skipped.
     */
    @Override
    public ExitCode runModule(ParameterSet parameters, Collection<Task> tasks) {
        File[] files = parameters.getParameter(RawDataImportParameters.fileNames).getValue();
        AcquisitionMethod method = parameters.getParameter(RawDataImportParameters.acquisitionMethod).getValue();
        String projectPath = String.valueOf(ClusterFinderCore.getCurrentProject().getProjectInformation().getProjectPath());
        // Each file is handled on its own; an unknown type skips only that file.
        for (File file : files) {
            // The first 8 characters of a random UUID, e.g. "3f2a9c1d_sample.mzML", so importing
            // one file twice gives two distinct IDs.
            String fileId = UUID.randomUUID().toString().substring(0, 8) + "_" + file.getName();
            // Created before the file type is known. For an unknown type it is never passed to
            // addFileToProject here.
            RawDataFileImpl newFile = ClusterFinderCore.createNewFile(fileId, file.getName(), projectPath, method);
            RawDataFileReadTask task = RawDataFileReadTask.createReadTask(file, newFile, method, true);
            if (task == null) {
                logger.warning("Cannot determine file type of file " + file);
                MessageBox.showWarningMsg("Cannot import " + file.getName() + ": not a readable raw data file of a known type");
                continue;
            }
            // Only a finished read adds the file; canceled or failed reads leave it out. The
            // project is looked up at finish time, not now.
            task.addTaskListener(e -> {
                if (e.getStatus() == TaskStatus.FINISHED)
                    ClusterFinderCore.getCurrentProject().addFileToProject(newFile);
            });
            // Tasks are only collected here; the caller runs them.
            tasks.add(task);
        }
        return ExitCode.OK;
    }

}
