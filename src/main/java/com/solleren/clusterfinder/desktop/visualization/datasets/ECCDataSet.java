package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.Range;

import java.text.NumberFormat;

/**
 * This class is built for the data points for extracted chromatogram
 * cluster (ECC).
 *
 */
public class ECCDataSet extends XICDataSet{

  private CompoundFeature parentFeature;
  
  private final NumberFormat rtFormat;
  /**
   * Constructor used to create a dataset with a given rt range and ms level
   */
  public ECCDataSet(RawDataFile file, Range rtRange, int level, ChromatogramPlotMode mode) {
    super(file, rtRange, level, mode);
    rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
  }

  /**
   * Constructor used to create a dataset with a given m/z and rt range.
   */
  public ECCDataSet(RawDataFile file, Range rtRange, int level, double massToExtract, PrecisionMeasure precisionType, double precisionValue) {
    // Extracts a single m/z under the given precision type and value. The other constructor
    // delegates to the mode-based XIC.
    super(file, rtRange, level, massToExtract, precisionType, precisionValue);
    rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
  }

  public CompoundFeature getParentFeature() {
    return parentFeature;
  }

  public void setParentFeature(CompoundFeature parentFeature) {
    this.parentFeature = parentFeature;
  }

  @Override
  public String toString() {
    // The displayed RT is the midpoint of the feature's RT range, formatted with the configured RT
    // format. parentFeature must be set before toString is called, because the constructors leave
    // it null.
    String rt = rtFormat.format(parentFeature.getRtRange().getAverage());
    return parentFeature.getChemicalEntity().getPreferredName() + " ECC (RT " +
            rt + "min, "  + parentFeature.getDataFile().getName()+")";
  }
  
}
