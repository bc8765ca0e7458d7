/*
 * Keeps an analysis project's state in memory and mirrors it into a Swing project tree. Raw data
 * files, chromatograms, averaged spectra, compound features and compound libraries are each
 * grouped by acquisition method, and the key set of methodFileMap decides which methods are
 * registered. A method must be registered with addAcquisitionMethod before anything that belongs
 * to it is added, because most lookups fetch the method's set without a null check. The tree shows
 * one active method at a time, which updateRawDataExplorerForMethod switches, or the data of
 * several methods through addDataForInactiveMethods and activateAllData. Tree changes, and some
 * map changes, run on the Swing event thread. A saved project is rebuilt by calling
 * copyStorableProjectParameters and then restoreUnsavedProjectObjects.
 */
package com.solleren.clusterfinder.project.impl;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.ProjectVersion;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.User;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.data.impl.ExperimentDesignImpl;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.data.impl.SimpleProjectInformation;
import com.solleren.clusterfinder.data.impl.SimpleUser;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTreeModel;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.UserParameter;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.storable.ClusterFinderStorableProjectImpl;
import com.solleren.clusterfinder.utils.MassSpectraAveraging;

import java.awt.Color;
import java.awt.Paint;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartColor;

/**
 * Implements the Project class support Functions to the GUI
 *
 */
public class ClusterFinderProjectImpl implements ClusterFinderProject {

    /*
     * Main project information objects
     */
    private ProjectVersion projectVersion;
    /**
     * Starts as LIBRARY_PROJECT; copyStorableProjectParameters uses this type to choose
     * libraryProjectClass.
     */
    private ProjectType projectType;
    private LibraryProjectClass libraryProjectClass;

    /**
     * Each parameter maps to its values keyed by raw data file; a file that has no entry has no
     * value for that parameter.
     */
    private Hashtable<UserParameter, Hashtable<RawDataFile, Object>> projectParametersAndValues;

    /*
     * Internal mappings of results onto acquisition methods
     */
    private Map<AcquisitionMethod, HashSet<RawDataFile>> methodFileMap;

    /**
     * These maps use the same method keys as methodFileMap, but deleteAcquisitionMethod does not
     * remove entries from these two, so lookups here are null-checked in some places.
     */
    private Map<AcquisitionMethod, HashSet<XICDataSet>> chromatogramMap;
    private Map<AcquisitionMethod, HashSet<AveragedMassSpectrum>> avSpectrumMap;

    /**
     * Holds a set for every method registered by addAcquisitionMethod; clearCompoundSearch empties
     * the sets but keeps the keys.
     */
    private Map<AcquisitionMethod, HashSet<CompoundFeature>> compoundFeatureMap;
    /**
     * addAcquisitionMethod stores a null library for each new method, so the key exists before a
     * library is set.
     */
    private Map<AcquisitionMethod, CompoundLibrary> compoundLibraryMap;
    private HashMap<AcquisitionMethod, DatabaseLibrary> databaseLibraryMap;

    /**
     * Looks up files of all methods by file id; restoreUnsavedProjectObjects and the delete
     * methods keep it in step with methodFileMap.
     */
    private HashMap<String, RawDataFile> inputFileMap;
    /**
     * Maps file id to display colour; it is filled from a saved project, or from newly assigned
     * colours when the saved map is empty.
     */
    private HashMap<String, Paint> fileColorMap;

    /**
     * Tree View of project results
     */
    private ProjectTreeModel treeModel;

    /**
     * Besides the name and path, it carries an initialized flag that most adding methods set to
     * true.
     */
    private ProjectInformation projectInfo;
    private User currentUser;
    private ExperimentDesign eDesign;
    /**
     * Stays null until setActiveAcquisitionMethod accepts a registered method, and goes back to
     * null when that method is deleted.
     */
    private AcquisitionMethod activeMethod = null;
    private AcquisitionMethod methodToActivate;

    /**
     * Default JFreeChart color palette.
     */
    public static final Paint[] chartColors = ChartColor.createDefaultPaintArray();
    /**
     * Palette indexed by file count in getNextColor; populateChartColors appends another copy of
     * the same 19 colours when an index runs past the end.
     */
    private ArrayList<Paint> fileColors;
    /**
     * Defaults to 1; copyStorableProjectParameters replaces it only for library projects.
     */
    private int standardLibraryId;

    /**
     * Constructor without arguments creates an empty project object, including
     * its tree model.
     */
    public ClusterFinderProjectImpl() {
        // A new project is an empty library project with a fresh user, project information and
        // design, plus one copy of the colour palette.
        this.projectVersion = ProjectVersion.CURRENT_VERSION;
        this.projectType = ProjectType.LIBRARY_PROJECT;
        this.standardLibraryId = 1;

        this.treeModel = new ProjectTreeModel(this);

        //~ keep parameters
        this.projectParametersAndValues = new Hashtable();

        this.methodFileMap = new HashMap();
        this.chromatogramMap = new HashMap();
        this.avSpectrumMap = new HashMap();
        this.compoundFeatureMap = new HashMap();
        this.compoundLibraryMap = new HashMap();
        this.inputFileMap = new HashMap();
        this.fileColorMap = new HashMap();
        this.databaseLibraryMap = new HashMap();

        this.currentUser = new SimpleUser();
        this.projectInfo = new SimpleProjectInformation();
        this.eDesign = new ExperimentDesignImpl();
        this.fileColors = new ArrayList();
        populateChartColors();
    }

    /**
     * Appends 19 colours; calling it again appends the same 19 colours, so the palette repeats
     * with period 19.
     */
    private void populateChartColors() {
        fileColors.add(new Color(255, 85, 85));
        fileColors.add(new Color(85, 85, 255));
        fileColors.add(new Color(85, 255, 85));
        fileColors.add(new Color(255, 85, 255));
        fileColors.add(new Color(85, 255, 255));
        fileColors.add(Color.pink);
        fileColors.add(Color.gray);
        fileColors.add(ChartColor.DARK_RED);
        fileColors.add(ChartColor.DARK_BLUE);
        fileColors.add(ChartColor.DARK_GREEN);
        fileColors.add(ChartColor.DARK_MAGENTA);
        fileColors.add(ChartColor.DARK_CYAN);
        fileColors.add(Color.darkGray);
        fileColors.add(ChartColor.LIGHT_RED);
        fileColors.add(ChartColor.LIGHT_BLUE);
        fileColors.add(ChartColor.LIGHT_GREEN);
        fileColors.add(ChartColor.LIGHT_MAGENTA);
        fileColors.add(ChartColor.LIGHT_CYAN);
        fileColors.add(Color.lightGray);
    }

    /**
     * Adds a new parameter to the project. A Map is created to hold the values of
     * the parameter per data file and added to the parameters map.
     *
     * @param parameter New project parameter
     */
    @Override
    public void addParameter(UserParameter parameter) {
        /**
         * Do not add the parameter if it already exists
         */
        if (projectParametersAndValues.containsKey(parameter)) {
            // Returning early keeps the existing per-file values; replacing the table here would
            // discard them.
            return;
        }

        // The value table starts empty, so getParameterValue returns null for every file until a
        // value is set.
        Hashtable<RawDataFile, Object> parameterValues = new Hashtable<>();
        projectParametersAndValues.put(parameter, parameterValues);
    }

    /**
     * Drops the parameter together with all of its per-file values.
     */
    @Override
    public void removeParameter(UserParameter parameter) {
        projectParametersAndValues.remove(parameter);
    }

    @Override
    public boolean hasParameter(UserParameter parameter) {
        return projectParametersAndValues.containsKey(parameter);
    }

    /**
     * Returns a new array; Hashtable key order is unspecified, so callers should not rely on the
     * order.
     */
    @Override
    public UserParameter[] getParameters() {
        return projectParametersAndValues.keySet().toArray(new UserParameter[0]);
    }

    /**
     * Registers an unknown parameter on first use, so callers do not have to call addParameter
     * first.
     */
    @Override
    public void setParameterValue(UserParameter parameter, RawDataFile rawDataFile, Object value) {
        if (!hasParameter(parameter)) {
            addParameter(parameter);
        }
        Hashtable<RawDataFile, Object> parameterValues = projectParametersAndValues.get(parameter);

        // Hashtable rejects null values, so a null value clears the file's entry instead; a
        // cleared value and a never-set value both read back as null.
        if (value == null) {
            parameterValues.remove(rawDataFile);
        }
        else {
            parameterValues.put(rawDataFile, value);
        }
    }

    /**
     * An unknown parameter and a file without a value both give null.
     */
    @Override
    public Object getParameterValue(UserParameter parameter, RawDataFile rawDataFile) {
        if (!hasParameter(parameter)) {
            return null;
        }
        return projectParametersAndValues.get(parameter).get(rawDataFile);
    }

    /**
     * The file's acquisition method must already be registered, because its file set is fetched
     * and iterated without a null check.
     */
    @Override
    public void addFileToProject(RawDataFile newFile) {

        /**
         * Ensure a file with the same name is not added twice to the method
         */
        boolean add = true;
        // Duplicates are detected by file name within the same method; two files with the same
        // name under different methods are both accepted.
        for (RawDataFile df : methodFileMap.get(newFile.getAcquisitionMethod())) {
            if (df.getName().equals(newFile.getName())) {
                add = false;
                break;
            }
        }

        // A duplicate is dropped silently: it gets no colour and does not enter the method set,
        // the id map or the tree.
        if (add) {
            // The colour index is the method's file count before this file is added, so the first
            // file of a method gets index 0, which is the red (255, 85, 85).
            newFile.setFileColor(getNextColor(newFile.getAcquisitionMethod()));
            methodFileMap.get(newFile.getAcquisitionMethod()).add(newFile);
            inputFileMap.put(newFile.getFileId(), newFile);
            // Files of other methods are stored but stay out of the tree until their method is
            // shown.
            if (newFile.getAcquisitionMethod().equals(getActiveAcquisitionMethod())) {
                addFileToTree(newFile);
            }
        }

        // Any call marks the project as initialized, even when the file was rejected as a
        // duplicate.
        if (!projectInfo.isInitialized()) {
            projectInfo.setInitialized(true);
        }
    }

    /**
     * Only files already held in their method's set are shown; others are ignored without error.
     */
    @Override
    public void addFileToTree(final RawDataFile newFile) {
        /**
         * Ensure file exists in this library before adding it to the tree
         */
        if (methodFileMap.get(newFile.getAcquisitionMethod()).contains(newFile)) {
            Runnable swingCode = new Runnable() {
                @Override
                public void run() {
                    treeModel.addObject(newFile);
                }
            };

            // SwingUtilities.invokeAndWait throws an Error when called from the event thread, so
            // code already on that thread runs directly; in both cases the caller waits until the
            // tree has changed.
            try {
                if (SwingUtilities.isEventDispatchThread())
                    swingCode.run();
                else
                    SwingUtilities.invokeAndWait(swingCode);
            }
            catch (Exception e) {
                // Exceptions from the tree update are printed and swallowed, so the caller
                // continues as if the update succeeded.
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the file only from the tree; the project maps still hold it, so it can be shown
     * again later.
     */
    @Override
    public void removeFileFromTree(final RawDataFile file) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                treeModel.removeObject(file);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the files from the tree model, so the result is only the files currently shown, not
     * every file in the project.
     */
    @Override
    public RawDataFile[] getVisibleDataFiles() {
        return treeModel.getDataFiles();
    }

    /**
     * The map insert and the tree insert run together on the event thread, so the tree never shows
     * a chromatogram that is missing from the map.
     */
    @Override
    public void addChromatogramToProject(final XICDataSet newXic) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                // The method is taken from the chromatogram's data file, and that method must be
                // registered or the set lookup returns null.
                chromatogramMap.get(newXic.getDataFile().getAcquisitionMethod()).add(newXic);
                addChromatogramToTree(newXic);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addChromatogramToTree(final XICDataSet newXic) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                treeModel.addObject(newXic);
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeChromatogramFromTree(final XICDataSet xic) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                treeModel.removeObject(xic);
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the path from the project information, so replacing that object with
     * setProjectInformation also changes the file returned here.
     */
    @Override
    public File getProjectFile() {
        return projectInfo.getProjectFile();
    }

    /**
     * Notifies the tree about this project object, whose label comes from toString, and then marks
     * the project as initialized.
     */
    public void setProjectFile(File file) {
        projectInfo.setProjectFile(file);
        treeModel.notifyObjectChanged(this, false);
        projectInfo.setInitialized(true);
    }

    /**
     * Removes the file at the stored path from disk; the stored path itself is left unchanged.
     */
    public void deleteProjectFile() {
        projectInfo.getProjectFile().delete();
    }

    /**
     * The tree uses this text as the project node's label.
     */
    @Override
    public String toString() {
        return projectInfo.getProjectName();
    }

    /**
     * Passes the notification straight to the tree model; structureChanged tells it whether
     * children were added or removed.
     */
    @Override
    public void notifyObjectChanged(Object object, boolean structureChanged) {
        treeModel.notifyObjectChanged(object, structureChanged);

    }

    @Override
    public ProjectTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Same pattern as addChromatogramToProject: the set insert and the tree insert run together on
     * the event thread.
     */
    @Override
    public void addAverageSpectrumToProject(final AveragedMassSpectrum avgms) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                avSpectrumMap.get(avgms.getDataFile().getAcquisitionMethod()).add(avgms);
                addAverageSpectrumToTree(avgms);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addAverageSpectrumToTree(final AveragedMassSpectrum avgms) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                treeModel.addObject(avgms);
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeAverageSpectrumFromTree(final AveragedMassSpectrum avgms) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                treeModel.removeObject(avgms);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs initMissingFields on every sample of the new design before it is used, then marks the
     * project as initialized.
     */
    @Override
    public void setExperimentDesign(ExperimentDesign newDesign) {
        this.eDesign = newDesign;

        /**
         * Initialize any missing fields of the samples in the design
         */
        for (ExperimentalSample es : eDesign.getAllSamples()) {
            es.initMissingFields();
        }
        projectInfo.setInitialized(true);
    }

    /**
     * Installs an empty design but does not change the initialized flag.
     */
    @Override
    public void resetExperimentDesign() {
        this.eDesign = new ExperimentDesignImpl();
    }

    @Override
    public ExperimentDesign getExperimentDesign() {
        return this.eDesign;
    }

    public void setTreeModel(ProjectTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    /**
     * Example: a method with 3 files gets index 3, the fourth palette colour; with 19 files the
     * palette grows to 38 entries and index 19 gives the first colour again.
     */
    public Color getNextColor(AcquisitionMethod acquisitionMethod) {
        Color nextColor = Color.BLACK;
        int fileNumber = methodFileMap.get(acquisitionMethod).size();
        // One extension adds 19 more colours, so an index is reachable only while it is below the
        // new palette size.
        if (fileNumber >= fileColors.size()) {
            populateChartColors();
        }
        nextColor = (Color) fileColors.get(fileNumber);
        return nextColor;
    }

    /**
     * Unlike the per-method version, this counts the files currently shown in the tree across all
     * methods.
     */
    @Override
    public Color getNextColor() {
        Color nextColor = Color.BLACK;
        int fileNumber = treeModel.getDataFiles().length;
        if (fileNumber >= fileColors.size()) {
            populateChartColors();
        }
        nextColor = (Color) fileColors.get(fileNumber);
        return nextColor;
    }

    /**
     * Registering a method that is equal to an existing key replaces its sets with empty ones, so
     * the data held under that key is no longer reachable through these maps.
     */
    @Override
    public void addAcquisitionMethod(AcquisitionMethod newMethod) {
        // Every method gets empty result sets here, which is why the add methods can call
        // get(...).add without checking for null.
        methodFileMap.put(newMethod, new HashSet());
        chromatogramMap.put(newMethod, new HashSet());
        avSpectrumMap.put(newMethod, new HashSet());
        compoundFeatureMap.put(newMethod, new HashSet());
        // The null library keeps the key present; getCompoundLibraryForMethod returns null until a
        // library is set.
        compoundLibraryMap.put(newMethod, null);
        addPreferencesForMethod(newMethod);
        projectInfo.setInitialized(true);
    }

    /**
     * Re-keys every per-method collection from the old method object to the new one and points the
     * stored files, features and libraries at the new method, so later lookups by
     * file.getAcquisitionMethod() find the same sets.
     */
    @Override
    public void replaceAcquisitionMethod(AcquisitionMethod oldMethod, AcquisitionMethod newMethod) {

        if (methodFileMap != null) {
            // Remove-then-put is needed because the key object itself changes; if the old method
            // had no entry, the new method is stored with a null set.
            HashSet<RawDataFile> methodFiles = methodFileMap.remove(oldMethod);
            methodFileMap.put(newMethod, methodFiles);

            if (methodFiles != null) {
                for (RawDataFile df : methodFiles) {
                    df.setAcquisitionMethod(newMethod);
                }
            }
        }

        if (chromatogramMap != null) {
            HashSet<XICDataSet> chromatogramResults = chromatogramMap.remove(oldMethod);
            chromatogramMap.put(newMethod, chromatogramResults);
        }

        if (avSpectrumMap != null) {
            HashSet<AveragedMassSpectrum> avSpectrumResults = avSpectrumMap.remove(oldMethod);
            avSpectrumMap.put(newMethod, avSpectrumResults);
        }

        if (compoundFeatureMap != null) {
            HashSet<CompoundFeature> compoundFeatureResults = compoundFeatureMap.remove(oldMethod);
            compoundFeatureMap.put(newMethod, compoundFeatureResults);

            if (compoundFeatureResults != null) {
                for (CompoundFeature cf : compoundFeatureResults) {
                    cf.setAcquisitionMethod(newMethod);
                }
            }
        }

        // A library is moved only when one exists, and it takes the new method's polarity.
        if (compoundLibraryMap != null) {
            CompoundLibrary lib = compoundLibraryMap.remove(oldMethod);
            if (lib != null) {
                lib.setPolarity(newMethod.getMethodPolarity());
                compoundLibraryMap.put(newMethod, lib);
            }
        }

        // Samples in the design are re-pointed as well, so their file links follow the new method.
        for (ExperimentalSample s : eDesign.getAllSamples()) {
            s.replaceAcquisitionMethod(oldMethod, newMethod);
        }

        addPreferencesForMethod(newMethod);

        // The designer panel is updated later on the event thread, so this method returns before
        // that panel has changed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ClusterFinderCore.getMainWindow().getMainPanel().getPlexDesignerPanel()
                        .replaceAcquisitionMethod(oldMethod, newMethod);
            }
        });

    }

    /**
     * Gives the method a preferences file under <projectPath>/Preferences, but only when that
     * directory already exists; otherwise nothing happens.
     */
    private void addPreferencesForMethod(AcquisitionMethod newMethod) {
        File prefsDirectory = new File(projectInfo.getProjectPath() + File.separator + "Preferences");
        // Characters that are not word characters are removed: a method named "LC-MS Pos" becomes
        // "LCMSPos_PREFERENCES.xml".
        String prefsFileName = newMethod.getMethodName().replaceAll("\\W+", "")
                + "_PREFERENCES.xml";
        File configFile = new File(prefsDirectory + File.separator + prefsFileName);
        if (prefsDirectory.exists()) {
            try {
                // An existing file is kept as is; otherwise the current global configuration is
                // written into it.
                if (!configFile.exists()) {
                    ClusterFinderCore.getConfiguration().saveConfiguration(configFile);
                }
                // The method stores only the bare file name, not the full path.
                newMethod.setMethodPreferencesFile(prefsFileName);
                Thread.sleep(500);
            }
            catch (Exception ex) {
                // A failure in writing or waiting is shown to the user, and the method is left
                // without a preferences file name if the failure came before it was set.
                ClusterFinderCore.getDesktop().displayException(ex);
            }
        }
    }

    /**
     * Only a registered method has its tree nodes, files and disk data removed; the active method
     * is cleared in either case if it matches.
     */
    @Override
    public void deleteAcquisitionMethod(AcquisitionMethod methodToRemove) {
        if (methodFileMap.containsKey(methodToRemove)) {

            /**
             * Remove Compound features from tree
             */
            for (CompoundFeature cf : compoundFeatureMap.get(methodToRemove)) {
                removeCompoundFeatureFromTree(cf);
            }

            /**
             * Remove all files from the method
             */
            for (RawDataFile df : methodFileMap.get(methodToRemove)) {
                // Each file leaves the tree, is detached from the design and dropped from the id
                // map, is closed, and then its data at <projectPath>/RawData/<fileId> is deleted.
                removeFileFromTree(df);
                eDesign.detachDataFile(df);
                inputFileMap.remove(df.getFileId());
                df.close();
                File rdf = new File(this.getProjectInformation().getProjectPath() + File.separator + "RawData"
                        + File.separator + df.getFileId());
                rdf.delete();
            }

            methodFileMap.remove(methodToRemove);
            compoundLibraryMap.remove(methodToRemove);
            compoundFeatureMap.remove(methodToRemove);
        }

        // Clearing activeMethod means no method counts as active until setActiveAcquisitionMethod
        // is called again.
        if (methodToRemove.equals(activeMethod)) {
            activeMethod = null;
        }
    }

    /**
     * Empties the tree of compound features, files and chromatograms for all methods, while the
     * project maps keep their data.
     */
    @Override
    public void cleanProjectTree() {

        /**
         * Remove Compound features from tree
         */
        for (Map.Entry<AcquisitionMethod, HashSet<CompoundFeature>> en : compoundFeatureMap.entrySet()) {
            for (CompoundFeature cf : en.getValue()) {
                removeCompoundFeatureFromTree(cf);
            }
        }

        // The key set of methodFileMap is iterated, but getFilesForMethod returns a sorted copy,
        // so removal happens in sorted order.
        for (AcquisitionMethod am : methodFileMap.keySet()) {
            for (RawDataFile df : getFilesForMethod(am)) {
                this.removeFileFromTree(df);
            }
        }

        // Chromatograms are removed after the files.
        for (Map.Entry<AcquisitionMethod, HashSet<XICDataSet>> en : chromatogramMap.entrySet()) {
            for (XICDataSet xic : en.getValue()) {
                removeChromatogramFromTree(xic);
            }
        }
    }

    /**
     * Adds to the tree the files and compound features of every registered method except the
     * active one, then regroups the tree by type and switches to the first tab.
     */
    @Override
    public void addDataForInactiveMethods() {
        for (AcquisitionMethod am : getAcquisitionMethods()) {
            // With no active method (null), no method is equal to it, so the data of every method
            // is added.
            if (!am.equals(activeMethod)) {
                RawDataFile[] methodFiles = getFilesForMethod(am);
                if (methodFiles.length > 0) {

                    for (RawDataFile df : methodFiles) {
                        addFileToTree(df);
                    }
                }

                if (!compoundFeatureMap.get(am).isEmpty()) {
                    for (CompoundFeature cf : compoundFeatureMap.get(am)) {
                        addCompoundFeatureToTree(cf);
                    }
                }
            }
        }
        // Regrouping runs only after all inactive data has been added, so it sees the complete
        // tree.
        ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().groupTreeByType();
        ClusterFinderCore.getDesktop().getMainPanel().switchToTab(0);
    }

    private void extractTics(RawDataFile[] methodFiles) {
    }

    private void loadCompoundData() {
    }

    /**
     * Sorting requires AcquisitionMethod to be comparable; the result is a new TreeSet, so
     * changing it does not affect the registered methods.
     */
    @Override
    public Set<AcquisitionMethod> getAcquisitionMethods() {
        AcquisitionMethod[] amList = methodFileMap.keySet().toArray(new AcquisitionMethod[methodFileMap.size()]);
        // The array is already sorted before it is handed to the TreeSet.
        Arrays.sort(amList);
        return new TreeSet(Arrays.asList(amList));
    }

    /**
     * Detaches a file and the results made from it from its method; the file stays in
     * inputFileMap.
     */
    @Override
    public void removeFileFromMethod(RawDataFile fileToRemove) {
        if (methodFileMap.containsKey(fileToRemove.getAcquisitionMethod())) {
            removeFileFromTree(fileToRemove);
            methodFileMap.get(fileToRemove.getAcquisitionMethod()).remove(fileToRemove);
        }
        // The set is copied before iterating because its entries are removed from the underlying
        // HashSet inside the loop; iterating the set directly would throw
        // ConcurrentModificationException.
        for (AveragedMassSpectrum avgms : new ArrayList<>(avSpectrumMap.get(fileToRemove.getAcquisitionMethod()))) {
            if (avgms.getDataFile().equals(fileToRemove)) {
                removeAverageSpectrumFromTree(avgms);
                avSpectrumMap.get(fileToRemove.getAcquisitionMethod()).remove(avgms);
            }
        }
        for (XICDataSet xic : new ArrayList<>(chromatogramMap.get(fileToRemove.getAcquisitionMethod()))) {
            if (xic.getDataFile().equals(fileToRemove)) {
                removeChromatogramFromTree(xic);
                chromatogramMap.get(fileToRemove.getAcquisitionMethod()).remove(xic);
            }
        }
        // Features are collected first and removed in a single removeAll after the loop, for the
        // same reason.
        if (compoundFeatureMap.containsKey(fileToRemove.getAcquisitionMethod())) {
            ArrayList<CompoundFeature> toRemove = new ArrayList();
            for (CompoundFeature f : compoundFeatureMap.get(fileToRemove.getAcquisitionMethod())) {
                if (f.getDataFile().equals(fileToRemove)) {
                    toRemove.add(f);
                }
            }

            if (!toRemove.isEmpty()) {
                compoundFeatureMap.get(fileToRemove.getAcquisitionMethod()).removeAll(toRemove);
            }
        }
    }

    /**
     * An unregistered method gives an empty array instead of null.
     */
    @Override
    public RawDataFile[] getFilesForMethod(AcquisitionMethod acquisitionMethod) {
        HashSet<RawDataFile> methodFiles = new HashSet();
        // The returned array is a new sorted copy, but its elements are the project's own file
        // objects.
        if (methodFileMap.containsKey(acquisitionMethod)) {
            methodFiles = methodFileMap.get(acquisitionMethod);
        }

        RawDataFile[] methodFilesArray = methodFiles.toArray(new RawDataFile[methodFiles.size()]);

        // Sorting requires RawDataFile to be comparable; callers such as getFileCount and
        // cleanProjectTree get files in this order.
        Arrays.sort(methodFilesArray);
        return methodFilesArray;
    }

    /**
     * Removes every feature from the tree and empties every method's set in place, so later adds
     * still find a set for their method.
     */
    @Override
    public void clearCompoundSearch() {

        /**
         * Remove compound features from tree
         */
        for (Map.Entry<AcquisitionMethod, HashSet<CompoundFeature>> en : compoundFeatureMap.entrySet()) {
            for (CompoundFeature cf : en.getValue()) {
                removeCompoundFeatureFromTree(cf);
            }
            // Clearing happens after the inner loop has finished iterating the set.
            en.getValue().clear();
        }
    }

    /**
     * May be null, either before a method is activated or after the active method has been
     * deleted.
     */
    @Override
    public AcquisitionMethod getActiveAcquisitionMethod() {
        return this.activeMethod;
    }

    /**
     * @return the currentUser
     */
    @Override
    public User getUser() {
        return currentUser;
    }

    /**
     * @param currentUser the currentUser to set
     */
    @Override
    public void setUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * @return the project information
     */
    @Override
    public ProjectInformation getProjectInformation() {
        return projectInfo;
    }

    /**
     * @param projectInfo the project information to set
     */
    @Override
    public void setProjectInformation(ProjectInformation projectInfo) {
        this.projectInfo = projectInfo;
    }

    /**
     * Builds a new map on each call; the id lists follow HashSet order, so they are unordered.
     */
    @Override
    public HashMap<AcquisitionMethod, ArrayList<String>> getMethodToFileIdMap() {
        HashMap<AcquisitionMethod, ArrayList<String>> methodToFileMap = new HashMap();

        for (AcquisitionMethod am : methodFileMap.keySet()) {
            ArrayList<String> fileIds = new ArrayList();
            for (RawDataFile df : methodFileMap.get(am)) {
                fileIds.add(df.getFileId());
            }
            methodToFileMap.put(am, fileIds);
        }
        return methodToFileMap;
    }

    /**
     * Covers the files of all methods; if two files share an id, the one visited last decides the
     * name.
     */
    public HashMap<String, String> getFileIdNameMap() {
        HashMap<String, String> fileIdNameMap = new HashMap();
        for (AcquisitionMethod am : methodFileMap.keySet()) {

            for (RawDataFile df : methodFileMap.get(am)) {
                fileIdNameMap.put(df.getFileId(), df.getName());
            }
        }
        return fileIdNameMap;
    }

    /**
     * Returns the live map, so changes made by callers also change the project's state.
     */
    public Map<AcquisitionMethod, HashSet<XICDataSet>> getChromatogramMap() {
        return this.chromatogramMap;
    }

    public Map<AcquisitionMethod, HashSet<AveragedMassSpectrum>> getAverageSpectrumMap() {
        return this.avSpectrumMap;
    }

    /**
     * Returns the live palette list, including any copies appended by populateChartColors.
     */
    public ArrayList<Paint> getFileColors() {
        return this.fileColors;
    }

    /**
     * Must run before restoreUnsavedProjectObjects, because it registers the methods whose sets
     * that method fills with files.
     */
    public void copyStorableProjectParameters(ClusterFinderStorableProjectImpl newStorableProject) {
        this.projectVersion = newStorableProject.getProjectVersion();
        this.projectType = newStorableProject.getProjectType();

        // The project information is replaced first so that setExperimentDesign and
        // addPreferencesForMethod use the loaded project and its path.
        this.setProjectInformation(newStorableProject.getProjectInformation());
        this.setUser(newStorableProject.getProjectUser());
        this.setExperimentDesign(newStorableProject.getExperimentalDesign());
        this.getProjectInformation().setInitialized(true);

        // The map may be null here; restoreUnsavedProjectObjects replaces a null map with an empty
        // one.
        this.fileColorMap = newStorableProject.getFileColorMap();

        // Each stored method is registered with empty result sets; files are attached afterwards
        // by restoreUnsavedProjectObjects.
        for (AcquisitionMethod am : newStorableProject.getMethodToFileIdMap().keySet()) {
            this.addAcquisitionMethod(am);
        }

        // Library projects always use LIBRARY_GENERATION and the stored standard library id, and
        // targeted analysis projects always use SAMPLE_ANALYSIS.
        if (this.projectType.equals(ProjectType.LIBRARY_PROJECT)) {
            this.libraryProjectClass = LibraryProjectClass.LIBRARY_GENERATION;
            this.standardLibraryId = newStorableProject.getStandardLibraryId();
        }

        if (this.projectType.equals(ProjectType.TARGETED_ANALYSIS_PROJECT)) {
            this.libraryProjectClass = LibraryProjectClass.SAMPLE_ANALYSIS;
        }

        // For other project types, the stored class is used only if no class has been set on this
        // object yet.
        if (this.libraryProjectClass == null) {
            this.libraryProjectClass = newStorableProject.getLibraryProjectClass();
        }

    }

    /**
     * Files are matched to methods by method id, not by object equality, because the loaded files
     * carry their own method objects.
     */
    public void restoreUnsavedProjectObjects(ArrayList<RawDataFile> rawDataFiles) {

        if (this.fileColorMap == null) {
            this.fileColorMap = new HashMap();
        }
        // Decided once before any file is handled: either every file takes its saved colour or
        // every file gets a new colour.
        boolean hasSavedColors = !fileColorMap.isEmpty();

        for (AcquisitionMethod am : methodFileMap.keySet()) {
            for (RawDataFile df : rawDataFiles) {
                // The file's method object is replaced by the registered instance, so later
                // lookups by file.getAcquisitionMethod() hit the same map key.
                if (df.getAcquisitionMethod().getMethodId().equals(am.getMethodId())) {
                    df.setAcquisitionMethod(am);
                    // getNextColor runs before the file is added, so files take palette indices 0,
                    // 1, 2 in the order they match within each method.
                    if (!hasSavedColors) {
                        df.setFileColor(getNextColor(am));
                    }
                    methodFileMap.get(am).add(df);
                }
            }
        }

        // Every given file enters the id map, including files whose method id matches no
        // registered method.
        for (RawDataFile df : rawDataFiles) {
            this.inputFileMap.put(df.getFileId(), df);

            /**
             * Attach file colors if they exist
             */
            if (hasSavedColors) {
                // A file whose id has no saved colour receives null as its colour.
                df.setFileColor((Color) fileColorMap.get(df.getFileId()));
            }
            else {
                // With no saved colours, each file was coloured by its position in its method as it
                // was added above, and the colour is recorded for the next save.
                fileColorMap.put(df.getFileId(), df.getFileColor());
            }
        }

        // The design's samples are linked to the restored files by their stored file ids.
        attachFilesToSamples(inputFileMap);
    }

    /**
     * For each feature whose stored file id is known, rebinds it to that file, rebuilds each
     * adduct XIC from its stored range, level, precision and smoothing, and sets the file on MS/MS
     * scans and peaks.
     */
    private void attachFilesToCompoundFeatures(HashMap<String, RawDataFile> inputFileMap) {
        //For each CompoundFeature, compare RawDataFile/FileId with the collection of known files
        for (Map.Entry<AcquisitionMethod, HashSet<CompoundFeature>> entry : compoundFeatureMap.entrySet()) {
            for (CompoundFeature cf : entry.getValue()) {
                // Features with an unknown file id keep their current bindings but still have
                // their chromatogram set regenerated below.
                if (inputFileMap.containsKey(cf.getDataFileId())) {
                    RawDataFile df = inputFileMap.get(cf.getDataFileId());
                    cf.setDataFile(df);

                    for (Adduct ad : cf.getAdducts().keySet()) {
                        AdductXICDataSet axic = cf.getAdductXicSet(ad);
                        // The new XIC reuses the old one's retention-time range, MS level,
                        // precision and smoothing window and replaces it under the same adduct.
                        AdductXICDataSet newxic = new AdductXICDataSet(df, axic.getFeatureRtRange(), axic.getMsLevel(), ad, axic.getPrecisionValue(), axic.getSmoothWindow());
                        cf.addAdductXIC(ad, newxic);
                    }

                    /**
                     * Add the Data file mappings to Feature Chromatogram
                     * collections and underlying raw data points
                     */
                    for (Map.Entry<Adduct, Scan> sc : cf.getAdductMSMSMap().entrySet()) {
                        sc.getValue().setDataFile(df);
                    }

                    for (Map.Entry<Adduct, FeatureChromatogramCollection> chromEntry : cf.getAdducts().entrySet()) {
                        for (MsPeak cp : chromEntry.getValue().getFeaturePeaks()) {
                            cp.setDataFile(df);
                        }
                    }

                    // Requires a chromatogram collection for the primary adduct with a base peak;
                    // the averaged spectrum is taken over that peak's raw retention-time range.
                    FeatureChromatogramCollection acc = cf.getChromCollectionForAdduct(cf.getPrimaryAdduct());
                    MsPeak basepeak = acc.getBasePeak();

                    // The averaging window uses the collection's tolerance, read as parts per
                    // million.
                    MassSpectraAveraging msavg = new MassSpectraAveraging(df, basepeak.getRawDataPointsRTRange(), PrecisionMeasure.PPM, acc.getPpmTolerance());
                    cf.setAverageUnderlyingMs(msavg.getAveragedSpectrum().getDataPoints());
                }
                // Runs for every feature, matched or not.
                cf.generateChromatogramSet();
            }
        }
    }

    /**
     * For each sample, keeps only those of its file ids that are in the given map and passes the
     * matching files to the sample in the sample's id order.
     */
    private void attachFilesToSamples(HashMap<String, RawDataFile> inputFileMap) {
        //For each sample in project, compare RawDataFile/FileId with the collection of known files
        ArrayList<RawDataFile> sampleFiles = new ArrayList();
        for (ExperimentalSample es : eDesign.getAllSamples()) {
            sampleFiles.clear();
            for (String fileId : es.getDataFileIDs()) {
                // Ids with no loaded file are skipped without error.
                if (inputFileMap.containsKey(fileId)) {
                    sampleFiles.add(inputFileMap.get(fileId));
                }
            }

            // The same list object is cleared and refilled for each sample.
            es.reattachRawFiles(sampleFiles);
        }
    }

    /**
     * Sums the file counts of the registered methods; files that are only in inputFileMap are not
     * counted.
     */
    public int getFileCount() {
        int fileCount = 0;
        for (AcquisitionMethod am : getAcquisitionMethods()) {
            fileCount += getFilesForMethod(am).length;
        }
        return fileCount;
    }

    // -------------------- CompoundFeature/Library Functions ---------------------------
    @Override
    public void addCompoundFeatureToProject(final CompoundFeature cf) {
        // Same pattern as the other add methods: the set insert and the tree insert run on the
        // event thread, and the caller waits for both.
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                // The feature's own acquisition method must be registered, or the set lookup
                // returns null.
                compoundFeatureMap.get(cf.getAcquisitionMethod()).add(cf);
                addCompoundFeatureToTree(cf);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The feature is added to the tree even if it is not in any method set.
     */
    @Override
    public void addCompoundFeatureToTree(final CompoundFeature cf) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                treeModel.addObject(cf);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the tree; deleteCompoundFeature also removes the feature from its method's set.
     */
    @Override
    public void removeCompoundFeatureFromTree(final CompoundFeature cf) {
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                treeModel.removeObject(cf);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                swingCode.run();
            else
                SwingUtilities.invokeAndWait(swingCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, so changes made by callers also change the project's state.
     */
    public Map<AcquisitionMethod, HashSet<CompoundFeature>> getCompoundFeatureMap() {
        return compoundFeatureMap;
    }

    /**
     * The method must have a feature set; for an unknown or deleted method the lookup returns null
     * and this call fails.
     */
    @Override
    public CompoundFeature[] getCompoundFeaturesForMethod(AcquisitionMethod acqMethod) {
        return compoundFeatureMap.get(acqMethod).toArray(new CompoundFeature[compoundFeatureMap.get(acqMethod).size()]);
    }

    @Override
    public void setProjectType(ProjectType type) {
        this.projectType = type;
    }

    @Override
    public ProjectType getProjectType() {
        return this.projectType;
    }

    /**
     * The key need not be a registered method; libraries are stored for any key.
     */
    @Override
    public void setCompoundLibraryForMethod(CompoundLibrary cl, AcquisitionMethod am) {
        compoundLibraryMap.put(am, cl);
    }

    @Override
    public void setStandardLibraryId(int libraryId) {
        this.standardLibraryId = libraryId;
    }

    @Override
    public int getStandardLibraryId() {
        return this.standardLibraryId;
    }

    @Override
    public void setLibraryProjectClass(LibraryProjectClass newLibraryProjectClass) {
        this.libraryProjectClass = newLibraryProjectClass;
    }

    @Override
    public LibraryProjectClass getLibraryProjectClass() {
        return this.libraryProjectClass;
    }

    @Override
    public CompoundLibrary getCompoundLibraryForMethod(AcquisitionMethod am) {
        return compoundLibraryMap.get(am);
    }

    /**
     * The method is taken from the chromatogram's data file, so that file must still carry a
     * registered method.
     */
    @Override
    public void deleteChromatogram(XICDataSet xicSet) {
        removeChromatogramFromTree(xicSet);
        chromatogramMap.get(xicSet.getDataFile().getAcquisitionMethod()).remove(xicSet);
    }

    @Override
    public void deleteAverageSpectrum(AveragedMassSpectrum avms) {
        removeAverageSpectrumFromTree(avms);
        avSpectrumMap.get(avms.getDataFile().getAcquisitionMethod()).remove(avms);
    }

    /**
     * The feature leaves its set first and then the tree.
     */
    @Override
    public void deleteCompoundFeature(CompoundFeature cf) {
        compoundFeatureMap.get(cf.getAcquisitionMethod()).remove(cf);
        removeCompoundFeatureFromTree(cf);
    }

    /**
     * Removes the file from the tree, from its method set and from the id map, together with every
     * chromatogram, averaged spectrum and compound feature made from it.
     */
    @Override
    public void deleteFile(RawDataFile file) {
        // The method is read from the file, so the file must still belong to a registered method.
        removeFileFromTree(file);
        AcquisitionMethod am = file.getAcquisitionMethod();

        methodFileMap.get(am).remove(file);

        // Results are iterated over copies because the delete methods remove from the same sets
        // inside the loop.
        for (XICDataSet xic : new ArrayList<>(chromatogramMap.get(am))) {
            if (xic.getDataFile().equals(file)) {
                removeChromatogramFromTree(xic);
                deleteChromatogram(xic);
            }
        }

        for (AveragedMassSpectrum avgms : new ArrayList<>(this.avSpectrumMap.get(am))) {
            if (avgms.getDataFile().equals(file)) {
                removeAverageSpectrumFromTree(avgms);
                deleteAverageSpectrum(avgms);
            }
        }

        for (CompoundFeature cf : new ArrayList<>(this.compoundFeatureMap.get(am))) {
            if (cf.getDataFile().equals(file)) {
                removeCompoundFeatureFromTree(cf);
                deleteCompoundFeature(cf);
            }
        }

        // The id entry is found by value, so the file is removed whatever id it was stored under.
        for (Map.Entry<String, RawDataFile> entry : inputFileMap.entrySet()) {
            if (entry.getValue().equals(file)) {
                // Breaking right after the removal stops the loop before the entry iterator runs
                // on the changed map, which would throw ConcurrentModificationException.
                inputFileMap.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * Gathers averaged spectra from every method, including methods that are not active; the order
     * within a method follows HashSet order.
     */
    @Override
    public AveragedMassSpectrum[] getCompleteMsList() {
        ArrayList<AveragedMassSpectrum> existingSpectra = new ArrayList();
        for (Map.Entry<AcquisitionMethod, HashSet<AveragedMassSpectrum>> entry : this.avSpectrumMap.entrySet()) {
            for (AveragedMassSpectrum avgms : entry.getValue()) {
                existingSpectra.add(avgms);
            }
        }
        return existingSpectra.toArray(new AveragedMassSpectrum[existingSpectra.size()]);
    }

    @Override
    public XICDataSet[] getCompleteXicList() {
        ArrayList<XICDataSet> existingXics = new ArrayList();
        for (Map.Entry<AcquisitionMethod, HashSet<XICDataSet>> entry : this.chromatogramMap.entrySet()) {
            for (XICDataSet xic : entry.getValue()) {
                existingXics.add(xic);
            }
        }
        return existingXics.toArray(new XICDataSet[existingXics.size()]);
    }

    /**
     * Returns null for an unknown id.
     */
    @Override
    public RawDataFile getDataFileById(String fileId) {
        return inputFileMap.get(fileId);
    }

    @Override
    public HashMap<String, RawDataFile> getInputFileMap() {
        return this.inputFileMap;
    }

    @Override
    public void setProjectVersion(ProjectVersion projVersion) {
        this.projectVersion = projVersion;
    }

    @Override
    public ProjectVersion getProjectVersion() {
        return this.projectVersion;
    }

    @Override
    public Map<AcquisitionMethod, CompoundLibrary> getCompoundLibraryMap() {
        return this.compoundLibraryMap;
    }

    public HashMap<AcquisitionMethod, DatabaseLibrary> getDatabaseLibraryMap() {
        return this.databaseLibraryMap;
    }

    /**
     * An unregistered method is ignored, and the previous active method stays in place.
     */
    @Override
    public void setActiveAcquisitionMethod(AcquisitionMethod newMethod) {
        // Only sets the field; the tree is refreshed by updateRawDataExplorerForMethod.
        if (methodFileMap.containsKey(newMethod)) {
            activeMethod = newMethod;
        }

    }

    /**
     * A null method changes nothing; otherwise the tree is cleared and then filled with the data
     * of the given method only.
     */
    @Override
    public void updateRawDataExplorerForMethod(AcquisitionMethod methodToActivate) {
        // Each tree lookup returns an array, so nodes can be removed while that array is being
        // iterated.
        if (methodToActivate != null) {
            // Clears files, spectra, XICs and compound features from the tree before adding those
            // of the new method.
            for (RawDataFile df : treeModel.getDataFiles()) {
                // Files are removed first, then every method's compound features, then the spectra
                // and XICs that the tree lists.
                removeFileFromTree(df);
            }

            for (HashSet<CompoundFeature> features : compoundFeatureMap.values()) {
                for (CompoundFeature cf : features) {
                    removeCompoundFeatureFromTree(cf);
                }
            }

            for (AveragedMassSpectrum ms : treeModel.getAvgMs()) {
                removeAverageSpectrumFromTree(ms);
            }

            for (XICDataSet xic : treeModel.getXics()) {
                removeChromatogramFromTree(xic);
            }

            // addFileToTree shows only files that are held in the method's set.
            for (RawDataFile df : getFilesForMethod(methodToActivate)) {
                addFileToTree(df);
            }

            // The null checks cover methods whose entries are missing from these maps.
            if (chromatogramMap.get(methodToActivate) != null) {
                for (XICDataSet xic : chromatogramMap.get(methodToActivate)) {
                    addChromatogramToTree(xic);
                }
            }

            if (this.avSpectrumMap.get(methodToActivate) != null) {
                for (AveragedMassSpectrum avgms : this.avSpectrumMap.get(methodToActivate)) {
                    addAverageSpectrumToTree(avgms);
                }
            }
            if (compoundFeatureMap.get(methodToActivate) != null) {
                for (CompoundFeature cf : compoundFeatureMap.get(methodToActivate)) {
                    addCompoundFeatureToTree(cf);
                }
            }
        }
    }

    /**
     * Adds the files, compound features and chromatograms of every registered method without
     * clearing the tree first.
     */
    @Override
    public void activateAllData() {
        // Methods come sorted, so tree additions follow method order and then file order.
        for (AcquisitionMethod am : getAcquisitionMethods()) {
            if (getFilesForMethod(am).length > 0) {
                for (RawDataFile df : getFilesForMethod(am)) {
                    addFileToTree(df);
                }
            }

            if (compoundFeatureMap.get(am) != null) {
                for (CompoundFeature cf : compoundFeatureMap.get(am)) {
                    addCompoundFeatureToTree(cf);
                }
            }

            if (chromatogramMap.get(am) != null) {
                for (XICDataSet xic : chromatogramMap.get(am)) {
                    addChromatogramToTree(xic);
                }
            }
        }
    }

}
