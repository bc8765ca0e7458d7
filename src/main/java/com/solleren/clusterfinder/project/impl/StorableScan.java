package com.solleren.clusterfinder.project.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.SimpleScan;

import java.util.Arrays;

/**
 * A scan of a RawDataFileImpl. It keeps its data points in memory, so every call returns the
 * same point objects and their processed flags persist.
 */
public class StorableScan extends SimpleScan {

	/** For the JSON reader; the file is attached afterwards with setDataFile. */
	private StorableScan() {
		// Parent -1 means no parent, as finishWriting uses it.
		super(null, 0, 0, 0, -1, 0, 0, null, null, false);
	}

	/**
	 * Copies the values of a scan that a reader built. The points are taken over (sorted by m/z)
	 * and get this scan's number.
	 */
	public StorableScan(Scan sc, RawDataFile rawDataFile) {
		super(rawDataFile, sc.getScanNumber(), sc.getMSLevel(), sc.getRetentionTime(), sc.getParentScanNumber(),
				sc.getPrecursorMZ(), sc.getPrecursorCharge(), sc.getFragmentScanNumbers(), sc.getDataPoints(),
				sc.isCentroided());
		// A null polarity keeps the polarity SimpleScan starts with.
		if (sc.getPolarity() != null)
			setPolarity(sc.getPolarity());
		// Renumbers the same point objects passed to super.
		for (DataPoint dp : getDataPoints())
			dp.setScanNumber(getScanNumber());
	}

	/**
	 * Package-private, so only classes of this package relink scans.
	 */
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

}
