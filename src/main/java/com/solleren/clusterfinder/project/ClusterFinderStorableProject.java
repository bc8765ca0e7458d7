/*
 * Declares the saved form of a project, where per-method data is held as storable types.
 * StorableXICDataSet, StorableAveragedMassSpectrum and StorableCompoundFeature lists are keyed by
 * AcquisitionMethod, and file colors are kept as Paint. Compound libraries appear only as String
 * maps per method. A DOM Document is reached through getProjectDocument, alongside
 * finalizeProjectDocument.
 */
package com.solleren.clusterfinder.project;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.ProjectVersion;
import com.solleren.clusterfinder.data.User;
import com.solleren.clusterfinder.project.storable.StorableAveragedMassSpectrum;
import com.solleren.clusterfinder.project.storable.StorableCompoundFeature;
import com.solleren.clusterfinder.project.storable.StorableXICDataSet;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Interface definition for a storable project
 */
public interface ClusterFinderStorableProject {

    public void setProjectInformation(ProjectInformation projectInformation);

    public ProjectInformation getProjectInformation();

    public void setProjectUser(User projectUser);

    public User getProjectUser();

    public void setExperimentalDesign(ExperimentDesign experimentDesign);

    public ExperimentDesign getExperimentalDesign();

    /**
     * This has the same HashMap<AcquisitionMethod, ArrayList<String>> shape as the live project's
     * getMethodToFileIdMap, so the map can pass between the two without conversion.
     */
    public void setMethodToFileIdMap(HashMap<AcquisitionMethod, ArrayList<String>> methodToFileIdMap);

    public HashMap<AcquisitionMethod, ArrayList<String>> getMethodToFileIdMap();

    public void setActiveAcquisitionMethod(AcquisitionMethod activeAcquisitionMethod);

    public AcquisitionMethod getActiveAcquisitionMethod();

    /**
     * Each method maps to a list of storable chromatograms; the live project instead returns one
     * flat array from getCompleteXicList.
     */
    public void setXICMap(HashMap<AcquisitionMethod, ArrayList<StorableXICDataSet> > xicMap);

    public HashMap<AcquisitionMethod, ArrayList<StorableXICDataSet> > getXICMap();

    public void setAverageMSMap(HashMap<AcquisitionMethod, ArrayList<StorableAveragedMassSpectrum> > averageMSMap);

    public HashMap<AcquisitionMethod, ArrayList<StorableAveragedMassSpectrum> > getAverageMSMap();

    /**
     * File colors come both as an ordered list here and as a String-keyed map from
     * getFileColorMap.
     */
    public void setFileColors(ArrayList<Paint> fileColors);

    public ArrayList<Paint> getFileColors();

    public void setCompoundFeatureMap(HashMap<AcquisitionMethod, ArrayList<StorableCompoundFeature> > compoundFeatureMap);

    public HashMap<AcquisitionMethod, ArrayList<StorableCompoundFeature> > getCompoundFeatureMap();

    public void finalizeProjectDocument();

    public Document getProjectDocument();

    public void setProjectType(ProjectType projectType);

    public ProjectType getProjectType();

    /**
     * As in the live project, the standard library is carried only as a plain int id.
     */
    public void setStandardLibraryId(int standardLibraryId);

    public int getStandardLibraryId();

    public void setLibraryProjectClass(LibraryProjectClass libraryProjectClass);

    public LibraryProjectClass getLibraryProjectClass();

    public HashMap<String, Paint> getFileColorMap();

    public void setProjectVersion(ProjectVersion projectVersion);

    public ProjectVersion getProjectVersion();

    /**
     * Libraries are held as two String maps per method instead of as CompoundLibrary objects.
     */
    public HashMap<AcquisitionMethod, String> getLibraryIdMap();

    public HashMap<AcquisitionMethod, String> getLibraryFileMap();

    /**
     * All the per-method maps above key on AcquisitionMethod, the type that this method swaps from
     * old to new.
     */
    public void replaceAcquisitionMethod(AcquisitionMethod acquisitionMethod,
            AcquisitionMethod newMethod);
}
