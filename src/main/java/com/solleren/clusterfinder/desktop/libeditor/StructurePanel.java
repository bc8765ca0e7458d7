/*
 * Draws a compound's 2D structure. loadStructureFromSmiles parses the SMILES into the molecule and
 * drops the cached image. paintComponent then renders the image lazily at the panel's size and
 * reuses it until the size changes. A failed depiction also drops the molecule, so later repaints
 * stop retrying.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Shows the 2D structure of a compound, depicted with CDK from its SMILES and fitted to the panel
 * size. An empty or unreadable SMILES leaves the panel blank.
 */
public class StructurePanel extends JPanel {

	private static final Logger logger = Logger.getLogger(StructurePanel.class.getName());

	private IAtomContainer molecule;
	private BufferedImage image;

	public StructurePanel() {
		setBackground(Color.WHITE);
	}

	public void loadStructureFromSmiles(String smiles) {
		// Both are reset first, so a failed or empty SMILES never leaves the previous structure on
		// screen.
		molecule = null;
		image = null;
		if (smiles != null && !smiles.trim().isEmpty()) {
			try {
				molecule = new SmilesParser(DefaultChemObjectBuilder.getInstance()).parseSmiles(smiles.trim());
			} catch (CDKException e) {
				logger.info("Cannot depict SMILES " + smiles + ": " + e.getMessage());
			}
		}
		repaint();
	}

	public void clearPanel() {
		loadStructureFromSmiles(null);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Nothing is drawn on panels smaller than 10 pixels in either direction.
		if (molecule == null || getWidth() < 10 || getHeight() < 10) return;
		// Regenerated whenever the panel size differs from the cached image, so the depiction
		// always fills the panel.
		if (image == null || image.getWidth() != getWidth() || image.getHeight() != getHeight()) {
			try {
				image = new DepictionGenerator().withSize(getWidth(), getHeight()).withFillToFit()
						.withBackgroundColor(getBackground()).depict(molecule).toImg();
			} catch (CDKException e) {
				logger.info("Cannot depict structure: " + e.getMessage());
				// Clearing the molecule keeps later paints from trying the same failing depiction
				// again.
				molecule = null;
				return;
			}
		}
		g.drawImage(image, 0, 0, null);
	}
}
