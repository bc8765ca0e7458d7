/*
 * Opens a PDF user manual in the system's default viewer. The three public methods ignore their
 * arguments and each calls openManual. It tries three relative paths in order, resolved against
 * the process working directory, and reports failures through the logger and a warning dialog
 * instead of throwing.
 */
package com.solleren.clusterfinder.main;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Simple class to manage opening the user manual,
 * providing a PDF directly via system default viewer.
 */
public class HelpManager {

	private static final Logger logger = Logger.getLogger(HelpManager.class.getName());

	/**
	 * This is the first candidate; openManual tries two more paths if this one is missing.
	 */
	private static final String MANUAL_PATH = "etc/help/MLSDiscoveryUserManual_v5.0.pdf";

	/**
	 * Open the main help manual
	 */
	public void showTopic(String topicId) {
		openManual();
	}

	/**
	 * Open the main help manual
	 */
	public void showNavigatorWindow() {
		openManual();
	}

	/**
	 * Open the main help manual
	 */
	public void showHelpForComponent(Component component) {
		openManual();
	}

	private void openManual() {

		// Without Desktop support it only logs and returns, with no dialog.
		if (!Desktop.isDesktopSupported()) {
			logger.warning("Desktop API not supported on this platform; cannot open help manual.");
			return;
		}

		File manualFile = new File(MANUAL_PATH);

		if (!manualFile.exists()) {
			manualFile = new File("help/MLSDiscoveryUserManual_v5.0.pdf");
		}

		if (!manualFile.exists()) {
			manualFile = new File("manual/MLSDiscoveryUserManual_v5.0.pdf");
		}

		// The reported path is the last one tried, because manualFile was reassigned at each
		// fallback.
		if (!manualFile.exists()) {
			logger.warning("Help manual not found at: " + manualFile.getAbsolutePath());
			JOptionPane.showMessageDialog(
					null,
					"The user manual could not be found at:\n"
							+ manualFile.getAbsolutePath()
							+ "\n\nPlease reinstall the application.",
					"Help Unavailable",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Any exception from open, such as having no application registered for PDFs, is caught
		// and shown rather than passed on.
		try {
			Desktop.getDesktop().open(manualFile);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to open help manual: " + manualFile.getAbsolutePath(), e);
			JOptionPane.showMessageDialog(
					null,
					"Could not open the user manual.\n" + e.getMessage(),
					"Help Unavailable",
					JOptionPane.WARNING_MESSAGE);
		}

	}

}
