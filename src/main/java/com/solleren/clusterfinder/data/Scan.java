package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.utils.Range;

/**
 * One spectrum of a raw data file. Data points are sorted by m/z and are the same objects on
 * every call.
 */
public interface Scan {

	public int getScanNumber();

	public int getMSLevel();

	/**
	 * Retention time in minutes.
	 */
	public double getRetentionTime();

	/**
	 * Number of the parent scan, -1 if unknown.
	 */
	public int getParentScanNumber();

	/**
	 * Precursor m/z, 0 if none.
	 */
	public double getPrecursorMZ();

	/**
	 * Precursor charge, 0 if unknown.
	 */
	public int getPrecursorCharge();

	/**
	 * Numbers of the fragment scans, null if there are none.
	 */
	public int[] getFragmentScanNumbers();

	public DataPoint[] getDataPoints();

	/**
	 * Total ion current, the sum of all intensities.
	 */
	public double getTIC();

	/**
	 * Most intense point within the m/z range, or null if the range holds none.
	 */
	public DataPoint getTopPointByMass(Range mzRange);

	public boolean isCentroided();

	public Polarity getPolarity();

	public Range getMZRange();

	public DataPoint getBasePeak();

	public RawDataFile getDataFile();

	public void setDataFile(RawDataFile dataFile);

}
