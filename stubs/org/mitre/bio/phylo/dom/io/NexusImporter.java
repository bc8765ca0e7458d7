// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.mitre.bio.phylo.TreeParseException;
import org.mitre.bio.phylo.dom.Forest;

/**
 * Imports the trees of the TREES block of a Nexus file: its "translate" table and its
 * "tree name = newick;" statements. Other blocks are ignored.
 */
public class NexusImporter implements PhyloImporter {

	private static final Pattern TREES = Pattern.compile("begin\\s+trees\\s*;(.*?)\\bend(block)?\\s*;",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TREE = Pattern.compile("u?tree\\s+\\*?\\s*[^=]*=(.*)",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public Forest read(BufferedReader reader) throws IOException, TreeParseException {
		if (reader == null)
			throw new IOException("No input to read");
		String text = reader.lines().collect(Collectors.joining("\n")).replaceAll("\\[[^\\]]*\\]", "");
		Matcher block = TREES.matcher(text);
		if (!block.find())
			throw new TreeParseException("No TREES block found");
		Map<String, String> translate = new HashMap<String, String>();
		Forest forest = new Forest();
		for (String statement : block.group(1).split(";")) {
			statement = statement.trim();
			Matcher tree = TREE.matcher(statement);
			if (statement.toLowerCase().startsWith("translate")) {
				for (String pair : statement.substring(9).split(",")) {
					String[] kv = pair.trim().split("\\s+", 2);
					if (kv.length == 2)
						translate.put(kv[0], kv[1].replaceAll("^'|'$", ""));
				}
			} else if (tree.matches())
				forest.addPhylogeny(new NewickReader().parseTree(tree.group(1), translate));
		}
		if (!forest.getPhylogenies().hasNext())
			throw new TreeParseException("No tree in the TREES block");
		return forest;
	}
}
