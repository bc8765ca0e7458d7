package com.solleren.clusterfinder.data;

/**
 * One level of an experimental factor; it knows its parent factor.
 */
public interface ExperimentalLevel {

    public String getLevelName();
    public String getLevelDescription();
    public String getLevelId();
    public void setLevelName(String newName);
    public void setLevelDescription(String newDescription);
    public ExperimentalFactor getParentFactor();
    /**
     * The back link to the factor is set separately from the factor's own level list.
     */
    public void setParentFactor(ExperimentalFactor newParentFactor);
}
