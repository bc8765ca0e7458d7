/*
 * Lays out one chart panel and its toolbar with a border layout, the chart in the centre and the
 * toolbar along the top. The toolbar is built from the chart panel and then handed back through
 * setToolbar, so the chart's legend toggle can update the toolbar's state.
 */
package com.solleren.clusterfinder.desktop.visualization.plots;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class IroaPlotPanel extends JPanel {

	protected IroaPlotToolbar plotToolbar;
	protected IroaChartPanel chartPanel;

	public IroaPlotPanel(PlotType plotType) {
		setAlignmentY(0.0f);
		setAlignmentX(0.0f);
		setLayout(new BorderLayout(0, 0));

		chartPanel = new IroaChartPanel(plotType);

		chartPanel.setAlignmentY(0.0f);
		chartPanel.setAlignmentX(0.0f);

		add(chartPanel, BorderLayout.CENTER);
		
		plotToolbar = new IroaPlotToolbar(chartPanel);
		this.chartPanel.setToolbar(plotToolbar);
		plotToolbar.setAlignmentX(0.0f);
		plotToolbar.setAlignmentY(0.0f);
		add(plotToolbar, BorderLayout.NORTH);
	}

	public IroaPlotToolbar getPlotToolbar() {
		return plotToolbar;
	}

	public IroaChartPanel getChartPanel() {
		return chartPanel;
	}

	public void clearChart() {
		chartPanel.removeAllDataSets();
	}
}
