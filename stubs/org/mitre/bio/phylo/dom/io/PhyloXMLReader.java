// Stand-in for the unserved MITRE PhyloDOM library (org.mitre.bio.phylo), written from the callers in this project (Tree2Image).
package org.mitre.bio.phylo.dom.io;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mitre.bio.phylo.TreeParseException;
import org.mitre.bio.phylo.dom.Forest;
import org.mitre.bio.phylo.dom.Phylogeny;
import org.mitre.bio.phylo.io.PhyloReader;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a PhyloXML document: one phylogeny per &lt;phylogeny&gt; element.
 */
public class PhyloXMLReader implements PhyloReader {

	public Forest read(BufferedReader reader) throws IOException, TreeParseException {
		if (reader == null)
			throw new IOException("No input to read");
		NodeList list;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			list = factory.newDocumentBuilder().parse(new InputSource(reader)).getElementsByTagNameNS("*", "phylogeny");
		} catch (SAXException | ParserConfigurationException e) {
			throw new TreeParseException("Not a PhyloXML document: " + e.getMessage(), e);
		}
		if (list.getLength() == 0)
			throw new TreeParseException("No <phylogeny> element found");
		Forest forest = new Forest();
		for (int i = 0; i < list.getLength(); i++)
			forest.addPhylogeny(new Phylogeny((Element) list.item(i)));
		return forest;
	}
}
