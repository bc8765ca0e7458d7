package com.solleren.clusterfinder.data;

/**
 * A list of detected peaks of one or more raw data files.
 */
public interface PeakList {

	public RawDataFile getRawDataFile(int index);

	public PeakListRow[] getRows();

	public void setName(String name);

}
