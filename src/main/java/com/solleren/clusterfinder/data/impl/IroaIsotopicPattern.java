package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.IsotopicPattern;
import com.solleren.clusterfinder.data.PeakIdentity;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.MapUtils;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.ScanUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * This is the model for an IROA isotopic pattern.  The information it carries is used
 * to evaluate the quality of the isotope cluster.
 */
public class IroaIsotopicPattern extends SimpleIsotopicPattern {
  
  private String patternType;
  private boolean matched;
  public static final String COMPLETE_PATTERN = "COMPLETE";
  private boolean isParent = false;
  private ConcurrentHashMap<String, PeakIdentity> fragmentIdentityList;
  private HashMap<IMolecularFormula, Double> massDiffFormulaMap;

  /**
   * The identity and formula maps start empty and the pattern starts unmatched; both constructors
   * must keep this.
   */
  public IroaIsotopicPattern(DataPoint[] dataPoints, IsotopePatternStatus status, String description) {
    super(dataPoints, status, description);
    this.fragmentIdentityList = new ConcurrentHashMap<>();
    this.massDiffFormulaMap = new HashMap<>();
    this.matched = false;
  }

  public IroaIsotopicPattern(IsotopicPattern isotopePattern) {
    super(isotopePattern.getDataPoints(), isotopePattern.getStatus(), isotopePattern.getDescription());
    this.fragmentIdentityList = new ConcurrentHashMap<>();
    this.massDiffFormulaMap = new HashMap<>();
    this.matched = false;
  }
  /**
   * Add a data point to this isotope pattern.  Also sort the data points into mass order.
   */
  public void addDataPoint(DataPoint newPoint) {
    ArrayList<DataPoint> points = new ArrayList<>();
    points.addAll(Arrays.asList(this.dataPoints));
    if (!points.contains(newPoint)) {
      points.add(newPoint);
      this.dataPoints = points.toArray(new DataPoint[points.size()]);
      // The top point is found before sorting; it is chosen by intensity, so mass order does not
      // change it.
      this.highestIsotope = ScanUtils.findTopDataPoint(this.dataPoints);
      MassSpectrumUtils.sortPointsByMass(this.dataPoints);
    }
  }

  public void addMassDiffFormula(IMolecularFormula formula, Double massError) {
    this.massDiffFormulaMap.put(formula, massError);
  }

  /**
   * The mass difference formulas, sorted by their mass error in descending order.
   */
  public Map<IMolecularFormula, Double> getSortedMassDiffFormulaMap() {
    return MapUtils.sortByValue(this.massDiffFormulaMap, "DESC");
  }

  /**
   * @return the massDiffFormulaMap
   */
  public HashMap<IMolecularFormula, Double> getMassDiffFormulaMap() {
    return massDiffFormulaMap;
  }

  /**
   * @param mdfm the massDiffFormulaMap
   */
  public void setMassDiffFormulaMap(HashMap<IMolecularFormula, Double> mdfm) {
    this.massDiffFormulaMap = mdfm;
  }
  
  public void addFragmentIdentity(PeakIdentity pi) {
    // Keyed by the "Name" property, so a second identity with the same name replaces the first.
    this.fragmentIdentityList.put(pi.getPropertyValue("Name"), pi);
  }
  
  public PeakIdentity[] getFragmentIdentities() {
    return this.fragmentIdentityList.values().toArray(new PeakIdentity[this.fragmentIdentityList.size()]);
  }
  /**
   * @return the patternType
   */
  public String getPatternType() {
    return patternType;
  }

  /**
   * @param patternType the patternType to set
   */
  public void setPatternType(String patternType) {
    this.patternType = patternType;
  }
  
  public boolean isMatched() {
    return matched;
  }
  
  public void setMatched(boolean matched) {
    this.matched = matched;
  }
  
  /**
   * Returns 0 unless the type is COMPLETE. The m/z span is rounded to whole numbers, so a span of
   * 1.003 per carbon gives the count; for example 18.06 gives 18. patternType must be set first or
   * equals throws.
   */
  public int getCarbonNumber() {
    int carbonNumber = 0;
    if (this.patternType.equals(COMPLETE_PATTERN)) {
      DataPoint first = this.dataPoints[0];
      DataPoint last = this.dataPoints[this.dataPoints.length - 1];
      carbonNumber = (int) Math.round(last.getMZ() - first.getMZ());
    }
    return carbonNumber;
  }
  /**
   * Returns the lowest mass peak of this pattern.
   */
  public DataPoint getFirstPoint() {
    return this.dataPoints[0];
  }
  /**
   * Returns the highest mass peak of this pattern.
   */
  public DataPoint getLastPoint() {
    return this.dataPoints[this.dataPoints.length - 1];
  }
  /**
   * Sums the intensities for an area value.  This is only an approximation.
   */
  public double getTotalArea() {
    double area = 0.0;
    for (DataPoint dp : this.dataPoints) {
      area += dp.getIntensity();
    }
    return area;
  }
  
  public boolean isParent() {
    return isParent;
  }
  
  public void setParent(boolean isParent) {
    this.isParent = isParent;
  }
  
  public String getLabel() {
    NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    return mzFormat.format(this.getFirstPoint().getMZ()) + " ~ "
            + mzFormat.format(this.getLastPoint().getMZ());
  }
}
