/*
 * Rebuilds a project's analysis results from a storable project: run locks the current project and
 * calls restore, which first sums all stored items into total, then removes the current compound
 * search, chromatograms and averaged spectra, and then recreates the stored features, XICs and
 * spectra in that order. Each stored item adds one to processed, which getFinishedPercentage
 * divides by total. Items whose data file id does not resolve in the current project are counted
 * but not added. Cancellation leaves the loops early with what was restored so far, and any
 * Throwable ends the task with ERROR and a message.
 */
package com.solleren.clusterfinder.modules.projectmethods.projectload;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.data.impl.CompoundFeatureImpl;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.storable.ClusterFinderStorableProjectImpl;
import com.solleren.clusterfinder.project.storable.StorableAveragedMassSpectrum;
import com.solleren.clusterfinder.project.storable.StorableCompoundFeature;
import com.solleren.clusterfinder.project.storable.StorableXICDataSet;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.ExceptionUtils;
import com.solleren.clusterfinder.utils.MassSpectraAveraging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Makes the analysis results (compound features, chromatograms and averaged spectra) of the
 * current project those stored in a project, once its raw data files are attached: the current
 * results are removed, then the stored ones rebuilt. Results whose data file is not in the
 * project are skipped.
 */
public class RestoreProjectAnalysisDataTask extends AbstractTask {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    private ClusterFinderStorableProjectImpl storableProject;
    /**
     * total is set once before any item is restored, and processed also counts skipped items, so
     * it reaches total: with 3 features, 2 XICs and no spectra, total is 5 and progress is 1.0
     * after the second XIC.
     */
    private int total, processed;

    public RestoreProjectAnalysisDataTask(ClusterFinderStorableProjectImpl storableProject) {
        this.storableProject = storableProject;
    }

    public String getTaskDescription() {
        return "Restoring analysis data of project \"" + storableProject.getProjectInformation().getProjectName() + "\"";
    }

    public double getFinishedPercentage() {
        // The guard avoids dividing by zero before restore has counted anything or when nothing is
        // stored.
        return total == 0 ? 0d : (double) processed / total;
    }

    public void run() {
        setStatus(TaskStatus.PROCESSING);
        // The project is looked up when the task runs, not when it is built, so results go into
        // whichever project is current at that moment.
        ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
        // one restore into a project at a time, so that each leaves the stored results once
        synchronized (project) {
            restore(project);
        }
    }

    private void restore(ClusterFinderProject project) {
        try {
            HashMap<AcquisitionMethod, ArrayList<StorableCompoundFeature>> features = storableProject.getCompoundFeatureMap();
            HashMap<AcquisitionMethod, ArrayList<StorableXICDataSet>> xics = storableProject.getXICMap();
            HashMap<AcquisitionMethod, ArrayList<StorableAveragedMassSpectrum>> spectra = storableProject.getAverageMSMap();
            // Counting happens before the clearing, so the percentage measures only stored items;
            // a null map counts as 0 through count.
            total = count(features) + count(xics) + count(spectra);

            // Removal comes before any addition, so a restore replaces rather than merges, and
            // even a restore with nothing stored, or one canceled later, leaves the project
            // without its earlier results.
            project.clearCompoundSearch();
            for (XICDataSet xic : project.getCompleteXicList())
                project.deleteChromatogram(xic);
            for (AveragedMassSpectrum avgms : project.getCompleteMsList())
                project.deleteAverageSpectrum(avgms);

            if (features != null)
                for (ArrayList<StorableCompoundFeature> list : features.values())
                    for (StorableCompoundFeature sf : list) {
                        if (isCanceled())
                            return;
                        // A feature is rebuilt only if its data file id is found in the project;
                        // otherwise it is skipped but still counted.
                        if (project.getDataFileById(sf.getDataFileId()) != null)
                            project.addCompoundFeatureToProject(new CompoundFeatureImpl(sf));
                        processed++;
                    }

            if (xics != null)
                for (ArrayList<StorableXICDataSet> list : xics.values())
                    for (StorableXICDataSet sx : list) {
                        if (isCanceled())
                            return;
                        RawDataFile df = project.getDataFileById(sx.getDataFileID());
                        // XIC mode is rebuilt with the extracted mass and precision settings;
                        // every other plot mode goes through the constructor that takes the mode
                        // itself.
                        if (df != null)
                            project.addChromatogramToProject(sx.getPlotMode().equals(ChromatogramPlotMode.XIC)
                                    ? new XICDataSet(df, sx.getRtRange(), sx.getMsLevel(), sx.getMass2extract(), sx.getPrecisionType(), sx.getPrecisionValue())
                                    : new XICDataSet(df, sx.getRtRange(), sx.getMsLevel(), sx.getPlotMode()));
                        processed++;
                    }

            if (spectra != null)
                for (ArrayList<StorableAveragedMassSpectrum> list : spectra.values())
                    for (StorableAveragedMassSpectrum sms : list) {
                        if (isCanceled())
                            return;
                        if (project.getDataFileById(sms.getDataFileId()) != null)
                            project.addAverageSpectrumToProject(new MassSpectraAveraging(sms).getAveragedSpectrum());
                        processed++;
                    }

            logger.info("Restored " + processed + " analysis objects");
            setStatus(TaskStatus.FINISHED);
        } catch (Throwable e) {
            errorMessage = "Failed restoring the analysis data: " + ExceptionUtils.exceptionToString(e);
            setStatus(TaskStatus.ERROR);
        }
    }

    /**
     * Sums list sizes over all keys; a null map gives 0, and lists of 4 and 1 under two methods
     * give 5.
     */
    private static int count(HashMap<AcquisitionMethod, ? extends ArrayList<?>> map) {
        int n = 0;
        if (map != null)
            for (ArrayList<?> list : map.values())
                n += list.size();
        return n;
    }

}
