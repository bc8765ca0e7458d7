package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.FeatureIdentificationSource;

/**
 * A library entry keyed by its carbon-13 base m/z; the carbon-12 m/z is worked out from the carbon
 * count.
 */
public class IroaLibraryFeature {
  
  private static final double NEUTRON_MASS = 1.003354838;
  protected String binName;
  protected double mzC13;
  protected double retentionTime;
  protected int numberOfCarbons;
  protected String compoundName;
  protected String molecularFormula;
  protected String cid;
  protected String smilesString;
  protected int charge;
  protected FeatureIdentificationSource idSource;
  protected String uniqueId;

  /**
   * @return the charge
   */
  public int getCharge() {
    return charge;
  }

  /**
   * @param charge the charge to set
   */
  public void setCharge(int charge) {
    this.charge = charge;
  }

  /**
   * @return the idSource
   */
  public FeatureIdentificationSource getIdSource() {
    return idSource;
  }

  /**
   * @param idSource the idSource to set
   */
  public void setIdSource(FeatureIdentificationSource idSource) {
    this.idSource = idSource;
  }

  public IroaLibraryFeature(double mz, double retention, int numCarbons, String binName) {
    this.mzC13 = mz;
    this.retentionTime = retention;
    this.numberOfCarbons = numCarbons;
    this.binName = binName;
  }
  
  public IroaLibraryFeature(double mz, double retention, int numCarbons, String binName, 
          String compName, String molFormula, String cid, String smiles) {
    this.mzC13 = mz;
    this.retentionTime = retention;
    this.numberOfCarbons = numCarbons;
    this.binName = binName;
    this.compoundName = compName;
    this.molecularFormula = molFormula;
    this.cid = cid;
    this.smilesString = smiles;
  }

  /**
   * @param mzC13 the mzC13 to set
   */
  public void setMzC13(double mzC13) {
    this.mzC13 = mzC13;
  }

  /**
   * @return the m/z of the carbon-13 base peak
   */
  public double getMzC13() {
    return mzC13;
  }

  /**
   * Each carbon moves the peak down one isotope step. Example: mzC13 190.0 with 6 carbons gives
   * 190.0 - 6.0201 = 183.9799. With a carbon count of 0 the result equals mzC13.
   */
  public double getMzC12() {
    return this.mzC13 - (this.numberOfCarbons * NEUTRON_MASS);
  }

  /**
   * @param retentionTime the retentionTime to set
   */
  public void setRetentionTime(double retentionTime) {
    this.retentionTime = retentionTime;
  }

  /**
   * @return the retentionTime
   */
  public double getRetentionTime() {
    return retentionTime;
  }

  /**
   * @return the binName
   */
  public String getBinName() {
    return binName;
  }

  /**
   * @param binName the binName to set
   */
  public void setBinName(String binName) {
    this.binName = binName;
  }

  /**
   * @param numberOfCarbons the numberOfCarbons to set
   */
  public void setNumberOfCarbons(int numberOfCarbons) {
    this.numberOfCarbons = numberOfCarbons;
  }

  /**
   * @return the numberOfCarbons
   */
  public int getNumberOfCarbons() {
    return numberOfCarbons;
  }

  /**
   * @param compoundName the compoundName to set
   */
  public void setCompoundName(String compoundName) {
    this.compoundName = compoundName;
  }

  /**
   * @return the compoundName
   */
  public String getCompoundName() {
    return compoundName;
  }

  /**
   * @param molecularFormula the molecularFormula to set
   */
  public void setMolecularFormula(String molecularFormula) {
    this.molecularFormula = molecularFormula;
  }

  /**
   * @return the molecularFormula
   */
  public String getMolecularFormula() {
    return molecularFormula;
  }

  /**
   * @param cid the cid to set
   */
  public void setCID(String cid) {
    this.cid = cid;
  }

  /**
   * @return the cid
   */
  public String getCID() {
    return cid;
  }

  /**
   * @param smilesString the smilesString to set
   */
  public void setSmilesString(String smilesString) {
    this.smilesString = smilesString;
  }

  /**
   * @return the smilesString
   */
  public String getSmilesString() {
    return smilesString;
  }
  
  /**
   * The compound id is the bin name, not cid or uniqueId.
   */
  public String getCompoundId() {
    return this.binName;
  }
  
  public double getRT() {
    return this.retentionTime;
  }

  /**
   * @return the uniqueId
   */
  public String getUniqueId() {
    return uniqueId;
  }

  /**
   * @param uniqueId the uniqueId to set
   */
  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

}
