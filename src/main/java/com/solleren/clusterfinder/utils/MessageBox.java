package com.solleren.clusterfinder.utils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static message and question boxes. The choice methods return 0 (YES_OPTION / OK_OPTION) only
 * when the user agrees. Where no window can be shown the message is logged and a choice answers
 * JOptionPane.CLOSED_OPTION, never yes. Boxes are shown on the event thread, and the calling thread
 * waits for the answer.
 */
public class MessageBox {

	private static final Logger logger = Logger.getLogger(MessageBox.class.getName());

	public static void showInfoMsg(String message) {
		showInfoMsg(message, null);
	}

	public static void showInfoMsg(String message, Component parent) {
		show(parent, message, "Information", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null);
	}

	public static void showWarningMsg(String message) {
		showWarningMsg(message, null);
	}

	public static void showWarningMsg(String message, Component parent) {
		show(parent, message, "Warning", JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, null);
	}

	public static void showErrorMsg(String message) {
		showErrorMsg(message, null);
	}

	public static void showErrorMsg(String message, Component parent) {
		show(parent, message, "Error", JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null);
	}

	/**
	 * @return JOptionPane.YES_OPTION (0) if the user answers yes
	 */
	public static int showChoiceMsg(String message) {
		return showChoiceMsg(message, null);
	}

	public static int showChoiceMsg(String message, Component parent) {
		return show(parent, message, "Please confirm", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null);
	}

	/**
	 * Warning with explicit "Yes" and "Cancel" buttons for irreversible operations.
	 *
	 * @return 0 if the user chooses to proceed
	 */
	public static int showStrongWarningMsg(String message) {
		return showStrongWarningMsg(message, null);
	}

	public static int showStrongWarningMsg(String message, Component parent) {
		// "Yes" is at index 0, so choosing it returns 0, the same as YES_OPTION.
		return show(parent, message, "Warning", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
				new Object[] { "Yes", "Cancel" });
	}

	private static int show(Component parent, String message, String title, int messageType, int optionType,
			Object[] options) {
		if (GraphicsEnvironment.isHeadless()) {
			logger.log(messageType == JOptionPane.ERROR_MESSAGE ? Level.SEVERE : Level.WARNING, title + ": " + message);
			// CLOSED_OPTION (-1) is never a yes, so a confirmation cannot proceed without a user.
			return JOptionPane.CLOSED_OPTION;
		}
		// A one-element array lets the lambda store the answer.
		int[] answer = { JOptionPane.CLOSED_OPTION };
		Runnable dialog = () -> answer[0] = JOptionPane.showOptionDialog(parent, message, title, optionType,
				messageType, null, options, options == null ? null : options[options.length - 1]);
		if (SwingUtilities.isEventDispatchThread()) {
			// On the event thread the dialog runs directly, because invokeAndWait throws there.
			dialog.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(dialog);
			} catch (Exception e) {
				// If showing fails or the wait is interrupted, the answer stays CLOSED_OPTION.
				logger.log(Level.WARNING, "Failed to show message: " + message, e);
			}
		}
		return answer[0];
	}
}
