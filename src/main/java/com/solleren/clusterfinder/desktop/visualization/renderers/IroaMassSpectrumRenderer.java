package com.solleren.clusterfinder.desktop.visualization.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;

/**
 * Draws centroided spectra as sticks: zero-width bars whose outline, in the item paint, gives the
 * stick its width.
 */
public class IroaMassSpectrumRenderer extends XYBarRenderer {

    private static final long serialVersionUID = 1L;

    public IroaMassSpectrumRenderer() {
        this(Color.BLUE, 1.0f);
    }

    public IroaMassSpectrumRenderer(Color color, float width) {
        setShadowVisible(false);
        setBarPainter(new StandardXYBarPainter());
        setDrawBarOutline(true);
        setBaseOutlineStroke(new BasicStroke(width));
        setAutoPopulateSeriesPaint(false);
        setBasePaint(color);
        setBaseFillPaint(color);
    }

    /**
     * The outline is the visible stick, so it follows the item paint.
     */
    @Override
    public Paint getItemOutlinePaint(int row, int column) {
        return getItemPaint(row, column);
    }

}
