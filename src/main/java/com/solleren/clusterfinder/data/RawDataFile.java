package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.utils.Range;

import java.awt.Color;

/**
 * One raw LC-MS data file of an acquisition method. Files sort by name; equality is identity.
 * Retention times are in minutes. An msLevel of 0 means all levels, a null range or polarity
 * means no filter.
 */
public interface RawDataFile extends Comparable<RawDataFile> {

	/**
	 * Files with equal names compare as 0 without being equal, so a sorted set keeps only one of
	 * them.
	 */
	public String getName();

	public void setName(String name);

	/**
	 * Unique id of the file in the project; it is also the name of the copy under RawData and
	 * keeps the original extension.
	 */
	public String getFileId();

	public AcquisitionMethod getAcquisitionMethod();

	public void setAcquisitionMethod(AcquisitionMethod method);

	public Color getFileColor();

	public void setFileColor(Color color);

	public Color getComplementaryFileColor();

	/**
	 * Ascending numbers of all scans.
	 */
	public int[] getScanNumbers();

	/**
	 * msLevel 0 returns the same numbers as getScanNumbers().
	 */
	public int[] getScanNumbers(int msLevel);

	public int[] getScanNumbers(int msLevel, Range rtRange);

	public int[] getScanNumbers(int msLevel, Range rtRange, Polarity polarity);

	/**
	 * The scan with this number, the same object on every call, or null if there is none.
	 */
	public Scan getScan(int scanNumber);

	/**
	 * The neighbouring scan of the same MS level, or null at either end.
	 */
	public Scan getPreviousScan(Scan scan);

	/**
	 * Returns null after the last scan of that MS level.
	 */
	public Scan getNextScan(Scan scan);

	public Range getDataMZRange();

	public Range getDataMZRange(int msLevel);

	public Range getDataRTRange();

	/**
	 * Like getDataMZRange(int), an msLevel of 0 covers all levels.
	 */
	public Range getDataRTRange(int msLevel);

	/**
	 * Releases what the file holds; may be called more than once.
	 */
	public void close();

}
