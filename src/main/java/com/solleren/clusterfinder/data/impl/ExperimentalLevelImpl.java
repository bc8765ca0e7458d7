/*
 * Represents one level of a factor: a name, a description, an ID of "L" plus a random UUID, and a
 * link to its parent factor. The link stays null until ExperimentalFactorImpl.addLevel sets it,
 * and removeLevel clears it again.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.ExperimentalFactor;
import com.solleren.clusterfinder.data.ExperimentalLevel;

import java.io.Serializable;
import java.util.UUID;

/**
 * A level of an experimental factor, e.g., 5 or 7
 *
 */
public class ExperimentalLevelImpl implements ExperimentalLevel, Serializable, Comparable<ExperimentalLevel> {

    private String levelName;
    private String levelDescription;
    private String levelId;
    /**
     * Samples store a level under this factor, so a level whose parent is still null goes under
     * the HashMap's null key.
     */
    private ExperimentalFactor parentFactor;
    private final int LESS_THAN = -1;
    private final int EQUAL_TO = 0;
    private final int GREATER_THAN = 1;

    /**
     * Creates a new level with a default name and a new ID
     *
     */
    public ExperimentalLevelImpl() {
        levelName = "New level";
        levelDescription = "New level";
        levelId = "L".concat(UUID.randomUUID().toString());
    }

    public ExperimentalLevelImpl(String name, String description) {
        levelName = name;
        levelDescription = description;
        levelId = "L".concat(UUID.randomUUID().toString());
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public String getLevelDescription() {
        return levelDescription;
    }

    @Override
    public String getLevelId() {
        return levelId;
    }

    @Override
    public void setLevelName(String newName) {
        levelName = newName;
    }

    @Override
    public void setLevelDescription(String newDescription) {
        levelDescription = newDescription;
    }

    /**
     * Gets a brief text description of the level
     *
     */
    @Override
    public String toString() {
        return levelDescription;
    }

    @Override
    public ExperimentalFactor getParentFactor() {
        return parentFactor;
    }

    @Override
    public void setParentFactor(ExperimentalFactor newParentFactor) {
        parentFactor = newParentFactor;
    }

    @Override
    public int compareTo(ExperimentalLevel el) {
        int result = EQUAL_TO;
        // Ordering uses the upper-cased description from toString, so "7 h" and "7 H" compare
        // equal, and "10" sorts before "5" because the comparison goes by characters.
        String currentName = this.toString().toUpperCase();
        String newName = el.toString().toUpperCase();

        result = currentName.compareTo(newName);

        return result;
    }

}
