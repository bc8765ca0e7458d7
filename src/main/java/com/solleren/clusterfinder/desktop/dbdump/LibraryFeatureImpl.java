/*
 * Stores a library entry for one chemical entity, with isotope patterns keyed by adduct and by
 * fragment, kept separately for MS and MS/MS. An adduct key that has no compound formula is
 * replaced by an adduct built from the entity's molecular formula. This happens when a pattern is
 * added and again when the entity is set later. Aggregate queries flatten the patterns into data
 * point arrays, find the smallest positive m/z, or pick the adduct or fragment whose most intense
 * isotope is highest. Adding MS data for an adduct or fragment also sets the feature type.
 */
package com.solleren.clusterfinder.desktop.dbdump;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.IsotopicPattern;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.data.impl.SimpleIsotopicPattern;
import com.solleren.clusterfinder.parameters.types.MZTolerance;
import com.solleren.clusterfinder.parameters.types.RTTolerance;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.openscience.cdk.formula.IsotopePattern;

public class LibraryFeatureImpl implements LibraryFeature  {
	private String featureId;
	private double retentionTime;
	private double monoisotopicMass;
	private Map<Adduct, IsotopicPattern> adductMsMap;
	private Map<Adduct, IsotopicPattern> adductMsMsMap;
	private MZTolerance mzTolerance;
	private RTTolerance rtTolerance;
	private double minimalPeakHeight;
	private FeatureType featureType;
	private Map<Fragment, IsotopicPattern> fragmentMsMap;
	private Map<Fragment, IsotopicPattern> fragmentMsMsMap;
	private ChemicalEntity identity;
	private Polarity polarity;
	private boolean active;
	private HashSet<LibraryFeatureAnnotation> annotations;	
	private AcquisitionMethod acquisitionMethod;

	/**
	 * initFeature runs first because it resets identity to null; assigning ce afterwards keeps the
	 * given entity.
	 */
	public LibraryFeatureImpl (ChemicalEntity ce) {
		initFeature();
		this.identity = ce;
	}

	private void initFeature() {
		this.identity = null;
		this.retentionTime = 0;
		this.minimalPeakHeight = 0.0;
		this.polarity = Polarity.Neutral;
		this.active = true;
		// Each new feature gets a random "LF_" identifier, which setFeatureId can later replace.
		this.featureId = "LF_" + UUID.randomUUID().toString();
		this.adductMsMap = new HashMap<Adduct, IsotopicPattern>();
		this.adductMsMsMap = new HashMap<Adduct, IsotopicPattern>();
		this.fragmentMsMap = new HashMap<Fragment, IsotopicPattern>();
		this.fragmentMsMsMap = new HashMap<Fragment, IsotopicPattern>();
		this.annotations = new HashSet<LibraryFeatureAnnotation>();

	}
	@Override
	public synchronized ChemicalEntity getChemicalEntity() {
		return identity;
	}

	@Override
	public synchronized Adduct[] getAdducts() {
		Set<Adduct> adducts = adductMsMap.keySet();
		// Array order follows HashMap key iteration, not the order in which adducts were added.
		return adducts.toArray(new Adduct[adducts.size()]);
	}

	@Override
	public IsotopicPattern getMsForAdduct(Adduct ad) {
		return adductMsMap.get(ad);
	}

	@Override
	public IsotopicPattern getMsMsForAdduct(Adduct ad) {
		return adductMsMsMap.get(ad);
	}

	@Override
	public double getRetentionTime() {
		return this.retentionTime;
	}

	@Override
	public void setChemicalEntity(ChemicalEntity ce) {
		// ce must not be null, because its molecular formula object is read straight away.
		this.identity = ce;
		// update any Adducts without an included reference to the Chemical Entity
		if (this.identity.getMolecularFormulaObject() != null) {
				
			// Replacement keys go into temporary maps because changing a HashMap's keys while
			// iterating its entrySet would throw ConcurrentModificationException.
			HashMap<Adduct, IsotopicPattern> adductMsMapTmp = new HashMap<Adduct, IsotopicPattern>();
			HashMap<Adduct, IsotopicPattern> adductMsMsMapTmp = new HashMap<Adduct, IsotopicPattern>();
			
			for (Map.Entry<Adduct, IsotopicPattern> entry : adductMsMap.entrySet()) {
				if (entry.getKey().getCompoundFormulaString().isEmpty()) {
					// The incomplete adduct is rebuilt with the entity's formula and keeps its
					// pattern. Adducts that already carry a formula are copied unchanged.
					Adduct newAdduct = new AdductImpl(this.identity.getMolecularFormula(), entry.getKey());
					adductMsMapTmp.put(newAdduct,entry.getValue());
				} else {
					adductMsMapTmp.put(entry.getKey(), entry.getValue());
				}
			}
			// Clearing and refilling keeps the same map instance, so anything already holding a
			// reference to it sees the updated keys.
			adductMsMap.clear();
			adductMsMap.putAll(adductMsMapTmp);
	
			for (Map.Entry<Adduct, IsotopicPattern> entry : adductMsMsMap.entrySet()) {
				if (entry.getKey().getCompoundFormulaString().isEmpty()) {
					Adduct newAdduct = new AdductImpl(this.identity.getMolecularFormula(), entry.getKey());
					adductMsMsMapTmp.put(newAdduct,entry.getValue());
				} else {
					adductMsMsMapTmp.put(entry.getKey(), entry.getValue());
				}
			}
			// Same in-place refill for MS/MS; getMsmsMap returns this instance, so callers keep
			// seeing current keys.
			adductMsMsMap.clear();
			adductMsMsMap.putAll(adductMsMsMapTmp);

		}
	}

	@Override
	public void setMsForAdduct(IsotopicPattern ip, Adduct ad) {
		// Requires the identity to be set. The adduct is stored as given when the entity has no
		// formula object or when the adduct already names a compound formula.
		Adduct completeAdduct = null;
		if (this.identity.getMolecularFormulaObject() != null) {
			if (ad.getCompoundFormulaString().isEmpty()) {
				completeAdduct = new AdductImpl(this.identity.getMolecularFormula(), ad);
			}
		}
		if (completeAdduct != null) {
			this.adductMsMap.put(completeAdduct, ip);
		} else {
			this.adductMsMap.put(ad, ip);
		}
		// Polarity and feature type follow the most recent adduct MS call, overwriting any earlier
		// setPolarity or fragment setting.
		this.polarity = ad.getPolarity();
		this.featureType = FeatureType.ADDUCT;
	}
	
	@Override
	public void setMsForAdduct(IsotopePattern isotopePattern, Adduct adImpl) {
		
		// Turns each CDK isotope into a SimpleDataPoint, using mass as m/z with scan number 0. The
		// result is wrapped as a PREDICTED pattern and passed to the other overload, so key
		// completion, polarity and feature type all apply.
		DataPoint[] points = new DataPoint[isotopePattern.getNumberOfIsotopes()];
		for (int i = 0; i < isotopePattern.getNumberOfIsotopes(); i++) {
			points[i] = new com.solleren.clusterfinder.data.impl.SimpleDataPoint(isotopePattern.getIsotope(i).getMass(),
			isotopePattern.getIsotope(i).getIntensity()	);
		}
		IsotopicPattern ip = new SimpleIsotopicPattern(points, IsotopePatternStatus.PREDICTED, "");
		setMsForAdduct(ip,adImpl);
		
	}

	/**
	 * Completes the key the same way as the MS variant but leaves polarity and feature type
	 * unchanged.
	 */
	@Override
	public void setMsMsForAdduct(IsotopicPattern ip, Adduct ad) {
		Adduct completeAdduct = null;
		if (this.identity.getMolecularFormulaObject() != null) {
			if (ad.getCompoundFormulaString().isEmpty()) {
				completeAdduct = new AdductImpl(this.identity.getMolecularFormula(), ad);
			}
		}
		if (completeAdduct != null) {
			this.adductMsMsMap.put(completeAdduct, ip);
		} else {
			this.adductMsMsMap.put(ad, ip);
		}
	}

	@Override
	public void setRetention(double rt) {
		this.retentionTime = rt;
	}

	@Override
	public Polarity getPolarity() {
		return this.polarity;
	}
	
	@Override
	public void setPolarity(Polarity pol) {
		this.polarity = pol;
	}
	
	@Override
	public String toString () {
		// Returns the entity's preferred name, so the identity must be set before the feature is
		// printed.
		return this.identity.getPreferredName();
	}

	@Override
	public DataPoint[] getCompleteMs() {
		// Adduct MS points come first, then fragment MS points; fragment MS/MS patterns are not
		// included. Order within each group follows hash iteration.
		ArrayList<DataPoint> ms = new ArrayList<DataPoint>();
		for (Map.Entry<Adduct, IsotopicPattern> adms : this.adductMsMap.entrySet()) {
			for (DataPoint dp : adms.getValue().getDataPoints()) {
				ms.add(dp);
			}
			
		}
		for (Map.Entry<Fragment, IsotopicPattern> fragms : this.fragmentMsMap.entrySet()) {
			for (DataPoint dp : fragms.getValue().getDataPoints()) {
				ms.add(dp);
			}
			
		}
		return ms.toArray(new DataPoint[ms.size()]);
	}
	
	@Override
	public DataPoint[] getCompleteMsMs() {
		// Only adduct MS/MS patterns are gathered; fragment MS/MS patterns stay out of this array.
		ArrayList<DataPoint> ms = new ArrayList<DataPoint>();
		for (Map.Entry<Adduct, IsotopicPattern> adms : this.adductMsMsMap.entrySet()) {
			for (DataPoint dp : adms.getValue().getDataPoints()) {
				ms.add(dp);
			}
			
		}
		return ms.toArray(new DataPoint[ms.size()]);
	}	

	@Override
	public double getMonoisotopicMass() {
		// 1000000 is returned when no positive m/z is found, for example when both maps are empty.
		// For adduct points at m/z 0, 181.07 and 182.07, the result is 181.07. Fragment points are
		// examined only when there are no adduct patterns at all.
		double monoisotopicMass = 1000000;
		if (!this.adductMsMap.isEmpty()) { // prefer Adduct - take the smallest positive m/z
			for (Map.Entry<Adduct, IsotopicPattern> adms : this.adductMsMap.entrySet()) {
				for (DataPoint dp : adms.getValue().getDataPoints()) {
					if (dp.getMZ() < monoisotopicMass && dp.getMZ() > 0) monoisotopicMass = dp.getMZ();
				}
			}
			
		}else if (!this.fragmentMsMap.isEmpty()) {
			for (Map.Entry<Fragment, IsotopicPattern> fragms : this.fragmentMsMap.entrySet()) {
				for (DataPoint dp : fragms.getValue().getDataPoints()) {
					if (dp.getMZ() < monoisotopicMass && dp.getMZ() > 0) monoisotopicMass = dp.getMZ();
				}
			}
		}		
		return monoisotopicMass;
	}

	@Override
	public Adduct getPrimaryAdduct() {
		// Starting at 0 means a pattern whose highest isotope has intensity 0 or less never wins,
		// so null can come back even from a non-empty map. For [M+H] at 500 and [M+Na] at 800,
		// [M+Na] is returned; on a tie, the first in iteration order is kept.
		double maxIntensity = 0;
		Adduct primaryAdduct = null;
		if (this.adductMsMap.isEmpty()) return null;
		for (Map.Entry<Adduct, IsotopicPattern> entry : this.adductMsMap.entrySet ()) {
			if (entry.getValue().getHighestIsotope().getIntensity() > maxIntensity) {
				maxIntensity = entry.getValue().getHighestIsotope().getIntensity();
				primaryAdduct = entry.getKey();
			}
		}
		return primaryAdduct;
	}

	@Override
	public Fragment getPrimaryFragment() {
		// Same selection rule as getPrimaryAdduct, applied to fragment MS patterns.
		double maxIntensity = 0;
		Fragment primaryFragment = null;
		if (this.fragmentMsMap.isEmpty()) return null;
		for (Map.Entry<Fragment, IsotopicPattern> entry : this.fragmentMsMap.entrySet ()) {
			if (entry.getValue().getHighestIsotope().getIntensity() > maxIntensity) {
				maxIntensity = entry.getValue().getHighestIsotope().getIntensity();
				primaryFragment = entry.getKey();
			}
		}
		return primaryFragment;
	}
	
	@Override
	public RTTolerance getRTTolerance() {
		return rtTolerance;
	}
	
	@Override
	public MZTolerance getMZTolerance() {
		return mzTolerance;
	}
	
	@Override
	public void setRTTolerance(RTTolerance rtTolerance) {
		this.rtTolerance = rtTolerance;
	}
	
	@Override
	public void setMZTolerance(MZTolerance mzt) {
		this.mzTolerance = mzt;
	}

	@Override
	public double getMinimalPeakHeight() {
		return this.minimalPeakHeight;
	}
	
	@Override
	public void setMinimalPeakHeight(double minHeight) {
		this.minimalPeakHeight = minHeight;
	}

	@Override
	public FeatureType getFeatureType() {
		return featureType;
	}

	@Override
	public void setFeatureType(FeatureType ft) {
		this.featureType = ft;
	}

	@Override
	public Fragment[] getFragments() {
		Set<Fragment> frags = fragmentMsMap.keySet();
		return frags.toArray(new Fragment[frags.size()]);
	}

	@Override
	public IsotopicPattern getMsForFragment(Fragment fr) {
		return this.fragmentMsMap.get(fr);
	}

	@Override
	public IsotopicPattern getMsMsForFragment(Fragment fr) {
		return this.fragmentMsMsMap.get(fr);
	}

	@Override
	public void setMsForFragment(IsotopicPattern ip, Fragment fr) {
		// Fragment keys are stored as given, with no formula completion, and polarity is left
		// unchanged.
		this.fragmentMsMap.put(fr,ip);
		this.featureType = FeatureType.FRAGMENT;		
	}
	
	/**
	 * Uses the same CDK-to-DataPoint conversion as the adduct overload, stored as a PREDICTED
	 * pattern.
	 */
	public void setMsForFragment(IsotopePattern isotopePattern, Fragment fr) {
		DataPoint[] points = new DataPoint[isotopePattern.getNumberOfIsotopes()];
		for (int i = 0; i < isotopePattern.getNumberOfIsotopes(); i++) {
			points[i] = new com.solleren.clusterfinder.data.impl.SimpleDataPoint(isotopePattern.getIsotope(i).getMass(),
			isotopePattern.getIsotope(i).getIntensity()	);
		}
		IsotopicPattern ip = new SimpleIsotopicPattern(points, IsotopePatternStatus.PREDICTED, "");
		setMsForFragment(ip,fr);
		
	}

	@Override
	public void setMsMsForFragment(IsotopicPattern ip, Fragment fr) {
		this.fragmentMsMsMap.put(fr,ip);
	}

	@Override
	public Map<Adduct, IsotopicPattern> getMsmsMap() {
		// Returns the live map, so changes made by the caller alter this feature.
		return this.adductMsMsMap;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	@Override
	public void setFeatureId(String featureId) {
		this.featureId = featureId;
	}

	@Override
	public String getFeatureId() {
		return this.featureId;
	}

	@Override
	public void addAnnotation(LibraryFeatureAnnotation annotation) {
		this.annotations.add(annotation);
		
	}

	@Override
	public void removeAnnotation(LibraryFeatureAnnotation annotation) {
		this.annotations.remove(annotation);		
	}
	
	@Override
	public Set<LibraryFeatureAnnotation> getAnnotations() {
		// The live set is returned, so callers can add or remove annotations directly.
		return this.annotations;
	}
	
	@Override
	public void setAcquisitionMethod(AcquisitionMethod method) {
		this.acquisitionMethod = method;
	}
	
	@Override
	public AcquisitionMethod getAcquisitionMethod() {
		return this.acquisitionMethod;
	}

	@Override
	public Date getDateCreated() {
		if (!this.annotations.isEmpty()) {
			// Sorts creation dates in natural Date order and takes the first, giving the earliest
			// annotation date. null comes back when there are no annotations.
			Optional<Date> dc = this.annotations.stream().map(a -> a.getDateCreared()).sorted().findFirst();
			if (dc.isPresent()) {
				return dc.get();
			}
		}
		return null;
	}

}
