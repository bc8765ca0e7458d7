package com.solleren.clusterfinder.data;

/**
 * Role of a data point in an IROA isotopic pattern.
 */
public enum PointType {
	C12_BASE, C13_BASE, C12_DAUGHTER, C13_DAUGHTER, CARBON, UNKNOWN
}
