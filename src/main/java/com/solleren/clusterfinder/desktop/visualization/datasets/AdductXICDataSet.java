/*
 * Builds the chart data for one adduct's extracted ion chromatogram in one raw data file. Series 0
 * spans every scan of the MS level across the file's whole RT range, and series 1 covers only the
 * feature's RT range. Each point pairs a scan's retention time with the highest intensity inside a
 * ppm-based m/z window around the adduct's exact monoisotopic mass, or 0 when nothing falls in
 * that window. A constructor sets all state and then calls one builder, after which the label map,
 * color map and maximum feature intensity are available through getters.
 */
package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;
import com.solleren.clusterfinder.utils.filter.LoessFilter;

import java.awt.Color;
import java.awt.Paint;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartColor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class AdductXICDataSet extends XYSeriesCollection {

  private Adduct msadduct;
  private static final NumberFormat mzformat = ClusterFinderCore.getConfiguration().getMZFormat();
  private double smoothWindow; // Loess window for smoothing the graph
  /**
   * Maps each series index to a color; both series get the adduct's color.
   */
  private TreeMap<Integer, Color> colorMap;
  private TreeMap<String, Integer> labelMap = new TreeMap<>(); // Links plot label with its color index
  private RawDataFile dataFile;
  private String dataFileId;
  public static final Paint chartColors[] = ChartColor.createDefaultPaintArray();
  /**
   * Scan numbers of the MS level across the file's whole RT range; these back series 0.
   */
  private int scanNumbers[];
  /**
   * Scan numbers inside the feature RT range; these back series 1.
   */
  private int featureScanNumbers[];
  private Range featureRtRange, mzRange;
  private int msLevel;
  private int totalScans;
  private int featureScans;
  private double precisionValue;
  /**
   * Highest intensity in series 1, recorded before any smoothing.
   */
  private double maxFeatureIntensity;
  
  
  /**
   * Set only by the feature constructor, where its scan point map supplies series 1.
   */
  private MsPeak basePeak;

  public AdductXICDataSet(RawDataFile file, Range rtRange, int level, Adduct adduct, double precision, double window) {
    colorMap = new TreeMap<>();
    dataFile = file;
    dataFileId = dataFile.getFileId();
    msLevel = level;
    featureRtRange = rtRange;
    msadduct = adduct;
    precisionValue = precision;
    smoothWindow = window;
    // The adduct must be assigned before this line, because both the window and the builders'
    // toString read it.
    mzRange = MassSpectrumUtils.createPpmMassRange(msadduct.getExactMonoisotopicMass(), precision);
    scanNumbers = dataFile.getScanNumbers(msLevel, dataFile.getDataRTRange());
    featureScanNumbers = dataFile.getScanNumbers(msLevel, rtRange);
    totalScans = scanNumbers.length;
    featureScans = featureScanNumbers.length;
    // A window of 0 gives raw values and one strictly between 0 and 1 gives Loess smoothing; any
    // other value leaves the collection without series.
    if (smoothWindow == 0) {
      createXIC();
    }
    if (smoothWindow > 0 && smoothWindow < 1) {
      createLoessSmoothXIC(smoothWindow);
    }
  }

  public AdductXICDataSet(CompoundFeature cf, Adduct ad, double mzPrecisionPpm) {
    colorMap = new TreeMap<>();
    dataFile = cf.getDataFile();
    dataFileId = dataFile.getFileId();
    msLevel = 1;
    // The adduct's entry must exist in the feature, or getBasePeak is called on null.
    basePeak = cf.getAdducts().get(ad).getBasePeak();
    // The RT range comes from the base peak's raw points instead of from a caller, and the feature
    // scan list below is derived from the same range.
    featureRtRange = basePeak.getRawDataPointsRTRange();    
    msadduct = ad;
    precisionValue = mzPrecisionPpm;
    // Fixed at 0 so getSmoothWindow reports unsmoothed data; MS level 1 is assumed above.
    smoothWindow = 0;
    mzRange = MassSpectrumUtils.createPpmMassRange(msadduct.getExactMonoisotopicMass(), mzPrecisionPpm);
    scanNumbers = dataFile.getScanNumbers(msLevel, dataFile.getDataRTRange());
    featureScanNumbers = dataFile.getScanNumbers(msLevel, basePeak.getRawDataPointsRTRange());
    totalScans = scanNumbers.length;
    featureScans = featureScanNumbers.length;
    createBasePeakXIC();
  }
  
  /**
   * Series 0 is built as in createXIC, but series 1 holds the base peak's own stored points rather
   * than a fresh per-scan search, padded with zeros at its edges.
   */
  protected void createBasePeakXIC() {
    XYSeries fullRangeSeries = new XYSeries(toString());
    addSeries(fullRangeSeries);
    int mapSize = colorMap.size();
    labelMap.put(toString(), mapSize);
    colorMap.put(mapSize, msadduct.getColor());
    double intensity = 0;
    maxFeatureIntensity = 0.0;
    if (totalScans > 0) {
      // Show entire data file
      for (int index = 0; index < totalScans; index++) {
        Scan scan = dataFile.getScan(scanNumbers[index]);
        // This local DataPoint hides the MsPeak field of the same name only inside the loop; after
        // the loop, basePeak means the field again.
        DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
        // A scan with nothing in the window plots as 0, so the trace stays continuous over the
        // whole file.
        if (basePeak == null) {
          intensity = 0;
        } else {
          intensity = basePeak.getIntensity();
        }
        fullRangeSeries.add(scan.getRetentionTime(), intensity);
      }
    }

    // The feature series is keyed by a single space, and labelMap links that key to color index
    // mapSize + 1, which is 1 on a fresh map.
    XYSeries featureRangeSeries = new XYSeries(" ");
    labelMap.put(" ", mapSize + 1);
    colorMap.put(mapSize + 1, msadduct.getColor());
    
    addSeries(featureRangeSeries);

    // Show the actual ion chromatogram
    if (featureScans > 0) {
      // Show feature range
      for (Map.Entry<Integer, DataPoint> entry : basePeak.getScanPointMap().entrySet()) {
        featureRangeSeries.add(dataFile.getScan(entry.getKey()).getRetentionTime(),
                entry.getValue().getIntensity());
      }
      // Sorting gives the first and last scans of the peak; scanNums[0] needs the map to hold at
      // least one entry.
      Integer[] scanNums = basePeak.getScanPointMap().keySet().toArray(new Integer[basePeak.getScanPointMap().size()]);
      Arrays.sort(scanNums);
      Scan prevScan = dataFile.getPreviousScan(dataFile.getScan(scanNums[0]));
      // A zero point goes at the previous scan when that scan has nothing in the window, so the
      // plotted peak returns to baseline; XYSeries sorts by x by default, so the point lands at
      // the start.
      if (prevScan != null && prevScan.getTopPointByMass(mzRange) == null) {
        featureRangeSeries.add(prevScan.getRetentionTime(), 0.0);
      }
      // The same padding is applied after the last scan of the peak.
      Scan nextScan = dataFile.getNextScan(dataFile.getScan(scanNums[scanNums.length-1]));
      if (nextScan != null && nextScan.getTopPointByMass(mzRange) == null) {
        featureRangeSeries.add(nextScan.getRetentionTime(), 0.0);
      }
    }
    
    // Read from the series after padding, so the added zero points are included.
    maxFeatureIntensity = featureRangeSeries.getMaxY();
  }

  public double getSmoothWindow() {
    return smoothWindow;
  }

  @Override
  public String toString() {
    return "XIC plot for " + msadduct.getName()
            + " (M/Z " + mzformat.format(msadduct.getExactMonoisotopicMass()) + ")"
            + " " + dataFile.getName();
  }

  @Override
  public Comparable<String> getSeriesKey(int series) {
    // Every series index returns the same name, and an empty whole-file scan list marks it NO
    // DATA.
    String seriesName = msadduct.getName() + " (M/Z " + mzformat.format(msadduct.getExactMonoisotopicMass()) + ") " + dataFile.getName();
    if (scanNumbers.length == 0) {
      seriesName = seriesName + " *** NO DATA ***";
    }
    return seriesName;

  }

  /**
   * Builds both raw series; each scan contributes one point, so series 0 gets totalScans points
   * and series 1 gets featureScans points.
   */
  protected void createXIC() {
    
    XYSeries fullRangeSeries = new XYSeries(toString());
    addSeries(fullRangeSeries);
    // On a fresh instance mapSize is 0, so series 0 maps to color index 0 and series 1 to index 1.
    int mapSize = colorMap.size();
    labelMap.put(toString(), mapSize);
    colorMap.put(mapSize, msadduct.getColor());
    double intensity = 0;
    maxFeatureIntensity = 0.0;
    if (totalScans > 0) {
      // Show entire data file
      for (int index = 0; index < totalScans; index++) {
        Scan scan = dataFile.getScan(scanNumbers[index]);
        DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
        if (basePeak == null) {
          intensity = 0;
        } else {
          intensity = basePeak.getIntensity();
        }
        fullRangeSeries.add(scan.getRetentionTime(), intensity);
      }
    }

    XYSeries featureRangeSeries = new XYSeries(" ");
    labelMap.put(" ", mapSize + 1);
    colorMap.put(mapSize + 1, msadduct.getColor());
    
    addSeries(featureRangeSeries);

    // Show the actual ion chromatogram
    if (featureScans > 0) {
      // Show feature range
      for (int index = 0; index < featureScans; index++) {
        Scan scan = dataFile.getScan(featureScanNumbers[index]);
        DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
        if (basePeak == null) {
          intensity = 0;
        } else {
          intensity = basePeak.getIntensity();
        }
        featureRangeSeries.add(scan.getRetentionTime(), intensity);
        
        // The maximum starts at 0, so it stays 0 when there are no feature scans or none of them
        // has a point in the window.
        if (maxFeatureIntensity<intensity)
            maxFeatureIntensity = intensity;
      }
    }

  }

  protected void createLoessSmoothXIC(double smoothWindow) {
    LoessFilter loessFilter = new LoessFilter(smoothWindow);
    // Raw series are built first and smoothing then rewrites series 0 and 1 in place, so
    // maxFeatureIntensity keeps the unsmoothed peak height.
    createXIC();
    // Smooth the full-range series, then the feature-range series
    int fullCount = getSeries(0).getItemCount();
    // Values are copied out before clear(), which discards the items the filter needs as input.
    double intensityValuesRaw[] = new double[fullCount];
    double rtValuesRaw[] = new double[fullCount];
    for (int i = 0; i < fullCount; i++) {
      // The cast relies on createXIC having added the points as double values.
      intensityValuesRaw[i] = ((Double) getSeries(0).getY(i)).doubleValue();
      rtValuesRaw[i] = ((Double) getSeries(0).getX(i)).doubleValue();
    }
    double intensityValues[] = loessFilter.filter(rtValuesRaw, intensityValuesRaw);
    getSeries(0).clear();
    for (int i = 0; i < fullCount; i++) {
      // The original retention times are reused; only the intensities change.
      getSeries(0).add(rtValuesRaw[i], intensityValues[i]);
    }
    int featureCount = getSeries(1).getItemCount();
    double fintensityValuesRaw[] = new double[featureCount];
    double frtValuesRaw[] = new double[featureCount];
    for (int i = 0; i < featureCount; i++) {
      fintensityValuesRaw[i] = ((Double) getSeries(1).getY(i)).doubleValue();
      frtValuesRaw[i] = ((Double) getSeries(1).getX(i)).doubleValue();
    }
    double fintensityValues[] = loessFilter.filter(frtValuesRaw, fintensityValuesRaw);
    getSeries(1).clear();

    for (int i = 0; i < featureCount; i++) {
      getSeries(1).add(frtValuesRaw[i], fintensityValues[i]);
    }
  }

  public TreeMap<String, Integer> getLabelMap() {
    return labelMap;
  }

  public TreeMap<Integer, Color> getColorMap() {
    return colorMap;
  }

  public RawDataFile getDataFile() {
    return dataFile;
  }

  public String getDataFileId() {
    return dataFileId;
  }

  public Range getFeatureRtRange() {
    return featureRtRange;
  }

  public int getMsLevel() {
    return msLevel;
  }
 
  public double getPrecisionValue() {
    return precisionValue;
  }

  public double getMaxFeatureIntensity() {
    return maxFeatureIntensity;
  }
  
}
