// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.io;

import java.io.BufferedReader;
import java.io.IOException;

import org.mitre.bio.phylo.TreeParseException;
import org.mitre.bio.phylo.dom.Forest;

/**
 * Imports the trees of a foreign tree format into a forest.
 */
public interface PhyloImporter {

	Forest read(BufferedReader reader) throws IOException, TreeParseException;
}
