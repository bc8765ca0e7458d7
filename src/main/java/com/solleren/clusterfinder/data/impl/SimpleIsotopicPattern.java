package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.IsotopicPattern;

/**
 * An isotope pattern held as an array of data points; the most intense point is found once
 * when the pattern is made (subclasses that change the points update it).
 */
public class SimpleIsotopicPattern implements IsotopicPattern {

    protected DataPoint[] dataPoints;
    protected DataPoint highestIsotope;
    private IsotopePatternStatus status;
    private String description;

    public SimpleIsotopicPattern(DataPoint[] dataPoints, IsotopePatternStatus status, String description) {
        this.dataPoints = dataPoints;
        this.status = status;
        this.description = description;
        for (DataPoint dp : dataPoints) {
            if (highestIsotope == null || dp.getIntensity() > highestIsotope.getIntensity()) {
                highestIsotope = dp;
            }
        }
    }

    @Override
    public DataPoint[] getDataPoints() {
        return dataPoints;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public DataPoint getHighestIsotope() {
        return highestIsotope;
    }

    @Override
    public int getNumberOfIsotopes() {
        return dataPoints.length;
    }

    @Override
    public IsotopePatternStatus getStatus() {
        return status;
    }
}
