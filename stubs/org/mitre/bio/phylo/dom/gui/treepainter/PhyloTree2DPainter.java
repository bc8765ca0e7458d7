// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.gui.treepainter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mitre.bio.phylo.dom.Phylogeny;
import org.mitre.bio.phylo.dom.gui.Tree2DPanel;
import org.w3c.dom.Element;

/**
 * Phylogram: root on the left, depth by branch length (1 where a clade has none), leaves evenly
 * spaced from top to bottom with their names on the right, square elbows. The other layouts
 * extend it. Selected clades of the panel are drawn in red.
 */
public class PhyloTree2DPainter implements Tree2DPainter {

	protected final Phylogeny phylogeny;
	protected final Tree2DPanel panel;
	/** Per clade: x from 0 (root) to 1 (deepest), y from 0 (first leaf) to 1 (last leaf). */
	private final Map<Element, Point2D> unit = new HashMap<Element, Point2D>();
	private final List<Element> leaves = new ArrayList<Element>();
	private final Set<Element> highlighted = new HashSet<Element>();
	protected Rectangle2D bounds;
	protected int labelWidth;

	public PhyloTree2DPainter(Phylogeny phylogeny, Tree2DPanel panel) {
		this.phylogeny = phylogeny;
		this.panel = panel;
	}

	public void paintTree(Graphics2D g, Rectangle2D bounds) {
		Element root = phylogeny.getRoot();
		if (root == null)
			return;
		unit.clear();
		leaves.clear();
		double maxX = place(root, 0);
		for (Point2D p : unit.values())
			p.setLocation(maxX > 0 ? p.getX() / maxX : 0, leaves.size() > 1 ? p.getY() / (leaves.size() - 1) : 0.5);
		highlighted.clear();
		for (Element e : panel.getSelectedClades())
			highlight(e);
		this.bounds = bounds;
		labelWidth = 0;
		for (Element leaf : leaves)
			labelWidth = Math.max(labelWidth, g.getFontMetrics().stringWidth(name(leaf)) + 6);
		paintClade(g, root);
	}

	private double place(Element clade, double x) {
		List<Element> kids = Phylogeny.getChildClades(clade);
		double max = x, y;
		if (kids.isEmpty()) {
			y = leaves.size();
			leaves.add(clade);
		} else {
			for (Element kid : kids)
				max = Math.max(max, place(kid, x + edgeLength(kid)));
			y = (unit.get(kids.get(0)).getY() + unit.get(kids.get(kids.size() - 1)).getY()) / 2;
		}
		unit.put(clade, new Point2D.Double(x, y));
		return max;
	}

	private void highlight(Element clade) {
		highlighted.add(clade);
		for (Element kid : Phylogeny.getChildClades(clade))
			highlight(kid);
	}

	private void paintClade(Graphics2D g, Element clade) {
		Point2D p = unit.get(clade);
		List<Element> kids = Phylogeny.getChildClades(clade);
		for (Element kid : kids) {
			Point2D c = unit.get(kid);
			Path2D path = new Path2D.Double();
			Point2D a = map(p.getX(), p.getY());
			path.moveTo(a.getX(), a.getY());
			if (elbow())
				for (int i = 1; i <= arcSteps(); i++) {
					a = map(p.getX(), p.getY() + (c.getY() - p.getY()) * i / arcSteps());
					path.lineTo(a.getX(), a.getY());
				}
			a = map(c.getX(), c.getY());
			path.lineTo(a.getX(), a.getY());
			g.setColor(highlighted.contains(kid) ? Color.RED : Color.BLACK);
			g.draw(path);
			paintClade(g, kid);
		}
		if (kids.isEmpty()) {
			g.setColor(highlighted.contains(clade) ? Color.RED : Color.BLACK);
			drawLabel(g, name(clade), p.getX(), p.getY());
		}
	}

	private static String name(Element clade) {
		String name = Phylogeny.getName(clade);
		return name == null ? "" : name;
	}

	/** Length of the edge above the clade, in the layout's depth unit. */
	protected double edgeLength(Element clade) {
		double length = Phylogeny.getBranchLength(clade);
		return Double.isNaN(length) ? 1 : length;
	}

	/** True for edges that first run along the parent's depth, then out to the child. */
	protected boolean elbow() {
		return true;
	}

	/** Number of pieces the part of an elbow along the parent's depth is drawn with. */
	protected int arcSteps() {
		return 1;
	}

	protected int leafCount() {
		return leaves.size();
	}

	/** Maps layout coordinates to the drawing, leaving room for the labels on the right. */
	protected Point2D map(double x, double y) {
		return new Point2D.Double(bounds.getX() + x * Math.max(1, bounds.getWidth() - labelWidth),
				bounds.getY() + y * bounds.getHeight());
	}

	protected void drawLabel(Graphics2D g, String label, double x, double y) {
		Point2D p = map(x, y);
		g.drawString(label, (float) p.getX() + 4, (float) p.getY() + g.getFontMetrics().getAscent() / 2f - 1);
	}
}
