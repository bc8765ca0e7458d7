/*
 * Builds a Serializable view of a raw data file by walking its MS levels. For each level it copies
 * every scan into a SimpleScan tagged with the file id, and it records that level's m/z range, RT
 * range, base-peak intensity extremes, min base-peak scan and max TIC. All of this happens in the
 * constructor, so the tables show the file as it was at construction time. The getters return the
 * live tables.
 */
package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleScan;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.utils.Range;

import java.awt.Color;
import java.io.Serializable;
import java.util.Hashtable;

public class StorableRawDataFileImpl implements Serializable {

    /**
     * Keeps a reference to the source file itself, alongside the copied values.
     */
    private RawDataFileImpl dataFile;
    private String dataFileId;
    private String dataFileName;
    private AcquisitionMethod acquisitionMethod;
    /**
     * Read from ClusterFinderCore once, when the class is initialised. It is shared by all
     * instances, is not part of Java serialization because it is static, and does not follow later
     * project changes.
     */
    private static ClusterFinderProjectImpl currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
    /**
     * Every per-level summary table is keyed by MS level. For a file whose levels are {1, 2}, each
     * table ends up with exactly the keys 1 and 2.
     */
    private final Hashtable<Integer, Range> dataMZRange;
    private final Hashtable<Integer, Range> dataRTRange;
    private final Hashtable<Integer, Double> dataMaxBasePeakIntensity;
    private final Hashtable<Integer, Double> dataMaxTIC;
    private final Hashtable<Integer, Double> dataMinBasePeakIntensity;
    private final Hashtable<Integer, Integer> dataMinBasePeakScan;
    private Color fileColor;
    private int[] msLevels;
    /**
     * Keyed by scan number alone across all MS levels. If one scan number is listed under two
     * levels, the entry from the later level in msLevels replaces the earlier one.
     */
    private final Hashtable<Integer, SimpleScan> scans;

    /**
     * Constructs a StorableRawDataFileImpl by copying the contents of a RawDataFileImpl
     *
     * @param inputDataFile the datafile object from which all essential pieces of information can be pulled to create the simplified, more persistency-friendly object
     */
    public StorableRawDataFileImpl(final RawDataFileImpl inputDataFile) {
        dataFile = inputDataFile;
        dataFileName = inputDataFile.getName();
        dataFileId = dataFile.getFileId();
        acquisitionMethod = dataFile.getAcquisitionMethod();
        fileColor = dataFile.getFileColor();
        msLevels = dataFile.getMSLevels();
        // Hashtable rejects null keys and null values, so a null range or a null summary value
        // returned by the source file makes the matching put throw.
        scans = new Hashtable();
        dataMZRange = new Hashtable();
        dataRTRange = new Hashtable();
        dataMaxBasePeakIntensity = new Hashtable();
        dataMinBasePeakIntensity = new Hashtable();
        dataMinBasePeakScan = new Hashtable();
        dataMaxTIC = new Hashtable();

        //Builds up the scans HashTable
        for (int msl : msLevels) {
            for (int sn : dataFile.getScanNumbers(msl)) {
                // Each scan is copied into a new SimpleScan and stamped with this file's id, so a
                // stored scan can be traced back to its file.
                SimpleScan newScan = new SimpleScan(dataFile.getScan(sn));
                newScan.setDataFileID(dataFileId);
                scans.put(sn, newScan);
            }
            // These summaries are filled once per level, after all of that level's scans have been
            // copied.
            dataMZRange.put(msl, dataFile.getDataMZRange(msl));
            dataRTRange.put(msl, dataFile.getDataRTRange(msl));
            dataMaxBasePeakIntensity.put(msl, dataFile.getDataMaxBasePeakIntensity(msl));
            dataMinBasePeakIntensity.put(msl, dataFile.getMinBPIntensity(msl));
            dataMinBasePeakScan.put(msl, dataFile.getMinBPScan(msl));
            dataMaxTIC.put(msl, dataFile.getDataMaxTotalIonCurrent(msl));
        }
    }

    public RawDataFileImpl getDataFile() {
        return dataFile;
    }

    public String getDataFileId() {
        return dataFileId;
    }

    public AcquisitionMethod getAcquisitionMethod() {
        return acquisitionMethod;
    }

    /**
     * Static, so it returns the project captured at class initialisation, not one tied to this
     * instance.
     */
    public static ClusterFinderProjectImpl getCurrentProject() {
        return currentProject;
    }

    public Hashtable<Integer, Range> getDataMZRange() {
        return dataMZRange;
    }

    public Hashtable<Integer, Range> getDataRTRange() {
        return dataRTRange;
    }

    public Hashtable<Integer, Double> getDataMaxBasePeakIntensity() {
        return dataMaxBasePeakIntensity;
    }

    public Hashtable<Integer, Double> getDataMaxTIC() {
        return dataMaxTIC;
    }

    public Hashtable<Integer, Double> getDataMinBasePeakIntensity() {
        return dataMinBasePeakIntensity;
    }

    public Hashtable<Integer, Integer> getDataMinBasePeakScan() {
        return dataMinBasePeakScan;
    }

    public Color getFileColor() {
        return fileColor;
    }

    public int[] getMsLevels() {
        return msLevels;
    }

    public Hashtable<Integer, SimpleScan> getScans() {
        return scans;
    }

    public String getDataFileName() {
        return dataFileName;
    }
}
