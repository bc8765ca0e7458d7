package com.solleren.clusterfinder.utils;

import java.awt.event.ActionListener;

import javax.swing.JToolBar;

/**
 * Base class of the program's toolbars. It only keeps the command listener, which subclasses hand
 * to their buttons; it is set before the subclass field initialisers run. No buttons are added
 * here, so the subclasses decide the button order.
 */
public class CommonToolbar extends JToolBar {

	private static final long serialVersionUID = 1L;

	protected ActionListener commandListener;

	public CommonToolbar(ActionListener commandListener) {
		super();
		this.commandListener = commandListener;
		// Toolbars cannot be dragged off their window.
		setFloatable(false);
	}
}
