/*
 * Writes a tree to a file, runs the Tree2Image command-line main on it and inspects the output
 * file. The input format, image format and tree layout are chosen by codes: file type 2 is given
 * Newick and 1 PhyloXML, and image type 2 is read back as PNG and 1 as SVG text. The PNG must have
 * the requested 150 by 120 size, and the SVG must hold the leaf names as element text.
 */
package org.mitre.bio.phylo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Tree2ImageTest {

	@TempDir
	Path dir;

	private Path run(String tree, String fileType, String imageType, String treeType) throws Exception {
		// The codes are appended to the file names, so a later run with the same codes overwrites
		// the earlier files.
		Path in = Files.writeString(dir.resolve("tree" + fileType), tree);
		Path out = dir.resolve("out" + imageType);
		Tree2Image.main(new String[] { "-infile", in.toString(), "-fileType", fileType, "-imageType", imageType,
				"-treeType", treeType, "-width", "150", "-height", "120", "-outfile", out.toString() });
		return out;
	}

	@Test
	void newickAndPhyloXmlBecomeSvgAndPng() throws Exception {
		String newick = "((Alpha:1,Beta:2):1,Gamma:3);";
		BufferedImage png = ImageIO.read(run(newick, "2", "2", "3").toFile());
		assertEquals(150, png.getWidth());
		assertEquals(120, png.getHeight());
		String svg = Files.readString(run(newick, "2", "1", "2"));
		// Looking for ">Alpha<" requires the name as element text rather than any occurrence;
		// passing svg as the message shows the document when the check fails.
		assertTrue(svg.contains(">Alpha<") && svg.contains(">Gamma<"), svg);
		svg = Files.readString(run("<phyloxml><phylogeny><clade><clade><name>Delta</name></clade>"
				+ "<clade><name>Epsilon</name></clade></clade></phylogeny></phyloxml>", "1", "1", "4"));
		assertTrue(svg.contains(">Delta<") && svg.contains(">Epsilon<"), svg);
	}

	@Test
	void unknownTreeTypeFails() {
		Exception e = assertThrows(UnsupportedOperationException.class, () -> run("(A,B);", "2", "1", "9"));
		// The message names the rejected tree-type code exactly as it was passed on the command
		// line.
		assertEquals("Tree2Image.setTree2DPainter: Unsupported TreeType '9'!", e.getMessage());
	}
}
