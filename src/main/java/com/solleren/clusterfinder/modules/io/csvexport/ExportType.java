package com.solleren.clusterfinder.modules.io.csvexport;

/**
 * Kinds of table the library export module writes.
 */
public enum ExportType {
	/**
	 * Targeted search results: one row per library entry found, one area column per sample.
	 */
	MSMLS_SEARCH_RESULTS("MS-MLS search results");

	private final String name;

	ExportType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// The display name, shown in the export task's description.
		return name;
	}
}
