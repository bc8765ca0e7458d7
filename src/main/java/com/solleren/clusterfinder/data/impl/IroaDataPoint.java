package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.project.storable.Sidp;

/**
 * A peak carrying its scan number, point index and carbon-isotope role flags; compareTo orders by
 * whichever single sort key is switched on.
 */
public class IroaDataPoint extends SimpleDataPoint implements Comparable<IroaDataPoint> {  

  private double retentionTime;
  /**
   * One 13C minus 12C mass step in daltons; IroaLibraryFeature uses the same value as
   * NEUTRON_MASS.
   */
  private static final double C12C13_difference = 1.003354838;
  private boolean isC13base;
  private boolean isC12base;
  private boolean isC13Daughter;
  private boolean isC12Daughter;
  private boolean sortByMass;
  private boolean sortByIntensity;
  private boolean sortByScan;
  private int index = 0;
  /**
   * Used only by the private compareBy helpers; compareTo returns Double.compare and
   * Integer.compare results instead.
   */
  private final int LESS_THAN = -1, EQUAL_TO = 0, GREATER_THAN = 1;


  public boolean getC13baseStatus(){
    return this.isC13base;
  }
  public boolean getC12baseStatus(){
    return this.isC12base;
  }
  public boolean getC13DaughterStatus(){
    return this.isC13Daughter;
  }
  public boolean getC12DaughterStatus(){
    return this.isC12Daughter;
  }
  public int getIndex() {return this.index;}
  public void setIndex(int i) {this.index = i;}
  /**
   * Switching one sort key on switches the other two off, so at most one is active; passing false
   * just clears this key.
   */
  public void setSortByMass(boolean sortByMass) {
    if (sortByMass) {
      this.sortByIntensity = false;
      this.sortByScan = false;
    }
    this.sortByMass = sortByMass;
  }
  public void setSortByIntensity(boolean sortByIntensity) {
    if (sortByIntensity) {
      this.sortByMass = false;
      this.sortByScan = false;
    }
    this.sortByIntensity = sortByIntensity;
  }
  public void setSortByScan(boolean sortByScan) {
    if (sortByScan) {
      this.sortByMass = false;
      this.sortByIntensity = false;
    }
    this.sortByScan = sortByScan;
  }

  public IroaDataPoint() {
    // -1.0 for m/z and intensity marks a point that has no measured values yet.
    super(-1.0, -1.0);
    this.initInstanceVariables();
  }

  public IroaDataPoint(double mz, double intensity) {
    super(mz, intensity);
    this.initInstanceVariables();
  }

  public IroaDataPoint(double mz, double intensity, int scanNum) {
    super(mz, intensity);
    this.scanNumber = scanNum;
    this.initInstanceVariables();
  }

  public IroaDataPoint(double mz, double intensity, int scanNum, int pointIndex) {
    super(mz, intensity);
    this.scanNumber = scanNum;
    this.index = pointIndex;
    this.initInstanceVariables();
  }

  public IroaDataPoint(Sidp storedPoint) {
    super(storedPoint.getMz(), storedPoint.getHeight());
    this.scanNumber = storedPoint.getScan();
    this.index = storedPoint.getIndex();
    this.initInstanceVariables();
  }

  /**
   * Clears processed and all four role flags; the sort keys stay false from field defaults, so
   * compareTo returns 0 until one is set.
   */
  private void initInstanceVariables() {
    this.processed = false;
    this.isC13base = false;
    this.isC12base = false;
    this.isC13Daughter = false;
    this.isC12Daughter = false;
  }

  public IroaDataPoint(DataPoint dp) {
    super(dp);
    // Only another IroaDataPoint carries roles, index, retention time and sort keys; any other
    // DataPoint gets the reset state.
    if (dp instanceof IroaDataPoint) {
      IroaDataPoint nsdp = (IroaDataPoint) dp;
      this.scanNumber = nsdp.getScanNumber();
      this.retentionTime = nsdp.getRetentionTime();
      this.processed = nsdp.isProcessed();
      this.isC13base = nsdp.getC13baseStatus();
      this.isC12base = nsdp.getC12baseStatus();
      this.isC13Daughter = nsdp.getC13DaughterStatus();
      this.isC12Daughter = nsdp.getC12DaughterStatus();
      this.index = nsdp.getIndex();
      this.sortByIntensity = nsdp.sortByIntensity;
      this.sortByMass = nsdp.sortByMass;
      this.sortByScan = nsdp.sortByScan;
    }
    else {
      this.initInstanceVariables();
    }
  }

/**
 * Check a candidate peak to see if it might be a carbon isotope of this peak.  
 * The test is:
 * - Is it in the same scan?
 * - Does it have a larger intensity?
 * - Does it have a smaller m/z?
 * - Is its m/z within about one neutron mass unit of this peak?
 */
  public boolean testAsC13MinusOne(IroaDataPoint cp, Double mzTolerancePpm) {
    boolean result = false;
    // All three guards must hold before the distance test; a candidate from another scan is never
    // accepted, whatever its mass.
    if (this.scanNumber == cp.getScanNumber() && this.intensity < cp.getIntensity() && this.mz > cp.getMZ()) {
      result = this.testCarbonIsotopeDistance(cp.getMZ(), mzTolerancePpm);
    }
    return result;
  }
  
/**
 * Check a candidate peak to see if it might be a carbon isotope of this peak.  
 * The test is:
 * - Is it in the same scan?
 * - Does it have a smaller intensity?
 * - Is its m/z larger than this peak?
 * - Is its m/z within about one neutron mass unit of this peak?
 */  
  public boolean testAsC12PlusOne(IroaDataPoint cp, Double mzTolerancePpm) {
    boolean result = false;
    if (this.scanNumber == cp.getScanNumber() && this.intensity > cp.getIntensity() && this.mz < cp.getMZ()) {
      result = this.testCarbonIsotopeDistance(cp.getMZ(), mzTolerancePpm);
    }
    return result;
  }

  /**
   * The difference must lie within the tolerance window around one isotope step. Example: at m/z
   * 500 and 10 ppm the window is 0.005, so the accepted range is about 0.99835 to 1.00835.
   */
  public boolean testCarbonIsotopeDistance(Double peakMass, Double mzTolerancePpm) {
    boolean result = false;
    // The tolerance scales with this peak's m/z, not the candidate's.
    Double massWindow = (this.mz * mzTolerancePpm) / 1000000.0;
    Double massDiff = Math.abs(this.mz - peakMass);
    if (Math.abs(massDiff.doubleValue() - C12C13_difference) <= massWindow) {
      result = true;
    }
    return result;
  }
  
  /**
   * @return the retentionTime
   */
  public double getRetentionTime() {
    return retentionTime;
  }

  /**
   * @param retentionTime the retentionTime to set
   */
  public void setRetentionTime(double retentionTime) {
    this.retentionTime = retentionTime;
  } 
  
  /**
   * @return the scanNumber
   */
  @Override
  public int getScanNumber() {
    return scanNumber;
  }

  /**
   * @param scanNum the scanNumber to set
   */
  @Override
  public void setScanNumber(int scanNum) {
    this.scanNumber = scanNum;
  }
  
  @Override
  public int compareTo(IroaDataPoint cp) {
    int result = 0;
    if (this.sortByMass) {
      return Double.compare(this.mz, cp.getMZ());
    }
    else if (this.sortByIntensity) {
      return Double.compare(this.intensity, cp.getIntensity());
    }
    else if (this.sortByScan) {
      return Integer.compare(this.scanNumber, cp.getScanNumber());
    }
    return result;
  }
  
  private int compareByMass(IroaDataPoint cp) {
    int result = EQUAL_TO;
    if (this.mz < cp.getMZ()) {
      result = LESS_THAN;
    }
    if (this.mz > cp.getMZ()) {
      result = GREATER_THAN;
    }
    return result;
  }
  
  private int compareByIntensity(IroaDataPoint cp) {
    int result = EQUAL_TO;
    if (this.intensity < cp.getIntensity()) {
      result = LESS_THAN;
    }
    if (this.intensity > cp.getIntensity()) {
      result = GREATER_THAN;
    }
    return result;
  }
  
  private int compareByScan(IroaDataPoint cp) {
    int result = EQUAL_TO;
    if (this.scanNumber < cp.getScanNumber()) {
      result = LESS_THAN;
    }
    if (this.scanNumber > cp.getScanNumber()) {
      result = GREATER_THAN;
    }
    return result;
  }

  public void setC13base(boolean isC13base) {
    this.isC13base = isC13base;
  }

  public void setC12base(boolean isC12base) {
    this.isC12base = isC12base;
  }

  public void setC13Daughter(boolean isC13Daughter) {
    this.isC13Daughter = isC13Daughter;
  }

  public void setC12Daughter(boolean isC12Daughter) {
    this.isC12Daughter = isC12Daughter;
  }

}
