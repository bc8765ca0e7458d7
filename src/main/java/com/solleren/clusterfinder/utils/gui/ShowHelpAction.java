package com.solleren.clusterfinder.utils.gui;

import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action, bound to F1 by the toolbars and dialogs, that opens the help for the component that has
 * the focus. Its name is the key under which it is put in input and action maps.
 */
public class ShowHelpAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ShowHelpAction() {
		super("Show help");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// getFocusOwner returns null when no component of this application has the focus.
		ClusterFinderCore.getContextManager().showHelpForComponent(
				KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
	}
}
