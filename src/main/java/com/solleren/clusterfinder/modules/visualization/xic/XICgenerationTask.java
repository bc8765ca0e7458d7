package com.solleren.clusterfinder.modules.visualization.xic;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.desktop.chromextract.XICResultReceiver;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task for XIC generation
 *
 */
public class XICgenerationTask extends AbstractTask {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    // for XIC set specific settings
    private boolean printDebug = false;
    private String taskDescription = "Creating chromatogram";
    private XICDataSet xicSet;
    private XICResultReceiver resultReceiver;
    private RawDataFile dataFile;
    private Range mzRange;
    private Range rtRange;
    private PrecisionMeasure precisionType;
    private double mass2extract,  precisionValue;
    private int msLevel;
    private ChromatogramPlotMode plotMode;
    /**
     * Only the four-argument constructor sets this; the other constructors leave it false.
     */
    private boolean exactMassTrace = false;
    // for calculation
    private int totalScans,  processedScans;
    private int[] scanNumbers;
    /**
     * Array returned by the data file; scanNumbers is a clone of it.
     */
    private int[] theScanNumbers;
    private double[] basePeakValues;
    private double[] intensities;
    private double[] rtValues;
    private Range intensityRange;
    private double intMin,  intMax;

    public XICgenerationTask(final ParameterSet parameters, final RawDataFile dataFile,
                             final XICResultReceiver resultReceiver, final boolean exactMassTrace) {
        // The flag is assigned after delegating, because the delegated constructor does not touch
        // it.
        this(parameters, dataFile, resultReceiver);
        this.exactMassTrace = exactMassTrace;
    }

    public XICgenerationTask(final ParameterSet parameters, final RawDataFile dataFile,
                             final XICResultReceiver resultReceiver) {
        // extract parameter values for this class
        this.dataFile = dataFile;
        this.resultReceiver = resultReceiver;
        msLevel = parameters.getParameter(XICgeneratorParameters.MS_LEVEL).getValue();
        rtRange = parameters.getParameter(XICgeneratorParameters.RT_RANGE).getValue();
        plotMode = parameters.getParameter(XICgeneratorParameters.PLOT_TYPE).getValue();
        precisionType = parameters.getParameter(XICgeneratorParameters.MASS_PRECISION_TYPE).getValue();
        precisionValue = parameters.getParameter(XICgeneratorParameters.MASS_PRECISION_VALUE).getValue();
        // If the extraction mass cannot be read, 0.0 is used. Only XIC mode reads mass2extract.
        try {
            // due to parameter location this may fail if TIC or BP must be extracted from advanced options
            mass2extract = parameters.getParameter(XICgeneratorParameters.EXTRACTION_MASS).getValue();
        } catch (Exception ex) {
            // this is the case for plot modes that do not need entered mass to extract, so drop it and keep going
            mass2extract = 0.0;
        }

    }

    public XICgenerationTask(final ParameterSet parameters, final RawDataFile dataFile) {
        // No result receiver, so results go only to the project.
        this(parameters, dataFile, null);
    }

    @Override
    public String getTaskDescription() {
        return taskDescription;
    }

    @Override
    public double getFinishedPercentage() {
        // Guards against division by zero before run sets totalScans or when no scans matched.
        // Returns a fraction, e.g. 25 of 100 scans gives 0.25.
        if (totalScans == 0) {
            return 0;
        }
        return (double) processedScans / totalScans;
    }

    @Override
    public void run() {

        // A task cancelled before it starts does nothing: no status change and xicSet stays null.
        if (!isCanceled()) {
            setStatus(TaskStatus.PROCESSING);
            logger.info("Generating XIC for " + dataFile);

            try {
                // get current project
                final ClusterFinderProjectImpl currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();

                // get requested scans with given level
                theScanNumbers = dataFile.getScanNumbers(msLevel, rtRange);

                // use clones so that these don't get changed
                scanNumbers = theScanNumbers.clone();
                totalScans = scanNumbers.length;
                basePeakValues = new double[totalScans];
                intensities = new double[totalScans];
                rtValues = new double[totalScans];
                processedScans = 0;
                // set default intensity range
                intMin = 0.0f;
                intMax = 0.0f;

                // create dataset for given parameters
                if (plotMode.equals(ChromatogramPlotMode.TIC) || plotMode.equals(ChromatogramPlotMode.BASEPEAK)) {
                    // create drawable data set
                    xicSet = new XICDataSet(dataFile, rtRange, msLevel, plotMode);

                    calculateValues();
                }

                // Any plot mode other than these three leaves xicSet null. The next call then
                // throws, and the task ends in ERROR.
                if (plotMode.equals(ChromatogramPlotMode.XIC)) {
                    // create drawable data set
                    xicSet = new XICDataSet(dataFile, rtRange, msLevel, mass2extract, precisionType, precisionValue);
                    calculateValues();
                }

                // add data set to project
                xicSet.setExactMassTrace(exactMassTrace);
                // Every finished set goes into the project, but only sets whose file uses the
                // active acquisition method go into the tree.
                currentProject.addChromatogramToProject(xicSet);

                // add to tree if acq.method matches selected one
                if (xicSet.getDataFile().getAcquisitionMethod().equals(currentProject.getActiveAcquisitionMethod())) {
                    currentProject.addChromatogramToTree(xicSet);
                }

                // in case XIC set must be returned to some other tool
                if (resultReceiver != null) {
                    resultReceiver.addXICDataset(xicSet);
                    resultReceiver.restoreXICBounds();
                }

                setStatus(TaskStatus.FINISHED);
                logger.info("Finished XIC extraction for " + dataFile.getName());

            } catch (Throwable t) {
                t.printStackTrace();

                setStatus(TaskStatus.ERROR);
                errorMessage = t.getMessage();
                logger.log(Level.SEVERE, "XIC error", t);
            }
        }
    }

    @Override
    public Object[] getCreatedObjects() {
        // Holds null if run did not get as far as creating the data set.
        return new Object[]{xicSet};
    }

    /**
     * Decides which calculation to use
     */
    private void calculateValues() {
        // The mode checks are independent, and setXicData runs after any of them.
        if (plotMode.equals(ChromatogramPlotMode.TIC)) {
            createTIC();
        }

        if (plotMode.equals(ChromatogramPlotMode.BASEPEAK)) {
            createBPC();
        }

        if (plotMode.equals(ChromatogramPlotMode.XIC)) {
            createXIC();
        }
        setXicData();
    }

    /**
     * Creates total ion chromatogram
     */
    private void createTIC() {
        // The base peak used for the tooltip is searched over the file's whole m/z range.
        mzRange = dataFile.getDataMZRange();
        // Set starting range to first scan's tic value and extend
        intensityRange = new Range(dataFile.getScan(scanNumbers[0]).getTIC());
        double tic = 0;
        Scan currentScan;

        for (int intIndex = 0; intIndex < totalScans; ++intIndex) {

            // Get current scan
            currentScan = dataFile.getScan(scanNumbers[intIndex]);

            // Calculate TIC for this scan
            tic = currentScan.getTIC();
            intensityRange.extendRange(tic);

            // Add it to the values array and its RT to RT array
            intensities[intIndex] = tic;
            rtValues[intIndex] = currentScan.getRetentionTime();

            // Find base peak for tooltip
            basePeakValues[intIndex] = ScanUtils.findBasePeak(currentScan, mzRange).getMZ();

            processedScans++;
        }
        // Take measured min and max values
        intMin = intensityRange.getMin();
        intMax = intensityRange.getMax();
    }

    /**
     * Creates base peak chromatogram
     */
    private void createBPC() {
        mzRange = dataFile.getDataMZRange();
        DataPoint dp = null;
        // Set starting range to first scan's base peak intensity value and extend
        intensityRange = new Range(ScanUtils.findBasePeak(dataFile.getScan(scanNumbers[0]), mzRange).getIntensity());
        double basePeak = 0;
        Scan currentScan;

        for (int intIndex = 0; intIndex < totalScans; ++intIndex) {

            // Get current scan
            currentScan = dataFile.getScan(scanNumbers[intIndex]);
            // One lookup supplies both the intensity and the tooltip m/z.
            dp = ScanUtils.findBasePeak(currentScan, mzRange);
            // Get maximum intensity for the scan
            basePeak = dp.getIntensity();
            intensityRange.extendRange(basePeak);

            // Add it to the array
            intensities[intIndex] = basePeak;
            rtValues[intIndex] = currentScan.getRetentionTime();

            // Find base peak mz for tooltip
            basePeakValues[intIndex] = dp.getMZ();

            processedScans++;
        }
        // Take measured min and max values
        intMin = intensityRange.getMin();
        intMax = intensityRange.getMax();
    }

    /**
     * Creates extracted ion chromatogram
     */
    private void createXIC() {
        // get mz range to extract based on given M/Z and precision
        mzRange = MassSpectrumUtils.calculateMassRange(mass2extract, precisionType, precisionValue);

        // Set starting range to 0.0 and extend
        intensityRange = new Range(0.0);
        DataPoint dp;
        double basePeak = 0;
        Scan currentScan;

        for (int intIndex = 0; intIndex < totalScans; ++intIndex) {

            // Get current scan
            currentScan = dataFile.getScan(scanNumbers[intIndex]);

            // Get highest peak in given range
            dp = ScanUtils.findBasePeak(currentScan, mzRange);
            // No peak in the window: 0 is stored so every scan still has a point, and the range is
            // not extended.
            if (dp == null) {
                // still no data.. set value to 0.0 so that graph will not break
                basePeak = 0.0;

            } else {

                basePeak = dp.getIntensity();
                intensityRange.extendRange(basePeak);

            }

            // add it to the values array and its RT to RT array
            intensities[intIndex] = basePeak;
            rtValues[intIndex] = currentScan.getRetentionTime();

            // use extracted mass for tooltip
            basePeakValues[intIndex] = mass2extract;

            processedScans++;
        }
        // Take measured min and max values
        intMin = intensityRange.getMin();
        intMax = intensityRange.getMax();
    }

    /**
     * Passes values received from all functions to data set
     */
    private void setXicData() {
        // The three arrays have one entry per scan, in scan-number order.
        xicSet.setIntensityMax(intMax);
        xicSet.setIntensityMin(intMin);
        xicSet.setIntensityValues(intensities);
        xicSet.setRtValues(rtValues);
        xicSet.setBasePeakValues(basePeakValues);
    }
}
