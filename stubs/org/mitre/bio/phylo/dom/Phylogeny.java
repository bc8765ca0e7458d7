// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One tree, held as a PhyloXML-shaped DOM: a &lt;phylogeny&gt; element with an optional &lt;name&gt;
 * and one root &lt;clade&gt;; each clade has an optional &lt;name&gt;, &lt;branch_length&gt; and child clades.
 */
public class Phylogeny {

	private final Element element;

	public Phylogeny(Element phylogenyElement) {
		this.element = phylogenyElement;
	}

	/** The root clade, or null for an empty phylogeny. */
	public Element getRoot() {
		List<Element> roots = children(element, "clade");
		return roots.isEmpty() ? null : roots.get(0);
	}

	/**
	 * Returns all clades whose name matches: with regex the name is a pattern, else a plain string;
	 * with contains a match anywhere in the clade name is enough, else the whole name must match.
	 */
	public List<Element> findCladesWithName(String name, Boolean regex, Boolean ignoreCase, Boolean contains) {
		Pattern pattern = regex ? Pattern.compile(name, ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0) : null;
		String plain = ignoreCase ? name.toLowerCase() : name;
		List<Element> found = new ArrayList<Element>();
		List<Element> todo = new ArrayList<Element>();
		if (getRoot() != null)
			todo.add(getRoot());
		while (!todo.isEmpty()) {
			Element clade = todo.remove(todo.size() - 1);
			todo.addAll(getChildClades(clade));
			String n = getName(clade);
			if (n == null)
				continue;
			boolean match;
			if (pattern != null)
				match = contains ? pattern.matcher(n).find() : pattern.matcher(n).matches();
			else {
				String s = ignoreCase ? n.toLowerCase() : n;
				match = contains ? s.contains(plain) : s.equals(plain);
			}
			if (match)
				found.add(clade);
		}
		return found;
	}

	/** The tree in Newick form. */
	@Override
	public String toString() {
		Element root = getRoot();
		return (root == null ? "" : newick(root)) + ";";
	}

	private static String newick(Element clade) {
		StringBuilder sb = new StringBuilder();
		List<Element> kids = getChildClades(clade);
		for (int i = 0; i < kids.size(); i++)
			sb.append(i == 0 ? "(" : ",").append(newick(kids.get(i)));
		if (!kids.isEmpty())
			sb.append(')');
		if (getName(clade) != null)
			sb.append(getName(clade));
		if (!Double.isNaN(getBranchLength(clade)))
			sb.append(':').append(getBranchLength(clade));
		return sb.toString();
	}

	public static List<Element> getChildClades(Element clade) {
		return children(clade, "clade");
	}

	/** The text of the clade's &lt;name&gt; child, or null. */
	public static String getName(Element clade) {
		List<Element> names = children(clade, "name");
		return names.isEmpty() ? null : names.get(0).getTextContent().trim();
	}

	/** The branch length (element or attribute), or NaN when the clade has none. */
	public static double getBranchLength(Element clade) {
		List<Element> lengths = children(clade, "branch_length");
		String s = lengths.isEmpty() ? clade.getAttribute("branch_length") : lengths.get(0).getTextContent().trim();
		try {
			return s.isEmpty() ? Double.NaN : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			String tag = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
			if (n instanceof Element && tag.equals(localName))
				list.add((Element) n);
		}
		return list;
	}
}
