package com.solleren.clusterfinder.desktop.visualization.etc;

import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleInsets;

/**
 * A plain XY line chart panel. The chart is built by initChart and styled by initPlot.
 */
public class MasterPlotPanel extends ChartPanel {

	private static final long serialVersionUID = 1L;

	public static Font LEGEND_FONT = new Font("SansSerif", Font.PLAIN, 11);
	protected static Color GRID_COLOR = Color.lightGray;

	protected JFreeChart chart;
	protected XYPlot plot;

	public MasterPlotPanel() {
		// No chart yet. initChart creates and sets it, and getPlot returns null until initPlot has
		// run.
		super(null);
	}

	public void initChart() {
		// Empty title and axis labels and no dataset; the legend and tooltips are on, URLs are
		// off.
		chart = ChartFactory.createXYLineChart("", "", "", null, PlotOrientation.VERTICAL, true, true, false);
		chart.setBackgroundPaint(Color.white);
		setChart(chart);
	}

	/**
	 * Needs initChart first. The plot keeps the line-and-shape renderer the chart was built with.
	 */
	public void initPlot() {
		plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
		plot.setDomainGridlinePaint(GRID_COLOR);
		plot.setRangeGridlinePaint(GRID_COLOR);
	}

	public XYPlot getPlot() {
		return plot;
	}
}
