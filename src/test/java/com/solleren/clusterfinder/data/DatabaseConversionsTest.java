/*
 * Checks that SimpleAcquisitionMethod and DatabaseLibrary turn the POLARITY string of a result set
 * row into a Polarity, and that every FeatureIdentificationSource is found again by its own name.
 */
package com.solleren.clusterfinder.data;

import static org.junit.jupiter.api.Assertions.*;

import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.utils.LibraryUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * Polarity and enum values read back from the strings the database code writes.
 */
class DatabaseConversionsTest {

    /**
     * Builds a one-row result set from a VALUES literal in an in-memory Derby database, with the
     * given column names, and moves it onto that row so the constructors can read it directly.
     */
    private static ResultSet row(Connection c, String values, String columns) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("SELECT * FROM (VALUES " + values + ") AS T(" + columns + ")");
        assertTrue(rs.next());
        return rs;
    }

    @Test
    void polarityFromDatabaseRows() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:conv;create=true")) {
            String am = "ACQUISITION_METHOD_ID, METHOD_NAME, METHOD_DESCRIPTION, MS_LEVEL, POLARITY";
            assertEquals(Polarity.Negative, new SimpleAcquisitionMethod(row(c, "('A1','m','d',1,'NEG')", am)).getMethodPolarity());
            assertEquals(Polarity.Positive, new SimpleAcquisitionMethod(row(c, "('A1','m','d',1,'POS')", am)).getMethodPolarity());
            // An empty polarity string maps to Neutral for an acquisition method.
            assertEquals(Polarity.Neutral, new SimpleAcquisitionMethod(row(c, "('A1','m','d',1,'')", am)).getMethodPolarity());

            String lib = "LIBRARY_ID, LIBRARY_NAME, DESCRIPTION, POLARITY";
            // Libraries use the single letters N and P, unlike the NEG and POS of acquisition
            // methods.
            assertEquals(Polarity.Negative, new DatabaseLibrary(row(c, "('L1','n','d','N')", lib)).getPolarity());
            assertEquals(Polarity.Positive, new DatabaseLibrary(row(c, "('L1','n','d','P')", lib)).getPolarity());
        }
    }

    @Test
    void identificationSourceRoundTripsByName() {
        for (FeatureIdentificationSource s : FeatureIdentificationSource.values()) {
            // Each source's getName value must lead back to that same source, so no two sources
            // may share a name.
            assertEquals(s, LibraryUtils.getIdSourceByName(s.getName()));
        }
    }
}
