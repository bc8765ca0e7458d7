package com.solleren.clusterfinder.data;

/**
 * A measured or calculated isotope pattern.
 */
public interface IsotopicPattern {

    public DataPoint[] getDataPoints();

    public String getDescription();

    /**
     * The most intense point.
     */
    public DataPoint getHighestIsotope();

    public int getNumberOfIsotopes();

    public IsotopePatternStatus getStatus();
}
