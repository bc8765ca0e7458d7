package com.solleren.clusterfinder.desktop.visualization.renderers;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Draws chromatograms (TIC, base peak, XIC) as lines; shapes marking the data points are off until
 * switched on.
 */
public class IroaTICPlotRenderer extends XYLineAndShapeRenderer {

    private static final long serialVersionUID = 1L;

    public IroaTICPlotRenderer() {
        // Lines are on and shapes are off; setBaseShapesVisible(true) marks the data points.
        super(true, false);
    }

}
