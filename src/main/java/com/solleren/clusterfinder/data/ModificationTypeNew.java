package com.solleren.clusterfinder.data;

/**
 * Category of a chemical modification. getName() is the value stored in
 * CLUSTERFINDER.CHEM_MOD.CATEGORY and shown to the user.
 */
public enum ModificationTypeNew {

	ADDUCT("Adduct"),
	LOSS("Loss"),
	REPEAT("Repeat"),
	COMPOSITE("Composite"),
	EXCHANGE("Exchange");

	private final String name;

	ModificationTypeNew(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Matches the stored name or the constant name, ignoring case; unknown or null gives null.
	 */
	public static ModificationTypeNew getTypeByName(String name) {
		for (ModificationTypeNew t : values())
			if (t.name.equalsIgnoreCase(name) || t.name().equalsIgnoreCase(name))
				return t;
		return null;
	}
}
