package com.solleren.clusterfinder.project.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.MassList;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * A scan of a RawDataFileImpl. It keeps its data points in memory, so every call returns the
 * same point objects and their processed flags persist.
 */
public class StorableScan implements Scan {

	private transient Logger logger = Logger.getLogger(StorableScan.class.getName());
	private RawDataFile rawDataFile;
	private List<MassList> massLists = new ArrayList<MassList>();
	private int scanNumber, msLevel, parentScan = -1, precursorCharge;
	private double retentionTime, precursorMZ, totalIonCurrent;
	private int[] fragmentScans;
	private boolean centroided;
	private Polarity polarity = Polarity.Neutral;
	private Range mzRange;
	private DataPoint basePeak;
	private DataPoint[] dataPoints;

	/** For the JSON reader; the file is attached afterwards with setDataFile. */
	private StorableScan() {
	}

	/**
	 * Copies the values of a scan that a reader built. The points are taken over (sorted by m/z)
	 * and get this scan's number.
	 */
	public StorableScan(Scan sc, RawDataFile rawDataFile) {
		this.rawDataFile = rawDataFile;
		scanNumber = sc.getScanNumber();
		msLevel = sc.getMSLevel();
		retentionTime = sc.getRetentionTime();
		parentScan = sc.getParentScanNumber();
		precursorMZ = sc.getPrecursorMZ();
		precursorCharge = sc.getPrecursorCharge();
		fragmentScans = sc.getFragmentScanNumbers();
		centroided = sc.isCentroided();
		if (sc.getPolarity() != null)
			polarity = sc.getPolarity();
		dataPoints = ScanUtils.sortedByMZ(sc.getDataPoints());
		for (DataPoint dp : dataPoints)
			dp.setScanNumber(scanNumber);
		totalIonCurrent = ScanUtils.calculateTIC(dataPoints);
		basePeak = ScanUtils.findTopDataPoint(dataPoints);
		mzRange = dataPoints.length == 0 ? new Range(0)
				: new Range(dataPoints[0].getMZ(), dataPoints[dataPoints.length - 1].getMZ());
	}

	void setParentScanNumber(int parentScan) {
		this.parentScan = parentScan;
	}

	/**
	 * Adds a fragment scan number, keeping the list ascending and free of duplicates.
	 */
	public void addFragmentScan(int fragmentScan) {
		if (fragmentScans == null) {
			fragmentScans = new int[] { fragmentScan };
		} else if (Arrays.binarySearch(fragmentScans, fragmentScan) < 0) {
			fragmentScans = Arrays.copyOf(fragmentScans, fragmentScans.length + 1);
			fragmentScans[fragmentScans.length - 1] = fragmentScan;
			Arrays.sort(fragmentScans);
		}
	}

	@Override
	public int getScanNumber() {
		return scanNumber;
	}

	@Override
	public int getMSLevel() {
		return msLevel;
	}

	@Override
	public double getRetentionTime() {
		return retentionTime;
	}

	@Override
	public int getParentScanNumber() {
		return parentScan;
	}

	@Override
	public double getPrecursorMZ() {
		return precursorMZ;
	}

	@Override
	public int getPrecursorCharge() {
		return precursorCharge;
	}

	@Override
	public int[] getFragmentScanNumbers() {
		return fragmentScans;
	}

	@Override
	public DataPoint[] getDataPoints() {
		return dataPoints;
	}

	@Override
	public double getTIC() {
		return totalIonCurrent;
	}

	@Override
	public DataPoint getTopPointByMass(Range mzRange) {
		return ScanUtils.findTopDataPoint(dataPoints, mzRange);
	}

	@Override
	public boolean isCentroided() {
		return centroided;
	}

	@Override
	public Polarity getPolarity() {
		return polarity;
	}

	@Override
	public Range getMZRange() {
		return new Range(mzRange);
	}

	@Override
	public DataPoint getBasePeak() {
		return basePeak;
	}

	@Override
	public RawDataFile getDataFile() {
		return rawDataFile;
	}

	@Override
	public void setDataFile(RawDataFile dataFile) {
		this.rawDataFile = dataFile;
	}

	@Override
	public String toString() {
		return ScanUtils.scanToString(this);
	}

}
