package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.PeakStatus;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.storable.StorableMsPeak;
import com.solleren.clusterfinder.utils.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * PCNModel object - Ms peak is a basic unit based on which chromatogram (i.e.
 * ion count chromatogram, base peak chromatogram) will be built It usually is a
 * peak in mass spectrum
 */
public class MsPeak {

    private PeakStatus status = PeakStatus.DETECTED;
    private RawDataFile dataFile;
    private String datFileId;
    /**
     * TreeMap keeps scan numbers ascending, which firstKey and lastKey in calculateSignalToNoise
     * and the ordered getDataPoints rely on.
     */
    private TreeMap<Integer, DataPoint> scanPointMap;

    private double mz;
    private double rt;
    private double height;
    private double area;
    private Range rtRange;
    private Range mzRange;
    private Range intensityRange;

    private int topScan;

    boolean isFinalized = false;

    /**
     * Constructor for MsPeak
     */
    public MsPeak(RawDataFile dataFile) {
        this.dataFile = dataFile;
        this.datFileId = dataFile.getFileId();
        mz = 0;
        rt = 0;
        height = 0;
        area = 0;
        this.scanPointMap = new TreeMap<>();
    }
    
    public MsPeak(StorableMsPeak storedPeak) {
        // The referenced data file has to be present in the current project before a stored peak
        // is restored.
        this.dataFile = ClusterFinderCore.getCurrentProject().getDataFileById(storedPeak.getDatFileId());
        this.datFileId = dataFile.getFileId();
        mz = 0;
        rt = 0;
        height = 0;
        area = 0;
        this.scanPointMap = new TreeMap<>();
        
        for(Map.Entry<Integer, DataPoint> entry : storedPeak.getScanPointMap().entrySet()){
            this.addDataPoint(entry.getValue(), entry.getKey());
        }
        
        // Restored peaks are finalised immediately, so m/z, RT, height and area are available
        // without another call.
        this.finalisePeak();
    }

    /**
     * Get the id of the data file this peak belongs to
     */
    public String getDatFileId() {
        return datFileId;
    }

    /**
     * Set the data file this peak belongs to and update the stored file id
     */
    public void setDataFile(RawDataFile dataFile) {
        this.dataFile = dataFile;
        this.datFileId = dataFile.getFileId();
    }

    /**
     * Adds a data point to this peak
     * @param dp the DataPoint to add to the peak
     * @param scanNum the scan number which the data point occured in
     */
    public void addDataPoint(DataPoint dp, int scanNum) {
        if (scanPointMap.isEmpty()) {
            // Ranges are created from the first point and only extended afterwards; until a point
            // is added they remain null.
            intensityRange = new Range(dp.getIntensity());
            rtRange = new Range(dataFile.getScan(scanNum).getRetentionTime());
            mzRange = new Range(dp.getMZ());
        } else {
            intensityRange.extendRange(dp.getIntensity());
            mzRange.extendRange(dp.getMZ());
            // dataFile must contain scanNum, because every point looks up its scan's retention
            // time.
            rtRange.extendRange(dataFile.getScan(scanNum).getRetentionTime());
        }
        // Adding the same scan number again replaces its point, yet the ranges still include the
        // earlier values.
        scanPointMap.put(scanNum, dp);
        // Any addition marks the peak stale, so the next finalisePeak recomputes everything.
        isFinalized = false;
    }

    /**
     * Finalize peak map and calculate m/z, RT, height and area of the peak <br>
     * Must call this method explicitely after finish adding scans to the peak
     */
    public void finalisePeak() {

        if (isFinalized) {
            return;
        }

        // Needs at least one point; m/z is the average of the range reported by Range.getAverage,
        // taken from the extremes rather than weighted by intensity.
        mz = mzRange.getAverage();
        topScan = findTopScan();
        rt = dataFile.getScan(topScan).getRetentionTime();
        height = (scanPointMap.get(topScan)).getIntensity();
        area = findPeakArea();
        isFinalized = true;
    }

    /**
     * Helper method to find the top scan in the peak
     */
    private int findTopScan() {
        int ts = 0;
        double maxInt = 0;
        // Strict comparison: ties keep the lowest scan number. When no intensity is above 0 the
        // result is scan 0, which may have no point.
        for (Integer i : scanPointMap.keySet()) {
            if ((scanPointMap.get(i)).getIntensity() > maxInt) {
                maxInt = (scanPointMap.get(i)).getIntensity();
                ts = i;
            }
        }
        return ts;
    }

    /**
     * Peak area calculation
     */
    public double findPeakArea() {
        // Area is the plain sum of intensities across scans, with no retention-time spacing; for
        // example, points 10, 50 and 20 give 80.
        double ar = 0.0;
        for (Map.Entry<Integer, DataPoint> entry : scanPointMap.entrySet()) {
            ar += entry.getValue().getIntensity();
        }
        return ar;
    }

    /**
     * @return the status of the peak
     */
    public PeakStatus getPeakStatus() {
        return status;
    }

    /**
     * @return the average m/z of the peak
     */
    public double getMZ() {
        return mz;
    }

    /**
     * @return the retention time of the top scan
     */
    public double getRT() {
        return rt;
    }

    /**
     * @return the intensity at the top scan
     */
    public double getHeight() {
        return height;
    }

    /**
     * @return the peak area
     */
    public double getArea() {
        return area;
    }

    /**
     * @return the data file this peak belongs to
     */
    public RawDataFile getDataFile() {
        return dataFile;
    }

    /**
     * @return the sorted scan numbers of the peak
     */
    public int[] getScanNumbers() {
        Integer[] scanNumbers = scanPointMap.keySet().toArray(new Integer[scanPointMap.keySet().size()]);
        int[] sn = new int[scanNumbers.length];
        for (int i = 0; i < scanNumbers.length; i++) {
            sn[i] = scanNumbers[i];
        }
        Arrays.sort(sn);
        return sn;
    }

    /**
     * @return the top scan number of the peak
     */
    public int getRepresentativeScanNumber() {
        return topScan;
    }

    /**
     * @param scanNumber
     * @return the data point at the given scan number
     */
    public DataPoint getDataPoint(int scanNumber) {
        return scanPointMap.get(scanNumber);
    }

    /**
     * @return the retention time range of the data points
     */
    public Range getRawDataPointsRTRange() {
        return rtRange;
    }

    /**
     * @return the m/z range of the data points
     */
    public Range getRawDataPointsMZRange() {
        return mzRange;
    }

    /**
     * @return the intensity range of the data points
     */
    public Range getRawDataPointsIntensityRange() {
        return intensityRange;
    }

    /**
     * @return the data point at the top scan
     */
    public DataPoint getBasePeak() {
        return scanPointMap.get(getRepresentativeScanNumber());
    }

    /**
     * @return the data points of the peak ordered by scan number
     */
    public ArrayList<DataPoint> getDataPoints() {

        ArrayList<DataPoint> peakPoints = new ArrayList<>();
        for (Map.Entry<Integer, DataPoint> entry : scanPointMap.entrySet()) {
            peakPoints.add(entry.getValue());
        }
        return peakPoints;
    }

    /**
     * Signal to noise: the height relative to the mean intensity of the first
     * and last data points
     *
     * @return
     */
    public double calculateSignalToNoise() {
        double startIntensity = scanPointMap.get(scanPointMap.firstKey()).getIntensity();
        double endIntensity = scanPointMap.get(scanPointMap.lastKey()).getIntensity();
        // Height divided by the mean of the first and last intensities: height 100 with ends 10
        // and 30 gives 100 / 40 * 2 = 5. If both ends are 0 the result is infinite.
        return height / (startIntensity + endIntensity) * 2;
    }

    /**
     * Get the mapping of Scans and data points which make up the MsPeak
     * @return scanPointMap a TreeMap containing a mapping between scan numbers 
     * and corresponding data points for the peak
     */
    public TreeMap<Integer, DataPoint> getScanPointMap() {
        // The internal map is returned as is; adding to it directly bypasses the range updates and
        // the finalised flag.
        return scanPointMap;
    }
    
}
