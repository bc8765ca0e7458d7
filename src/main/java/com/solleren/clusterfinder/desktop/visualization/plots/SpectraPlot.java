package com.solleren.clusterfinder.desktop.visualization.plots;

import org.jfree.chart.ChartPanel;

/**
 * A chart panel for spectra; its chart is set by whoever shows it.
 */
public class SpectraPlot extends ChartPanel {

	private static final long serialVersionUID = 1L;

	public SpectraPlot() {
		// There is no chart at construction, so the panel draws nothing until a chart is set.
		super(null);
	}
}
