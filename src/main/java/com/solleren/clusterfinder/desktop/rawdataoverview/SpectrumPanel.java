/*
 * Shows one mass spectrum at a time in a plot panel, choosing a renderer from the kind of data.
 * Spectra arrive from a Scan or AveragedMassSpectrum selected in the project tree, from a click on
 * a chromatogram point, or from a direct call to addScan or addAvgMs. Each path builds a labelled
 * ScanDataSet and passes it to addDataSet or addAvgMsSet, which give the plot a fresh renderer and
 * replace the dataset and renderer at index 0. The shared label generator and visibility flags are
 * copied into every new renderer. Because dispatch goes through addScan and addAvgMs,
 * AmplitudeSortedSpectrumPanel can substitute intensity-sorted data sets.
 */
package com.solleren.clusterfinder.desktop.rawdataoverview;

import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTree;
import com.solleren.clusterfinder.desktop.visualization.datasets.ScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaPlotPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.desktop.visualization.renderers.ContinuousRenderer;
import com.solleren.clusterfinder.desktop.visualization.renderers.IroaMassSpectrumRenderer;
import com.solleren.clusterfinder.desktop.visualization.renderers.SpectraItemLabelGenerator;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class SpectrumPanel extends IroaPlotPanel implements ActionListener,
        TreeSelectionListener, ChartMouseListener, ChartChangeListener {

    // Logger
    private static final Logger LOG = Logger.getLogger(SpectrumPanel.class
            .getName());

    // use default renderer to get plot style, change colors as needed
    private final IroaMassSpectrumRenderer defaultRenderer;
    // use boolean to keep track of label and data point visibility state for the
    // chart panel (labels on, data points off by default)
    private boolean labelsVisible = true;
    /**
     * Only profile scans read this flag; the stick renderers for centroided and averaged spectra
     * ignore it.
     */
    private boolean dataPointsVisible = false;

    // number of data sets
    private int numOfDataSets = 0;
    /**
     * Holds the data set most recently built by addScan or addAvgMs here; the
     * AmplitudeSortedSpectrumPanel overrides do not update it.
     */
    private ScanDataSet spectrumDataSet;


    /**
     * One generator instance is shared by the default renderer and every renderer made later, so
     * all of them label items the same way.
     */
    private final SpectraItemLabelGenerator labelGenerator;
    private NumberFormat rtFormat = ClusterFinderCore.getConfiguration()
            .getRTFormat();

    /**
     * Constructor for the panel
     */

    public SpectrumPanel(PlotType pt) {
        super(pt);

        // crosshair cursor
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // set up the default renderer
        this.defaultRenderer = new IroaMassSpectrumRenderer();
        // Set on the default renderer before any clone, so cloned stick renderers inherit the
        // label colour; the continuous renderer for profile scans does not get it.
        defaultRenderer.setBaseItemLabelPaint(getChartPanel().LABEL_COLOR);

        // set up the label generator, set default visibility state into the
        // renderer
        labelGenerator = new SpectraItemLabelGenerator(getChartPanel());
        // Labels start visible, matching the initial labelsVisible value.
        this.defaultRenderer.setBaseItemLabelGenerator(labelGenerator);
        this.defaultRenderer.setBaseItemLabelsVisible(true);
    }

    /**
     * Replaces whatever spectrum is on the plot: setRenderer and setDataset without an index both
     * target index 0, so only one data set shows at a time.
     */
    public void addDataSet(ScanDataSet dataSet) {

        // set up the data set and its renderer
        Scan scan = dataSet.getScan();

        // use standard sticks renderer for centroided scans
        if (scan.isCentroided()) {
            try {
                // The clone leaves defaultRenderer untouched as a template, so changes to this
                // copy do not reach later spectra.
                IroaMassSpectrumRenderer renderer = (IroaMassSpectrumRenderer) defaultRenderer.clone();
                renderer.setBaseItemLabelGenerator(labelGenerator);
                renderer.setBaseItemLabelsVisible(labelsVisible);
                getChartPanel().getXYPlot().setRenderer(renderer);
                getChartPanel().getXYPlot().setDataset(dataSet);
            } catch (CloneNotSupportedException e) {
                // Failures are logged and not rethrown, so the caller gets no error and the plot
                // may still show the previous spectrum.
                LOG.log(Level.WARNING, "Unable to clone renderer", e);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Unable to add data set", e);
            }

            // use continuous renderer for continuous profile scans
        } else {
            // Profile scans are drawn as a blue continuous line; point markers follow
            // dataPointsVisible, which is off by default.
            XYItemRenderer newRenderer = new ContinuousRenderer(Color.BLUE, false);
            ((ContinuousRenderer) newRenderer).setBaseShapesVisible(dataPointsVisible);
            newRenderer.setBaseItemLabelGenerator(labelGenerator);
            newRenderer.setBaseItemLabelsVisible(labelsVisible);
            getChartPanel().getXYPlot().setRenderer(newRenderer);
            getChartPanel().getXYPlot().setDataset(dataSet);
        }

    }

    /**
     * Averaged spectra always get the stick renderer, whether or not the scans behind them are
     * centroided.
     */
    public void addAvgMsSet(ScanDataSet dataSet) {

        // set up the data set and its renderer
        try {
            IroaMassSpectrumRenderer renderer = (IroaMassSpectrumRenderer) defaultRenderer.clone();
            renderer.setBaseItemLabelGenerator(labelGenerator);
            renderer.setBaseItemLabelsVisible(labelsVisible);
            getChartPanel().getXYPlot().setRenderer(renderer);
            getChartPanel().getXYPlot().setDataset(dataSet);
        } catch (CloneNotSupportedException e) {
            LOG.log(Level.WARNING, "Unable to clone renderer", e);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Unable to add data set", e);
        }

    }

    /**
     * Button actions are accepted but have no effect in this panel.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
    }

    /**
     * The event source is cast to ProjectTree, so this listener works only when registered on one;
     * any other source throws ClassCastException.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // load Scan based on selection in the project tree
        ProjectTree pt = (ProjectTree) e.getSource();
        // The two checks are independent; a clicked object of any other type, or null, leaves the
        // plot unchanged.
        if (pt.getClickedObject() instanceof Scan) {
            Scan sc = (Scan) pt.getClickedObject();
            addScan(sc);
        }
        // load averaged ms based on selection
        if (pt.getClickedObject() instanceof AveragedMassSpectrum) {
            AveragedMassSpectrum avgms = (AveragedMassSpectrum) pt.getClickedObject();
            addAvgMs(avgms);
        }
    }

    /**
     * Label example: scan 12 of a file named run1 at retention time 3.5 gives "run1, scan # 12, RT
     * " followed by 3.5 in the configured RT format.
     */
    public void addScan(Scan sc) {
        String scanLabel = sc.getDataFile().getName() + ", scan # " + sc.getScanNumber() + ", RT "
                + rtFormat.format(sc.getRetentionTime());
        spectrumDataSet = new ScanDataSet(scanLabel, sc);
        addDataSet(spectrumDataSet);
    }

    /**
     * The label gives the retention time range as min ~ max, each in the configured RT format.
     */
    public void addAvgMs(AveragedMassSpectrum avgms) {
        String msLabel = avgms.getDataFile().getName() + ", average for RT "
                + rtFormat.format(avgms.getRtRange().getMin()) + " ~ "
                + rtFormat.format(avgms.getRtRange().getMax());
        spectrumDataSet = new ScanDataSet(msLabel, avgms);
        addAvgMsSet(spectrumDataSet);
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        // a click on a chromatogram point shows the spectrum of that point's scan
        if (event.getEntity() instanceof XYItemEntity item && item.getDataset() instanceof XICDataSet xic) {
            // The clicked item's index in the chromatogram is mapped to a scan number, and that
            // scan is fetched from the chromatogram's data file; clicks on any other entity do
            // nothing, and since addScan is overridable, a subclass loads its own data set type
            // here.
            addScan(xic.getDataFile().getScan(xic.getScanNumber(item.getItem())));
        }
    }

    /**
     * Hovering has no effect; only clicks load spectra.
     */
    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
    }

    /**
     * Chart changes are accepted but ignored.
     */
    @Override
    public void chartChanged(ChartChangeEvent event) {
    }
}
