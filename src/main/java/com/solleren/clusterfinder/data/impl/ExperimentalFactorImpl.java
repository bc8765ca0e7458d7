/*
 * Represents one experimental factor: a name, a description, an ID of "F" plus a random UUID, and
 * its levels stored by level ID. Adding a level sets the level's parent factor to this factor, and
 * removing it clears that link; samples rely on the link to file levels under their factor.
 * Factors and their level arrays sort by upper-cased description.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.ExperimentalFactor;
import com.solleren.clusterfinder.data.ExperimentalLevel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * An experimental factor (e.g., Genotype (Wild type or Knockout), Tissue (MCL,
 * MP, ZT)), or other attribute of interest.
 *
 */
public class ExperimentalFactorImpl implements ExperimentalFactor, Serializable, Comparable<ExperimentalFactor> {

    /**
     * The name of the factor
     */
    private String factorName;

    /**
     * The description of the factor
     */
    private String factorDescription;
    /**
     * The (hopefully unique) ID of the factor.
     *
     */
    private String factorId;

    /**
     * The possible levels for this factor
     */
    private Map<String, ExperimentalLevel> levelMap;
    private final int LESS_THAN = -1;
    private final int EQUAL_TO = 0;
    private final int GREATER_THAN = 1;

    /**
     * Creates a factor with a default label and a new ID
     *
     */
    public ExperimentalFactorImpl() {
        factorName = "New factor";

        factorDescription = "New factor";

        factorId = "F".concat(UUID.randomUUID().toString());

        // Ordered by level ID, which is random, so getAllLevels re-sorts by description before
        // returning.
        levelMap = new TreeMap<String, ExperimentalLevel>();
    }

    public ExperimentalFactorImpl(String fName, String fDescription) {
        factorName = fName;

        factorDescription = fDescription;

        factorId = "F".concat(UUID.randomUUID().toString());

        levelMap = new TreeMap<String, ExperimentalLevel>();
    }

    @Override
    public String getFactorName() {
        return factorName;
    }

    @Override
    public String getFactorDescription() {
        return factorDescription;
    }

    @Override
    public String getFactorId() {
        return factorId;
    }

    @Override
    public ExperimentalLevel[] getAllLevels() {
        ExperimentalLevel[] allLevels = levelMap.values().toArray(new ExperimentalLevel[levelMap.size()]);
        Arrays.sort(allLevels);
        return allLevels;
    }

    @Override
    public ExperimentalLevel getLevel(String levelId) {
        return levelMap.get(levelId);
    }

    @Override
    public void setName(String newName) {
        factorName = newName;
    }

    @Override
    public void setdDescription(String newDescription) {
        factorDescription = newDescription;
    }

    @Override
    public void addLevel(ExperimentalLevel newLevel) {
        levelMap.put(newLevel.getLevelId(), newLevel);
        // ExperimentalSampleImpl.addLevel keys on this back-reference; a level with an ID already
        // present replaces the earlier one in the map.
        newLevel.setParentFactor(this);
    }

    @Override
    public void removeLevel(String levelId) {
        // An unknown ID makes remove return null, and nothing changes.
        ExperimentalLevel level = levelMap.remove(levelId);
        if (level != null) {
            level.setParentFactor(null);
        }
    }

    @Override
    public String toString() {
        return factorDescription;
    }

    @Override
    public boolean hasLevel(String levelId) {
        return levelMap.containsKey(levelId);
    }

    @Override
    public int compareTo(ExperimentalFactor ef) {
        int result = EQUAL_TO;
        // Compares toString, which is the description, after upper-casing, so "apple" sorts before
        // "Banana" ("APPLE" < "BANANA"), and descriptions that differ only by case compare equal.
        String currentName = this.toString().toUpperCase();
        String newName = ef.toString().toUpperCase();

        result = currentName.compareTo(newName);

        return result;
    }

}
