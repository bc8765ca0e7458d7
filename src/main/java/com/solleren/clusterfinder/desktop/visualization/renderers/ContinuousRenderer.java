package com.solleren.clusterfinder.desktop.visualization.renderers;

import java.awt.Color;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Draws profile data (continuous spectra and chromatograms) as lines without shapes, all series in
 * one color. A transparent renderer draws with half alpha so overlaid traces stay visible.
 */
public class ContinuousRenderer extends XYLineAndShapeRenderer {

    private static final long serialVersionUID = 1L;

    public ContinuousRenderer(Color color, boolean transparent) {
        // Lines are on and shapes are off.
        super(true, false);
        // The given alpha is replaced. Example: transparent red (255,0,0) becomes (255,0,0,128),
        // about half opaque.
        Color paint = transparent ? new Color(color.getRed(), color.getGreen(), color.getBlue(), 128) : color;
        // Without this, each series would get its own paint from the plot's drawing supplier.
        setAutoPopulateSeriesPaint(false);
        setBasePaint(paint);
        setBaseFillPaint(paint);
    }

}
