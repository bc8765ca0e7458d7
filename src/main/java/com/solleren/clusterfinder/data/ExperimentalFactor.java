package com.solleren.clusterfinder.data;

/**
 * A factor of an experiment design (e.g. treatment), holding its levels by id.
 */
public interface ExperimentalFactor {

    public String getFactorName();
    public String getFactorDescription();
    public String getFactorId();
    public ExperimentalLevel[] getAllLevels();
    public ExperimentalLevel getLevel(String levelId);
    public void setName(String newName);
    public void setdDescription(String newDescription);
    public void addLevel(ExperimentalLevel newLevel);
    /**
     * Levels are removed here by id, while ExperimentalSample.removeLevel takes the level object.
     */
    public void removeLevel(String levelId);
    public boolean hasLevel(String levelId);
}
