/*
 * Holds one mass-spectrum point: its m/z, intensity, scan number and a processed flag. It can be
 * built from raw values or copied from any DataPoint. Equality compares only m/z and intensity,
 * and the hash truncates their sum.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.DataPoint;

import java.text.DecimalFormat;
import java.text.Format;

public class SimpleDataPoint implements DataPoint {

	/**
	 * Both values are plain doubles with no range checks, so negative or zero values are stored as
	 * given.
	 */
	protected double mz, intensity;
	protected boolean processed = false;
	protected int scanNumber;
	/**
	 * These formats are static and shared by every point, so changing one changes what toString
	 * prints for every point.
	 */
	public static Format mzFormat = new DecimalFormat("###.#####");
	public static Format intensityFormat = new DecimalFormat("###.##");

	public SimpleDataPoint(DataPoint dp) {
		this.mz = dp.getMZ();
		this.intensity = dp.getIntensity();
		this.processed = dp.isProcessed();
		this.scanNumber = dp.getScanNumber();
	}

	/**
	 * Scan number stays 0 and processed stays false unless set later.
	 */
	public SimpleDataPoint(double mz, double intensity) {
		this.mz = mz;
		this.intensity = intensity;
	}

	public SimpleDataPoint(double mz, double intensity, int scan) {
		this.mz = mz;
		this.intensity = intensity;
		this.scanNumber = scan;
	}

	@Override
	public double getIntensity() {
		return intensity;
	}

	@Override
	public double getMZ() {
		return mz;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DataPoint))
			return false;
		DataPoint dp = (DataPoint) obj;
		// Only exact m/z and intensity must match; scan number and processed flag are ignored, so
		// points from different scans can be equal.
		return ((mz == dp.getMZ()) && (intensity == dp.getIntensity()));
	}

	@Override
	public int hashCode() {
		// Truncates the sum, e.g. m/z 100.7 plus intensity 50.6 gives 151.3, hashed as 151. Equal
		// points always share a hash.
		return (int) (mz + intensity);
	}

	@Override
	public String toString() {
		return "m/z: " + mzFormat.format(mz) + ", intensity: " + intensityFormat.format(intensity);
	}

	public void setIntensity(double intensity) {
		this.intensity = intensity;
	}

	@Override
	public boolean isProcessed() {
		return processed;
	}

	@Override
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	@Override
	public int getScanNumber() {
		return scanNumber;
	}

	@Override
	public void setScanNumber(int scanNumber) {
		this.scanNumber = scanNumber;
	}

}
