/*
 * Keeps one experiment's samples and factors in two maps keyed by their IDs. The name and
 * description are held in a SimpleProjectInformation that can be swapped out. Factor changes are
 * pushed into the samples: adding a factor that has levels gives each sample already present the
 * factor's first level, and removing a factor takes its level out of every sample. The listing
 * methods copy the map values into arrays sorted by the elements' own ordering. Each constructor
 * assigns a fresh ID of "E" plus a random UUID.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.ExperimentalFactor;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.RawDataFile;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ExperimentDesignImpl implements ExperimentDesign, Serializable {

    /**
     * The getters, setName, setdDescription and toString all go through this object, so setProject
     * replaces name and description at once, and the third constructor shares the caller's object.
     */
    private SimpleProjectInformation projectInfo;
    private String experimentId;
    /**
     * Keyed by getSampleId, so adding a sample whose ID is already present replaces the earlier
     * one, and removeSample needs only an object with the same ID.
     */
    private Map<String, ExperimentalSample> experimentalSamples;
    private Map<String, ExperimentalFactor> experimentalFactors;

    public ExperimentDesignImpl() {

        projectInfo = new SimpleProjectInformation();
        experimentId = "E".concat(UUID.randomUUID().toString());

        experimentalSamples = new HashMap<String, ExperimentalSample>();
        experimentalFactors = new HashMap<String, ExperimentalFactor>();

    }

    public ExperimentDesignImpl(String experimentName, String experimentDescription) {

        projectInfo = new SimpleProjectInformation();
        projectInfo.setProjectName(experimentName);
        projectInfo.setProjectDescription(experimentDescription);
        experimentId = "E".concat(UUID.randomUUID().toString());
        experimentalSamples = new HashMap<String, ExperimentalSample>();
        experimentalFactors = new HashMap<String, ExperimentalFactor>();

    }

    public ExperimentDesignImpl(SimpleProjectInformation proj) {

        projectInfo = proj;
        experimentId = "E".concat(UUID.randomUUID().toString());
        experimentalSamples = new HashMap<String, ExperimentalSample>();
        experimentalFactors = new HashMap<String, ExperimentalFactor>();
    }

    @Override
    public String getExperimentName() {
        return projectInfo.getProjectName();
    }

    @Override
    public String getExperimentDescription() {
        return projectInfo.getProjectDescription();
    }

    @Override
    public String getExperimentId() {
        return experimentId;
    }

    @Override
    public ExperimentalSample[] getAllSamples() {
        ExperimentalSample[] allSamples = experimentalSamples.values().toArray(new ExperimentalSample[experimentalSamples.size()]);
        // Arrays.sort needs Comparable samples; ExperimentalSampleImpl orders by upper-cased
        // description, so the array comes back in description order rather than the map's
        // unspecified order.
        Arrays.sort(allSamples);
        return allSamples;

    }

    @Override
    public ExperimentalSample getSample(String samplelId) {
        return experimentalSamples.get(samplelId);
    }

    @Override
    public void setName(String newName) {
        projectInfo.setProjectName(newName);
    }

    @Override
    public void setdDescription(String newDescription) {
        projectInfo.setProjectDescription(newDescription);
    }

    @Override
    public void addSample(ExperimentalSample newSample) {
        experimentalSamples.put(newSample.getSampleId(), newSample);
    }

    @Override
    public void removeSample(ExperimentalSample sampleToRemove) {
        experimentalSamples.remove(sampleToRemove.getSampleId());
    }

    @Override
    public ExperimentalFactor[] getAllFactors() {
        ExperimentalFactor[] allFactors = experimentalFactors.values().toArray(new ExperimentalFactor[experimentalFactors.size()]);
        Arrays.sort(allFactors);
        return allFactors;
    }

    @Override
    public void saveDesignToFile(File designFile) {
    }

    @Override
    public void loadDesignFromFile(File designFile) {
    }

    @Override
    public void addFactor(ExperimentalFactor newFactor) {
        // The factor is registered first and then pushed into the samples; samples added later get
        // no level for it.
        experimentalFactors.put(newFactor.getFactorId(), newFactor);

        //If factor has levels then add first level to each sample
        //Else no need to add levels
        if (newFactor.getAllLevels().length > 0 && experimentalSamples.values().size() > 0) {
            for (ExperimentalSample es : experimentalSamples.values()) {
                es.addLevel(newFactor.getAllLevels()[0]);
            }
        }
    }

    @Override
    public void addLatentFactor(ExperimentalFactor newFactor) {
        // Unlike addFactor, this registers the factor without giving any sample a level for it.
        experimentalFactors.put(newFactor.getFactorId(), newFactor);
    }

    @Override
    public void removeFactor(ExperimentalFactor factorToRemove) {
        experimentalFactors.remove(factorToRemove.getFactorId());
        // Samples key their levels by factor object, so this drops whatever level each sample
        // holds for the factor and leaves the other samples unchanged.
        for (ExperimentalSample esample : experimentalSamples.values()) {
            if (esample.hasFactor(factorToRemove)) {
                esample.removeFactor(factorToRemove);
            }
        }
    }

    @Override
    public String toString() {
        return projectInfo.getProjectDescription();
    }

    @Override
    public ExperimentalFactor getFactor(String factorId) {
        return this.experimentalFactors.get(factorId);
    }

    @Override
    public ExperimentalSample getSampleByFile(RawDataFile dataFile) {

        // Returns the first sample whose file under this file's acquisition method has the same
        // file ID; HashMap iteration order decides among several matches, and null means none
        // holds it.
        for (ExperimentalSample es : experimentalSamples.values()) {
            if (es.hasFile(dataFile)) {
                return es;
            }
        }

        return null;
    }

    @Override
    public SimpleProjectInformation getProject() {
        return this.projectInfo;
    }

    @Override
    public void setProject(SimpleProjectInformation project) {
        projectInfo = project;
    }

    @Override
    public void detachDataFile(RawDataFile df) {
        for (ExperimentalSample es : experimentalSamples.values()) {
            if (es.hasFile(df)) {
                es.removeDataFile(df);
            }
        }
    }

    @Override
    public ExperimentalFactor getFactorByName(String factorName) {
        // Case-sensitive scan returning the first factor in map order whose name equals
        // factorName, or null.
        for (ExperimentalFactor f : experimentalFactors.values()) {
            if (f.getFactorName().equals(factorName)) {
                return f;
            }
        }
        return null;
    }
}
