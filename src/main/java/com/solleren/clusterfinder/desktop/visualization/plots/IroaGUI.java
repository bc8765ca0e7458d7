/*
 * Builds a toolbar button in one call. addButton sets text, icon, action command and tooltip,
 * attaches the listener when one is given, and sets preferred, minimum and maximum size to the
 * same value when a size is given.
 */
package com.solleren.clusterfinder.desktop.visualization.plots;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * GUI helpers shared by the toolbars
 */
public class IroaGUI {

    /**
     * Creates a button, adds it to the owner and returns it.
     */
    public static JButton addButton(Container owner, String text, Icon icon, ActionListener listener,
            String actionCommand, String toolTip, Dimension size) {
        JButton button = new JButton(text, icon);
        button.setActionCommand(actionCommand);
        button.setToolTipText(toolTip);
        if (listener != null)
            button.addActionListener(listener);
        if (size != null) {
            button.setPreferredSize(size);
            button.setMinimumSize(size);
            button.setMaximumSize(size);
        }
        // Not focusable, so clicking the button leaves keyboard focus on the component that had
        // it.
        button.setFocusable(false);
        owner.add(button);
        return button;
    }

}
