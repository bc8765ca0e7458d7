package com.solleren.clusterfinder.desktop.visualization.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

/**
 * Draws centroided spectra as sticks: zero-width bars whose outline, in the item paint, gives the
 * stick its width.
 */
public class IroaMassSpectrumRenderer extends XYBarRenderer {

    private static final long serialVersionUID = 1L;

    public IroaMassSpectrumRenderer() {
        // Blue sticks with a stroke width of 1.0.
        this(Color.BLUE, 1.0f);
    }

    public IroaMassSpectrumRenderer(Color color, float width) {
        // Flat bars with no shadow or gradient, so only the outline shows as the stick.
        setShadowVisible(false);
        setBarPainter(new StandardXYBarPainter());
        // The bars have zero width because start x equals end x. Without the outline nothing would
        // be drawn.
        setDrawBarOutline(true);
        // The stroke width is the stick width.
        setBaseOutlineStroke(new BasicStroke(width));
        // One paint for all series instead of a separate colour per series taken from the plot.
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

    /**
     * XYBarRenderer skips a stick lying on the axis' lower bound, and the axis' sticky zero puts
     * that bound on a stick at 0 (the top peak of an amplitude sorted spectrum), so the bounds
     * start just below the lowest stick.
     */
    @Override
    public Range findDomainBounds(XYDataset dataset) {
        Range r = super.findDomainBounds(dataset);
        return r == null ? null : new Range(Math.nextDown(r.getLowerBound()), r.getUpperBound());
    }

}
