package com.solleren.clusterfinder.desktop.rawdataoverview;

import com.solleren.clusterfinder.desktop.projecttree.ProjectTree;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaPlotPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.desktop.visualization.plots.xicplot.XICItemLabelGenerator;
import com.solleren.clusterfinder.desktop.visualization.plots.xicplot.XICToolTipGenerator;
import com.solleren.clusterfinder.desktop.visualization.renderers.IroaTICPlotRenderer;
import com.solleren.clusterfinder.utils.Range;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Stroke;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * The XICPanel extends {@link IroaPlotPanel} adapting it for use in XICs.
 *
 */
public class XICPanel extends IroaPlotPanel implements TreeSelectionListener {

    // Logger
    private static final Logger LOG = Logger.getLogger(XICPanel.class
            .getName());
    // Dashed stroke for exact mass traces
    private static final Stroke EXACT_MASS_STROKE = new BasicStroke(1.5f,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{6.0f, 4.0f}, 0.0f);
    // Solid stroke for regular traces
    private static final Stroke STANDARD_STROKE = new BasicStroke(1.5f);
    // use default renderer to get plot style, change colors as needed
    private final IroaTICPlotRenderer defaultRenderer;
    // flag to keep track of label visibility state for the
    // chart panel (on by default)
    private int labelsVisible = 1;
    private boolean dataPointsVisible = false;
    private ValueMarker retentionMarker;
    private int msLevel = 1;
    private Range rtRange, mzRange;
    // keep track of number of data sets, used as index for new data sets
    private int numOfDataSets = 0;
    private final XYItemLabelGenerator labelGenerator;

    /**
     * Constructor for the panel.
     */
    public XICPanel(PlotType pt) {
        super(pt);

        // crosshair cursor
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // set up the default renderer
        this.defaultRenderer = new IroaTICPlotRenderer();

        defaultRenderer.setBaseShapesFilled(true);
        defaultRenderer.setDrawOutlines(false);
        // Shapes use the fill paint, which is set per series to the data file color.
        defaultRenderer.setUseFillPaint(true);
        defaultRenderer.setBaseItemLabelPaint(getChartPanel().LABEL_COLOR);

        labelGenerator = new XICItemLabelGenerator(getChartPanel());
        defaultRenderer.setBaseItemLabelGenerator(labelGenerator);
        defaultRenderer.setBaseItemLabelsVisible(false);
        defaultRenderer.setBaseShapesVisible(false);

        // set up tooltips
        XYToolTipGenerator toolTipGenerator = new XICToolTipGenerator();
        defaultRenderer.setBaseToolTipGenerator(toolTipGenerator);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // load XIC based on selection in the project tree
        ProjectTree pt = (ProjectTree) e.getSource();
        // Only XIC data sets are plotted. Other tree nodes are ignored.
        if (pt.getClickedObject() instanceof XICDataSet) {
            addXICDataset((XICDataSet) pt.getClickedObject());
        }
    }

    /**
     * Adds an XICDataset and assigns the data file color to the data set
     */
    public synchronized void addXICDataset(XICDataSet dataSet) {

        try {
            // set up the renderer for the dataset
            boolean setAlreadyAdded = false;
            XYPlot plot = getChartPanel().getXYPlot();
            int numSets = plot.getDatasetCount();
            if (numSets > 0) {
                for (int i = 0; i < numSets; i++) {
                    try {
                        // Unused plot indexes return null. The resulting exception is swallowed,
                        // and that slot is skipped.
                        XYDataset currentSet = getChartPanel().getXYPlot().getDataset(i);
                        // Adding a data set that equals one already plotted does nothing, so
                        // selecting the same node again draws no second trace.
                        if (currentSet.equals(dataSet)) {
                            setAlreadyAdded = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (!setAlreadyAdded) {
                IroaTICPlotRenderer renderer = (IroaTICPlotRenderer) defaultRenderer.clone();

                // assign color for renderer, get the color information from data
                // file
                Color rendererColor = dataSet.getDataFile().getFileColor();
                // Color comes from the data file, so all traces from one file share a color.
                renderer.setSeriesPaint(0, rendererColor);
                renderer.setSeriesFillPaint(0, rendererColor);
                renderer.setSeriesShape(0, getChartPanel().DATA_POINT_SHAPE);

                // set the visibility state and the label generator
                renderer.setBaseItemLabelsVisible(labelsVisible == 1);
                renderer.setBaseShapesVisible(dataPointsVisible);
                renderer.setBaseItemLabelGenerator(labelGenerator);
                renderer.setBaseItemLabelsVisible(false);
                renderer.setBaseShapesVisible(false);

                // Set dashed line for exact mass traces
                renderer.setSeriesStroke(0, (dataSet.isExactMassTrace() ? EXACT_MASS_STROKE
                        : STANDARD_STROKE));

                // add the dataset and renderer
                addDataSetRenderer(dataSet, renderer);
                // The counter advances only after a successful add. It always names the next free
                // index.
                numOfDataSets++;

            }
        } catch (CloneNotSupportedException e) {
            LOG.log(Level.WARNING, "Unable to clone renderer", e);
        }
    }

    private void addDataSetRenderer(XYDataset dataSet, XYItemRenderer renderer) {
        // numOfDataSets is the slot for the new trace. If it fell behind the plot, setRenderer and
        // setDataset would overwrite an existing trace.
        int index = numOfDataSets;
        getChartPanel().getXYPlot().setRenderer(index, renderer);
        getChartPanel().getXYPlot().setDataset(index, dataSet);
    }

    public Range getSelectedRTRange() {
        return getChartPanel().getSelectedRTRange();
    }

    public Range getHighlightedRTRange() {
        return getChartPanel().getHighlightedRTRange();
    }

    /**
     * Removes the data sets and their renderers from the chart.
     */
    public synchronized void clearDataSets() {
        getChartPanel().removeAllDataSets();
        // Reset together with the removal, so the next trace goes to index 0.
        numOfDataSets = 0;
    }

    public int getDataSetCount() {
        return getChartPanel().getXYPlot().getDatasetCount();
    }

    public XYDataset getDataSet(int index) {
        return getChartPanel().getXYPlot().getDataset(index);
    }
}
