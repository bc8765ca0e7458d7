package com.solleren.clusterfinder.data;

/**
 * How a peak came to be.
 */
public enum PeakStatus {
	DETECTED, MANUAL
}
