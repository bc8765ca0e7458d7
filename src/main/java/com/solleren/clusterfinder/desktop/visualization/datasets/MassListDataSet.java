/*
 * Shows a mass list's data points as a dataset labelled with the list's name.
 */
package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.MassList;

public class MassListDataSet extends DataPointsDataSet {

  public MassListDataSet(final MassList massList) {
    super("Mass list " + massList.getName(), massList.getDataPoints());
  }

}
