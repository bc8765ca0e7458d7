package com.solleren.clusterfinder.data;

/**
 * One row of a peak list.
 */
public interface PeakListRow {

	public PeakIdentity getPreferredPeakIdentity();

}
