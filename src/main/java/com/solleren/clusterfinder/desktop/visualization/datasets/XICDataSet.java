package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CollectionUtils;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;
import com.solleren.clusterfinder.utils.filter.LoessFilter;

import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.jfree.data.xy.AbstractXYZDataset;

public class XICDataSet extends AbstractXYZDataset implements Comparable<XICDataSet> {

    protected static final double EPSILON = 1e-7;

    protected static final long REDRAW_INTERVAL = 100;

    protected static long lastRedrawTime = System.currentTimeMillis();

    protected ActionListener visualizer;

    protected RawDataFile dataFile;

    protected String dataFileID;

    protected int[] scanNumbers;

    protected int totalScans;

    protected int processedScans;

    protected int[] theScanNumbers;

    protected double[] basePeakValues;

    protected double[] intensityValues;

    protected double[] rtValues;

    protected Range mzRange;

    protected Range rtRange;

    protected Range intensityRange;

    protected double intensityMin;

    protected double intensityMax;

    protected PrecisionMeasure precisionType;

    protected double mass2extract;

    protected double precisionValue;

    protected int msLevel;

    protected ChromatogramPlotMode plotMode;

    protected final int LESS_THAN = -1;

    protected final int EQUAL_TO = 0;

    protected final int GREATER_THAN = 1;

    protected boolean sortByName = false;

    protected boolean sortByDataFile = true;

    private boolean exactMassTrace = false;

    private LoessFilter loessFilter;

    protected final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();

    /**
     * Constructor for plotting in the given plot mode
     *
     * @param file
     * @param rtWindow retention time window
     * @param level the MS level
     * @param mode Plot Mode
     */
    public XICDataSet(RawDataFile file, Range rtWindow, int level, ChromatogramPlotMode mode) {
        plotMode = mode;
        dataFile = file;
        dataFileID = file.getFileId();
        rtRange = rtWindow;
        msLevel = level;
        // In this mode the m/z range is the whole range of the file at this MS level.
        mzRange = file.getDataMZRange(msLevel);
        theScanNumbers = file.getScanNumbers(msLevel, rtRange);
        // scanNumbers is a clone, so theScanNumbers and scanNumbers are separate arrays with the
        // same content.
        this.scanNumbers = theScanNumbers.clone();
        totalScans = scanNumbers.length;
    }

    /**
     * Constructor for an XIC of a given mass
     *
     * @param file target RawDataFile
     * @param rtWindow retention time window
     * @param level the MS level
     * @param mass
     * @param measure
     * @param precision
     */
    public XICDataSet(RawDataFile file, Range rtWindow, int level, double mass, PrecisionMeasure measure, double precision) {
        plotMode = ChromatogramPlotMode.XIC;
        dataFile = file;
        dataFileID = file.getFileId();
        rtRange = rtWindow;
        precisionType = measure;
        precisionValue = precision;
        mass2extract = mass;
        msLevel = level;
        // The m/z window is derived from the target mass and the precision measure and value.
        mzRange = MassSpectrumUtils.calculateMassRange(mass2extract, precisionType, precisionValue);
        theScanNumbers = file.getScanNumbers(msLevel, rtRange);
        this.scanNumbers = theScanNumbers.clone();
        totalScans = scanNumbers.length;
    }

    /**
     * This data set holds a single series
     */
    @Override
    public int getSeriesCount() {
        return 1;
    }

    /**
     * The only series key we have, is this XICDataSet's name
     */
    @Override
    public Comparable<String> getSeriesKey(int series) {
        // The same key is returned for any series index, because this data set holds only one
        // series.
        String xicName = dataFile.getName() + " - " + plotMode.toString();
        if (plotMode.equals(ChromatogramPlotMode.XIC)) {
            // Only XIC keys carry the target mass, formatted with the configured m/z format.
            xicName += " (M/Z " + this.mzFormat.format(this.mass2extract) + ")";
        }
        return xicName;
    }

    /**
     * Base Peak MZ values for each point will be our Z-value
     */
    @Override
    public Number getZ(int series, int item) {
        // The Z value is the base-peak m/z of each point, or 0 where createXIC found no peak.
        return this.basePeakValues[item];

    }

    @Override
    public int getItemCount(int series) {
        return this.totalScans;

    }

    /**
     * RT values are our X values
     */
    @Override
    public Number getX(int series, int item) {
        return this.rtValues[item];

    }

    /**
     * Intensity values are our Y values
     */
    @Override
    public Number getY(int series, int item) {
        return this.intensityValues[item];

    }

    /**
     * Return index of item by time, or -1 if not found. We use delta of 0.0000001
     * when comparing both time and intensity.
     *
     * @param retentionTime Retention Time
     * @param intensity intensity
     * @return the index of the item, or -1
     */
    public int getIndex(double retentionTime, double intensity) {
        // Returns the first filled point whose time and intensity both lie within EPSILON of the
        // arguments. Points past processedScans are not searched.
        int index = -1;
        for (int i = 0; index < 0 && i < this.processedScans; i++) {
            if (Math.abs((retentionTime - this.rtValues[i])) < EPSILON
                    && Math.abs((intensity - this.intensityValues[i])) < EPSILON) {
                index = i;
            }
        }

        return index;
    }

    public int getScanNumber(int item) {
        // Item indices line up with the value arrays, so item i was plotted from this scan number.
        return scanNumbers[item];
    }

    /**
     * @return the Data File
     */
    public RawDataFile getDataFile() {
        return dataFile;
    }

    /**
     * This method check whether the scan at a given index is a local maximum
     * immediately
     *
     * @param index The index to check
     * @return True is the scan is a local maximum
     */
    public boolean isLocalMaximum(int index) {
        boolean isLocalMaximum = false;
        // The first and last filled points are never maxima because they lack a neighbour on one
        // side. Ties count, so every point of a flat plateau qualifies.
        if (index > 0 && index < this.processedScans - 1) {
            double intensity = this.intensityValues[index];
            isLocalMaximum = this.intensityValues[index - 1] <= intensity && intensity >= this.intensityValues[index + 1];
        }

        return isLocalMaximum;
    }

    /**
     * This method returns a list containing all local maxima within specified min
     * and max X- and Y-values
     *
     * @param xMin a <code>double</code> value
     * @param xMax a <code>double</code> value
     * @param yMin a <code>double</code> value
     * @param yMax a <code>double</code> value
     * @return the indices of the local maxima
     */
    public int[] findLocalMaxima(double xMin, double xMax, double yMin, double yMax) {
        // Only the first processedScans points are filled, so the search runs on a copy cut to
        // that length and never sees the unfilled tail.
        double[] rts;
        int currentSize = this.processedScans;
        if (currentSize < this.rtValues.length) {
            rts = new double[currentSize];
            System.arraycopy(this.rtValues, 0, rts, 0, currentSize);
        } else {
            rts = this.rtValues;
        }

        // Arrays.binarySearch needs rts sorted ascending, so the points must be filled in
        // retention-time order. A miss returns -(insertion point) - 1; for example -4 becomes 3,
        // the first point whose time is at least xMin.
        int startIndex = Arrays.binarySearch(rts, xMin);
        if (startIndex < 0) {
            startIndex = -startIndex - 1;
        }

        int length = rts.length;
        Collection<Integer> indices = new ArrayList<Integer>(length);

        int index = startIndex;
        // The scan stops at the first point past xMax. Each point must also fall within [yMin,
        // yMax], bounds included.
        for (; index < length && rts[index] <= xMax; index++) {
            double intensity = this.intensityValues[index];
            if (yMin <= intensity && intensity <= yMax) {
                if (this.isLocalMaximum(index)) {
                    indices.add(index);
                }
            }
        }

        return CollectionUtils.toIntArray(indices);
    }

    /**
     * @return the minimum intensity
     */
    public double getMinIntensity() {
        return this.intensityMin;
    }

    /**
     * this method will decide the type of calculation to be used TIC, BPC ....
     */
    protected void calculateValues() {
        // Exactly one branch runs for a given mode. The value arrays must already be set through
        // their setters, since nothing here allocates them.
        if (this.plotMode.equals(ChromatogramPlotMode.TIC)) {
            this.createTIC();
        }
        if (this.plotMode.equals(ChromatogramPlotMode.BASEPEAK)) {
            this.createBPC();
        }
        if (this.plotMode.equals(ChromatogramPlotMode.XIC)) {
            this.createXIC();
        }

    }

    /**
     * For this XICDataSet, create and store a list of x- and y-values
     */
    protected void createTIC() {
        // Seeding the range from the first scan needs at least one scan, or scanNumbers[0] throws.
        // intensityValues and rtValues must be set beforehand with room for totalScans entries.
        intensityRange = new Range(this.dataFile.getScan(scanNumbers[0]).getTIC());
        double intensity = 0;
        for (int index = 0; index < this.totalScans; index++) {
            Scan scan = this.dataFile.getScan(scanNumbers[index]);
            intensity = scan.getTIC();
            intensityRange.extendRange(intensity);

            intensityValues[index] = intensity;

            rtValues[index] = scan.getRetentionTime();
            this.processedScans++;

        }

        this.intensityMin = intensityRange.getMin();
        this.intensityMax = this.intensityRange.getMax();
    }

    /**
     * For this XICDataSet, create and store a list of x- and y-values
     */
    protected void createBPC() {
        // Also needs at least one scan; the range is seeded from the first scan's base peak within
        // mzRange.
        this.intensityRange = new Range(ScanUtils.findBasePeak(this.dataFile.getScan(this.scanNumbers[0]), mzRange)
                .getIntensity());
        double intensity = 0;
        for (int index = 0; index < this.totalScans; index++) {
            Scan scan = this.dataFile.getScan(scanNumbers[index]);
            DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
            intensity = basePeak.getIntensity();
            intensityRange.extendRange(intensity);

            intensityValues[index] = intensity;

            rtValues[index] = scan.getRetentionTime();
            this.processedScans++;

        }

        this.intensityMin = intensityRange.getMin();
        this.intensityMax = this.intensityRange.getMax();
    }

    /**
     * For this XICDataSet, create and store a list of x- and y-values
     */
    protected void createXIC() {
        // The range starts at 0, so 0 always lies inside it whatever intensities follow.
        intensityRange = new Range(0);
        double intensity = 0;
        if (this.scanNumbers.length > 0) {
            for (int index = 0; index < this.totalScans; index++) {
                Scan scan = dataFile.getScan(scanNumbers[index]);
                DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
                // A scan with no peak in mzRange still gets a point: intensity 0 and base-peak m/z
                // 0. It leaves intensityRange unchanged.
                if (basePeak == null) {
                    intensity = 0.0;
                } else {
                    intensity = basePeak.getIntensity();
                    intensityRange.extendRange(intensity);
                }

                intensityValues[index] = intensity;
                rtValues[index] = scan.getRetentionTime();
                basePeakValues[index] = basePeak == null ? 0.0 : basePeak.getMZ();
                this.processedScans++;

            }

        }

    }

    /**
     * Create an Loess smoothed XIC
     *
     * @param smoothWindow the sliding window size in data unit
     */
    protected void createLoessSmoothXIC(double smoothWindow) {
        intensityRange = new Range(0);
        double intensity = 0;
        loessFilter = new LoessFilter(smoothWindow);
        // Raw intensities go into a separate array; the filter's result then replaces
        // intensityValues. intensityRange is built from the raw values, not the smoothed ones.
        double[] intensityValuesRaw = new double[totalScans];
        if (this.scanNumbers.length > 0) {
            for (int index = 0; index < this.totalScans; index++) {
                Scan scan = dataFile.getScan(scanNumbers[index]);
                DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
                if (basePeak == null) {
                    intensity = 0.0;
                } else {
                    intensity = basePeak.getIntensity();
                    intensityRange.extendRange(intensity);
                }

                intensityValuesRaw[index] = intensity;
                rtValues[index] = scan.getRetentionTime();
                basePeakValues[index] = basePeak == null ? 0.0 : basePeak.getMZ();
                this.processedScans++;

            }

        }
        // rtValues must be filled before this call because it is the filter's x input.
        intensityValues = loessFilter.filter(rtValues, intensityValuesRaw);
    }

    protected void refresh() {
        // fireDatasetChanged notifies the chart listeners, so it is queued onto the Swing event
        // thread rather than called from the thread doing the calculation.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireDatasetChanged();
            }
        });
    }

    public Range getMzRange() {
        return mzRange;
    }

    public Range getRtRange() {
        return rtRange;
    }

    /**
     * @param intensityValues the intensityValues to set
     */
    public void setIntensityValues(double[] intensityValues) {
        this.intensityValues = intensityValues;
    }

    /**
     * @param rtValues the rtValues to set
     */
    public void setRtValues(double[] rtValues) {
        this.rtValues = rtValues;
    }

    /**
     * @param intensityMin the intensityMin to set
     */
    public void setIntensityMin(double intensityMin) {
        this.intensityMin = intensityMin;
    }

    /**
     * @param intensityMax the intensityMax to set
     */
    public void setIntensityMax(double intensityMax) {
        this.intensityMax = intensityMax;
    }

    @Override
    public String toString() {
        String xicName = "<HTML><B>" + dataFile.getName() + "</B> - " + plotMode.toString();
        if (plotMode.equals(ChromatogramPlotMode.XIC)) {
            xicName += "<BR>(M/Z " + this.mzFormat.format(this.mass2extract) + ", " + this.precisionValue + " "
                    + this.precisionType.toString() + " window )";
        }

        return xicName;
    }

    /**
     * @param basePeakValues the basePeakValues to set
     */
    public void setBasePeakValues(double[] basePeakValues) {
        this.basePeakValues = basePeakValues;
    }

    @Override
    public int compareTo(XICDataSet xds) {

        int result = 0;

        // When both flags are set, file-name order wins because it is applied last. The two
        // setters below always leave exactly one flag true.
        if (this.sortByName) {
            result = this.compareByName(xds);
        }

        if (this.sortByDataFile) {
            result = this.compareByDataFile(xds);
        }

        return result;

    }

    protected int compareByDataFile(XICDataSet xds) {
        // Both names are upper-cased first, so the order ignores case.
        String currentFileName = dataFile.getName().toUpperCase();
        String newFileName = xds.getDataFile().getName().toUpperCase();

        return currentFileName.compareTo(newFileName);

    }

    protected int compareByName(XICDataSet xds) {
        // The compared text is the HTML label from toString, so the markup prefix is part of each
        // string. In XIC mode toString reads precisionType.
        String currentName = this.toString().toUpperCase();
        String newName = xds.toString().toUpperCase();

        return currentName.compareTo(newName);
    }

    public void setSortByDataFile(boolean byDataFile) {
        // Sorting by file and sorting by name exclude each other; false for one selects the other.
        if (byDataFile) {
            this.sortByDataFile = true;
            this.sortByName = false;
        } else {
            this.sortByDataFile = false;
            this.sortByName = true;
        }
    }

    public void setSortByName(boolean byName) {
        if (byName) {
            this.sortByDataFile = false;
            this.sortByName = true;
        } else {
            this.sortByDataFile = true;
            this.sortByName = false;
        }
    }

    /**
     * @return the precisionType
     */
    public PrecisionMeasure getPrecisionType() {
        return precisionType;
    }

    /**
     * @return the mass2extract
     */
    public double getMass2extract() {
        return mass2extract;
    }

    /**
     * @return the precisionValue
     */
    public double getPrecisionValue() {
        return precisionValue;
    }

    /**
     * @return the msLevel
     */
    public int getMsLevel() {
        return msLevel;
    }

    /**
     * @return the plotMode
     */
    public ChromatogramPlotMode getPlotMode() {
        return plotMode;
    }

    /**
     *
     * @param dataFile
     */
    public void setDataFile(RawDataFile dataFile) {
        // The cached file ID is updated together with the file so the two never differ.
        this.dataFile = dataFile;
        this.dataFileID = dataFile.getFileId();
    }

    public String getDataFileID() {
        return dataFileID;
    }

    /**
     * @return the exactMassTrace
     */
    public boolean isExactMassTrace() {
        return exactMassTrace;
    }

    /**
     * @param exactMassTrace the exactMassTrace to set
     */
    public void setExactMassTrace(boolean exactMassTrace) {
        this.exactMassTrace = exactMassTrace;
    }

}
