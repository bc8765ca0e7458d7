/*
 * Holds one free-text note on a library feature. The parent feature, the id and the creation date
 * are fixed when the note is built, while the body text and the modification date can change
 * through setters. The ResultSet constructor reads the four annotation columns by name and passes
 * them to the main constructor together with the given parent.
 */
package com.solleren.clusterfinder.data;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * A free-text note attached to a library feature, stored in CLUSTERFINDER.FEATURE_ANNOTATION.
 */
public class LibraryFeatureAnnotation {

    private final LibraryFeature parentFeature;
    private final String annotationId;
    private String annotationBody;
    private final Date dateCreated;
    private Date dateModified;

    public LibraryFeatureAnnotation(LibraryFeature parentFeature, String annotationId, String annotationBody,
            Date dateCreated, Date dateModified) {
        this.parentFeature = parentFeature;
        this.annotationId = annotationId;
        this.annotationBody = annotationBody;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
    }

    /**
     * Reads ANNOTATION_ID, ANNOTATION_BODY, DATE_CREATED and DATE_MODIFIED.
     */
    public LibraryFeatureAnnotation(LibraryFeature parentFeature, ResultSet rs) throws SQLException {
        // rs.getDate returns java.sql.Date, a subclass of java.util.Date, so both dates fit the
        // fields; a SQL NULL column gives null.
        this(parentFeature, rs.getString("ANNOTATION_ID"), rs.getString("ANNOTATION_BODY"),
                rs.getDate("DATE_CREATED"), rs.getDate("DATE_MODIFIED"));
    }

    public LibraryFeature getParentFeature() {
        return parentFeature;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public String getAnnotationBody() {
        return annotationBody;
    }

    public void setAnnotationBody(String annotationBody) {
        this.annotationBody = annotationBody;
    }

    public Date getDateCreared() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    /**
     * setAnnotationBody leaves dateModified unchanged, so a caller that edits the body sets the
     * new date here.
     */
    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }
}
