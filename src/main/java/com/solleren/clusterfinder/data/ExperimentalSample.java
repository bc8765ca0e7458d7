/*
 * Declares what a sample offers: name, id and description, the factor levels that place it in the
 * design, its raw data files with one file per acquisition method, the chemical entities it holds,
 * and the compound features found in it, looked up by entity and method. Data files can be removed
 * and reattached from a list, and one acquisition method can be replaced by another for the whole
 * sample.
 */
package com.solleren.clusterfinder.data;

import java.util.ArrayList;

/**
 * A sample of an experiment: its factor levels, its data files per acquisition method, the
 * chemical entities it holds and the compound features found in it.
 */
public interface ExperimentalSample {

    public String getSampleName();
    public String getSampleDescription();
    public String getSampleId();
    public RawDataFile[] getDataFiles();
    public ExperimentalLevel[] getSampleDesign();
    public boolean hasLevel(ExperimentalLevel level);
    public void setName(String newName);
    public void setdDescription(String newDescription);
    public void addLevel(ExperimentalLevel newLevel);
    public void removeLevel(ExperimentalLevel levelToRemove);
    public void addDataFile(RawDataFile newFile);
    public void reattachRawFiles(ArrayList<RawDataFile> sampleFiles);
    public void removeDataFile(RawDataFile oldFile);
    public void removeFactor(ExperimentalFactor parentFactor);
    public boolean hasFactor(ExperimentalFactor parentFactor);
    public ExperimentalLevel getLevelForFactor(ExperimentalFactor parentFactor);
    public boolean hasFile(RawDataFile dataFile);
    /**
     * getDataFilesForMethod returns an array of files, while getFileForMethod returns one file,
     * the one that setFileForMethod assigns to that method.
     */
    public RawDataFile[] getDataFilesForMethod(AcquisitionMethod acqMethod);
    public ArrayList<String> getDataFileIDs();
    public void addChemicalEntity(ChemicalEntity ce);
    public ChemicalEntity[] getChemicalEntities();
    public void removeChemicalEntity(ChemicalEntity ce);
    public void removeAllChemicalEntities();
    public void setFileForMethod(RawDataFile df, AcquisitionMethod am);
    public RawDataFile getFileForMethod(AcquisitionMethod am);
    public void addCompoundFeature(CompoundFeature feature);
    /**
     * A compound feature is found by the pair of chemical entity and acquisition method, not by
     * either alone.
     */
    public CompoundFeature getCompoundFeature(ChemicalEntity ce, AcquisitionMethod am);
    public CompoundFeature[] getAllCompoundFeaturesForMethod(AcquisitionMethod am);
    public void clearCompoundFeatures();
    public void initMissingFields();
    public boolean isEnabled();
    public void setEnabled(boolean enabled);
    public void replaceAcquisitionMethod(AcquisitionMethod oldMethod, AcquisitionMethod newMethod);
}
