/*
 * Area renderer that paints every item through a half-alpha SRC_OVER composite. drawItem swaps the
 * composite in, lets XYAreaRenderer draw the item, then puts the previous composite back.
 */
package com.solleren.clusterfinder.desktop.visualization.renderers;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;

/**
 * Draws a peak as a half transparent filled area, so the chromatogram under it stays visible.
 */
public class PeakTICPlotRenderer extends XYAreaRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances. SRC_OVER at 0.5 blends the peak fill half and half with whatever is
     * already drawn under it.
     */
    private static final AlphaComposite PEAK_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    public PeakTICPlotRenderer() {
        super(AREA);
    }

    @Override
    public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
            XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
            CrosshairState crosshairState, int pass) {
        Composite original = g2.getComposite();
        g2.setComposite(PEAK_COMPOSITE);
        super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
        // The same Graphics2D goes on to draw other items, series and chart parts; without
        // restoring it they would also be drawn half transparent.
        g2.setComposite(original);
    }

}
