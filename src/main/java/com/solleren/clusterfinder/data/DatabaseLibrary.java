package com.solleren.clusterfinder.data;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * A custom library stored in the CLUSTERFINDER.CUSTOM_LIBRARIES table.
 */
public class DatabaseLibrary {

    /**
     * Only the description starts as "". A library read from a row takes column 3 as it is, which
     * may be null.
     */
    private String libraryId, libraryName, libraryDescription = "";
    private Polarity polarity;
    private boolean doExport;

    /**
     * A library not yet in the database, with a new "LIB_" id.
     */
    public DatabaseLibrary(String libraryName, Polarity polarity) {
        // The id is fixed when the object is made; there is no setter for it.
        this.libraryId = "LIB_" + UUID.randomUUID();
        this.libraryName = libraryName;
        this.polarity = polarity;
    }

    /**
     * Reads LIBRARY_ID, LIBRARY_NAME, DESCRIPTION and the polarity column ("N" is Negative,
     * anything else Positive) from columns 1 to 4.
     */
    public DatabaseLibrary(ResultSet rs) throws SQLException {
        this.libraryId = rs.getString(1);
        this.libraryName = rs.getString(2);
        this.libraryDescription = rs.getString(3);
        // A null, lower-case or any other value reads as Positive. Neutral and All are never
        // produced here.
        this.polarity = "N".equals(rs.getString(4)) ? Polarity.Negative : Polarity.Positive;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getLibraryDescription() {
        return libraryDescription;
    }

    public void setLibraryDescription(String libraryDescription) {
        this.libraryDescription = libraryDescription;
    }

    public Polarity getPolarity() {
        return polarity;
    }

    public void setPolarity(Polarity polarity) {
        this.polarity = polarity;
    }

    /** Marks the library for a batch export. */
    public void setDoExport(boolean doExport) {
        this.doExport = doExport;
    }

    @Override
    public String toString() {
        return libraryName;
    }
}
