/*
 * Two method-subset choices, each carrying a display label that both getName and toString return.
 */
package com.solleren.clusterfinder.data;

public enum DataSubset {
	ALL_METHOSD("All methods"), ACTIVE_ONLY("Active method only");

	private final String subset;

	private DataSubset(String subsetName) {

		subset = subsetName;

	}

	public String getName() {

		return subset;
	}

	@Override
	public String toString() {

		return subset;
	}

}
