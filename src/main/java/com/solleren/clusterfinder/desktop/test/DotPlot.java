/*
 * Builds a chart window that draws the same two-series data twice on one XYPlot. Dataset 0 is
 * drawn as unconnected dots by the renderer already on the MasterPlotPanel's plot, and dataset 1
 * as smooth spline lines with no shapes. The panel's own legend is removed and replaced by one
 * built from the plot's combined legend items. Only as many leading entries as dataset 0 has
 * series are kept, so each series is listed once rather than once per renderer. createDataset is
 * called twice so that each plot index gets its own collection.
 */
package com.solleren.clusterfinder.desktop.test;

import com.solleren.clusterfinder.desktop.visualization.etc.MasterPlotPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

public class DotPlot extends JFrame implements ActionListener {

	private static final long serialVersionUID = 3732055278850914643L;
	private JButton btnNewButton;
	private MasterPlotPanel plotPanel;
	private XYPlot plot;

	public DotPlot() {

		super("Suppression correction results");
		setSize(600, 480);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		{
			JPanel panel = new JPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			panel.setLayout(new BorderLayout(0, 0));

			plotPanel = new MasterPlotPanel();
			plotPanel.initChart();
			plotPanel.initPlot();
			plotPanel.getChart().removeLegend();
			panel.add(plotPanel, BorderLayout.CENTER);

			// The cast assumes the panel's plot is an XYPlot; any other plot type throws
			// ClassCastException here.
			plot = (XYPlot) plotPanel.getPlot();

			// Add dots
			XYDataset dataSet = createDataset();

			// dot render
			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
			// The cast above assumes the default renderer is an XYLineAndShapeRenderer; shapes on
			// and lines off turn it into a dot plot.
			renderer.setBaseShapesVisible(true);
			renderer.setBaseLinesVisible(false);

			plot.setDataset(0, dataSet);
			plot.setRenderer(0, renderer);

			// The spline draws a smooth curve through the points of the second dataset; its shapes
			// are off so the dots are not drawn twice.
			XYSplineRenderer splineRenderer = new XYSplineRenderer();
			splineRenderer.setBaseShapesVisible(false);
			splineRenderer.setBaseLinesVisible(true);

			// A separate collection with the same values, so the curve passes exactly through the
			// dots.
			XYDataset dataSet2 = createDataset();
			plot.setDataset(1, dataSet2);
			plot.setRenderer(1, splineRenderer);

			// Rebuild legend
			LegendItemCollection legendItemsOld = plot.getLegendItems();

			LegendItemCollection legendItemsNew = new LegendItemCollection();

			// With two series per dataset and one item per series, the plot yields four items;
			// indices 0 and 1 are kept and 2 and 3 are dropped. This assumes the items of dataset
			// 0 come first.
			for (int i = 0; i < legendItemsOld.getItemCount(); ++i) {
				if (i < dataSet.getSeriesCount()) {
					legendItemsNew.add(legendItemsOld.get(i));			
				}
			}

			// The source returns a copy made once at construction, so this legend does not follow
			// later changes to the plot's datasets.
			LegendItemSource source = new LegendItemSource() {

				LegendItemCollection legendItemCollection;

				{
					legendItemCollection = new LegendItemCollection();
					legendItemCollection.addAll(legendItemsNew);
				}

				@Override
				public LegendItemCollection getLegendItems() {
					return legendItemCollection;
				}
			};

			// The replacement legend uses the panel's legend font, no frame and sits at the
			// bottom, in place of the legend removed above.
			LegendTitle newLegend = new LegendTitle(source);
			newLegend.setItemFont(MasterPlotPanel.LEGEND_FONT);
			newLegend.setFrame(BlockBorder.NONE);
			newLegend.setPosition(RectangleEdge.BOTTOM);

			plotPanel.getChart().addLegend(newLegend);
		}
	}

	/**
	 * Returns a new collection on each call with two series of ten points each. Several points
	 * share an x value, for example 72.9, 81.6 and 88.9 at x = 1.0, which gives vertical columns
	 * of dots.
	 */
	private XYDataset createDataset() {
		final XYSeriesCollection dataset = new XYSeriesCollection();
		{
			final XYSeries series1 = new XYSeries("Boys");
			series1.add(1.0, 72.9);
			series1.add(1.0, 81.6);
			series1.add(1.0, 88.9);

			series1.add(2.0, 96.0);
			series1.add(2.0, 102.1);
			series1.add(2.0, 108.5);

			series1.add(3.0, 113.9);
			series1.add(3.0, 119.3);

			series1.add(4.0, 123.8);
			series1.add(4.0, 124.4);

			dataset.addSeries(series1);
		}
		{
			final XYSeries series2 = new XYSeries("Girls");
			series2.add(1.0, 72.5);
			series2.add(1.0, 80.1);
			series2.add(1.0, 87.2);

			series2.add(2.0, 94.5);
			series2.add(2.0, 101.4);
			series2.add(2.0, 107.4);

			series2.add(3.0, 112.8);
			series2.add(3.0, 118.2);

			series2.add(4.0, 122.9);
			series2.add(4.0, 123.4);

			dataset.addSeries(series2);
		}
		return dataset;

	}

	public static void main(String[] args) throws Exception {

		DotPlot img = new DotPlot();

		img.setLocationRelativeTo(null);
		img.setVisible(true);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("DRAW")){
		}
	}

}
