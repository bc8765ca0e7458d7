package com.solleren.clusterfinder.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Reports an error: the message and stack trace are always logged, and where a window can be
 * shown an error dialog with the message, the exception text and an expandable stack trace is
 * opened on the event thread. It is created from tasks and data classes too, so the constructor
 * never blocks.
 */
public class ErrorDialog {

	private static final Logger logger = Logger.getLogger(ErrorDialog.class.getName());

	public ErrorDialog(String message, Throwable e) {
		logger.log(Level.SEVERE, message, e);
		// When headless the error is only logged, since showing a dialog there throws
		// HeadlessException.
		if (GraphicsEnvironment.isHeadless())
			return;
		// invokeLater rather than invokeAndWait, so the caller never waits for the user.
		SwingUtilities.invokeLater(() -> show(message, e));
	}

	private static void show(String message, Throwable e) {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		String text = message + (e != null && e.getMessage() != null ? "\n" + e.getMessage() : "");
		// & is escaped before <, so the &lt; it produces is not escaped again. HTML is used so
		// that \n can become <br>.
		panel.add(new JLabel("<html>" + text.replace("&", "&amp;").replace("<", "&lt;")
				.replace("\n", "<br>") + "</html>"), BorderLayout.NORTH);
		if (e != null) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			JTextArea traceArea = new JTextArea(trace.toString());
			traceArea.setEditable(false);
			JScrollPane tracePane = new JScrollPane(traceArea);
			tracePane.setPreferredSize(new Dimension(600, 250));
			// Hidden until Details is pressed. pack then resizes the window to show or hide the
			// trace.
			tracePane.setVisible(false);
			JToggleButton details = new JToggleButton("Details");
			details.addActionListener(ev -> {
				tracePane.setVisible(details.isSelected());
				Window w = SwingUtilities.getWindowAncestor(panel);
				if (w != null)
					w.pack();
			});
			JPanel buttonPanel = new JPanel(new BorderLayout());
			buttonPanel.add(details, BorderLayout.WEST);
			panel.add(buttonPanel, BorderLayout.CENTER);
			panel.add(tracePane, BorderLayout.SOUTH);
		}
		// A null parent centres the dialog on the screen.
		JOptionPane.showMessageDialog(null, panel, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
