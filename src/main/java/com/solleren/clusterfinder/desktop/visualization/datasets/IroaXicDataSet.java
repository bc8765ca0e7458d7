/*
 * Builds one chromatogram series for each isotope of an IROA peak. For each isotope m/z in the
 * peak's isotope pattern, a ppm window using the configured tolerance selects points from the
 * peak's complete point set. Each selected point is plotted at its scan's retention time against
 * its intensity. The constructor runs the build once, and toString returns the peak's preferred
 * identity name.
 */
package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.IroaDataPoint;
import com.solleren.clusterfinder.data.impl.IroaPeakOriginal;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class IroaXicDataSet extends XYSeriesCollection {

  private IroaPeakOriginal parentPeak;
  // Copy of formater from Configuration
  private final NumberFormat mzFormat =
      ClusterFinderCore.getConfiguration().getMZFormat();
  private final NumberFormat rtFormat =
      ClusterFinderCore.getConfiguration().getRTFormat();
  /**
   * The tolerance is read from the configuration once per instance and is a ppm value.
   */
  private final double mzTolerance =
      ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();

  public IroaXicDataSet(IroaPeakOriginal ip) {
    parentPeak = ip;
    generateDataSetForPeak();
  }

  /**
   * Generate one XIC series per isotope of the IROA Original Peak
   *
   */
  public void generateDataSetForPeak() {

    ArrayList<String> seriesKeys = new ArrayList<String>();
    RawDataFile parentFile = parentPeak.getDataFile();
    IroaDataPoint[] isotopicPattern =
        (IroaDataPoint[]) parentPeak.getIsotopePattern().getDataPoints();

    IroaDataPoint[] peakPoints = parentPeak.getCompletePointSet();
    Integer[] scanNumbers = parentPeak.getCompleteScanSet();
    Arrays.sort(scanNumbers);

    for (int i = 0; i < isotopicPattern.length; i++) {
      Range isotopeRange =
          MassSpectrumUtils.createPpmMassRange(isotopicPattern[i].getMZ(),
              mzTolerance);
      String key =
          parentFile.getName() + "; m/z " + mzFormat.format(isotopicPattern[i].getMZ());
      seriesKeys.add(key);
      XYSeries series = new XYSeries(key);
      // A point that falls inside two overlapping isotope windows is added to both series. An
      // isotope that matches no point still gets an empty series.
      for (IroaDataPoint dp : peakPoints) {
        if (isotopeRange.contains(dp.getMZ())) {
          series.add(parentFile.getScan(dp.getScanNumber()).getRetentionTime(),
              dp.getIntensity());
        }
      }
      // An exception while adding drops only this isotope's series, and the loop moves on to the
      // next isotope.
      try {
        this.addSeries(series);
      } catch (Exception e) {
        continue;
      }
    }

  }

  public IroaPeakOriginal getParentPeak() {
    return parentPeak;
  }

  /**
   * Only the peak reference changes; series already in the collection stay as they were.
   */
  public void setParentFeature(IroaPeakOriginal parent) {
    parentPeak = parent;
  }

  @Override
  public String toString() {

    return parentPeak.getPrferredIdentity().getName();
  }

}
