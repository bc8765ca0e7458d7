// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The phylogenies read from one tree file, in file order.
 */
public class Forest {

	private final List<Phylogeny> phylogenies = new ArrayList<Phylogeny>();

	public void addPhylogeny(Phylogeny phylogeny) {
		phylogenies.add(phylogeny);
	}

	public Iterator<Phylogeny> getPhylogenies() {
		return phylogenies.iterator();
	}
}
