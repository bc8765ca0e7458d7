// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo;

/**
 * Thrown when a tree file cannot be parsed.
 */
public class TreeParseException extends Exception {

	public TreeParseException(String message) {
		super(message);
	}

	public TreeParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
