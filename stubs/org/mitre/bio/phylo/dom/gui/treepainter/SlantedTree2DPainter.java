// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.gui.treepainter;

import org.mitre.bio.phylo.dom.Phylogeny;
import org.mitre.bio.phylo.dom.gui.Tree2DPanel;

/**
 * Slanted cladogram: each edge is a straight diagonal from parent to child.
 */
public class SlantedTree2DPainter extends RectangleTree2DPainter {

	public SlantedTree2DPainter(Phylogeny phylogeny, Tree2DPanel panel) {
		super(phylogeny, panel);
	}

	@Override
	protected boolean elbow() {
		return false;
	}
}
