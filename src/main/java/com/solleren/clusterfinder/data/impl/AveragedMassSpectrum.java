/*
 * Holds an averaged mass spectrum: the data points from one raw data file, the m/z range they
 * cover, an optional retention-time range, and a precision measure with its value. The constructor
 * wraps each point in a SimpleDataPoint and records the file's id. Natural ordering compares
 * either by data file name or by the toString label. The two sort setters choose the mode and keep
 * exactly one mode on.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.Range;

import java.text.NumberFormat;
import java.util.ArrayList;

/***
 * Container class for an averaged mass spectrum.
 */
public class AveragedMassSpectrum implements Comparable<AveragedMassSpectrum> {

    protected DataPoint[] dataPoints;
    protected RawDataFile dataFile;
    /**
     * Taken from the file once in the constructor; setDataFile does not refresh it.
     */
    protected String dataFileID;
    /**
     * The constructor does not set it, so toString needs setRtRange to be called first.
     */
    protected Range rtRange;
    protected Range massRange;
    protected final int LESS_THAN = -1;
    protected final int EQUAL_TO = 0;
    protected final int GREATER_THAN = 1;
    /**
     * Exactly one of these two flags is true, because each setter assigns both of them together.
     */
    protected boolean sortByName = false;
    protected boolean sortByDataFile = true;
    private PrecisionMeasure precisionMeasure;
    private double precisionValue;
    protected final NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();

    public AveragedMassSpectrum(
            DataPoint[] dataPoints,
            RawDataFile dataFile)
    {
        // The range is seeded from the first point, so an empty array leaves massRange null and
        // the loop below never runs.
        if (dataPoints.length > 0) {
            this.massRange = new Range(dataPoints[0].getMZ());
        }
        ArrayList<SimpleDataPoint> points = new ArrayList<>();
        for (final DataPoint dp : dataPoints) {
            points.add(new SimpleDataPoint(dp));
            massRange.extendRange(dp.getMZ());
        }
        this.dataPoints = points.toArray(new DataPoint[points.size()]);
        this.dataFile = dataFile;
        // dataFile must be non-null, because its id is read right away.
        dataFileID = dataFile.getFileId();
    }

    /**
     * @return the dataPoints
     */
    public DataPoint[] getDataPoints()
    {
        return dataPoints;
    }

    /**
     * @param dataPoints the dataPoints to set
     */
    public void setDataPoints(
            DataPoint[] dataPoints)
    {
        // Replaces the points without updating massRange to the new m/z values.
        this.dataPoints = dataPoints;
    }

    /**
     * @return the dataFile
     */
    public RawDataFile getDataFile()
    {
        return dataFile;
    }

    /**
     * @param dataFile the dataFile to set
     */
    public void setDataFile(
            RawDataFile dataFile)
    {
        this.dataFile = dataFile;
    }

    /**
     * @return the rtRange
     */
    public Range getRtRange()
    {
        return rtRange;
    }

    /**
     * @param rtRange the rtRange to set
     */
    public void setRtRange(
            Range rtRange)
    {
        this.rtRange = rtRange;
    }

    /**
     * @return the massRange
     */
    public Range getMassRange()
    {
        return massRange;
    }

    /**
     * @param massRange the massRange to set
     */
    public void setMassRange(
            Range massRange)
    {
        this.massRange = massRange;
    }
    
    @Override
    public String toString()
    {
        return dataFile.getName() + " RT range: " + rtFormat.format(rtRange.getMin()) + "~" + rtFormat.format(rtRange.getMax()) + "; masses: "
                        + dataPoints.length;
    }

    public void printSpectrum()
    {
        for (final DataPoint dp : dataPoints) {
            System.out.println(dp.getMZ() + " - " + dp.getIntensity());
        }
    }

    @Override
    public int compareTo(
            AveragedMassSpectrum ams)
    {
        int result = EQUAL_TO;
        if (sortByName) {
            result = compareByName(ams);
        }
        // This check runs after the name check, so if both flags were set, the data-file result
        // would win.
        if (sortByDataFile) {
            result = compareByDataFile(ams);
        }

        return result;
    }

    protected int compareByDataFile(
            AveragedMassSpectrum ams)
    {
        int result = 0;

        // Uppercasing makes the order case-insensitive: run_b against RUN_A compares RUN_B with
        // RUN_A and gives 1.
        String currentFileName = dataFile.getName().toUpperCase();
        String newFileName = ams.getDataFile().getName().toUpperCase();
        result = currentFileName.compareTo(newFileName);

        return result;
    }

    protected int compareByName(
            AveragedMassSpectrum ams)
    {
        int result = 0;

        // Uses toString, so a subclass label such as the feature-based one changes the order.
        String currentName = this.toString().toUpperCase();
        String newName = ams.toString().toUpperCase();
        result = currentName.compareTo(newName);

        return result;
    }

    public void setSortByDataFile(
            boolean byDataFile)
    {
        // setSortByDataFile(false) has the same effect as setSortByName(true).
        if (byDataFile) {
            sortByDataFile = true;
            sortByName = false;
        }
        else {
            sortByDataFile = false;
            sortByName = true;
        }
    }

    public void setSortByName(
            boolean byName)
    {
        if (byName) {
            sortByDataFile = false;
            sortByName = true;
        }
        else {
            sortByDataFile = true;
            sortByName = false;
        }
    }

    public String getDataFileID()
    {
        return dataFileID;
    }

    public PrecisionMeasure getPrecisionMeasure()
    {
        return precisionMeasure;
    }

    public void setPrecisionMeasure(
            PrecisionMeasure precisionMeasure)
    {
        this.precisionMeasure = precisionMeasure;
    }

    public double getPrecisionValue()
    {
        return precisionValue;
    }

    public void setPrecisionValue(
            double precisionValue)
    {
        this.precisionValue = precisionValue;
    }
}
