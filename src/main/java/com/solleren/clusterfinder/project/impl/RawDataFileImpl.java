package com.solleren.clusterfinder.project.impl;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.RawDataFileDummy;
import com.solleren.clusterfinder.utils.Range;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A raw data file held in memory. A reader fills it with addScan and closes the writing with
 * finishWriting; after that it is read only. The original file is kept as a copy at
 * projectPath/RawData/fileId and parsed again whenever the project is opened.
 */
public class RawDataFileImpl implements RawDataFile {

	private final String fileId;
	private String name;
	private final String projectPath;
	private AcquisitionMethod acquisitionMethod;
	private Color fileColor;
	/**
	 * Keyed by scan number, so iteration runs in ascending scan order; finishWriting and the
	 * previous and next lookups rely on it.
	 */
	private final TreeMap<Integer, StorableScan> scans = new TreeMap<Integer, StorableScan>();
	/**
	 * Replaced as a whole and never changed in place, so reads need no lock.
	 */
	private volatile int[] msLevels = new int[0];

	/**
	 * @param fileId id of the file, ending with the extension of the original file
	 * @param name display name; the id when null
	 * @param projectPath directory of the project holding the RawData folder
	 */
	public RawDataFileImpl(String fileId, String name, String projectPath, AcquisitionMethod method) {
		this.fileId = fileId;
		// A null name falls back to the id.
		this.name = name == null ? fileId : name;
		this.projectPath = projectPath;
		this.acquisitionMethod = method;
	}

	/**
	 * The copy of the original file in the project's RawData folder.
	 */
	public File getStoredFile() {
		return new File(projectPath + File.separator + "RawData" + File.separator + fileId);
	}

	/**
	 * Adds a scan while the file is being written.
	 *
	 * @throws IllegalArgumentException if the file already holds a scan with this number
	 */
	public synchronized void addScan(Scan scan) {
		// Checked before wrapping, so a duplicate leaves the file unchanged.
		if (scans.containsKey(scan.getScanNumber()))
			throw new IllegalArgumentException("Duplicate scan number " + scan.getScanNumber() + " in " + name);
		// Wrapping renumbers the scan's data points to this scan's number.
		scans.put(scan.getScanNumber(), new StorableScan(scan, this));
	}

	/**
	 * Links fragment scans to their parents (a fragment without a known parent gets the last
	 * preceding scan of the level below) and records the MS levels.
	 */
	public synchronized void finishWriting() {
		// MS level to the latest scan of that level seen so far.
		TreeMap<Integer, StorableScan> lastOfLevel = new TreeMap<Integer, StorableScan>();
		for (StorableScan sc : scans.values()) {
			if (sc.getMSLevel() > 1) {
				StorableScan parent = scans.get(sc.getParentScanNumber());
				// A parent number that is negative or names no scan of this file falls back to the
				// preceding scan one level down.
				if (parent == null || sc.getParentScanNumber() < 0) {
					parent = lastOfLevel.get(sc.getMSLevel() - 1);
					// -1 when no scan of the level below came earlier, for example an MS2 scan
					// ahead of every MS1 scan.
					sc.setParentScanNumber(parent == null ? -1 : parent.getScanNumber());
				}
				// Links the fragment from the parent side too, so both directions agree.
				if (parent != null)
					parent.addFragmentScan(sc.getScanNumber());
			}
			// Recorded after the parent lookup, so a scan is only ever linked to earlier scans.
			lastOfLevel.put(sc.getMSLevel(), sc);
		}
		// Keys of a TreeMap are ascending, so levels 1 and 2 give {1, 2}.
		msLevels = lastOfLevel.keySet().stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * The MS levels present, ascending.
	 */
	public int[] getMSLevels() {
		// A copy, so callers cannot change the shared array.
		return msLevels.clone();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getFileId() {
		return fileId;
	}

	@Override
	public AcquisitionMethod getAcquisitionMethod() {
		return acquisitionMethod;
	}

	@Override
	public void setAcquisitionMethod(AcquisitionMethod method) {
		this.acquisitionMethod = method;
	}

	@Override
	public Color getFileColor() {
		return fileColor;
	}

	@Override
	public void setFileColor(Color color) {
		this.fileColor = color;
	}

	/**
	 * The RGB inverse of the file colour.
	 */
	@Override
	public Color getComplementaryFileColor() {
		if (fileColor == null)
			return null;
		// For example red (255, 0, 0) gives cyan (0, 255, 255).
		return new Color(255 - fileColor.getRed(), 255 - fileColor.getGreen(), 255 - fileColor.getBlue());
	}

	@Override
	public int[] getScanNumbers() {
		// Level 0 means every level.
		return getScanNumbers(0, null, null);
	}

	@Override
	public int[] getScanNumbers(int msLevel) {
		return getScanNumbers(msLevel, null, null);
	}

	@Override
	public int[] getScanNumbers(int msLevel, Range rtRange) {
		return getScanNumbers(msLevel, rtRange, null);
	}

	/**
	 * Scans of unknown polarity match any polarity; All and Neutral match every scan.
	 */
	@Override
	public synchronized int[] getScanNumbers(int msLevel, Range rtRange, Polarity polarity) {
		// Null, All and Neutral all ask for no polarity filter.
		boolean anyPolarity = polarity == null || polarity == Polarity.All || polarity == Polarity.Neutral;
		return scans.values().stream()
				.filter(sc -> msLevel == 0 || sc.getMSLevel() == msLevel)
				.filter(sc -> rtRange == null || rtRange.contains(sc.getRetentionTime()))
				.filter(sc -> anyPolarity || sc.getPolarity() == Polarity.Neutral || sc.getPolarity() == polarity)
				.mapToInt(Scan::getScanNumber).toArray();
	}

	@Override
	public synchronized Scan getScan(int scanNumber) {
		return scans.get(scanNumber);
	}

	@Override
	public synchronized Scan getPreviousScan(Scan scan) {
		// Walks down by scan number, skipping scans of other levels, so it can pass many scans.
		for (Map.Entry<Integer, StorableScan> e = scans.lowerEntry(scan.getScanNumber()); e != null; e = scans.lowerEntry(e.getKey()))
			if (e.getValue().getMSLevel() == scan.getMSLevel())
				return e.getValue();
		return null;
	}

	@Override
	public synchronized Scan getNextScan(Scan scan) {
		for (Map.Entry<Integer, StorableScan> e = scans.higherEntry(scan.getScanNumber()); e != null; e = scans.higherEntry(e.getKey()))
			if (e.getValue().getMSLevel() == scan.getMSLevel())
				return e.getValue();
		return null;
	}

	/**
	 * Returns a copy taken under the lock, so callers iterate without holding it.
	 */
	private synchronized ArrayList<StorableScan> scansOfLevel(int msLevel) {
		ArrayList<StorableScan> list = new ArrayList<StorableScan>();
		for (StorableScan sc : scans.values())
			if (msLevel == 0 || sc.getMSLevel() == msLevel)
				list.add(sc);
		return list;
	}

	@Override
	public Range getDataMZRange() {
		return getDataMZRange(0);
	}

	/**
	 * Union of the m/z ranges of the level's scans (a range of 0 if they hold no points), null if
	 * the level has no scans.
	 */
	@Override
	public Range getDataMZRange(int msLevel) {
		ArrayList<StorableScan> levelScans = scansOfLevel(msLevel);
		Range range = null;
		for (StorableScan sc : levelScans) {
			// Scans without points add nothing to the range.
			if (sc.getDataPoints().length == 0)
				continue;
			if (range == null)
				range = sc.getMZRange();
			else
				range.extendRange(sc.getMZRange());
		}
		// Scans present but all empty give a range of 0; no scans at all give null.
		return range == null && !levelScans.isEmpty() ? new Range(0) : range;
	}

	@Override
	public Range getDataRTRange() {
		return getDataRTRange(0);
	}

	/**
	 * Retention time range of the level's scans, null if the level has no scans.
	 */
	@Override
	public Range getDataRTRange(int msLevel) {
		// Null when the level has no scans.
		Range range = null;
		for (StorableScan sc : scansOfLevel(msLevel)) {
			if (range == null)
				range = new Range(sc.getRetentionTime());
			else
				range.extendRange(sc.getRetentionTime());
		}
		return range;
	}

	public double getDataMaxBasePeakIntensity(int msLevel) {
		// 0 when the level has no scans or none has a base peak.
		double max = 0;
		for (StorableScan sc : scansOfLevel(msLevel))
			if (sc.getBasePeak() != null)
				max = Math.max(max, sc.getBasePeak().getIntensity());
		return max;
	}

	public double getDataMaxTotalIonCurrent(int msLevel) {
		double max = 0;
		for (StorableScan sc : scansOfLevel(msLevel))
			max = Math.max(max, sc.getTIC());
		return max;
	}

	/**
	 * Lowest base peak intensity among the level's scans, 0 without scans.
	 */
	public double getMinBPIntensity(int msLevel) {
		// A scan without a base peak counts as intensity 0.
		StorableScan min = minBPScan(msLevel);
		return min == null || min.getBasePeak() == null ? 0 : min.getBasePeak().getIntensity();
	}

	/**
	 * Number of the scan with the lowest base peak intensity, -1 without scans.
	 */
	public int getMinBPScan(int msLevel) {
		// Same choice of scan as getMinBPIntensity.
		StorableScan min = minBPScan(msLevel);
		return min == null ? -1 : min.getScanNumber();
	}

	private StorableScan minBPScan(int msLevel) {
		StorableScan min = null;
		for (StorableScan sc : scansOfLevel(msLevel)) {
			double bp = sc.getBasePeak() == null ? 0 : sc.getBasePeak().getIntensity();
			// Strictly less, so on ties the lowest scan number wins.
			if (min == null || bp < (min.getBasePeak() == null ? 0 : min.getBasePeak().getIntensity()))
				min = sc;
		}
		return min;
	}

	/**
	 * Drops the scans; nothing else is held open.
	 */
	@Override
	public synchronized void close() {
		// Afterwards the scan lists are empty and the range getters return null.
		scans.clear();
		msLevels = new int[0];
	}

	/**
	 * Sorts by name; the placeholder file always comes first.
	 */
	@Override
	public int compareTo(RawDataFile other) {
		// Puts this file after the placeholder.
		if (other instanceof RawDataFileDummy)
			return 1;
		// Case-sensitive comparison, so "B" sorts before "a".
		return name.compareTo(other.getName());
	}

	@Override
	public String toString() {
		return name;
	}

}
