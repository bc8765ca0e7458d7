/*
 * Models one sample: its level for each factor, at most one raw data file per acquisition method,
 * and the chemical entities and compound features measured in it. Levels are keyed by their parent
 * factor, so a sample carries at most one level per factor. Methods that add, replace or remove
 * files also update the dataFileIDs list alongside the file map. addDataFile finds a file's method
 * by scanning the project from ClusterFinderCore.getCurrentProject. After deserialization,
 * initMissingFields recreates absent collections, and restoreExpLevels swaps stored levels for
 * canonical instances.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.ExperimentalFactor;
import com.solleren.clusterfinder.data.ExperimentalLevel;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A sample within an experiment, with a set of input files that contain the raw
 * data for the experiment and the levels of a set of experimental factors.
 *
 */
public class ExperimentalSampleImpl implements ExperimentalSample, Serializable, Comparable<ExperimentalSample> {

    private String sampleName;
    private String sampleDescription;
    private String sampleId;

    /**
     * Keyed by each level's parent factor; ExperimentalFactorImpl keys define no equals or
     * hashCode, so lookups match them by object identity.
     */
    private HashMap<ExperimentalFactor, ExperimentalLevel> expLevels;

    /**
     * One file per acquisition method; putting a second file for a method replaces the first.
     */
    private Map<AcquisitionMethod, RawDataFile> fileMethodMap;
    /**
     * IDs of the files held in fileMethodMap; getDataFileIDs returns this list itself.
     */
    private ArrayList<String> dataFileIDs;
    private ArrayList<ChemicalEntity> chemicalEntities;
    private ArrayList<CompoundFeature> compoundFeatures;

    private final int LESS_THAN = -1;
    private final int EQUAL_TO = 0;
    private final int GREATER_THAN = 1;

    private boolean enabled;

    /**
     * Creates a new sample with a default label.
     *
     */
    public ExperimentalSampleImpl() {

        sampleName = "New sample";
        sampleDescription = "New sample";

        sampleId = "S".concat(UUID.randomUUID().toString());

        expLevels = new HashMap<ExperimentalFactor, ExperimentalLevel>();
        fileMethodMap = new HashMap<AcquisitionMethod, RawDataFile>();
        dataFileIDs = new ArrayList<String>();
        chemicalEntities = new ArrayList<ChemicalEntity>();
        compoundFeatures = new ArrayList<CompoundFeature>();

        enabled = true;
    }

    public ExperimentalSampleImpl(String name, String description) {

        sampleName = name;
        sampleDescription = description;
        sampleId = "S".concat(UUID.randomUUID().toString());

        expLevels = new HashMap<ExperimentalFactor, ExperimentalLevel>();
        fileMethodMap = new HashMap<AcquisitionMethod, RawDataFile>();
        dataFileIDs = new ArrayList<String>();
        chemicalEntities = new ArrayList<ChemicalEntity>();
        compoundFeatures = new ArrayList<CompoundFeature>();

        enabled = true;
    }

    @Override
    public String getSampleName() {
        return sampleName;
    }

    @Override
    public String getSampleDescription() {
        return sampleDescription;
    }

    @Override
    public String getSampleId() {
        return sampleId;
    }

    @Override
    public RawDataFile[] getDataFiles() {
        RawDataFile[] sampleFiles = new RawDataFile[0];
        // With no files, an empty array is returned unsorted; otherwise the files are sorted by
        // their own natural ordering.
        if (!fileMethodMap.values().isEmpty()) {
            sampleFiles = fileMethodMap.values().toArray(new RawDataFile[fileMethodMap.values().size()]);
            Arrays.sort(sampleFiles);
        }
        return sampleFiles;
    }

    @Override
    public ExperimentalLevel[] getSampleDesign() {
        // Unsorted; the order follows the HashMap's factor keys.
        return expLevels.values().toArray(new ExperimentalLevel[expLevels.size()]);
    }

    @Override
    public boolean hasLevel(ExperimentalLevel level) {
        // containsValue scans every stored level with equals.
        return expLevels.containsValue(level);
    }

    @Override
    public void setName(String newName) {
        sampleName = newName;
    }

    @Override
    public void setdDescription(String newDescription) {
        sampleDescription = newDescription;
    }

    @Override
    public void addLevel(ExperimentalLevel newLevel) {
        // The level needs its parent factor set already; adding level B of a factor whose level A
        // is stored replaces A.
        expLevels.put(newLevel.getParentFactor(), newLevel);
    }

    @Override
    public void removeLevel(ExperimentalLevel levelToRemove) {
        // Removes whatever level is stored for this level's factor, even if it is a different
        // level of that factor.
        expLevels.remove(levelToRemove.getParentFactor());
    }

    @Override
    public void addDataFile(RawDataFile newFile) {
        // The method comes from the current project, not from the file; if the project lists the
        // file under no method, am is null and the file goes under the null key.
        AcquisitionMethod am = getDataFileMethod(newFile);
        // Dropping the displaced file's ID keeps the list matching the map. With file A under
        // method M, adding B removes A's ID, maps M to B and appends B's ID.
        if (this.fileMethodMap.get(am) != null) {
            this.dataFileIDs.remove(fileMethodMap.get(am).getFileId());
        }
        fileMethodMap.put(am, newFile);
        dataFileIDs.add(newFile.getFileId());
    }

    @Override
    public void reattachRawFiles(ArrayList<RawDataFile> sampleFiles) {
        fileMethodMap.clear();
        dataFileIDs.clear();
        for (RawDataFile df : sampleFiles) {
            // Uses each file's own getAcquisitionMethod instead of the project scan in
            // addDataFile.
            fileMethodMap.put(df.getAcquisitionMethod(), df);
            dataFileIDs.add(df.getFileId());
        }
    }

    @Override
    public void removeDataFile(RawDataFile oldFile) {
        dataFileIDs.remove(oldFile.getFileId());
        for (Map.Entry<AcquisitionMethod, RawDataFile> entry : fileMethodMap.entrySet()) {
            // The match is by file ID rather than by object.
            if (entry.getValue().getFileId().equals(oldFile.getFileId())) {
                fileMethodMap.remove(entry.getKey());
                // Stopping right after the removal avoids iterating further over a map changed
                // inside the loop, which HashMap reports with ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public String toString() {
        return sampleDescription;
    }

    @Override
    public int compareTo(ExperimentalSample es) {
        int result = EQUAL_TO;
        // Same ordering as factors and levels: upper-cased descriptions compared character by
        // character.
        String currentName = this.toString().toUpperCase();
        String newName = es.toString().toUpperCase();

        result = currentName.compareTo(newName);
        
        return result;
    }

    @Override
    public void removeFactor(ExperimentalFactor parentFactor) {
        expLevels.remove(parentFactor);
    }

    @Override
    public boolean hasFactor(ExperimentalFactor parentFactor) {
        return expLevels.containsKey(parentFactor);
    }

    @Override
    public ExperimentalLevel getLevelForFactor(ExperimentalFactor parentFactor) {
        return expLevels.get(parentFactor);
    }

    @Override
    public boolean hasFile(RawDataFile dataFile) {
        boolean hasFile = false;
        // True only when the file stored under this file's own acquisition method has the same ID;
        // the same file held under another method key is not found.
        if (fileMethodMap.get(dataFile.getAcquisitionMethod()) != null && fileMethodMap.get(dataFile.getAcquisitionMethod()).getFileId().equals(dataFile.getFileId())) {
            hasFile = true;
        }
        return hasFile;
    }

    @Override
    public RawDataFile[] getDataFilesForMethod(AcquisitionMethod acqMethod) {
        ArrayList<RawDataFile> methodFiles = new ArrayList<RawDataFile>();
        // The array has zero or one file, since the map holds one file per method.
        if (this.fileMethodMap.containsKey(acqMethod)) {
            methodFiles.add(fileMethodMap.get(acqMethod));
        }
        return methodFiles.toArray(new RawDataFile[methodFiles.size()]);
    }

    @Override
    public ArrayList<String> getDataFileIDs() {
        // The list itself is returned, so a caller that changes it changes this sample's state.
        return dataFileIDs;
    }

    @Override
    public void addChemicalEntity(ChemicalEntity ce) {
        // Entities are deduplicated by preferred name, so two different objects sharing a name are
        // stored once.
        if (!isChemicalEntityInList(ce)) {
            chemicalEntities.add(ce);
        }
    }

    private boolean isChemicalEntityInList(ChemicalEntity ce) {

        boolean inList = false;

        for (ChemicalEntity c : chemicalEntities) {
            if (c.getPreferredName().equals(ce.getPreferredName())) {
                inList = true;
                break;
            }
        }

        return inList;
    }

    @Override
    public ChemicalEntity[] getChemicalEntities() {
        return chemicalEntities.toArray(new ChemicalEntity[chemicalEntities.size()]);
    }

    @Override
    public void removeChemicalEntity(ChemicalEntity ce) {
        // List.remove uses equals and removes only the first equal element, not a match by
        // preferred name as addChemicalEntity uses.
        chemicalEntities.remove(ce);
    }

    @Override
    public void removeAllChemicalEntities() {
        chemicalEntities.clear();
    }

    @Override
    public void setFileForMethod(RawDataFile df, AcquisitionMethod am) {

        // Like addDataFile, this keeps dataFileIDs matching the map.
        RawDataFile oldFile = fileMethodMap.put(am, df);
        // put returns the displaced file, whose ID is dropped; a null df leaves the method mapped
        // to null and adds no ID.
        if (oldFile != null) {
            dataFileIDs.remove(oldFile.getFileId());
        }
        if (df != null) {
            dataFileIDs.add(df.getFileId());
        }

    }

    @Override
    public RawDataFile getFileForMethod(AcquisitionMethod am) {

        return fileMethodMap.get(am);
    }

    @Override
    public void addCompoundFeature(CompoundFeature feature) {
        boolean oldEntityReplaced = false;
        // A feature with equal acquisition method and chemical entity is replaced; the new one
        // goes to the end of the list, not into the old position.
        for (CompoundFeature cf : compoundFeatures) {
            if (cf.getAcquisitionMethod().equals(feature.getAcquisitionMethod())
                    && cf.getChemicalEntity().equals(feature.getChemicalEntity())) {
                compoundFeatures.remove(cf);
                compoundFeatures.add(feature);
                oldEntityReplaced = true;
                // The break must follow the remove and add, since continuing the for-each after
                // changing the list would throw ConcurrentModificationException.
                break;
            }
        }
        if (!oldEntityReplaced) {
            compoundFeatures.add(feature);
        }
    }

    @Override
    public CompoundFeature getCompoundFeature(ChemicalEntity ce, AcquisitionMethod am) {
        CompoundFeature returnFeature = null;

        // First match in insertion order, or null when none matches.
        for (CompoundFeature cf : compoundFeatures) {
            if (cf.getAcquisitionMethod().equals(am)
                    && cf.getChemicalEntity().equals(ce)) {
                returnFeature = cf;
                break;
            }
        }

        return returnFeature;
    }

    @Override
    public CompoundFeature[] getAllCompoundFeaturesForMethod(AcquisitionMethod am) {
        ArrayList<CompoundFeature> methodFeatures = new ArrayList<CompoundFeature>();

        for (CompoundFeature cf : compoundFeatures) {
            if (cf.getAcquisitionMethod().equals(am)) {
                methodFeatures.add(cf);
            }
        }

        return methodFeatures.toArray(new CompoundFeature[methodFeatures.size()]);
    }

    @Override
    public void clearCompoundFeatures() {
        compoundFeatures.clear();
    }

    @Override
    public void initMissingFields() {

        // Fields left null, for example after reading an older serialized form, are recreated
        // empty; dataFileIDs is rebuilt from the file map.
        if (this.expLevels == null) {
            this.expLevels = new HashMap<ExperimentalFactor, ExperimentalLevel>();
        }

        if (this.fileMethodMap== null) {
            this.fileMethodMap = new HashMap<AcquisitionMethod, RawDataFile>();
        }

        // Runs after fileMethodMap is made non-null so the IDs can be rebuilt from it; null map
        // values are skipped.
        if (this.dataFileIDs == null) {
            this.dataFileIDs = new ArrayList<String>();
            for (RawDataFile df : fileMethodMap.values()) {
                if (df != null) {
                    this.dataFileIDs.add(df.getFileId());
                }
            }
        }

        if (this.chemicalEntities == null) {
            this.chemicalEntities = new ArrayList<ChemicalEntity>();
        }
        

        if (this.compoundFeatures == null) {
            this.compoundFeatures = new ArrayList<CompoundFeature>();
        }

    }

    /**
     * Rebuilds {@link #expLevels} from the canonical level instances, keyed by
     * each canonical level's parent factor.
     *
     * <p>Levels without a canonical match, or whose canonical match has no
     * parent factor, are dropped. A {@code null} {@code expLevels} field
     * results in an empty map.</p>
     *
     * @param canonicalLevelsById canonical
     * {@link ExperimentalLevel} instances keyed by level ID.
     */
    public void restoreExpLevels(Map<String, ExperimentalLevel> canonicalLevelsById) {
        HashMap<ExperimentalFactor, ExperimentalLevel> rebuilt =
                new HashMap<ExperimentalFactor, ExperimentalLevel>();
        if (expLevels != null) {
            for (ExperimentalLevel level : expLevels.values()) {
                if (level == null) {
                    continue;
                }
                // Matching by ID rather than by object swaps each stored level for the instance in
                // canonicalLevelsById; two stored levels that resolve to the same factor leave
                // only the later one.
                ExperimentalLevel canonical = canonicalLevelsById.get(level.getLevelId());
                if (canonical == null || canonical.getParentFactor() == null) {
                    // No canonical match (e.g., orphaned level). Leave it out
                    // of the rebuilt map.
                    continue;
                }
                // Re-key by the canonical parent factor.
                rebuilt.put(canonical.getParentFactor(), canonical);
            }
        }
        // The old map is replaced rather than edited, so levels left out disappear from the
        // sample.
        expLevels = rebuilt;
    }

    private AcquisitionMethod getDataFileMethod(RawDataFile dFile) {

        AcquisitionMethod fMethod = null;

        // Scans each method of the current project; break leaves only the inner loop, so a file
        // listed under several methods gets the last one scanned, and null is returned if it is
        // under none.
        for (AcquisitionMethod am : ClusterFinderCore.getCurrentProject().getAcquisitionMethods()) {

            for (RawDataFile df : ClusterFinderCore.getCurrentProject().getFilesForMethod(am)) {
                if (dFile.equals(df)) {
                    fMethod = am;
                    break;
                }
            }
        }

        return fMethod;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 
     * If no datafile is present for the old method, nothing happens
     * @param oldMethod
     * @param newMethod
     */
    @Override
    public void replaceAcquisitionMethod(AcquisitionMethod oldMethod, AcquisitionMethod newMethod) {
        // Moves the file to the new key, overwriting any file already stored under newMethod.
        if (this.fileMethodMap.containsKey(oldMethod)) {
            RawDataFile df = this.fileMethodMap.remove(oldMethod);
            this.fileMethodMap.put(newMethod, df);
        }
    }

}
