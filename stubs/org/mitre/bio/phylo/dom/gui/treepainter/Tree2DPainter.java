// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.gui.treepainter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a tree into the given bounds; one implementation per layout.
 */
public interface Tree2DPainter {

	void paintTree(Graphics2D g, Rectangle2D bounds);
}
