/*
 * Presents a scan or an averaged spectrum as an intensity-ranked curve. Its points are copied and
 * sorted from highest to lowest intensity, and item i is drawn at its rank as a percentage of the
 * list, with its intensity as y. The x range is fixed at 0 to 100 to match, and each point is
 * annotated with its m/z.
 */
package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.Range;

import java.text.NumberFormat;
import java.util.Arrays;

public class IntensitySortedScanDataSet extends ScanDataSet {
  private final DataPoint[] sortedPoints;
  private final NumberFormat mzFormat =
      ClusterFinderCore.getConfiguration().getMZFormat();

  public IntensitySortedScanDataSet(final String label, final Scan scan) {
    super(label, scan);
    // Cloning copies the array, so sorting leaves the spectrum's own point order untouched. The
    // comparator sorts in descending order, and points with equal intensity keep their input
    // order.
    sortedPoints = scan.getDataPoints().clone();
    Arrays.sort(sortedPoints, (a, b) -> Double.compare(b.getIntensity(), a.getIntensity()));
  }

  public IntensitySortedScanDataSet(final String label, final AveragedMassSpectrum avgms) {
    super(label, avgms);
    sortedPoints = avgms.getDataPoints().clone();
    Arrays.sort(sortedPoints, (a, b) -> Double.compare(b.getIntensity(), a.getIntensity()));
  }

  @Override
  public int getItemCount(final int series) {
    // The series index is ignored because there is a single series.
    return sortedPoints.length;
  }

  @Override
  public Number getX(final int series, final int item) {
    final int n = sortedPoints.length;
    if (n <= 1) {
      return 0.0;
    }
    // Example: with 5 points, item 2 is placed at 2/4*100 = 50, and the last item always lands at
    // 100. A single point is placed at 0.
    return ((double) item / (n - 1)) * 100.0;
  }

  @Override
  public Number getY(final int series, final int item) {
    return sortedPoints[item].getIntensity();
  }

  @Override
  public Range getMassRange() {
    return new Range(0.0, 100.0);
  }

  @Override
  public String getAnnotation(final int item) {
    return mzFormat.format(sortedPoints[item].getMZ());
  }
}
