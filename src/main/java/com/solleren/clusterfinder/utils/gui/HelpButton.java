package com.solleren.clusterfinder.utils.gui;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * "Help" button that sends the action command "showContextHelp" to its listener, which asks the
 * help manager for help on the button. The help ID is kept as the client property "helpID".
 */
public class HelpButton extends JButton {

	private static final long serialVersionUID = 1L;

	public static final String SHOW_CONTEXT_HELP = "showContextHelp";

	public HelpButton(String helpID, ActionListener listener) {
		super("Help");
		// The key "helpID" must match the one under which the listener reads it back.
		putClientProperty("helpID", helpID);
		// The constant lets listeners tell this button's events apart.
		setActionCommand(SHOW_CONTEXT_HELP);
		addActionListener(listener);
	}
}
