// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import org.mitre.bio.phylo.dom.Phylogeny;

/**
 * Draws its phylogeny with its painter on a white background, inside a small margin.
 */
public class BasicTree2DPanel extends Tree2DPanel {

	private static final int MARGIN = 10;

	public BasicTree2DPanel(Phylogeny phylogeny) {
		super(phylogeny);
		setBackground(Color.WHITE);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getTree2DPainter() == null)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);
		getTree2DPainter().paintTree(g2, new Rectangle2D.Double(MARGIN, MARGIN,
				getWidth() - 2 * MARGIN, getHeight() - 2 * MARGIN));
		g2.dispose();
	}
}
