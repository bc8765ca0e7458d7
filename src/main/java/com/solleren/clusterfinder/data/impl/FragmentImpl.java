/*
 * Holds a fragment ion as a small set of m/z–intensity points, built either from a feature's base
 * peak plus one minor isotope or from a given point array. The monoisotopic mass is the base peak
 * m/z in the first case and the smallest point m/z (via finalizeFragment) in the second. The long
 * and short names are formatted from that mass, and compareTo orders fragments by it. Each
 * instance gets a random "FRAGMENT_" id that setUniqueId can replace.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.UUID;

/**
 * A class which holds a particular fragment for a given
 * {@link CompoundFeature}
 * 
 */
public class FragmentImpl implements Fragment, Comparable<Fragment> {

	private String fragmentName;

	private String shortName;

	private int charge;

	private Polarity polarity;

	private boolean selected;

	private DataPoint[] isoPattern;

	private String uniqueId;

	private Color fragmentColor;

	private double monoisotopicMass;

	private final int LESS_THAN = -1;
	private final int EQUAL_TO = 0;
	private final int GREATER_THAN = 1;

	private static final NumberFormat mzFormat = ClusterFinderCore
			.getConfiguration().getMZFormat();

	/**
	 * 
	 * @param parentFeature
	 * @param basePeak
	 * @param minorIsotope
	 */
	public FragmentImpl(CompoundFeature parentFeature, MsPeak basePeak,
			DataPoint minorIsotope) {

		// A fresh random UUID per construction, so two fragments built from the same peak still
		// get different ids.
		uniqueId = "FRAGMENT_" + UUID.randomUUID().toString();

		// Polarity comes from the acquisition method of the base peak's data file, not from a
		// parameter.
		polarity = basePeak.getDataFile().getAcquisitionMethod()
				.getMethodPolarity();

		String preferredName = parentFeature.getChemicalEntity()
				.getPreferredName();

		fragmentName = "Possible fragment of " + preferredName + "; M/Z "
				+ mzFormat.format(basePeak.getMZ());

		// If the name already describes a fragment, keep it as it is.
		if (preferredName.startsWith("Possible fragment of ")) {
			fragmentName = preferredName;
		}

		shortName = "Fragment,  " + "M/Z " + mzFormat.format(basePeak.getMZ());

		// Just the base peak and the minor isotope.
		isoPattern = new DataPoint[] { basePeak.getBasePeak(), minorIsotope };

		// The base peak m/z is used as given; finalizeFragment is not run here, so a minor isotope
		// with a lower m/z would not become the monoisotopic mass.
		monoisotopicMass = basePeak.getMZ();
	}

	/**
	 * 
	 * @param preferredName
	 * @param dataPoints
	 * @param fragmentPolarity
	 */
	public FragmentImpl(String preferredName, DataPoint[] dataPoints,
			Polarity fragmentPolarity) {

		uniqueId = "FRAGMENT_" + UUID.randomUUID().toString();

		polarity = fragmentPolarity;

		isoPattern = dataPoints;

		// Must run before the names are built, because both names format monoisotopicMass, which
		// is still 0.0 until this call.
		finalizeFragment();

		fragmentName = "Possible fragment of " + preferredName + "; M/Z "
				+ mzFormat.format(monoisotopicMass);

		if (preferredName.startsWith("Possible fragment of ")) {
			fragmentName = preferredName;
		}

		shortName = "Fragment,  " + "M/Z " + mzFormat.format(monoisotopicMass);

	}

	/**
	 * Also resets selected to false. For points at 301.1 and 300.1 the mass becomes 300.1 whatever
	 * their order. An empty array leaves the 10000000 starting value as the mass.
	 */
	public void finalizeFragment() {
		selected = false;

		// We need to ensure that it's the actual smallest mass, not just
		// the order in which the peaks are noted.
		double minMz = 10000000;

		for (DataPoint dp : isoPattern) {
			if (dp.getMZ() < minMz)
				minMz = dp.getMZ();
		}

		monoisotopicMass = minMz;
	}

	public void setName(String fName) {
		fragmentName = fName;
	}

	public String getName() {
		return fragmentName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uId) {
		uniqueId = uId;
	}

	public void setCharge(int fcharge) {
		charge = fcharge;
	}

	public int getCharge() {
		return charge;
	}

	public Polarity getPolarity() {
		return polarity;
	}

	/**
	 * Simple getter for monoisotopic mass
	 * 
	 * @return the monoisotopic mass
	 */
	public double getExactMonoisotopicMass() {
		return monoisotopicMass;
	}

	/**
	 * Returns an empty array whatever the cutoff.
	 */
	public double[] getExactMassList(double relativeAbundanceCutoff) {
		return new double[] {};
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}

	public DataPoint[] getIsotopePattern() {
		// Returns the stored array itself, so changes to its elements affect this fragment.
		return isoPattern;
	}

	public void setColor(Color fColor) {
		fragmentColor = fColor;
	}

	public Color getColor() {
		return fragmentColor;
	}

	/**
	 * Orders by monoisotopic mass only. 300.1 against 301.1 gives -1, and equal masses give 0 even
	 * when names or patterns differ.
	 */
	public int compareTo(Fragment frag) {

		int result = EQUAL_TO;
		if (this.getExactMonoisotopicMass() < frag.getExactMonoisotopicMass())
			result = LESS_THAN;
		if (this.getExactMonoisotopicMass() > frag.getExactMonoisotopicMass())
			result = GREATER_THAN;

		return result;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String sName) {
		shortName = sName;
	}

}
