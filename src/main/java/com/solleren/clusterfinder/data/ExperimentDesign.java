/*
 * Declares what an experiment design offers: a named, identified experiment whose samples and
 * factors are added, removed and found by id or name, with saving to and loading from a file and a
 * link to its project information. Samples link to raw data files, so a design can find the sample
 * holding a file or detach a file from it.
 */
package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.data.impl.SimpleProjectInformation;

import java.io.File;

/**
 * The design of an experiment: its samples and the factors (with levels) that describe them.
 */
public interface ExperimentDesign {

    public String getExperimentName();
    public String getExperimentDescription();
    public String getExperimentId();
    public ExperimentalSample[] getAllSamples();
    public ExperimentalSample getSample(String sampleId);
    public void setName(String newName);
    public void setdDescription(String newDescription);
    public void addSample(ExperimentalSample newSample);
    public void removeSample(ExperimentalSample sampleToRemove);
    public ExperimentalFactor[] getAllFactors();
    /**
     * saveDesignToFile and loadDesignFromFile both take a File and return nothing, so neither
     * gives the caller a success flag.
     */
    public void saveDesignToFile(File designFile);
    public void loadDesignFromFile(File designFile);
    public void addFactor(ExperimentalFactor newFactor);
    public void addLatentFactor(ExperimentalFactor newFactor);
    public void removeFactor(ExperimentalFactor factorToRemove);
    public ExperimentalFactor getFactor(String factorId);
    public ExperimentalSample getSampleByFile(RawDataFile dataFile);
    public SimpleProjectInformation getProject();
    public void setProject(SimpleProjectInformation project);
    public void detachDataFile(RawDataFile df);
    public ExperimentalFactor getFactorByName(String factorName);
}
