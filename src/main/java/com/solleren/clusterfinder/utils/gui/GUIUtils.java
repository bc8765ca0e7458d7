package com.solleren.clusterfinder.utils.gui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Small static helpers for building menus, key bindings and borders.
 */
public class GUIUtils {

	/**
	 * Adds a menu item whose action command is its text.
	 */
	public static JMenuItem addMenuItem(Container menu, String text, ActionListener listener) {
		return addMenuItem(menu, text, listener, text);
	}

	public static JMenuItem addMenuItem(Container menu, String text, ActionListener listener, String actionCommand) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(actionCommand);
		// A null listener is allowed; the item then only carries its action command.
		if (listener != null)
			item.addActionListener(listener);
		menu.add(item);
		return item;
	}

	/**
	 * Binds a key, while the component has the focus, to an action event with the given command sent
	 * to the listener.
	 */
	public static void registerKeyHandler(JComponent component, KeyStroke stroke, ActionListener listener,
			String actionCommand) {
		// WHEN_FOCUSED fires only while the component itself has the focus, not one of its
		// children.
		component.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, actionCommand);
		// The command is also the action map key, so two bindings with the same command on one
		// component replace each other.
		component.getActionMap().put(actionCommand, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The event's source is the component, not the key event's source.
				listener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, actionCommand));
			}
		});
	}

	/**
	 * Adds an empty border of the given width on all sides.
	 */
	public static void addMargin(JComponent component, int margin) {
		component.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
	}
}
