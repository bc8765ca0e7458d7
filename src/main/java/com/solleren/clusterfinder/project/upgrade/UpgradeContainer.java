/*
 * Gathers reference data for a database dump. When an instance is created it gets a name made from
 * a fixed prefix and the creation time. populateDataLists then loads mass differences, chemical
 * modifications, acquisition methods and the full library list from the database, while compound
 * libraries are added one at a time through addLibrary. Until populateDataLists has run, the
 * database-backed getters return null.
 */
package com.solleren.clusterfinder.project.upgrade;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;
import com.solleren.clusterfinder.utils.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UpgradeContainer {

    private MassDifference[] massDifferences;
    private Adduct[] adducts;
    private Collection<ChemicalModification> chemModList;
    private Set<AcquisitionMethod> acquisitionMethods;
    /**
     * Starts empty, is filled only through addLibrary, and is kept apart from libList, which comes
     * from the database.
     */
    private Set<CompoundLibrary> libraries = new HashSet<CompoundLibrary>();
    private DatabaseLibrary[] libList;
    /**
     * Uses the static dateFormat, which is set up when the class is initialised and so before any
     * instance fields. The timestamp has one-second resolution, so two containers created within
     * the same second get the same name.
     */
    private String name = "CFDatabaseDump-" + dateFormat.format(new Date());
    /**
     * The pattern runs from year down to seconds with dashes between fields, so names sort in time
     * order when compared as text.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * Each field is assigned as its load finishes, so if a later load throws, the fields loaded
     * before it keep their new values and the rest keep their old ones.
     */
    public void populateDataLists() throws Exception {
        Collection<MassDifference> massDiffList = ChemicalModificationDatabaseUtils.loadMassDiffListFromDatabase();
        // The collection is copied into an array of exactly its size, so the stored array no
        // longer follows the loaded collection.
        massDifferences = massDiffList.toArray(new MassDifference[massDiffList.size()]);
        chemModList = ChemicalModificationDatabaseUtils.loadChemicalModificationsFromDatabase();
        acquisitionMethods = DatabaseUtils.loadAcquisitionMethodsFromDatabase();
        libList = DatabaseUtils.getCompleteLibraryList();
    }

    /**
     * Duplicates are handled by HashSet, using CompoundLibrary's own equals and hashCode.
     */
    public void addLibrary(CompoundLibrary newLibrary) {
        libraries.add(newLibrary);
    }

    public MassDifference[] getMassDifferences() {
        return massDifferences;
    }

    public Adduct[] getAdducts() {
        return adducts;
    }

    public Set<AcquisitionMethod> getAcquisitionMethods() {
        return acquisitionMethods;
    }

    public Set<CompoundLibrary> getLibraries() {
        return libraries;
    }

    public DatabaseLibrary[] getLibList() {
        return libList;
    }

    public String getName() {
        return name;
    }

    public Collection<ChemicalModification> getChemModList() {
        return chemModList;
    }
}
