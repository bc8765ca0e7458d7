package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingStep;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.MassDetector;
import com.solleren.clusterfinder.project.impl.StorableScan;
import com.solleren.clusterfinder.utils.ScanUtils;

import java.util.Arrays;
import java.util.Collections;

/**
 * A scan that holds its peaks as IroaDataPoints in a sorted copy; the scan's own points change
 * only when setDataPoints() is called.
 */
public class IroaScan extends SimpleScan {
  
  private IroaDataPoint[] iroaDataPoints;
  private boolean theScanDataPointsAreInOriginalOrder;
  private long scanFileOffset;
  private ClusterFinderProcessingStep<MassDetector> massDetector;
  private int msLevel;
  
  public IroaScan(Scan sc) {
    // The cast fails at runtime for any Scan that is not a SimpleScan.
    super((SimpleScan) sc);
    this.theScanDataPointsAreInOriginalOrder = true;
  }

  public IroaScan(SimpleScan sc) {
      super(sc);
      this.theScanDataPointsAreInOriginalOrder = true;
  }  

  public IroaScan(StorableScan sc){
    super(sc.getDataFile(), sc.getScanNumber(), sc.getMSLevel(), sc.getRetentionTime(),
            sc.getParentScanNumber(), sc.getPrecursorMZ(), sc.getPrecursorCharge(),
            sc.getFragmentScanNumbers(), sc.getDataPoints(), sc.isCentroided());
    this.initializeiroaDataPoints(sc);
  }
  
  /**
   * detectorStep is used only when the stored points are not centroided, and it must then be
   * non-null.
   */
  public IroaScan(StorableScan sc, ClusterFinderProcessingStep<MassDetector> detectorStep, int level) {
    super(sc.getDataFile(), sc.getScanNumber(), sc.getMSLevel(), sc.getRetentionTime(),
            sc.getParentScanNumber(), sc.getPrecursorMZ(), sc.getPrecursorCharge(),
            sc.getFragmentScanNumbers(), sc.getDataPoints(), sc.isCentroided());
    this.massDetector = detectorStep;
    this.msLevel = level;
    this.initializeCentroidedIroaDataPoints(sc);
  }
  
  public IroaDataPoint[] getIroaDataPointsArray() {
    return this.iroaDataPoints;
  }
  
  public void setIroaDataPointsArray(IroaDataPoint[] idp) {
    this.iroaDataPoints = idp;
  }

  private void initializeCentroidedIroaDataPoints(StorableScan sc) {
    DataPoint[] scanDataPoints = sc.getDataPoints();
    // profile data is centroided by the mass detector first
    if (!ScanUtils.isCentroided(scanDataPoints)) {
      MassDetector detector = massDetector.getModule();
      scanDataPoints = detector.getMassValues(sc, massDetector.getParameterSet());
    }
    int size = scanDataPoints.length;
    this.iroaDataPoints = new IroaDataPoint[size];
    // copy the scan data points to internal array of iroa data points
    for (int i = 0; i < size; i++) {
      // Each point keeps its position in the detector output as its scan number, not the scan's
      // own number.
      this.iroaDataPoints[i] = new IroaDataPoint(scanDataPoints[i].getMZ(), scanDataPoints[i].getIntensity(), i);
    }
    // reverse-sort them according to the points' configured sort order
    this.sortDataPointsIntoIntensityOrder();    
  }
  
  /**
   * The scan's data points are copied to an internal array of IROA data points.  The setDataPoints method
   * writes that array back as the scan's data points.
   */
  private void initializeiroaDataPoints(StorableScan sc) {
    DataPoint[] scanDataPoints = sc.getDataPoints();
    int size = scanDataPoints.length;
    this.iroaDataPoints = new IroaDataPoint[size];
    // copy the scan data points to internal array of iroa data points
    for (int i = 0; i < size; i++) {
      this.iroaDataPoints[i] = new IroaDataPoint(scanDataPoints[i].getMZ(), scanDataPoints[i].getIntensity(), i);
    }
    // reverse-sort them according to the points' configured sort order
    this.sortDataPointsIntoIntensityOrder();
  }

  /**
   * Points built here have no sort key set, so compareTo returns 0 and the reversed sort leaves
   * them in input order; intensity order needs setSortByIntensity(true) first.
   */
  private void sortDataPointsIntoIntensityOrder() {
    
    int size = this.iroaDataPoints.length;
    Arrays.sort(this.iroaDataPoints, Collections.reverseOrder());
    this.theScanDataPointsAreInOriginalOrder = false;
  }
  /**
   * @return the retentionTime
   */
  @Override
  public double getRetentionTime() {
    return super.getRetentionTime();
  }
  
  /**
   * Sets the internal IROA data points as this scan's data points for downstream processing.
   */
  public void setDataPoints(){
    // The cast is valid because IroaDataPoint[] is a subtype of SimpleDataPoint[]; it fails if the
    // array was never built.
    super.setDataPoints((SimpleDataPoint[]) iroaDataPoints);
  }
  
  public long getScanFileOffset() {
    return scanFileOffset;
  }
  
}
