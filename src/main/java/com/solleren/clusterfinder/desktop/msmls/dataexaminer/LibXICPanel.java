/*
 * Shows extracted-ion chromatograms in the plot inherited from IroaPlotPanel. Each add method
 * builds datasets, clones a preconfigured line renderer (and, for adduct and fragment collections,
 * an area renderer), and colours the clone from the data file. addDataSetRenderer then installs
 * the dataset and renderer at the plot slot held in numOfDataSets. Callers increment that counter
 * after each install, so every dataset lands in a fresh slot. Tree selection events from a
 * ProjectTree send clicked XICDataSet objects to addXICDataset, and the getters read straight
 * through to the chart panel and its plot.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.desktop.projecttree.ProjectTree;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.CompoundFeatureXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaPlotPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.desktop.visualization.plots.xicplot.XICItemLabelGenerator;
import com.solleren.clusterfinder.desktop.visualization.plots.xicplot.XICToolTipGenerator;
import com.solleren.clusterfinder.desktop.visualization.renderers.IroaTICPlotRenderer;
import com.solleren.clusterfinder.desktop.visualization.renderers.PeakTICPlotRenderer;
import com.solleren.clusterfinder.utils.Range;

import java.awt.Color;
import java.awt.Cursor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The LibXICPanel is used to display extracted-ion chromatograms
 * for various LibraryFeature types.
 *
 */
public class LibXICPanel extends IroaPlotPanel implements TreeSelectionListener {

    /**
     * Used only to warn when a template renderer cannot be cloned.
     */
    private static final Logger LOG = Logger.getLogger(LibXICPanel.class.getName());
    // default renderer instance
    private final IroaTICPlotRenderer defaultRenderer;
    /**
     * Template for the second, area-style series of adduct and fragment collections; each use
     * clones it and sets its own paints.
     */
    private final PeakTICPlotRenderer areaRenderer;
    // current display properties
    private int msLevel = 1;
    private Range rtRange;
    private Range mzRange;
    /**
     * Next free plot slot index; it only grows, by one per dataset installed through the add
     * methods.
     */
    private int numOfDataSets;
    // data point labels 
    private int labelsVisible = 1;
    private boolean havePeakLabels = false;
    /**
     * One generator instance, bound to this panel's chart, shared by the template and re-set on
     * every cloned renderer.
     */
    private final XYItemLabelGenerator labelGenerator;
    // RT marker line
    private ValueMarker retentionMarker;

    /**
     * Builds both template renderers once; the label generator needs getChartPanel(), so it can
     * only be created after super(plotType) has run.
     */
    public LibXICPanel(PlotType plotType) {
        super(plotType);

        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // create a default renderer instance and set its properties
        defaultRenderer = new IroaTICPlotRenderer();
        defaultRenderer.setBaseShapesFilled(true);
        defaultRenderer.setDrawOutlines(false);
        defaultRenderer.setUseFillPaint(true);
        defaultRenderer.setBaseItemLabelPaint(IroaChartPanel.LABEL_COLOR);
        labelGenerator = new XICItemLabelGenerator(getChartPanel());
        defaultRenderer.setBaseItemLabelGenerator(labelGenerator);
        defaultRenderer.setBaseItemLabelsVisible(false);
        defaultRenderer.setBaseShapesVisible(false);
        // Set on the template renderer that every add method clones.
        final XYToolTipGenerator toolTipGenerator = new XICToolTipGenerator();
        defaultRenderer.setBaseToolTipGenerator(toolTipGenerator);

        areaRenderer = new PeakTICPlotRenderer();
        areaRenderer.setUseFillPaint(true);

    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {

        // Assumes the event source is a ProjectTree; any other source makes this cast throw
        // ClassCastException.
        final ProjectTree pt = (ProjectTree) e.getSource();

        // Only XICDataSet objects are plotted; any other clicked tree node is ignored.
        if (pt.getClickedObject() instanceof XICDataSet) {
            addXICDataset((XICDataSet) pt.getClickedObject());
        }
    }

    /**
     * Splits a collection into two plot datasets: series 0 is drawn as a line in the file colour,
     * and series 1 as an area in the complementary colour, taking two consecutive slots.
     */
    public synchronized void addAdductXICDataset(XYSeriesCollection dataSet) {

        Color rendererColor = Color.BLACK;
        Color aRendererColor = Color.BLACK;

        // Compares exact classes, so subclasses of these dataset types, like any other collection,
        // keep the black default colours.
        if (dataSet.getClass().equals(AdductXICDataSet.class)) {
            rendererColor = ((AdductXICDataSet) dataSet).getDataFile().getFileColor();
            aRendererColor = ((AdductXICDataSet) dataSet).getDataFile().getComplementaryFileColor();
        }

        if (dataSet.getClass().equals(FragmentXICDataSet.class)) {
            rendererColor = ((FragmentXICDataSet) dataSet).getDataFile().getFileColor();
            aRendererColor = ((FragmentXICDataSet) dataSet).getDataFile().getComplementaryFileColor();
        }

        try {

            boolean setAlreadyAdded = false;
            final XYPlot plot = this.getChartPanel().getXYPlot();
            final int numSets = plot.getDatasetCount();

            // Scans every existing slot; an exception in one slot, such as a null dataset making
            // equals fail, is swallowed so the scan moves on to the next index.
            if (numSets > 0) {
                for (int i = 0; i < numSets; i++) {
                    try {
                        final XYDataset currentSet = this.getChartPanel().getXYPlot().getDataset(i);
                        if (currentSet.equals(dataSet)) {
                            setAlreadyAdded = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (!setAlreadyAdded) {

                IroaTICPlotRenderer renderer = (IroaTICPlotRenderer) defaultRenderer.clone();
                // Both clones are made before anything is added, so a clone failure leaves the
                // plot and the counter unchanged.
                PeakTICPlotRenderer arenderer = (PeakTICPlotRenderer) areaRenderer.clone();

                renderer.setSeriesPaint(0, rendererColor);
                renderer.setSeriesFillPaint(0, rendererColor);
                renderer.setSeriesShape(0, IroaChartPanel.DATA_POINT_SHAPE);
                renderer.setBaseItemLabelsVisible(labelsVisible == 1);
                renderer.setBaseShapesVisible(havePeakLabels);
                renderer.setBaseItemLabelGenerator(labelGenerator);
                renderer.setBaseItemLabelsVisible(false);
                renderer.setBaseShapesVisible(false);

                // Hides this series from the legend; the third argument asks the renderer to
                // notify its listeners.
                renderer.setSeriesVisibleInLegend(0, Boolean.FALSE, true);

                DefaultXYDataset frds = new DefaultXYDataset();

                // toArray yields a 2×n array of x and y values, copied into a plain
                // DefaultXYDataset that holds only this one series.
                frds.addSeries(dataSet.getSeriesKey(0), ((XYSeries) dataSet.getSeries().get(0)).toArray());

                addDataSetRenderer(frds, renderer);
                // The counter moves after the line dataset and again after the area dataset, so
                // the area dataset takes the next slot. Starting from 0, the line goes to index 0,
                // the area to index 1, and the counter ends at 2.
                numOfDataSets++;

                arenderer.setSeriesFillPaint(0, aRendererColor);
                arenderer.setSeriesPaint(0, aRendererColor);
                arenderer.setBaseItemLabelsVisible(false);
                arenderer.setBaseItemLabelsVisible(false);

                DefaultXYDataset featureds = new DefaultXYDataset();

                // The collection must hold at least two series; otherwise get(1) throws
                // IndexOutOfBoundsException.
                featureds.addSeries(dataSet.getSeriesKey(1), ((XYSeries) dataSet.getSeries().get(1)).toArray());

                addDataSetRenderer(featureds, arenderer);
                numOfDataSets++;

            }

        } catch (CloneNotSupportedException e) {
            LOG.log(Level.WARNING, "Unable to clone renderer", e);
        }

    }

    /**
     * Installs the given dataset object itself in the next slot, with one cloned line renderer
     * coloured from its data file.
     */
    public synchronized void addXICDataset(XICDataSet dataSet) {

        try {

            boolean setAlreadyAdded = false;
            final XYPlot plot = this.getChartPanel().getXYPlot();
            final int numSets = plot.getDatasetCount();

            if (numSets > 0) {
                for (int i = 0; i < numSets; i++) {
                    try {
                        final XYDataset currentSet = this.getChartPanel().getXYPlot().getDataset(i);
                        // Skips the dataset when an equal one is already in any slot, so a
                        // repeated tree click adds nothing new.
                        if (currentSet.equals(dataSet)) {
                            setAlreadyAdded = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (!setAlreadyAdded) {

                IroaTICPlotRenderer renderer = (IroaTICPlotRenderer) defaultRenderer.clone();
                final Color rendererColor = dataSet.getDataFile().getFileColor();

                renderer.setSeriesPaint(0, rendererColor);
                renderer.setSeriesFillPaint(0, rendererColor);
                renderer.setSeriesShape(0, IroaChartPanel.DATA_POINT_SHAPE);
                renderer.setBaseItemLabelsVisible(labelsVisible == 1);
                renderer.setBaseShapesVisible(havePeakLabels);

                renderer.setBaseItemLabelGenerator(labelGenerator);
                renderer.setBaseItemLabelsVisible(false);
                renderer.setBaseShapesVisible(false);

                addDataSetRenderer(dataSet, renderer);
                numOfDataSets++;

            }
        } catch (CloneNotSupportedException e) {
            LOG.log(Level.WARNING, "Unable to clone renderer", e);
        }

    }

    /**
     * Gives every series its own single-series dataset and slot, all in the parent feature's file
     * colour; there is no duplicate scan, so a repeated call adds the same series again in new
     * slots.
     */
    public synchronized void addXicCollection(CompoundFeatureXICDataSet dataSet) {

        try {
            // An empty collection adds nothing and leaves the counter unchanged.
            for (int i = 0; i < dataSet.getSeries().size(); i++) {

                DefaultXYDataset ds = new DefaultXYDataset();
                ds.addSeries(dataSet.getSeriesKey(i), ((XYSeries) dataSet.getSeries().get(i)).toArray());

                IroaTICPlotRenderer renderer = (IroaTICPlotRenderer) defaultRenderer.clone();
                final Color rendererColor = dataSet.getParentFeature().getDataFile().getFileColor();

                renderer.setSeriesPaint(0, rendererColor);
                renderer.setSeriesFillPaint(0, rendererColor);
                renderer.setSeriesShape(0, IroaChartPanel.DATA_POINT_SHAPE);
                renderer.setBaseItemLabelsVisible(labelsVisible == 1);
                renderer.setBaseShapesVisible(havePeakLabels);

                renderer.setBaseItemLabelGenerator(labelGenerator);
                renderer.setBaseItemLabelsVisible(false);
                renderer.setBaseShapesVisible(false);

                addDataSetRenderer(ds, renderer);
                numOfDataSets++;
            }
        } catch (CloneNotSupportedException e) {
            LOG.log(Level.WARNING, "Unable to clone renderer", e);
        }
    }

    /**
     * Writes to slot numOfDataSets, replacing whatever sits there, and leaves the increment to the
     * caller. With the counter at 3, the dataset and renderer both go to index 3, and the caller
     * then moves it to 4.
     */
    private void addDataSetRenderer(final XYDataset dataSet, final XYItemRenderer renderer) {

        final int index = numOfDataSets;

        this.getChartPanel().getXYPlot().setDataset(index, dataSet);
        this.getChartPanel().getXYPlot().setRenderer(index, renderer);
    }

    public Range getSelectedRTRange() {

        return getChartPanel().getSelectedRTRange();
    }

    public Range getHighlightedRTRange() {

        return getChartPanel().getHighlightedRTRange();
    }

    /**
     * Reads the count from the plot itself rather than from numOfDataSets.
     */
    public int getDataSetCount() {
        return this.getChartPanel().getXYPlot().getDatasetCount();
    }

    /**
     * Returns null for an index that holds no dataset.
     */
    public XYDataset getDataSet(int index) {
        return this.getChartPanel().getXYPlot().getDataset(index);
    }
}
