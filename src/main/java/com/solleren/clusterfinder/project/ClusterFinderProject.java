/*
 * Declares what the application can ask of an open project: its user, information, design, type
 * and version, its raw data files, its chromatograms, averaged spectra and compound features, and
 * a compound library per acquisition method. Most kinds of data get separate methods for adding to
 * the project, adding to the tree model returned by getTreeModel, removing from the tree, and
 * deleting. Files, compound features and libraries are also looked up per AcquisitionMethod, and
 * one method at a time can be set as active. Per-file parameter values are read and written with
 * UserParameter keys, which are registered through addParameter.
 */
package com.solleren.clusterfinder.project;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.ProjectVersion;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.User;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTreeModel;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.parameters.UserParameter;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Central interface for ClusterFinder projects
 */
public interface ClusterFinderProject {
    public User getUser();

    public void setUser(User user);

    public ProjectInformation getProjectInformation();

    public ExperimentDesign getExperimentDesign();

    public LibraryProjectClass getLibraryProjectClass();

    public void setExperimentDesign(ExperimentDesign experimentDesign);

    public void setLibraryProjectClass(LibraryProjectClass libraryProjectClass);

    /**
     * The map is keyed by String, the same type that getDataFileById takes and that
     * getMethodToFileIdMap lists for each method.
     */
    public HashMap<String, RawDataFile> getInputFileMap();

    public void setProjectInformation(ProjectInformation projectInformation);

    public ProjectTreeModel getTreeModel();

    public void addParameter(UserParameter parameter);

    public void removeParameter(UserParameter parameter);

    public void notifyObjectChanged(Object object, boolean programInitiated);

    public Color getNextColor();

    /**
     * Adding to the project and adding to the tree are declared as two separate calls, and so are
     * removing from the tree and deleteFile.
     */
    public void addFileToProject(RawDataFile file);

    public void addFileToTree(RawDataFile file);

    public void removeFileFromTree(RawDataFile file);

    public void cleanProjectTree();

    public UserParameter[] getParameters();

    public boolean hasParameter(UserParameter p);

    public void activateAllData();

    /**
     * The standard library is held only as an int id, not as a library object.
     */
    public int getStandardLibraryId();

    public void setStandardLibraryId(int standardLibraryId);

    public void setActiveAcquisitionMethod(AcquisitionMethod activeAcqMethod);

    /**
     * The library comes first and the method second; getCompoundLibraryForMethod reads it back by
     * method alone.
     */
    public void setCompoundLibraryForMethod(CompoundLibrary compoundLibrary, 
                AcquisitionMethod method);

    /**
     * An array is returned, and arrays cannot grow, so new chromatograms have to go through
     * addChromatogramToProject.
     */
    public XICDataSet[] getCompleteXicList();

    public void addChromatogramToProject(XICDataSet dataSet);

    public void addChromatogramToTree(XICDataSet dataSet);

    public void removeChromatogramFromTree(XICDataSet chromatogram);

    /**
     * Spectra follow the same pattern: a fixed array is returned, and additions go through
     * addAverageSpectrumToProject.
     */
    public AveragedMassSpectrum[] getCompleteMsList();

    public void addAverageSpectrumToProject(AveragedMassSpectrum spectrum);

    public void addAverageSpectrumToTree(AveragedMassSpectrum spectrum);

    public void removeAverageSpectrumFromTree(AveragedMassSpectrum spectrum);

    public void deleteChromatogram(XICDataSet chromatogram);

    public void deleteAverageSpectrum(AveragedMassSpectrum spectrum);

    /**
     * Unlike the chromatogram and spectrum lists, compound features are fetched for one
     * AcquisitionMethod at a time.
     */
    public CompoundFeature[] getCompoundFeaturesForMethod(AcquisitionMethod currentAcqMethod);

    public void addCompoundFeatureToProject(CompoundFeature feature);

    public void addCompoundFeatureToTree(CompoundFeature feature);

    public void deleteCompoundFeature(CompoundFeature compoundFeature);

    public void removeCompoundFeatureFromTree(CompoundFeature compoundFeature);

    public AcquisitionMethod getActiveAcquisitionMethod();

    /**
     * Both this and getFilesForMethod return fixed arrays, one for visible files and one for a
     * single method's files.
     */
    public RawDataFile[] getVisibleDataFiles();

    public void addAcquisitionMethod(AcquisitionMethod acquisitionMethod);

    public RawDataFile[] getFilesForMethod(AcquisitionMethod acquisitionMethod);

    public void removeFileFromMethod(RawDataFile rawDataFile);

    public ProjectType getProjectType();

    public void setProjectType(ProjectType projectType);

    public ProjectVersion getProjectVersion();

    public void setProjectVersion(ProjectVersion projectVersion);

    public CompoundLibrary getCompoundLibraryForMethod(AcquisitionMethod activeAcqMethod);

    public File getProjectFile();

    public void updateRawDataExplorerForMethod(AcquisitionMethod acquisitionMethod);

    /**
     * The set, the CompoundLibrary map and the file-id map below all key on AcquisitionMethod.
     */
    public Set<AcquisitionMethod> getAcquisitionMethods();

    public Map<AcquisitionMethod, CompoundLibrary> getCompoundLibraryMap();

    public HashMap<AcquisitionMethod, ArrayList<String>> getMethodToFileIdMap();

    public void addDataForInactiveMethods();

    public void deleteFile(RawDataFile rawDataFile);

    public void resetExperimentDesign();

    /**
     * Both the old and the new method are passed, so data keyed by the old method can be found and
     * put under the new key.
     */
    public void replaceAcquisitionMethod(AcquisitionMethod acquisitionMethod,
            AcquisitionMethod newMethod);

    public void deleteAcquisitionMethod(AcquisitionMethod acquisitionMethod);

    /**
     * Values are keyed by both UserParameter and RawDataFile, so one parameter can hold a
     * different value for each file; the result is a plain Object that callers must cast.
     */
    public Object getParameterValue(UserParameter parameter, RawDataFile file);

    public void setParameterValue(UserParameter parameter, RawDataFile file, Object value);

    public RawDataFile getDataFileById(String fileId);

    public void clearCompoundSearch();
    
}
