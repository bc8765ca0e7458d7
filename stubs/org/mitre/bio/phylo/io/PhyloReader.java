// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.io;

import java.io.BufferedReader;
import java.io.IOException;

import org.mitre.bio.phylo.TreeParseException;
import org.mitre.bio.phylo.dom.Forest;

/**
 * Reads the trees of a tree file into a forest.
 */
public interface PhyloReader {

	/** @throws IOException also when reader is null (a missing input file) */
	Forest read(BufferedReader reader) throws IOException, TreeParseException;
}
