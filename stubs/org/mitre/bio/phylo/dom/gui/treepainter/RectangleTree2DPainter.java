// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.gui.treepainter;

import org.mitre.bio.phylo.dom.Phylogeny;
import org.mitre.bio.phylo.dom.gui.Tree2DPanel;
import org.w3c.dom.Element;

/**
 * Rectangular cladogram: like the phylogram, but every edge has the same length.
 */
public class RectangleTree2DPainter extends PhyloTree2DPainter {

	public RectangleTree2DPainter(Phylogeny phylogeny, Tree2DPanel panel) {
		super(phylogeny, panel);
	}

	@Override
	protected double edgeLength(Element clade) {
		return 1;
	}
}
