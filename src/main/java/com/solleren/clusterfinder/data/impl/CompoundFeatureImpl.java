/*
 * Holds one compound feature found in one raw data file: its chemical entity, the chromatogram
 * peak collections per adduct and per fragment with their XIC datasets, an MS/MS scan per adduct,
 * an RT range and a single retention time. Adding or removing an adduct or fragment recomputes the
 * primary adduct or primary fragment, and each of those recomputations resets the retention time
 * from the most intense base peak. The restoring constructor rebuilds the maps and datasets from a
 * stored feature, then calls generateChromatogramSet, finalizeFragments and finalizeFeatureAdducts
 * in that order. Shared scratch state in the ms list couples getMs, getTopIntensity and
 * getFeatureMs.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.CompoundFeatureXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.ECCDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.storable.StorableCompoundFeature;
import com.solleren.clusterfinder.project.storable.StorableFeatureChromatogramCollection;
import com.solleren.clusterfinder.utils.MassSpectraAveraging;
import com.solleren.clusterfinder.utils.Range;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of FeatureID holds all information of a FeatureID from a
 * project
 * 
 */
public class CompoundFeatureImpl implements CompoundFeature,
		Comparable<CompoundFeature> {

	private ChemicalEntity chemicalEntity;

	/**
	 * Scratch buffer that getMs clears and refills with the base peak of every adduct and fragment
	 * peak; getFeatureMs reads whatever it last held.
	 */
	private ArrayList<DataPoint> ms;

	private ArrayList<DataPoint> underlyingSpectrum;

	/**
	 * Starts as Range(0.0); an average of 0 marks it as unset, so the first added adduct or
	 * fragment replaces it and later ones extend it.
	 */
	private Range rtRange;

	private HashMap<Adduct, FeatureChromatogramCollection> adductMap;

	private HashMap<Adduct, AdductXICDataSet> adductXicMap;

	/**
	 * In stored form the values are scan numbers; the restoring constructor resolves them to scans
	 * through dataFile.getScan.
	 */
	private HashMap<Adduct, Scan> adductMSMSMap;

	private RawDataFile dataFile;

	/**
	 * Kept in step with dataFile by both constructors and setDataFile.
	 */
	private String dataFileId;

	private CompoundFeatureXICDataSet xicSet;

	private ECCDataSet ecc;

	/**
	 * Set by updateRetentionTime to the RT of the representative scan of the most intense base
	 * peak; 0.0 until a peak with positive intensity exists.
	 */
	private double retentionTime;

	private Map<Fragment, FeatureChromatogramCollection> fragmentMap;

	private Map<Fragment, FragmentXICDataSet> fragmentXicMap;

	private PrecisionMeasure precisionMeasure;
	/**
	 * Passed to every adduct and fragment XIC dataset built on restore; the first constructor
	 * leaves it at 0.
	 */
	private double massTolerance;

	/**
	 * Only EQUAL_TO is read, as the starting result of compareTo.
	 */
	private final int LESS_THAN = -1;
	private final int EQUAL_TO = 0;
	private final int GREATER_THAN = 1;

	/**
	 * The two sort setters always leave exactly one of these flags true.
	 */
	private boolean sortByName = true;
	private boolean sortByDataFile = false;

	/**
	 * isDetected() does not read this field; it answers from adductMap instead.
	 */
	public boolean isDetected = false;

	private AcquisitionMethod acquisitionMethod;

	private FeatureIsotopicPattern featureMsPattern;

	private final NumberFormat rtFormat = ClusterFinderCore.getConfiguration()
			.getRTFormat();

	/**
	 * Chosen by finalizeFeatureAdducts; null while adductMap is empty.
	 */
	private Adduct primaryAdduct;
	private FeatureType featureType;
	/**
	 * Chosen by finalizeFragments; read by getBasePeak when no adduct exists.
	 */
	private Fragment primaryFragment;
	private boolean active;

	/* Used in automatic detection */
	private boolean flagged;

	/**
	 * dataFile must be non-null because its id and acquisition method are read right away;
	 * precisionMeasure and featureType stay null and massTolerance 0 until set.
	 */
	public CompoundFeatureImpl(ChemicalEntity chemicalEntity,
			RawDataFile dataFile) {

		this.chemicalEntity = chemicalEntity;
		this.dataFile = dataFile;
		this.dataFileId = this.dataFile.getFileId();
		this.acquisitionMethod = this.dataFile.getAcquisitionMethod();
		this.ms = new ArrayList<DataPoint>();
		this.underlyingSpectrum = new ArrayList<DataPoint>();

		this.adductMap = new HashMap<Adduct, FeatureChromatogramCollection>();
		this.adductXicMap = new HashMap<Adduct, AdductXICDataSet>();
		this.adductMSMSMap = new HashMap<Adduct, Scan>();
		this.fragmentMap = new HashMap<Fragment, FeatureChromatogramCollection>();
		this.fragmentXicMap = new HashMap<Fragment, FragmentXICDataSet>();

		// The zero range is the "unset" marker tested by addAdduct and addFragment.
		this.rtRange = new Range(0.0d);
		this.retentionTime = 0.0;

		this.xicSet = new CompoundFeatureXICDataSet();
		this.xicSet.setParentFeature(this);

		// generate empty ECCDataSet
		this.ecc = new ECCDataSet(this.dataFile, new Range(0.0d), 1,
				ChromatogramPlotMode.XIC);
		this.ecc.setParentFeature(this);

		this.active = true;

	}

	/**
	 * The current project must already hold a file with the stored data file id, since the
	 * looked-up file is dereferenced immediately.
	 */
	public CompoundFeatureImpl(StorableCompoundFeature sFeature) {
		this.chemicalEntity = sFeature.getChemicalEntity();
		this.dataFile = ClusterFinderCore.getCurrentProject().getDataFileById(
				sFeature.getDataFileId());
		this.dataFileId = this.dataFile.getFileId();
		this.acquisitionMethod = this.dataFile.getAcquisitionMethod();
		this.rtRange = sFeature.getRtRange();
		this.retentionTime = sFeature.getRetentionTime();
		this.massTolerance = sFeature.getMassTolerance();

		this.precisionMeasure = sFeature.getPrecisionMeasure();
		this.isDetected = sFeature.isDetected;

		this.active = sFeature.isActive();

		this.ms = new ArrayList<DataPoint>();
		this.underlyingSpectrum = new ArrayList<DataPoint>();
		sFeature.getUnderlyingSpectrum();
		// The stored underlying spectrum is averaged and the averaged points are copied into a
		// fresh list.
		MassSpectraAveraging msa = new MassSpectraAveraging(
				sFeature.getUnderlyingSpectrum());

		for (DataPoint dp : msa.getAveragedSpectrum().getDataPoints()) {
			this.underlyingSpectrum.add(dp);
		}

		// The stored isotopic pattern is averaged the same way; getFeatureMs later replaces this
		// object.
		msa = new MassSpectraAveraging(sFeature.getFeatureMsPattern());
		this.featureMsPattern = new FeatureIsotopicPattern(msa
				.getAveragedSpectrum().getDataPoints(), this.dataFile);

		this.adductMap = new HashMap<Adduct, FeatureChromatogramCollection>();

		for (Map.Entry<Adduct, StorableFeatureChromatogramCollection> entry : sFeature
				.getAdductMap().entrySet()) {
			this.adductMap.put(entry.getKey(),
					new FeatureChromatogramCollection(entry.getValue()));
		}

		// convert stored scan numbers to actual scans
		this.adductMSMSMap = new HashMap<Adduct, Scan>();
		for (Map.Entry<Adduct, Integer> entry : sFeature.getAdductMSMSMap()
				.entrySet()) {
			this.adductMSMSMap.put(entry.getKey(),
					dataFile.getScan(entry.getValue().intValue()));
		}

		this.xicSet = new CompoundFeatureXICDataSet();
		this.xicSet.setParentFeature(this);

		this.adductXicMap = new HashMap<Adduct, AdductXICDataSet>();

		// XIC datasets are built only after adductMap and massTolerance are filled, because each
		// dataset receives this feature and the tolerance.
		for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : adductMap
				.entrySet()) {

			AdductXICDataSet aXicSet = new AdductXICDataSet(this,
					entry.getKey(), this.massTolerance);

			this.adductXicMap.put(entry.getKey(), aXicSet);

		}

		this.ecc = new ECCDataSet(this.dataFile, new Range(0.0d), 1,
				ChromatogramPlotMode.XIC);
		this.ecc.setParentFeature(this);

		this.fragmentMap = new HashMap<Fragment, FeatureChromatogramCollection>();
		// A stored feature may carry no fragment map; fragmentMap then stays empty and no fragment
		// XIC datasets are made.
		if (sFeature.getFragmentMap() != null) {
			for (Map.Entry<Fragment, StorableFeatureChromatogramCollection> entry : sFeature
					.getFragmentMap().entrySet()) {
				this.fragmentMap.put(entry.getKey(),
						new FeatureChromatogramCollection(entry.getValue()));
			}
		}

		this.fragmentXicMap = new HashMap<Fragment, FragmentXICDataSet>();

		for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : fragmentMap
				.entrySet()) {

			FragmentXICDataSet fXicSet = new FragmentXICDataSet(this,
					entry.getKey(), this.massTolerance);

			this.fragmentXicMap.put(entry.getKey(), fXicSet);

		}

		// finalizeFeatureAdducts runs last, so primaryAdduct is set after the fragments are
		// settled; both finalize steps recompute the retention time from the same peaks.
		generateChromatogramSet();
		finalizeFragments();
		finalizeFeatureAdducts();
	}

	public ChemicalEntity getChemicalEntity() {
		return chemicalEntity;
	}

	public void setChemicalEntity(ChemicalEntity chemEnt) {
		this.chemicalEntity = chemEnt;
	}

	/**
	 * Rebuilds the shared ms list in place, adducts first, then fragments, each in HashMap order,
	 * and returns the points as a new array.
	 */
	public DataPoint[] getMs() {

		ms.clear();
		for (Map.Entry<Adduct, FeatureChromatogramCollection> ams : adductMap
				.entrySet()) {

			for (MsPeak cp : ams.getValue().getFeaturePeaks())
				this.ms.add(cp.getBasePeak());
		}

		for (Map.Entry<Fragment, FeatureChromatogramCollection> fms : fragmentMap
				.entrySet()) {

			for (MsPeak cp : fms.getValue().getFeaturePeaks())
				this.ms.add(cp.getBasePeak());
		}

		return ms.toArray(new DataPoint[this.ms.size()]);

	}

	/**
	 * Returns an empty array when no MS/MS scan is stored for the adduct.
	 */
	public DataPoint[] getMsMsForAdduct(Adduct ad) {

		ArrayList<DataPoint> msmspoints = new ArrayList<DataPoint>();

		if (this.adductMSMSMap.containsKey(ad)) {

			for (DataPoint dp : adductMSMSMap.get(ad).getDataPoints()) {
				msmspoints.add(dp);
			}
		}
		return msmspoints.toArray(new DataPoint[msmspoints.size()]);
	}

	public void setMsMsForAdduct(Adduct parentAdduct, Scan msmsScan) {

		this.adductMSMSMap.put(parentAdduct, msmsScan);
	}

	public Map<Adduct, FeatureChromatogramCollection> getAdducts() {
		return this.adductMap;
	}

	/**
	 * Duplicates are detected by adduct name, not map key equality: a second adduct named like an
	 * existing one is ignored, its peaks are dropped and rtRange stays unchanged.
	 */
	public void addAdduct(Adduct adduct, FeatureChromatogramCollection adductPeaks) {

		// check if adduct is already present
		boolean present = false;
		for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : adductMap
				.entrySet()) {

			if (entry.getKey().getName().equals(adduct.getName())) {
				present = true;
			}

		}
		if (!present) {
			adductMap.put(adduct, adductPeaks);

			if (this.rtRange.getAverage() == 0.0d) {
				this.rtRange = adductPeaks.getRtSearchRange();
			} else {
				this.rtRange.extendRange(adductPeaks.getRtSearchRange());
			}

			// recalculate primary adduct;
			finalizeFeatureAdducts();
		}

	}

	/**
	 * Prefers an adduct named M-H or M+H, taking whichever the HashMap yields first; otherwise a
	 * lone adduct wins; otherwise the adduct owning the peak with the largest area. With two or
	 * more adducts whose peak areas are all 0, or with an empty map, primaryAdduct stays null.
	 */
	public void finalizeFeatureAdducts() {

		primaryAdduct = null;
		for (Adduct ad : this.adductMap.keySet()) {
			String name = ad.getName();

			if ("M-H".equals(name)) {
				// default ESI- name
				this.primaryAdduct = ad;
				break;
			}
			if ("M+H".equals(name)) {
				// default ESI+ name
				this.primaryAdduct = ad;
				break;
			}
		}

		if (primaryAdduct == null) {

			double maxArea = 0.0d;

			if (adductMap.size() == 1) {
				// just one adduct in the map - set it as primary
				primaryAdduct = this.adductMap.keySet().iterator().next();
			} else {
				// set adduct with base peak as primary adduct if no M-H or M+H
				// exist

				for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : this.adductMap
						.entrySet()) {

					for (MsPeak p : entry.getValue().getFeaturePeaks()) {

						if (p.getArea() > maxArea) {
							maxArea = p.getArea();
							primaryAdduct = entry.getKey();
						}
					}

				}
			}

		}

		updateRetentionTime();
	}

	/**
	 * Scans fragments first, then adducts, with a strict greater-than, so on equal intensity the
	 * fragment peak keeps the RT. Example: a fragment base peak of 500 and an adduct base peak of
	 * 800 give the RT of the adduct peak's representative scan. If no peak has positive intensity,
	 * retentionTime keeps its old value.
	 */
	private void updateRetentionTime() {

		double max = 0.0d;

		for (Map.Entry<Fragment, FeatureChromatogramCollection> en : fragmentMap
				.entrySet()) {
			for (MsPeak cp : en.getValue().getFeaturePeaks()) {
				if (cp.getBasePeak().getIntensity() > max) {
					max = cp.getBasePeak().getIntensity();
					retentionTime = this.dataFile.getScan(
							cp.getRepresentativeScanNumber())
							.getRetentionTime();
				}
			}
		}

		for (Map.Entry<Adduct, FeatureChromatogramCollection> en : adductMap
				.entrySet()) {
			for (MsPeak cp : en.getValue().getFeaturePeaks()) {
				if (cp.getBasePeak().getIntensity() > max) {
					max = cp.getBasePeak().getIntensity();
					retentionTime = this.dataFile.getScan(
							cp.getRepresentativeScanNumber())
							.getRetentionTime();
				}
			}
		}

	}

	public RawDataFile getDataFile() {
		return dataFile;
	}

	/**
	 * Only the file and its id change; acquisitionMethod and the ECC dataset keep the file given
	 * at construction.
	 */
	public void setDataFile(RawDataFile dataFIle) {
		this.dataFile = dataFIle;
		this.dataFileId = dataFIle.getFileId();
	}

	public Range getRtRange() {
		return rtRange;
	}

	public void setRtRange(Range rtRange) {
		this.rtRange = rtRange;
	}

	/**
	 * Builds a new spectrum object on each call; its RT range comes from the apex window only when
	 * points exist, else a zero range.
	 */
	public AveragedFeatureMassSpectrum getAverageUnderlyingMs() {

		DataPoint[] avgmsPoints = underlyingSpectrum
				.toArray(new DataPoint[underlyingSpectrum.size()]);
		AveragedFeatureMassSpectrum avgms = new AveragedFeatureMassSpectrum(
				avgmsPoints, this.dataFile);

		avgms.setParentFeature(this);
		if (avgmsPoints.length > 0) {
			avgms.setRtRange(this.computeApicalRtRange());
		} else {
			avgms.setRtRange(new Range(0d));
		}
		return avgms;
	}

	/**
	 * Computes the RT range spanned by the MS1 scans around the apex of the
	 * base peak; falls back to the feature's RT range if that fails.
	 */
	private Range computeApicalRtRange() {

		try {

			MsPeak bp = this.getBasePeak();

			if (bp == null || this.dataFile == null) {
				return this.rtRange;
			}

			int apexScan = bp.getRepresentativeScanNumber();
			// binarySearch needs ms1Scans sorted ascending; a negative index means the apex scan
			// is not among the level-1 scans.
			int[] ms1Scans = this.dataFile.getScanNumbers(1);
			int idx = java.util.Arrays.binarySearch(ms1Scans, apexScan);
			if (idx < 0) {
				return this.rtRange;
			}

			// Build local ±2 scan window around apex
			int loIdx = Math.max(0, idx - 2);
			// Example: apex at index 1 of 10 scans gives loIdx 0 and hiIdx 3; at index 9 it gives
			// 7 and 9, so the window shrinks at the ends.
			int hiIdx = Math.min(ms1Scans.length - 1, idx + 2);
			double rtLow = this.dataFile.getScan(ms1Scans[loIdx])
					.getRetentionTime();
			double rtHigh = this.dataFile.getScan(ms1Scans[hiIdx])
					.getRetentionTime();
			return new Range(rtLow, rtHigh);

		} catch (Exception e) {
			return this.rtRange;
		}
	}

	public void setAverageUnderlyingMs(DataPoint[] msPoints) {

		// Replaces the list rather than clearing it, so an earlier list obtained elsewhere is left
		// as it was.
		this.underlyingSpectrum = new ArrayList<DataPoint>();
		underlyingSpectrum.addAll(Arrays.asList(msPoints));
	}

	public CompoundFeatureXICDataSet getCompoundChromatogramSet() {
		return xicSet;
	}

	public ECCDataSet getExctractedCompoundChromatogram() {
		return this.ecc;
	}

	@Override
	public void generateEcc() {

	}

	/**
	 * The dataset reads this feature's current adducts and fragments, so it must run after they
	 * are filled.
	 */
	public void generateChromatogramSet() {

		this.xicSet.generateDataSetFofFeature(this);
	}

	/**
	 * The setters keep the flags exclusive, so only one comparison decides. Example: names "alpha"
	 * and "Beta" become "ALPHA" and "BETA", giving a negative result.
	 */
	@Override
	public int compareTo(CompoundFeature cf) {

		int result = EQUAL_TO;

		if (sortByName)
			result = compareByName(cf);
		if (sortByDataFile)
			result = compareByDataFile(cf);

		return result;
	}

	private int compareByDataFile(CompoundFeature cf) {

		int result = 0;

		String currentFileName = getDataFile().getName().toUpperCase();
		String newFileName = cf.getDataFile().getName().toUpperCase();

		result = currentFileName.compareTo(newFileName);

		return result;
	}

	private int compareByName(CompoundFeature cf) {

		int result = 0;

		String currentName = this.chemicalEntity.getPreferredName()
				.toUpperCase();
		String newName = cf.getChemicalEntity().getPreferredName()
				.toUpperCase();
		result = currentName.compareTo(newName);

		return result;
	}

	/**
	 * HTML label for list display: bold preferred name, then the RT formatted with the configured
	 * RT format and the data file name.
	 */
	public String toString() {

		String rt = rtFormat.format(this.retentionTime);

		return "<HTML><B>"
				+ this.chemicalEntity.getPreferredName() + "</B><BR>RT " + rt
				+ " min (" + this.dataFile.getName() + ")";

	}

	public void setSortByDataFile(boolean sortByDataFile) {

		if (sortByDataFile) {
			this.sortByDataFile = true;
			this.sortByName = false;

		} else {
			this.sortByDataFile = false;
			this.sortByName = true;

		}

	}

	/**
	 * Passing false switches sorting to the data file name rather than disabling sorting.
	 */
	public void setSortByName(boolean b) {

		if (b) {
			this.sortByDataFile = false;
			this.sortByName = true;

		} else {
			this.sortByDataFile = true;
			this.sortByName = false;

		}

	}

	public void setAcquisitionMethod(AcquisitionMethod am) {
		this.acquisitionMethod = am;

	}

	public AcquisitionMethod getAcquisitionMethod() {
		return this.acquisitionMethod;
	}

	public void setDetected(boolean isDetected) {
		this.isDetected = isDetected;
	}

	/**
	 * True when at least one adduct is present; the public isDetected field and setDetected have
	 * no effect on this result.
	 */
	public boolean isDetected() {
		if (adductMap.isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Uses the ms list as last filled by getMs or getTopIntensity; before either runs, for example
	 * right after restore, the pattern is empty and takes rtRange.
	 */
	public FeatureIsotopicPattern getFeatureMs() {

		DataPoint[] fms = ms.toArray(new DataPoint[this.ms.size()]);

		featureMsPattern = new FeatureIsotopicPattern(fms, dataFile);
		featureMsPattern.setParentFeature(this);
		if (fms.length == 0) {
			featureMsPattern.setRtRange(rtRange);
		}
		return this.featureMsPattern;

	}

	public void addAdductXIC(Adduct ad, AdductXICDataSet adductXic) {

		this.adductXicMap.put(ad, adductXic);
	}

	public AdductXICDataSet getAdductXicSet(Adduct ad) {

		return this.adductXicMap.get(ad);

	}

	@Override
	public Adduct getPrimaryAdduct() {
		return this.primaryAdduct;
	}

	/**
	 * Exact monoisotopic mass of the primary adduct, or 0.0 when no primary adduct exists.
	 */
	@Override
	public double getMajorExpectedMZ() {

		double mz = 0.0d;
		Adduct primaryAdduct = this.getPrimaryAdduct();

		if (primaryAdduct != null) {

			mz = primaryAdduct.getExactMonoisotopicMass();
		}
		return mz;

	}

	@Override
	public AdductXICDataSet getAdductBasePeakXic(Adduct ad) {

		return null;
	}

	public Map<Adduct, Scan> getAdductMSMSMap() {
		return this.adductMSMSMap;
	}

	public double getRetentionTime() {
		return this.retentionTime;
	}

	public void setRetentionTime(double rt) {
		this.retentionTime = rt;
	}

	@Override
	public boolean hasMsMs() {

		return !this.adductMSMSMap.isEmpty();
	}

	/**
	 * rtRange is not shrunk after removal; only the primary adduct and retention time are
	 * recomputed.
	 */
	@Override
	public void removeAdduct(Adduct ad) {
		this.adductMap.remove(ad);
		this.adductXicMap.remove(ad);
		this.adductMSMSMap.remove(ad);

		// recalculate primary adduct
		this.finalizeFeatureAdducts();

	}

	@Override
	public String getDataFileId() {
		return this.dataFileId;
	}

	@Override
	public FeatureChromatogramCollection getChromCollectionForAdduct(Adduct ad) {

		if (this.adductMap.containsKey(ad)) {
			return this.adductMap.get(ad);
		}

		return null;
	}

	/**
	 * Largest peak area among the primary adduct's peaks; 0.0 when there is no primary adduct or
	 * its peaks all have zero area.
	 */
	@Override
	public double getBasePeakArea() {

		// get corresponding intensity of base peak
		double bpArea = 0.0;
		Adduct primAd = this.getPrimaryAdduct();
		FeatureChromatogramCollection primPeaks = this.adductMap.get(primAd);
		if (primPeaks == null)
			return bpArea;
		for (MsPeak p : primPeaks.getFeaturePeaks()) {
			if (p.getArea() > bpArea)
				bpArea = p.getArea();
		}
		return bpArea;

	}

	@Override
	public double getMassTolerance() {
		return this.massTolerance;
	}

	@Override
	public void setMassTolerance(double massTolerance) {
		this.massTolerance = massTolerance;

	}

	public PrecisionMeasure getPrecisionMeasure() {
		return precisionMeasure;
	}

	public void setPrecisionMeasure(PrecisionMeasure precisionMeasure) {
		this.precisionMeasure = precisionMeasure;
	}

	/**
	 * Calls getMs, so it also refreshes the ms buffer that getFeatureMs reads.
	 */
	@Override
	public double getTopIntensity() {

		DataPoint[] msPoints = this.getMs();
		double maxIntensity = 0.0d;

		for (DataPoint dp : msPoints) {
			if (dp.getIntensity() > maxIntensity) {
				maxIntensity = dp.getIntensity();
			}
		}

		return maxIntensity;
	}

	@Override
	public void addFragmentXIC(Fragment fr, FragmentXICDataSet fragmentXic) {
		this.fragmentXicMap.put(fr, fragmentXic);

	}

	@Override
	public FragmentXICDataSet getFragmentXicSet(Fragment fr) {

		return this.fragmentXicMap.get(fr);
	}

	@Override
	public FragmentXICDataSet getFragmentBasePeakXic(Fragment fr) {

		return null;
	}

	@Override
	public Map<Fragment, FeatureChromatogramCollection> getFragments() {

		return this.fragmentMap;
	}

	/**
	 * Unlike addAdduct, a fragment counts as a duplicate when both its exact mass and its
	 * collection's retention time equal those of an existing entry with exact double equality; a
	 * mass differing in the last digit is added as new.
	 */
	@Override
	public void addFragment(Fragment fr,
			FeatureChromatogramCollection fragmentPeaks) {

		// check if entry is already in map
		boolean add = true;

		for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : fragmentMap
				.entrySet()) {

			if (entry.getKey().getExactMonoisotopicMass() == fr
					.getExactMonoisotopicMass()
					&& entry.getValue().getRetentionTime() == fragmentPeaks
							.getRetentionTime()) {

				add = false;
				break;

			}
		}

		if (add) {

			fragmentMap.put(fr, fragmentPeaks);
			if (this.rtRange.getAverage() == 0.0d) {
				this.rtRange = fragmentPeaks.getRtSearchRange();
			} else {
				this.rtRange.extendRange(fragmentPeaks.getRtSearchRange());
			}
			this.finalizeFragments();

		}

	}

	/**
	 * Determines the primary fragment and updates the retention time.
	 */
	private void finalizeFragments() {

		double maxArea = 0.0d;
		primaryFragment = null;

		// A lone fragment is primary even with zero area; with several, only a peak with positive
		// area can set it, otherwise it stays null.
		if (fragmentMap.size() == 1) {
			// just one fragment in the map - set it as primary
			primaryFragment = this.fragmentMap.keySet().iterator().next();
		} else {
			// set fragment with base peak as primary fragment

			for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : this.fragmentMap
					.entrySet()) {

				for (MsPeak p : entry.getValue().getFeaturePeaks()) {

					if (p.getArea() > maxArea) {
						maxArea = p.getArea();
						primaryFragment = entry.getKey();
					}
				}

			}
		}
		updateRetentionTime();

	}

	@Override
	public void removeFragment(Fragment fr) {
		// Like removeAdduct, the primary fragment and retention time are recomputed here.
		this.fragmentMap.remove(fr);
		this.fragmentXicMap.remove(fr);
		this.finalizeFragments();

	}

	@Override
	public FeatureChromatogramCollection getChromCollectionForFragment(
			Fragment fr) {

		return this.fragmentMap.get(fr);
	}

	/**
	 * Adducts take precedence over fragments. The result is seeded with the first peak so a peak
	 * is returned even when every area is 0; null is returned when both maps are empty.
	 */
	@Override
	public MsPeak getBasePeak() {

		// get corresponding intensity of base peak
		double bpArea = 0.0;

		MsPeak bp = null;
		if (!this.adductMap.isEmpty()) {

			bp = this.adductMap.get(this.getPrimaryAdduct())
					.getFeaturePeaks().iterator().next();

			for (MsPeak p : this.adductMap.get(this.getPrimaryAdduct())
					.getFeaturePeaks()) {
				if (p.getArea() > bpArea) {
					bpArea = p.getArea();
					bp = p;
				}
			}

		} else if (!fragmentMap.isEmpty()) {
			bp = this.fragmentMap.get(primaryFragment).getFeaturePeaks()
					.iterator().next();

			for (MsPeak p : this.fragmentMap.get(primaryFragment)
					.getFeaturePeaks()) {
				if (p.getArea() > bpArea) {
					bpArea = p.getArea();
					bp = p;
				}
			}
		}
		return bp;
	}

	@Override
	public FeatureType getFeatureType() {

		return this.featureType;
	}

	public void setFeatureType(FeatureType ft) {
		this.featureType = ft;

	}

	@Override
	public Fragment getPrimaryFragment() {
		return this.primaryFragment;
	}

	@Override
	public boolean isActive() {

		return this.active;
	}

	@Override
	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	/**
	 * Highest intensity in the adduct's MS/MS scan, or 0 when no scan is stored for it.
	 */
	@Override
	public double getMs2TopIntensity(Adduct ad) {

		double topIntensity = 0d;

		if (this.adductMSMSMap.containsKey(ad)) {
			for (DataPoint dp : this.adductMSMSMap.get(ad).getDataPoints()) {
				if (dp.getIntensity() > topIntensity)
					topIntensity = dp.getIntensity();
			}

		}
		return topIntensity;
	}

	@Override
	public void setAllPointsProcessed() {

		// set all datapoints belonging to feature to processed;
		for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : adductMap
				.entrySet()) {
			for (DataPoint dp : entry.getValue().getAllDataPoints()) {
				dp.setProcessed(true);
			}
		}
		for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : fragmentMap
				.entrySet()) {
			for (DataPoint dp : entry.getValue().getAllDataPoints()) {
				dp.setProcessed(true);
			}
		}

	}

	@Override
	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

}
