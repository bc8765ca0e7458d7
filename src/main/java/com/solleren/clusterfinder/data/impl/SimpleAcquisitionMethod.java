package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * An acquisition method with a generated id. Ordered by name, then id, so that methods sharing a
 * name stay apart in sorted sets.
 */
public class SimpleAcquisitionMethod implements AcquisitionMethod, Comparable<AcquisitionMethod>, Serializable {

    public static final Polarity DEFAULT_METHOD_POLARITY = Polarity.Positive;

    private String methodId, methodName, methodDescription, methodPreferencesFile;
    private Polarity methodPolarity;
    private int msLevel;

    public SimpleAcquisitionMethod() {
        this("LC-MS method 1", "", DEFAULT_METHOD_POLARITY, 1);
    }

    public SimpleAcquisitionMethod(String name, String description, Polarity polarity, int msLevel) {
        this.methodId = "AM_" + UUID.randomUUID();
        this.methodName = name;
        this.methodDescription = description;
        this.methodPolarity = polarity;
        this.msLevel = msLevel;
    }

    /**
     * Reads a row of CLUSTERFINDER.ACQUISITION_METHOD; POLARITY "POS"/"NEG", anything else
     * (stored as "") is Neutral.
     */
    public SimpleAcquisitionMethod(ResultSet rs) throws SQLException {
        this.methodId = rs.getString("ACQUISITION_METHOD_ID");
        this.methodName = rs.getString("METHOD_NAME");
        this.methodDescription = rs.getString("METHOD_DESCRIPTION");
        this.msLevel = rs.getInt("MS_LEVEL");
        String pol = rs.getString("POLARITY");
        this.methodPolarity = "POS".equals(pol) ? Polarity.Positive
                : "NEG".equals(pol) ? Polarity.Negative : Polarity.Neutral;
    }

    @Override
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public void setMethodDescription(String methodDescription) {
        this.methodDescription = methodDescription;
    }

    @Override
    public void setMethodPolarity(Polarity methodPolarity) {
        this.methodPolarity = methodPolarity;
    }

    @Override
    public void setMsLevel(int msLevel) {
        this.msLevel = msLevel;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    @Override
    public String getMethodDescription() {
        return methodDescription;
    }

    @Override
    public Polarity getMethodPolarity() {
        return methodPolarity;
    }

    @Override
    public int getMsLevel() {
        return msLevel;
    }

    @Override
    public String getMethodId() {
        return methodId;
    }

    @Override
    public void setMethodPreferencesFile(String methodPreferencesFile) {
        this.methodPreferencesFile = methodPreferencesFile;
    }

    @Override
    public String getMethodPreferencesFile() {
        return methodPreferencesFile;
    }

    @Override
    public int compareTo(AcquisitionMethod other) {
        int result = methodName.compareTo(other.getMethodName());
        return result != 0 ? result : methodId.compareTo(other.getMethodId());
    }

    /**
     * A method is known by its id: a project read back from JSON holds separate copies of one method.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AcquisitionMethod && methodId.equals(((AcquisitionMethod) o).getMethodId());
    }

    @Override
    public int hashCode() {
        return methodId.hashCode();
    }

    @Override
    public String toString() {
        return methodName;
    }
}
