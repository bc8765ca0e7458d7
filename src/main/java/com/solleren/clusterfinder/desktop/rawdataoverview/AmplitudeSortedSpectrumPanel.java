package com.solleren.clusterfinder.desktop.rawdataoverview;

import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.visualization.datasets.IntensitySortedScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.ScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.text.NumberFormat;

import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * Extension of {@link SpectrumPanel} which shows peaks sorted intensity-wise.
 *
 */
public class AmplitudeSortedSpectrumPanel extends SpectrumPanel {

	/** The average width of an annotation, in pixels. */
	private static final int LABEL_PIXEL_WIDTH = 55;

	/** Format for retention times. */
	private final NumberFormat rtFormat = ClusterFinderCore.getConfiguration()
			.getRTFormat();

	/**
	 * Constructor for the panel.
	 */
	public AmplitudeSortedSpectrumPanel(PlotType plotType) {
		super(plotType);

		// Installs the spaced label generator on the renderer that exists right after the
		// superclass constructor, so the chart panel must already be built.
		applyAmplitudeLabelGenerator();

		getChartPanel().getXYPlot().getDomainAxis().setLabel("Peak rank (0% = highest, 100% = lowest)");
	}

	/**
	 * Adds an amplitude sorted spectrum.
	 * 
	 * @param sc
	 */
	@Override
	public void addScan(Scan sc) {
		String label = sc.getDataFile().getName() + ", scan # "
				+ sc.getScanNumber() + ", RT "
				+ rtFormat.format(sc.getRetentionTime());
		addDataSet(new IntensitySortedScanDataSet(label, sc));

		// The rank wording is set again after every add, so the axis shows it whatever the added
		// data set did to the axis.
		getChartPanel().getXYPlot().getDomainAxis().setLabel("Peak rank (0% = highest, 100% = lowest)");
	}

	/**
	 * Adds an amplitude sorted average mass spectrum.
	 * 
	 * @param avgms
	 */
	@Override
	public void addAvgMs(AveragedMassSpectrum avgms) {
		String label = avgms.getDataFile().getName() + ", average for RT "
				+ rtFormat.format(avgms.getRtRange().getMin()) + " ~ "
				+ rtFormat.format(avgms.getRtRange().getMax());
		addAvgMsSet(new IntensitySortedScanDataSet(label, avgms));

		getChartPanel().getXYPlot().getDomainAxis().setLabel("Peak rank (0% = highest, 100% = lowest)");
	}

	/**
	 * Applies {@link SpacedMzLabelGenerator} to the chart panel of this panel.
	 */
	private void applyAmplitudeLabelGenerator() {
		IroaChartPanel cp = getChartPanel();
		XYItemLabelGenerator gen = new SpacedMzLabelGenerator(cp);
		cp.getXYPlot().getRenderer().setBaseItemLabelGenerator(gen);
	}

	/**
	 * Label generator that returns labels if they are spaced out sufficiently.
	 * 
	 */
	private static class SpacedMzLabelGenerator implements XYItemLabelGenerator {

		/** The chart panel to use for width calculations. */
		private final IroaChartPanel chartPanel;

		/**
		 * Constructor for the label generator.
		 */
		SpacedMzLabelGenerator(IroaChartPanel chartPanel) {
			this.chartPanel = chartPanel;
		}

		@Override
		public String generateLabel(XYDataset dataset, int series, int item) {

			// check for correct dataset type
			// (should always be the case, just to be sure)
			if (!(dataset instanceof ScanDataSet)) {
				// Null means no label is drawn for this item.
				return null;
			}

			int itemCount = dataset.getItemCount(series);
			// check for empty datasets
			if (itemCount == 0) {
				return null;
			}

			// estimate desired number of annotations
			// based on the width of the chart panel
			int plotWidth = Math.max(chartPanel.getWidth(), 100);
			// Panel widths under 100 px, including 0 before layout, count as 100, so at least one
			// label fits. Example: 550 px / 55 = 10 labels.
			int maxLabels = Math.max(1, plotWidth / LABEL_PIXEL_WIDTH);

			// Example: 200 peaks and 10 labels give step 20, so items 0, 20, …, 180 are labelled.
			// Fewer peaks than labels gives step 1, and every peak is labelled.
			int step = Math.max(1, itemCount / maxLabels);

			// return annotation if step size matches
			if (item % step == 0) {
				// Item 0 always passes this test, so the first ranked peak is always labelled.
				return ((ScanDataSet) dataset).getAnnotation(item);
			}
			// otherwise return nothing
			return null;
		}
	}

}
