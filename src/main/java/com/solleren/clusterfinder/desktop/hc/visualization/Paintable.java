/*
 * Contract for objects that draw themselves into a Graphics2D at an x, y position and a
 * width-by-height size, told whether they have focus.
 */
package com.solleren.clusterfinder.desktop.hc.visualization;

import java.awt.Graphics2D;

public interface Paintable {
    public void paint(final Graphics2D g2d, final int x, final int y,
                      final double width, final double height, final boolean hasFocus);
}
