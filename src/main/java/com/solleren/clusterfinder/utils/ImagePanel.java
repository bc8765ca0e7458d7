/*
 * Reads an image file once when built and paints it at the top-left corner, with the preferred
 * size set to the image's pixel size so layouts make room for it.
 */
package com.solleren.clusterfinder.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Panel showing an image read from a file, sized to the image. An unreadable file leaves the
 * panel empty.
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ImagePanel.class.getName());

	private BufferedImage image;

	public ImagePanel(File imageFile) {
		try {
			// ImageIO.read returns null, without throwing, for a format it cannot decode, so image
			// can stay null here too.
			image = ImageIO.read(imageFile);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Failed to read image " + imageFile, e);
		}
		// Without an image the preferred size stays the panel default and only the background is
		// painted.
		if (image != null)
			setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, this);
	}
}
