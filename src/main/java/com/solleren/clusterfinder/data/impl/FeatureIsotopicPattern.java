/*
 * An averaged mass spectrum that can be linked to a compound feature and labels itself from that
 * feature. toString builds the label from the entity's preferred name, the average of the
 * feature's RT range and the data file name.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.text.NumberFormat;

/**
 * An isotopic pattern occurring in a feature
 * 
 */
public class FeatureIsotopicPattern extends AveragedMassSpectrum {

	/**
	 * Stays null until setParentFeature is called, and toString reads it directly, so it must be
	 * set before toString.
	 */
	private CompoundFeature parentFeature;

	/**
	 * Read from the core configuration once, when each instance is created.
	 */
	private final NumberFormat rtFormat = ClusterFinderCore.getConfiguration()
			.getRTFormat();

	public FeatureIsotopicPattern(DataPoint[] dataPoints,
			RawDataFile dataFile) {
		super(dataPoints, dataFile);
	}

	public CompoundFeature getParentFeature() {
		return parentFeature;
	}

	public void setParentFeature(CompoundFeature parentFeature) {
		this.parentFeature = parentFeature;
	}


	@Override
	public String toString() {
		String rt = rtFormat.format(parentFeature.getRtRange().getAverage());
		// add the name of the feauture
		return parentFeature.getChemicalEntity().getPreferredName()
				+ " Feature MS (RT " + rt + "min, "
				+ parentFeature.getDataFile().getName() + ")";
	}
}
