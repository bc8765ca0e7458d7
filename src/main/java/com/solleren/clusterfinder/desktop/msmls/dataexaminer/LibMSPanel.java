/*
 * Plots mass spectra in a chart. Scans and data-point lists go into dataset slot 0, drawn as a
 * spectrum or as a continuous line depending on whether the scan is centroided. Averaged spectra
 * go into slot 0 in black, a compound feature spectrum goes into slot 1 in red, and overlays go
 * into the next free slot. Each add method records its data set in spectrumDataSet, and the two
 * popup menu items copy that data set to the clipboard as tab-separated m/z and intensity lines,
 * optionally normalized to 100. Selecting a scan or averaged spectrum in the project tree plots
 * it.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTree;
import com.solleren.clusterfinder.desktop.visualization.datasets.ScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaPlotPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.desktop.visualization.renderers.ContinuousRenderer;
import com.solleren.clusterfinder.desktop.visualization.renderers.IroaMassSpectrumRenderer;
import com.solleren.clusterfinder.desktop.visualization.renderers.SpectraItemLabelGenerator;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.GUIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;

/**
 * Panel to create MS chart
 *
 */
public class LibMSPanel extends IroaPlotPanel implements ActionListener,
        TreeSelectionListener, ChartMouseListener, ChartChangeListener {

    private static final Logger LOG = Logger.getLogger(LibMSPanel.class.getName());
    private final IroaMassSpectrumRenderer defaultRenderer;
    /**
     * Applied to every renderer this panel creates.
     */
    private boolean labelsVisible = true;
    /**
     * Off, so continuous (profile) renderers draw no point shapes.
     */
    private boolean dataPointsVisible = false;
    private int numOfDataSets = 0;
    private ScanDataSet spectrumDataSet;
    private final SpectraItemLabelGenerator labelGenerator;
    private NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    /**
     * At most two decimals and no grouping, e.g. 1234.567 becomes "1234.57".
     */
    private DecimalFormat intensityFormat = new DecimalFormat("###.##");
    private static final String COPY_MSMS = "Copy spectrum";
    private static final String COPY_NORM_MSMS = "Copy normalized spectrum";

    private JMenuItem copyMsMenuItem;
    private JMenuItem copyNormMsMenuItem;

    public LibMSPanel(PlotType plotType) {
        super(plotType);

        this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // Acts as a template: addDataSet and addAvgMsSet clone it so each plotted data set gets
        // its own renderer settings.
        defaultRenderer = new IroaMassSpectrumRenderer();
        defaultRenderer.setBaseItemLabelPaint(IroaChartPanel.LABEL_COLOR);
        labelGenerator = new SpectraItemLabelGenerator(getChartPanel());
        defaultRenderer.setBaseItemLabelGenerator(labelGenerator);
        defaultRenderer.setBaseItemLabelsVisible(true);

        chartPanel.getPopupMenu().addSeparator();
        // Each menu item's action command equals its label, which actionPerformed matches against.
        copyMsMenuItem = GUIUtils.addMenuItem(chartPanel.getPopupMenu(), COPY_MSMS, this, COPY_MSMS);
        copyNormMsMenuItem = GUIUtils.addMenuItem(chartPanel.getPopupMenu(), COPY_NORM_MSMS, this, COPY_NORM_MSMS);

    }

    /**
     * Replaces slot 0. A data set without a scan, or with a centroided scan, gets a clone of the
     * spectrum renderer; a profile scan gets a blue continuous renderer. The x axis is then set to
     * 90%–105% of the mass range: for masses 100–500 it becomes 90–525. The y axis auto-ranges.
     */
    public void addDataSet(ScanDataSet dataSet) {
        // save as a panel data set
        spectrumDataSet = dataSet;
        ScanDataSet scanDataSet = dataSet;
        Scan scan = scanDataSet.getScan();
        if (scan == null || scan.isCentroided()) {
            try {
                IroaMassSpectrumRenderer renderer = (IroaMassSpectrumRenderer) defaultRenderer.clone();

                renderer.setBaseItemLabelGenerator(labelGenerator);
                renderer.setBaseItemLabelsVisible(labelsVisible);

                this.getChartPanel().getXYPlot().setRenderer(renderer);
                this.getChartPanel().getXYPlot().setDataset(dataSet);

            } catch (CloneNotSupportedException e) {
                // On failure slot 0 is left as it was, but the axis ranges below are still
                // applied.
                LOG.log(Level.WARNING, "Unable to clone renderer", e);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Unable to add data set", e);
            }

        } else {

            XYItemRenderer newRenderer = new ContinuousRenderer(Color.BLUE, false);
            ((ContinuousRenderer) newRenderer).setBaseShapesVisible(dataPointsVisible);
            newRenderer.setBaseItemLabelGenerator(labelGenerator);
            newRenderer.setBaseItemLabelsVisible(labelsVisible);
            this.getChartPanel().getXYPlot().setRenderer(newRenderer);
            this.getChartPanel().getXYPlot().setDataset(dataSet);
        }
        // Scaling by factors rather than adding fixed margins makes the padding grow with m/z.
        double lowerBound = dataSet.getMassRange().getMin() * 0.9;
        double upperBound = dataSet.getMassRange().getMax() * 1.05;
        this.getChartPanel().getXYPlot().getDomainAxis().setRange(new Range(lowerBound, upperBound));
        this.getChartPanel().getXYPlot().getRangeAxis().setAutoRange(true);

    }

    /**
     * Uses slot 1, so it sits on top of whatever addDataSet or addAvgMsSet placed in slot 0.
     */
    public void addCompoundFeatureSpectrum(ScanDataSet cpdSpectrum) {
        spectrumDataSet = cpdSpectrum;

        IroaMassSpectrumRenderer renderer = new IroaMassSpectrumRenderer(Color.RED, 3);
        renderer.setBaseItemLabelGenerator(labelGenerator);
        renderer.setBaseItemLabelsVisible(labelsVisible);
        this.getChartPanel().getXYPlot().setRenderer(1, renderer);
        this.getChartPanel().getXYPlot().setDataset(1, cpdSpectrum);

        Range msRange = new Range(cpdSpectrum.getMassRange().getMin(), cpdSpectrum.getMassRange().getMax());
        // Narrow spectra are zoomed out around their centre to three times their width: masses
        // 200–210 (width 10, centre 205) give an x axis of 190–220. Wider spectra keep the current
        // x range.
        if(msRange.getLength()<23) {
            double min = msRange.getCentralValue() - msRange.getLength() * 1.5;
            double max = msRange.getCentralValue() + msRange.getLength() * 1.5;
            getChartPanel().getXYPlot().getDomainAxis().setRange(new Range(min, max));
        }
        double maxIntensity = cpdSpectrum.getHighestIntensity(cpdSpectrum.getMassRange());
        // Gives 10% headroom above the tallest peak: a highest intensity of 5000 sets 0–5500.
        getChartPanel().getXYPlot().getRangeAxis().setRange(new Range(0, maxIntensity*1.1));
    }

    /**
     * Replaces slot 0 like addDataSet, but leaves both axes unchanged.
     */
    public void addAvgMsSet(ScanDataSet dataSet) {
        spectrumDataSet = dataSet;
        try {
            IroaMassSpectrumRenderer renderer = (IroaMassSpectrumRenderer) defaultRenderer.clone();

            renderer.setBaseItemLabelGenerator(labelGenerator);
            renderer.setBaseItemLabelsVisible(labelsVisible);

            // set top average spectrum color
            renderer.setBasePaint(Color.BLACK);
            renderer.setBaseFillPaint(Color.BLACK);
            this.getChartPanel().getXYPlot().setRenderer(0, renderer);
            this.getChartPanel().getXYPlot().setDataset(0, dataSet);

        } catch (CloneNotSupportedException e) {
            LOG.log(Level.WARNING, "Unable to clone renderer", e);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Unable to add data set", e);
        }
    }

    public void overlayScanDataSet(ScanDataSet dataSet, Color color) {
        spectrumDataSet = dataSet;
        try {
            IroaMassSpectrumRenderer renderer = new IroaMassSpectrumRenderer(color, 2);
            renderer.setBaseItemLabelGenerator(labelGenerator);
            renderer.setBaseItemLabelsVisible(labelsVisible);
            renderer.setBasePaint(color);
            renderer.setBaseFillPaint(color);
            // Using the current dataset count as the index appends rather than replaces: with
            // slots 0 and 1 filled, the overlay goes into slot 2.
            int dsCount = this.getChartPanel().getXYPlot().getDatasetCount();
            this.getChartPanel().getXYPlot().setRenderer(dsCount, renderer);
            this.getChartPanel().getXYPlot().setDataset(dsCount, dataSet);

        } catch (Exception e) {
            LOG.log(Level.WARNING, "Unable to add data set", e);
        }

    }


    @Override
    public void actionPerformed(ActionEvent event) {
        // The two checks are independent; a command that matches neither does nothing.
        if(event.getActionCommand().equals(COPY_MSMS))
            copyMs(false);
        if(event.getActionCommand().equals(COPY_NORM_MSMS))
            copyMs(true);
        
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Assumes the event comes from a ProjectTree. It acts only when the clicked object is a
        // Scan or an AveragedMassSpectrum.
        ProjectTree pt = (ProjectTree) e.getSource();
        if (pt.getClickedObject() instanceof Scan) {
            Scan sc = (Scan) pt.getClickedObject();
            addScan(sc);
        }
        if (pt.getClickedObject() instanceof AveragedMassSpectrum) {
            AveragedMassSpectrum avgms = (AveragedMassSpectrum) pt.getClickedObject();
            addAvgMs(avgms);
        }

    }

    public void addScan(Scan sc) {

        String windowMz = (sc.getPrecursorMZ() > 0) ? " (" + mzFormat.format(sc.getPrecursorMZ()) + ")" : "";
        String scanLabel = sc.getDataFile().getName() + ", scan # " + sc.getScanNumber() + windowMz + ", RT "+rtFormat.format(sc.getRetentionTime());
        spectrumDataSet = new ScanDataSet(scanLabel, sc);
        addDataSet(spectrumDataSet);
    }


    public void addMsMSDataPoints(DataPoint[] dpList) {
        String scanLabel = "MSMS";
        // Goes through addDataSet, so these points are plotted in slot 0 with the spectrum
        // renderer.
        spectrumDataSet = new ScanDataSet(scanLabel, dpList);
        addDataSet(spectrumDataSet);
    }

    public void addAvgMs(AveragedMassSpectrum avgms) {
        addAvgMs(avgms,"average for RT");
    }

    public void addAvgMs(AveragedMassSpectrum avgms, String labelPrefix) {
        // The label joins the two retention-time bounds with an en dash.
        String msLabel = avgms.getDataFile().getName() + ", " + labelPrefix+" "
                + rtFormat.format(avgms.getRtRange().getMin()) + " \u2013 " + rtFormat.format(avgms.getRtRange().getMax());
        spectrumDataSet = new ScanDataSet(msLabel, avgms);
        addAvgMsSet(spectrumDataSet);
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        // not implemented
    }

    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
        // not implemented
    }

    @Override
    public void chartChanged(ChartChangeEvent event) {
        // not implemented
    }

    public void clearPanel() {
        // Leaves spectrumDataSet set, so the copy menu items still copy the last data set added.
        this.getChartPanel().removeAllDataSets();
    }

    /**
     * Takes the scan's data points when a scan exists and falls back to the data set's own points
     * otherwise. If both are null the clipboard is left untouched.
     */
    private void copyMs(boolean normalize) {
        StringBuffer ms = new StringBuffer();
        // first extract data points string
        Scan scan = spectrumDataSet.getScan();
        DataPoint[] points = scan != null ? scan.getDataPoints() : null;
        if (points == null) {
            points = spectrumDataSet.getDataPoints();
        }
        if (points != null) {
            if(normalize) {
                // Normalization divides each intensity by the largest one and scales to 100: with
                // a maximum of 2000, a point of 500 becomes 25.
                double max = 0;
                // find max
                for(DataPoint p : points ) {
                    if (p.getIntensity()>max)
                        max = p.getIntensity();
                }
                for (DataPoint p : points) {
                    ms.append(mzFormat.format(p.getMZ()));
                    ms.append("\t"); // table style text format
                    double norm = p.getIntensity()/max*100d;
                    ms.append(intensityFormat.format(norm));
                    ms.append("\n");
                }

            } else {
                for(DataPoint p : points ) {
                    ms.append(mzFormat.format(p.getMZ()));
                    ms.append("\t"); // table style text format
                    ms.append(intensityFormat.format(p.getIntensity()));
                    ms.append("\n");
                }
            }
            // now write it into the clipboard
            StringSelection stringSelection = new StringSelection(ms.toString());
            Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means this panel is not told when other content replaces the clipboard.
            clpbrd.setContents(stringSelection, null);
        }
        
    }

}
