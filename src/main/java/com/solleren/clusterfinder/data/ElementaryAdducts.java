package com.solleren.clusterfinder.data;

/**
 * Charged units adducts are built from. getName() is the unit's formula; units that are taken
 * away from the molecule (allowToRemove) go into the removed group.
 */
public enum ElementaryAdducts {

	PROTON_GAIN("H", 1, false),
	/**
	 * PROTON_LOSS has the same formula "H" as PROTON_GAIN. Only the charge sign and allowToRemove
	 * tell them apart, so getName() alone does not identify a constant.
	 */
	PROTON_LOSS("H", -1, true),
	SODIUM("Na", 1, false),
	POTASSIUM("K", 1, false),
	AMMONIUM("NH4", 1, false),
	CHLORIDE("Cl", -1, false);

	private final String name;
	private final int charge;
	private final boolean allowToRemove;

	ElementaryAdducts(String name, int charge, boolean allowToRemove) {
		this.name = name;
		this.charge = charge;
		this.allowToRemove = allowToRemove;
	}

	public String getName() {
		return name;
	}

	public int getCharge() {
		return charge;
	}

	public boolean allowToRemove() {
		return allowToRemove;
	}
}
