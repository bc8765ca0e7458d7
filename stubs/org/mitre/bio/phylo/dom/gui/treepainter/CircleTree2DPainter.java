// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.gui.treepainter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import org.mitre.bio.phylo.dom.Phylogeny;
import org.mitre.bio.phylo.dom.gui.Tree2DPanel;

/**
 * Circular cladogram: root in the centre, depth as radius, leaves spread round the circle,
 * edges as an arc round the parent's radius and a spoke out to the child.
 */
public class CircleTree2DPainter extends RectangleTree2DPainter {

	public CircleTree2DPainter(Phylogeny phylogeny, Tree2DPanel panel) {
		super(phylogeny, panel);
	}

	@Override
	protected int arcSteps() {
		return 24;
	}

	@Override
	protected Point2D map(double x, double y) {
		double size = Math.min(bounds.getWidth(), bounds.getHeight());
		double radius = x * Math.max(size / 2 - labelWidth, size / 4);
		double angle = angle(y);
		return new Point2D.Double(bounds.getCenterX() + radius * Math.cos(angle),
				bounds.getCenterY() + radius * Math.sin(angle));
	}

	private double angle(double y) {
		return y * 2 * Math.PI * (leafCount() - 1) / Math.max(1, leafCount());
	}

	@Override
	protected void drawLabel(Graphics2D g, String label, double x, double y) {
		Point2D p = map(x, y);
		double left = Math.cos(angle(y)) < 0 ? g.getFontMetrics().stringWidth(label) + 4 : -4;
		g.drawString(label, (float) (p.getX() - left), (float) p.getY() + g.getFontMetrics().getAscent() / 2f - 1);
	}
}
