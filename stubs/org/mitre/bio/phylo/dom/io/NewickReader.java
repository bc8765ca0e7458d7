// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mitre.bio.phylo.TreeParseException;
import org.mitre.bio.phylo.dom.Forest;
import org.mitre.bio.phylo.dom.Phylogeny;
import org.mitre.bio.phylo.io.PhyloReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads Newick trees, each ended by ';', e.g. "((A:1,B:2)AB:0.5,C:3);". Labels may be quoted with
 * single quotes; [comments] are skipped.
 */
public class NewickReader implements PhyloReader {

	private String s;
	private int pos;
	private Document doc;
	private Map<String, String> translate;

	public Forest read(BufferedReader reader) throws IOException, TreeParseException {
		if (reader == null)
			throw new IOException("No input to read");
		init(reader.lines().collect(Collectors.joining("\n")), null);
		Forest forest = new Forest();
		while (pos < s.length()) {
			forest.addPhylogeny(tree());
			expect(';');
			skip();
		}
		if (!forest.getPhylogenies().hasNext())
			throw new TreeParseException("No Newick tree found");
		return forest;
	}

	/** Parses one tree; leaf and node labels found as keys of translate are replaced by its values. */
	Phylogeny parseTree(String text, Map<String, String> translate) throws TreeParseException {
		init(text, translate);
		Phylogeny tree = tree();
		if (peek() == ';')
			pos++;
		skip();
		if (pos < s.length())
			throw new TreeParseException("Unexpected text after tree at position " + pos);
		return tree;
	}

	private void init(String text, Map<String, String> translate) {
		this.s = text.replaceAll("\\[[^\\]]*\\]", "");
		this.pos = 0;
		this.translate = translate;
		skip();
	}

	private Phylogeny tree() throws TreeParseException {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new TreeParseException("No XML document builder", e);
		}
		Element phylogeny = doc.createElementNS(null, "phylogeny");
		doc.appendChild(phylogeny);
		phylogeny.appendChild(clade());
		skip();
		return new Phylogeny(phylogeny);
	}

	private Element clade() throws TreeParseException {
		Element clade = doc.createElementNS(null, "clade");
		skip();
		if (peek() == '(') {
			do {
				pos++;
				clade.appendChild(clade());
				skip();
			} while (peek() == ',');
			expect(')');
		}
		String label = label();
		if (!label.isEmpty())
			add(clade, "name", translate != null && translate.containsKey(label) ? translate.get(label) : label);
		skip();
		if (peek() == ':') {
			pos++;
			skip();
			String length = token();
			try {
				Double.parseDouble(length);
			} catch (NumberFormatException e) {
				throw new TreeParseException("Bad branch length '" + length + "' at position " + pos);
			}
			add(clade, "branch_length", length);
		}
		return clade;
	}

	private String label() throws TreeParseException {
		skip();
		if (peek() != '\'')
			return token();
		StringBuilder sb = new StringBuilder();
		for (pos++; ; pos++) {
			if (pos >= s.length())
				throw new TreeParseException("Unclosed quoted label");
			char c = s.charAt(pos);
			if (c == '\'' && (pos + 1 >= s.length() || s.charAt(pos + 1) != '\'')) {
				pos++;
				return sb.toString();
			}
			if (c == '\'')
				pos++;
			sb.append(c);
		}
	}

	private String token() {
		int start = pos;
		while (pos < s.length() && "(),:;".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos)))
			pos++;
		return s.substring(start, pos);
	}

	private void add(Element clade, String tag, String text) {
		Element e = doc.createElementNS(null, tag);
		e.setTextContent(text);
		clade.appendChild(e);
	}

	private char peek() {
		return pos < s.length() ? s.charAt(pos) : 0;
	}

	private void skip() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private void expect(char c) throws TreeParseException {
		skip();
		if (peek() != c)
			throw new TreeParseException("Expected '" + c + "' at position " + pos);
		pos++;
	}
}
