/*
 * Builds an averaged mass spectrum for a raw data file over a retention time range, and each
 * constructor runs the whole pipeline at once. First it sets up an exact-mass detector with the
 * configured noise level. Then it gathers every positive-intensity point from the scans
 * getScanNumbers(1, retentionRange) returns, centroiding non-centroided scans through the
 * detector, and sorts them by m/z. Next, for each point in turn it collects the not-yet-used
 * points inside that point's precision window into a bin. Each bin is reduced to one point, and
 * the result is read through getAveragedSpectrum.
 */
package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.data.impl.IroaDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleScan;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingStep;
import com.solleren.clusterfinder.modules.impl.ClusterFinderProcessingStepImpl;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.MassDetectionModule;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.MassDetectionParameters;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.MassDetector;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.exactmass.ExactMassDetector;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.DoubleParameter;
import com.solleren.clusterfinder.project.storable.StorableAveragedMassSpectrum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Averages the mass spectra of a data file within a retention time range
 */
public class MassSpectraAveraging {

    private PrecisionMeasure precisionMeasure;
    private double precisionValue;
    private AveragedMassSpectrum averagedSpectrum;
    /**
     * One entry per non-empty bin, in the order the bins were created.
     */
    private ArrayList<DataPoint> averagePoints;
    private Range currentMzRange;
    private Range retentionRange;
    private RawDataFile dataFile;
    /**
     * Sorted by ascending m/z. findPointsInArray sets processed flags on these points, so each
     * point ends up in at most one bin.
     */
    private IroaDataPoint[] massSortedPoints;
    private TreeMap<Integer, SimpleScan> iroaPointScans;
    private DoubleParameter noiseLevel;
    /**
     * Holds only the noise level, and is the parameter set passed to the detector for each scan.
     */
    private SimpleParameterSet massDetectorParams;
    private ParameterSet mdParams;
    private ClusterFinderProcessingStep<MassDetector> massDetector;
    /**
     * Non-empty groups of points, each gathered from one seed point's m/z window.
     */
    private ArrayList<DataPoint[]> msBins;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * initMassDetector must run first because collectMassSortedPoints uses the detector.
     * collectMassSortedPoints must then run before createAverageSpectrum, which reads
     * massSortedPoints.
     */
    public MassSpectraAveraging(RawDataFile file, Range rt_range, PrecisionMeasure pMeasure, double pValue) {

        this.precisionMeasure = pMeasure;
        this.precisionValue = pValue;
        this.retentionRange = rt_range;
        this.dataFile = file;

        initMassDetector();

        // Step 1: get all points in a range
        collectMassSortedPoints();

        // Step 2: find all points in all scans that are within this mass range and create array
        createAverageSpectrum();


    }


    /**
     * Rebuilds the spectrum from stored settings: the data file id is resolved against the current
     * project and the same three steps are rerun.
     */
    public MassSpectraAveraging(StorableAveragedMassSpectrum storedAvgms){

        this.dataFile = ClusterFinderCore.getCurrentProject().getDataFileById(storedAvgms.getDataFileId());
        this.retentionRange = storedAvgms.getRtRange();
        this.precisionMeasure = storedAvgms.getPrecisionMeasure();
        this.precisionValue = storedAvgms.getPrecisionValue();

        initMassDetector();

        // Step 1: get all points in a range
        collectMassSortedPoints();

        // Step 2: find all points in all scans that are within this mass range and create array
        createAverageSpectrum();


    }

    /**
     * Detector settings come from the global configuration for MassDetectionModule. The
     * ExactMassDetector is wrapped in a processing step whose module collectMassSortedPoints
     * reads.
     */
    private void initMassDetector(){

        mdParams = ClusterFinderCore.getConfiguration().getModuleParameters(MassDetectionModule.class);

        massDetector = new ClusterFinderProcessingStepImpl<MassDetector>(new ExactMassDetector(), mdParams);

        noiseLevel = mdParams.getParameter(MassDetectionParameters.noiseLevel);


        massDetectorParams = new SimpleParameterSet (
                new Parameter[] {
                        noiseLevel
                });


    }

    /**
     * Seed points are visited in ascending m/z, and each seed's window comes from
     * MassSpectrumUtils.calculateMassRange with the chosen precision. Points taken by an earlier
     * window are flagged processed, so later windows skip them.
     */
    private void createAverageSpectrum() {


        msBins = new ArrayList<DataPoint[]>();


        for (IroaDataPoint dp : this.massSortedPoints) {

            // convert this mass to range

            this.currentMzRange = MassSpectrumUtils
                    .calculateMassRange(dp.getMZ(),
                            this.precisionMeasure,
                            this.precisionValue
                            );

            // find the data points that fall within that range

            DataPoint[] bin = findPointsInArray(this.massSortedPoints, this.currentMzRange);

            // A bin is empty when every point in the window, including the seed, was already taken
            // by an earlier bin.
            if (bin.length > 0) {
                msBins.add(bin);
            }


        }

        averagePoints = new ArrayList<>();

        // A single-point bin is kept unchanged; a larger bin is replaced by one averaged point.
        for (DataPoint[] pointArray: msBins){

            if (pointArray.length == 1)
                averagePoints.add(pointArray[0]);

            if (pointArray.length > 1)
                averagePoints.add(averagePointSet(pointArray));

        }


        
        DataPoint [] averageSpectrum = averagePoints.toArray(new DataPoint[averagePoints.size()]);

        averagedSpectrum = new AveragedMassSpectrum(averageSpectrum, dataFile);
        averagedSpectrum.setRtRange(this.retentionRange);
        averagedSpectrum.setPrecisionMeasure(this.precisionMeasure);
        averagedSpectrum.setPrecisionValue(this.precisionValue);

    }

    /**
     * m/z and intensity are averaged separately through StatFunctions.average, so intensity gives
     * no extra weight to any point's m/z.
     */
    private DataPoint averagePointSet(DataPoint[] pointArray) {

        Double[] mz = new Double[pointArray.length];
        Double[] intensity = new Double[pointArray.length];

        for (int i = 0; i < pointArray.length; i++){
            mz[i] = pointArray[i].getMZ();
            intensity[i] = pointArray[i].getIntensity();
        }

        return new SimpleDataPoint(StatFunctions.average(mz), StatFunctions.average(intensity));
    }

    /**
     * Each scan is copied into a SimpleScan. Scans that ScanUtils does not judge centroided are
     * reduced to mass values by the detector. Points with intensity 0 or less are dropped. Each
     * kept point records its scan number and a running index across all scans. It is also set to
     * sort by mass so that Arrays.sort orders it by m/z.
     */
    private void collectMassSortedPoints() {

        MassDetector detector = this.massDetector.getModule();

        ArrayList<IroaDataPoint> allPointsList = new ArrayList<IroaDataPoint>();
        int indexCount = 0;

        for (int i : dataFile.getScanNumbers(1, retentionRange)) {

            SimpleScan sc = new SimpleScan(dataFile.getScan(i));

            DataPoint[] scanDataPoints;


            if (!ScanUtils.isCentroided(sc.getDataPoints())) {
                scanDataPoints = detector.getMassValues(sc, massDetectorParams);
            } else {
                scanDataPoints = sc.getDataPoints();
            }

            for (int j = 0; j < scanDataPoints.length; j++) {
                if (scanDataPoints[j].getIntensity() > 0) {
                    IroaDataPoint nzp = new IroaDataPoint(scanDataPoints[j]);
                    nzp.setScanNumber(i);
                    nzp.setSortByMass(true);
                    nzp.setIndex(indexCount);
                    allPointsList.add(new IroaDataPoint(nzp));
                    indexCount += 1;

                }
            }

        }

        this.massSortedPoints = allPointsList.toArray(new IroaDataPoint[allPointsList.size()]);

        try{
            // findPointsInArray runs a binary search, which needs this ascending m/z order.
            Arrays.sort(this.massSortedPoints);
        } catch (Exception e){
            e.printStackTrace();
        }



    }


    /**
     * Binary search for an unprocessed point inside mzRange. The search moves right when the
     * midpoint lies below the range or is in range but already processed, and moves left
     * otherwise. On a hit it also takes the neighbours above and then below, and each direction
     * stops at the first processed or out-of-range point. Example: for m/z [100.0, 100.002,
     * 100.004, 101.0] and range 100.001 to 100.005, mid=1 is taken, the upward scan takes 100.004
     * and stops at 101.0, and the downward scan stops at 100.0.
     */
    private DataPoint[] findPointsInArray(DataPoint[] dataPoints, Range mzRange) {

        ArrayList<DataPoint> goodPoints = new ArrayList<DataPoint>();
        int start = 0;
        int end = dataPoints.length-1;

        while (start <= end) {

            int midPt = (start + end) / 2;

            boolean checkMz = mzRange.contains(dataPoints[midPt].getMZ());


            // After a hit, start and end are unchanged. The taken midpoint now counts as
            // processed, which sends the next pass to the right until the bounds cross.
            if (!dataPoints[midPt].isProcessed() && checkMz) {

                goodPoints.add(dataPoints[midPt]);

                dataPoints[midPt].setProcessed(true);

                // do upper indices

                if (midPt < dataPoints.length-1) {

                    for (int i = midPt+1; i < dataPoints.length; i++) {

                        if (!dataPoints[i].isProcessed() && mzRange.contains(dataPoints[i].getMZ())) {

                            goodPoints.add(dataPoints[i]);
                            dataPoints[i].setProcessed(true);
                        } else {
                            break;
                        }
                    }

                }

                // do lower indices

                if (midPt > 0) {

                    for (int j = midPt - 1; j >= 0; j--) {

                        if (!dataPoints[j].isProcessed() && mzRange.contains(dataPoints[j].getMZ())) {

                            goodPoints.add(dataPoints[j]);

                            dataPoints[j].setProcessed(true);

                        } else {
                            break;
                        }

                    }

                }

            } else if (dataPoints[midPt].getMZ() < mzRange.getMin() || checkMz){
                start = midPt+1;
            } else {
                end = midPt-1;
            }


        }




        // Logged only at finest level; the caller discards empty bins.
        if (goodPoints.size() == 0)
        logger.finest("Empty bin for range " + mzRange.toString());

        return goodPoints.toArray(new DataPoint[goodPoints.size()]);

    }

    public AveragedMassSpectrum getAveragedSpectrum(){
        return this.averagedSpectrum;
    }


}
