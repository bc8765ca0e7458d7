/*
 * Names the four library export modes; no behavior is attached here.
 */
package com.solleren.clusterfinder.desktop.msmls.export;

public enum LibraryExportMode
{
	PROJECT,
	MERGE,
	LIB_FROM_BINS,
	LIB_FROM_DATABASE
}
