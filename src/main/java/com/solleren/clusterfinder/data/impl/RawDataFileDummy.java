package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.utils.Range;

import java.awt.Color;

/**
 * Placeholder entry of a file selection list. It holds no data and sorts before every real file.
 */
public class RawDataFileDummy implements RawDataFile {

	private final boolean filesAvailable;

	/**
	 * @param filesAvailable whether there are real files to select
	 */
	public RawDataFileDummy(boolean filesAvailable) {
		this.filesAvailable = filesAvailable;
	}

	@Override
	public String getName() {
		return filesAvailable ? "Select file..." : "No files loaded";
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public String getFileId() {
		return null;
	}

	@Override
	public AcquisitionMethod getAcquisitionMethod() {
		return null;
	}

	@Override
	public void setAcquisitionMethod(AcquisitionMethod method) {
	}

	@Override
	public Color getFileColor() {
		return null;
	}

	@Override
	public void setFileColor(Color color) {
	}

	@Override
	public Color getComplementaryFileColor() {
		return null;
	}

	@Override
	public int[] getScanNumbers() {
		return new int[0];
	}

	@Override
	public int[] getScanNumbers(int msLevel) {
		return new int[0];
	}

	@Override
	public int[] getScanNumbers(int msLevel, Range rtRange) {
		return new int[0];
	}

	@Override
	public int[] getScanNumbers(int msLevel, Range rtRange, Polarity polarity) {
		return new int[0];
	}

	@Override
	public Scan getScan(int scanNumber) {
		return null;
	}

	@Override
	public Scan getPreviousScan(Scan scan) {
		return null;
	}

	@Override
	public Scan getNextScan(Scan scan) {
		return null;
	}

	@Override
	public Range getDataMZRange() {
		return null;
	}

	@Override
	public Range getDataMZRange(int msLevel) {
		return null;
	}

	@Override
	public Range getDataRTRange() {
		return null;
	}

	@Override
	public Range getDataRTRange(int msLevel) {
		return null;
	}

	@Override
	public void close() {
	}

	@Override
	public int compareTo(RawDataFile other) {
		return other instanceof RawDataFileDummy ? 0 : -1;
	}

	@Override
	public String toString() {
		return getName();
	}

}
