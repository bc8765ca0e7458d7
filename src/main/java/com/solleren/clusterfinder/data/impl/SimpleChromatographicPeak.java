package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.ChromatographicPeak;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.IsotopicPattern;
import com.solleren.clusterfinder.data.PeakStatus;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.utils.Range;

import java.util.Arrays;

/**
 * A chromatographic peak given by its values: one data point per scan number.
 */
public class SimpleChromatographicPeak implements ChromatographicPeak {

	private RawDataFile dataFile;
	private PeakStatus peakStatus;
	private double mz, rt, height, area;
	private int[] scanNumbers;
	private DataPoint[] dataPointsPerScan;
	private int representativeScan, fragmentScan, charge;
	private Range rtRange, mzRange, intensityRange;
	private IsotopicPattern isotopePattern;
	private String uniqueId;

	/**
	 * @param scanNumbers ascending scan numbers
	 * @param dataPointsPerScan the peak's data point in each of these scans
	 */
	public SimpleChromatographicPeak(RawDataFile dataFile, double mz, double rt, double height, double area,
			int[] scanNumbers, DataPoint[] dataPointsPerScan, PeakStatus peakStatus, int representativeScan,
			int fragmentScan, Range rtRange, Range mzRange, Range intensityRange) {
		this.dataFile = dataFile;
		this.mz = mz;
		this.rt = rt;
		this.height = height;
		this.area = area;
		this.scanNumbers = scanNumbers;
		this.dataPointsPerScan = dataPointsPerScan;
		this.peakStatus = peakStatus;
		this.representativeScan = representativeScan;
		this.fragmentScan = fragmentScan;
		this.rtRange = rtRange;
		this.mzRange = mzRange;
		this.intensityRange = intensityRange;
	}

	@Override
	public PeakStatus getPeakStatus() {
		return peakStatus;
	}

	@Override
	public double getMZ() {
		return mz;
	}

	@Override
	public double getRT() {
		return rt;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public double getArea() {
		return area;
	}

	@Override
	public RawDataFile getDataFile() {
		return dataFile;
	}

	@Override
	public int[] getScanNumbers() {
		return scanNumbers;
	}

	@Override
	public int getRepresentativeScanNumber() {
		return representativeScan;
	}

	@Override
	public DataPoint getDataPoint(int scanNumber) {
		int i = Arrays.binarySearch(scanNumbers, scanNumber);
		return i < 0 ? null : dataPointsPerScan[i];
	}

	@Override
	public Range getRawDataPointsRTRange() {
		return rtRange;
	}

	@Override
	public Range getRawDataPointsMZRange() {
		return mzRange;
	}

	@Override
	public Range getRawDataPointsIntensityRange() {
		return intensityRange;
	}

	@Override
	public int getMostIntenseFragmentScanNumber() {
		return fragmentScan;
	}

	@Override
	public IsotopicPattern getIsotopePattern() {
		return isotopePattern;
	}

	@Override
	public void setIsotopePattern(IsotopicPattern isotopePattern) {
		this.isotopePattern = isotopePattern;
	}

	@Override
	public int getCharge() {
		return charge;
	}

	@Override
	public void setCharge(int charge) {
		this.charge = charge;
	}

	@Override
	public String getUniqueId() {
		return uniqueId;
	}

	@Override
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

}
