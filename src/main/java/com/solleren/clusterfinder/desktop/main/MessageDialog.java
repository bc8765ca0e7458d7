/*
 * Static helpers that show a warning-titled yes/no question and a plain warning box through
 * JOptionPane; both block until closed.
 */
package com.solleren.clusterfinder.desktop.main;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Static warning boxes.
 */
public class MessageDialog {

	/**
	 * @return JOptionPane.YES_OPTION (= OK_OPTION) or NO_OPTION; CLOSED_OPTION if closed
	 */
	public static int showChoiceWithWarningMsg(String message, Component parent) {
		return JOptionPane.showConfirmDialog(parent, message, "Warning", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
	}

	public static void showWarningMsg(String message) {
		// A null parent centers the box on the screen.
		JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}
}
