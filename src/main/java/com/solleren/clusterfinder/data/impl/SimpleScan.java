package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;

/**
 * A scan detached from its file: a mutable copy of the values of another scan. The copy shares
 * the data point objects of the original.
 */
public class SimpleScan implements Scan {

	private RawDataFile dataFile;
	private String dataFileID;
	private int scanNumber, msLevel, precursorCharge;
	protected int parentScan;
	private double retentionTime, precursorMZ, totalIonCurrent;
	protected int[] fragmentScans;
	private DataPoint[] dataPoints;
	private boolean centroided;
	private Polarity polarity = Polarity.Neutral;
	private Range mzRange;
	private DataPoint basePeak;

	public SimpleScan(Scan sc) {
		this(sc.getDataFile(), sc.getScanNumber(), sc.getMSLevel(), sc.getRetentionTime(), sc.getParentScanNumber(),
				sc.getPrecursorMZ(), sc.getPrecursorCharge(), sc.getFragmentScanNumbers(), sc.getDataPoints(),
				sc.isCentroided());
		if (sc.getPolarity() != null)
			polarity = sc.getPolarity();
		if (sc instanceof SimpleScan)
			dataFileID = ((SimpleScan) sc).getDataFileID();
	}

	public SimpleScan(RawDataFile dataFile, int scanNumber, int msLevel, double retentionTime, int parentScan,
			double precursorMZ, int precursorCharge, int[] fragmentScans, DataPoint[] dataPoints, boolean centroided) {
		this.dataFile = dataFile;
		this.dataFileID = dataFile == null ? null : dataFile.getFileId();
		this.scanNumber = scanNumber;
		this.msLevel = msLevel;
		this.retentionTime = retentionTime;
		this.parentScan = parentScan;
		this.precursorMZ = precursorMZ;
		this.precursorCharge = precursorCharge;
		this.fragmentScans = fragmentScans == null ? null : fragmentScans.clone();
		this.centroided = centroided;
		setDataPoints(dataPoints);
	}

	/**
	 * Replaces the points (kept sorted by m/z) and recomputes TIC, base peak and m/z range.
	 */
	public void setDataPoints(DataPoint[] dataPoints) {
		this.dataPoints = ScanUtils.sortedByMZ(dataPoints);
		totalIonCurrent = ScanUtils.calculateTIC(this.dataPoints);
		basePeak = ScanUtils.findTopDataPoint(this.dataPoints);
		mzRange = this.dataPoints.length == 0 ? new Range(0)
				: new Range(this.dataPoints[0].getMZ(), this.dataPoints[this.dataPoints.length - 1].getMZ());
	}

	public String getDataFileID() {
		return dataFileID;
	}

	public void setDataFileID(String dataFileID) {
		this.dataFileID = dataFileID;
	}

	public void setPolarity(Polarity polarity) {
		this.polarity = polarity;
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
		return dataFile;
	}

	@Override
	public void setDataFile(RawDataFile dataFile) {
		this.dataFile = dataFile;
	}

	@Override
	public String toString() {
		return ScanUtils.scanToString(this);
	}

}
