/*
 * Builds a JFreeChart dataset of extracted-ion chromatograms for one fragment. The m/z window is
 * the fragment's exact monoisotopic mass widened by a ppm tolerance, and each scan contributes the
 * intensity of the point ScanUtils.findBasePeak returns for that window, plotted at the scan's
 * retention time. Series 0 covers every scan of the MS level across the whole file, and series 1
 * covers only the feature's scans. Each constructor sets the fields and then calls one builder:
 * the first constructor builds raw or Loess-smoothed traces, and the second reads a compound
 * feature's base peak. labelMap and colorMap are filled as series are added, so a renderer can
 * find each series' index and fragment color.
 */
package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;
import com.solleren.clusterfinder.utils.filter.LoessFilter;

import java.awt.Color;
import java.awt.Paint;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartColor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class FragmentXICDataSet extends XYSeriesCollection {

  private Fragment msFragment;
  /**
   * Taken from the core configuration when the class is initialized and shared by all instances;
   * it only formats the mass in toString.
   */
  private static final NumberFormat mzformat =
      ClusterFinderCore.getConfiguration().getMZFormat();
  /**
   * Zero selects the raw trace, and a value strictly between 0 and 1 selects Loess smoothing with
   * that span.
   */
  private double smoothWindow;

  /**
   * Keys are series indices within this collection, and each value is the fragment's color.
   */
  private TreeMap<Integer, Color> colorMap;
  /**
   * Maps a series label to the same index used in colorMap.
   */
  private TreeMap<String, Integer> labelMap = new TreeMap<String, Integer>();
  private RawDataFile dataFile;
  private String dataFileId;
  public static final Paint[] chartColors = ChartColor.createDefaultPaintArray();

  /**
   * Scan numbers at msLevel across the file's full data RT range; these drive series 0.
   */
  private int[] scanNumbers;
  /**
   * Scan numbers that drive series 1, taken from the RT range or from the base peak, depending on
   * the constructor.
   */
  private int[] featureScanNumbers;

  private Range featureRtRange;
  private Range mzRange;

  private int msLevel;
  private int totalScans, featureScans;
  private double precisionValue;
  /**
   * The largest intensity in the feature series. On the Loess path it is computed before
   * smoothing, so it holds the raw maximum.
   */
  private double maxFeatureIntensity;
  /**
   * Set only by the compound-feature constructor and null otherwise.
   */
  private MsPeak basePeak;

  /**
   * Create the data set.
   *
   * @param file data file
   */
  public FragmentXICDataSet(final RawDataFile file, final Range rtRange, final int level,
      final Fragment fragment, final double precision, double smoothing) {
    colorMap = new TreeMap<Integer, Color>();

    dataFile = file;
    dataFileId = dataFile.getFileId();

    msLevel = level;
    featureRtRange = rtRange;
    msFragment = fragment;
    precisionValue = precision;
    smoothWindow = smoothing;

    mzRange =
        MassSpectrumUtils.calculateMassRange(msFragment.getExactMonoisotopicMass(),
            PrecisionMeasure.PPM, precision);

    scanNumbers = dataFile.getScanNumbers(msLevel, dataFile.getDataRTRange());
    featureScanNumbers = dataFile.getScanNumbers(msLevel, rtRange);

    totalScans = scanNumbers.length;
    featureScans = featureScanNumbers.length;

    // Example: a smoothing of 0 builds raw traces, and 0.3 builds smoothed ones. A value such as
    // 1.5 or -1 matches neither branch, so no series are added.
    if (smoothWindow == 0)
      createXIC();
    if (smoothWindow > 0 && smoothWindow < 1)
      createLoessSmoothXIC(smoothWindow);

  }

  /**
   * Overloaded Constructor for Compound feature
   *
   * @param cf Compound feature
   * @param fragment Fragment for which to generate XIC
   * @param precision m/z tolerance in ppm
   */
  public FragmentXICDataSet(final CompoundFeature cf, final Fragment fragment,
                            final double precision) {
    colorMap = new TreeMap<Integer, Color>();
    dataFile = cf.getDataFile();
    dataFileId = dataFile.getFileId();
    // The compound-feature path always plots MS1 scans.
    msLevel = 1;
    // The fragment must have an entry in the feature, or getBasePeak is called on null; its base
    // peak supplies the feature RT range and scans.
    basePeak = cf.getFragments().get(fragment).getBasePeak();
    featureRtRange = basePeak.getRawDataPointsRTRange();
    msFragment = fragment;
    precisionValue = precision;
    // Zero here makes getSmoothWindow report an unsmoothed dataset.
    smoothWindow = 0;
    mzRange =
        MassSpectrumUtils.calculateMassRange(msFragment.getExactMonoisotopicMass(),
                                             PrecisionMeasure.PPM, precision);
    scanNumbers = dataFile.getScanNumbers(msLevel, dataFile.getDataRTRange());
    // The feature scans come from the base peak itself, not from an RT range lookup.
    featureScanNumbers = basePeak.getScanNumbers();
    totalScans = scanNumbers.length;
    featureScans = featureScanNumbers.length;
    createBasePeakXIC();

  }

  protected void createBasePeakXIC() {
    // Create the full range series and add to dataset at [0]
    XYSeries fullRangeSeries = new XYSeries(toString());
    addSeries(fullRangeSeries);
    // colorMap is empty in a new object, so mapSize is 0 and indices 0 and 1 match the order in
    // which the two series are added.
    int mapSize = colorMap.size();
    labelMap.put(toString(), mapSize);
    colorMap.put(mapSize, msFragment.getColor());
    // Populate the series

    double intensity = 0;
    maxFeatureIntensity = 0;
    if (totalScans > 0) {
      for (int index = 0; index < totalScans; index++) {
        Scan scan = dataFile.getScan(scanNumbers[index]);
        // Inside this loop, basePeak is a local DataPoint that hides the MsPeak field; the field
        // is used again below.
        DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
        // A scan with no point in the window still adds a zero, so the trace has one point per
        // scan.
        if (basePeak == null)
          intensity = 0.0;
        else
          intensity = basePeak.getIntensity();

        fullRangeSeries.add(scan.getRetentionTime(), intensity);
      }
    }

    // Create the zoomed - filtered range series

    XYSeries featureRangeSeries = new XYSeries(" ");
    labelMap.put(" ", mapSize + 1);
    colorMap.put(mapSize + 1, msFragment.getColor());
    addSeries(featureRangeSeries);

    // Populate the series from the base peak's own scan points
    if (featureScans > 0) {
      // The map's keys are scan numbers resolved through the data file. The iteration order does
      // not affect the plot, because an XYSeries built with only a key sorts its items by x.
      Iterator iter = basePeak.getScanPointMap().entrySet().iterator();

      while (iter.hasNext()) {
        // The raw cast assumes the map holds Integer keys and DataPoint values.
        Map.Entry<Integer, DataPoint> entry = (Map.Entry) iter.next();
        Scan scan = dataFile.getScan(entry.getKey());
        featureRangeSeries.add(scan.getRetentionTime(), entry.getValue().getIntensity());
      }
    }
    maxFeatureIntensity = featureRangeSeries.getMaxY();
  }

  /**
   * @return smoothing value
   */
  public double getSmoothWindow() {
    return smoothWindow;
  }

  @Override
  public String toString() {

    return "XIC plot for " + msFragment.getName() + " (M/Z "
            + mzformat.format(msFragment.getExactMonoisotopicMass()) + ") "
            + dataFile.getName();
  }

  @Override
  public Comparable<String> getSeriesKey(int series) {

    // Every series index gets this same key.
    String seriesName = msFragment.getName() + " (" + dataFile.getName() + ") ";

    // The marker is added when the file has no scans at this MS level.
    if (scanNumbers.length == 0)
      seriesName = seriesName + " *** NO DATA ***";

    return seriesName;
  }

  /**
   * Creates the XIC for the full and zoomed - feature range plots
   */
  protected void createXIC() {
    // Create the full range series and add to dataset at [0]
    XYSeries fullRangeSeries = new XYSeries(toString());
    addSeries(fullRangeSeries);
    int mapSize = colorMap.size();
    labelMap.put(toString(), mapSize);
    colorMap.put(mapSize, msFragment.getColor());
    // Populate the series

    double intensity = 0;
    maxFeatureIntensity = 0;
    if (totalScans > 0) {
      for (int index = 0; index < totalScans; index++) {
        Scan scan = dataFile.getScan(scanNumbers[index]);
        DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
        if (basePeak == null)
          intensity = 0.0;
        else
          intensity = basePeak.getIntensity();

        fullRangeSeries.add(scan.getRetentionTime(), intensity);
      }
    }

    // Create the zoomed - filtered range series

    XYSeries featureRangeSeries = new XYSeries(" ");
    labelMap.put(" ", mapSize + 1);
    colorMap.put(mapSize + 1, msFragment.getColor());
    addSeries(featureRangeSeries);

    // Populate the series
    if (featureScans > 0) {
      for (int index = 0; index < featureScans; index++) {
        Scan scan = dataFile.getScan(featureScanNumbers[index]);
        // The same window lookup as for the full range, repeated for only the feature scans.
        DataPoint basePeak = ScanUtils.findBasePeak(scan, mzRange);
        if (basePeak == null)
          intensity = 0.0;
        else
          intensity = basePeak.getIntensity();
        featureRangeSeries.add(scan.getRetentionTime(), intensity);

        // The maximum is tracked over the feature range only, not over the whole file.
        if (maxFeatureIntensity < intensity)
          maxFeatureIntensity = intensity;
      }
    }

  }

  /**
   * Creates a smoothed XIC with Loess
   *
   * @param smoothWindow Window
   */
  protected void createLoessSmoothXIC(double smoothWindow) {

    LoessFilter loessFilter = new LoessFilter(smoothWindow);
    // Builds the raw series 0 and 1, which are then smoothed in place below.
    createXIC();

    int fullCount = getSeries(0).getItemCount();

    double intensityValuesRaw[] = new double[fullCount];
    double rtValuesRaw[] = new double[fullCount];

    for (int i = 0; i < fullCount; i++) {
      // The cast holds because the series were filled through add(double, double), which stores
      // Double values.
      intensityValuesRaw[i] = (Double) getSeries(0).getY(i);
      rtValuesRaw[i] = (Double) getSeries(0).getX(i);
    }

    // The loop below reads fullCount values from the result, so the filter must return one
    // smoothed intensity per input point, in order.
    double intensityValues[] = loessFilter.filter(rtValuesRaw, intensityValuesRaw);

    // Clearing and refilling keeps each retention time and replaces only its intensity.
    getSeries(0).clear();
    for (int i = 0; i < fullCount; i++) {
      getSeries(0).add(rtValuesRaw[i], intensityValues[i]);
    }

    int featureCount = getSeries(1).getItemCount();

    double fintensityValuesRaw[] = new double[featureCount];
    double frtValuesRaw[] = new double[featureCount];

    for (int i = 0; i < featureCount; i++) {
      fintensityValuesRaw[i] = (Double) getSeries(1).getY(i);
      frtValuesRaw[i] = (Double) getSeries(1).getX(i);
    }

    // The feature series is smoothed on its own points, independent of the full-range result.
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
