package com.solleren.clusterfinder.data;

/**
 * Detected masses of a scan.
 */
public interface MassList {

	public String getName();

	public DataPoint[] getDataPoints();

}
