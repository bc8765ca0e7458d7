package com.solleren.clusterfinder.data;

/**
 * Subsets of the adduct list editor's table; toString is the label of the type selector.
 */
public enum ModificationType {

	ADDUCTS_ALL("All adducts"),
	ADDUCTS_POSITIVE("Positive adducts"),
	ADDUCTS_NEGATIVE("Negative adducts"),
	/**
	 * The first three filter adducts by polarity; MASS_DIFFERENCES selects non-adduct entries.
	 */
	MASS_DIFFERENCES("Mass differences");

	private final String name;

	ModificationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
