// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.mitre.bio.phylo.dom.Phylogeny;
import org.mitre.bio.phylo.dom.gui.treepainter.Tree2DPainter;
import org.w3c.dom.Element;

/**
 * A panel showing one phylogeny, drawn by an exchangeable painter, with some clades selected.
 */
public abstract class Tree2DPanel extends JPanel {

	private final Phylogeny phylogeny;
	private Tree2DPainter painter;
	private final List<Element> selected = new ArrayList<Element>();

	protected Tree2DPanel(Phylogeny phylogeny) {
		this.phylogeny = phylogeny;
	}

	public Phylogeny getPhylogeny() {
		return phylogeny;
	}

	public Tree2DPainter getTree2DPainter() {
		return painter;
	}

	public void setTree2DPainter(Tree2DPainter painter) {
		this.painter = painter;
		repaint();
	}

	/** The clades drawn highlighted, with everything below them. */
	public List<Element> getSelectedClades() {
		return selected;
	}

	public void selectClades(List<Element> clades) {
		selected.clear();
		selected.addAll(clades);
		repaint();
	}
}
