/*
 * Toolbar above the preferences tabs, with load, save and reset buttons, a mode button switching
 * between simple and expert preferences, and a Save button that applies changes. Every button
 * sends its PreferencesPanel command string to the listener passed in, and the panel calls back
 * showSaveWarning, hideSaveWarning and setExpertModeButton to keep the Save button's color and the
 * mode button in step with its state. F1 anywhere in the focused window opens context help.
 */
package com.solleren.clusterfinder.desktop.main.preferences;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class PreferencesToolbar extends CommonToolbar {

	/**
	 * Icons are loaded once, at class load, from the core's icon directory.
	 */
	static final Icon loadIcon = new ImageIcon(ClusterFinderCore.iconDir+ "/load_24.png", "");
    static final Icon saveIcon = new ImageIcon(ClusterFinderCore.iconDir+ "/save_24.png");
	static final Icon restoreIcon = new ImageIcon(ClusterFinderCore.iconDir+ "/restore_24.png");
    static final Icon expertModeIcon = new ImageIcon(ClusterFinderCore.iconDir+ "/prefExpert_24.png");
    static final Icon simpleModeIcon = new ImageIcon(ClusterFinderCore.iconDir + "/prefSimple_24.png");
	/**
	 * Size shared by the three file buttons, the mode button and the separator.
	 */
	static final Dimension buttonDimension = new Dimension(26,26);

    /**
     * Save button background while edits are pending, against the idle background below when
     * nothing needs applying.
     */
    private static final Color SAVE_NEEDED_COLOR = new Color(50, 205, 50);
    private static final Color SAVE_IDLE_COLOR = new Color(180, 180, 180);

    private JButton saveApplyButton;
    private JButton modeButton;
    private ShowHelpAction shAction;

	public PreferencesToolbar(ActionListener commandListener) {

		super(commandListener);

		IroaGUI.addButton(this, null, loadIcon, commandListener, PreferencesPanel.LOAD_PREFERENCES,
		        PreferencesPanel.LOAD_PREFERENCES, buttonDimension);
        IroaGUI.addButton(this, null, saveIcon, commandListener, PreferencesPanel.SAVE_PREFERENCES,
                PreferencesPanel.SAVE_PREFERENCES, buttonDimension);
        IroaGUI.addButton(this, null, restoreIcon, commandListener, PreferencesPanel.RESET_PREFERENCES,
                PreferencesPanel.RESET_PREFERENCES, buttonDimension);

        addSeparator(buttonDimension);
        // The mode button shows the current mode's icon and carries the command that switches to
        // the other mode; setExpertModeButton keeps that pairing after each switch.
        if (ClusterFinderCore.expertModeEnabled()){
            this.modeButton = IroaGUI.addButton(this, null, expertModeIcon, commandListener,
                    PreferencesPanel.SWITCH_TO_SIMPLE_MODE, PreferencesPanel.SWITCH_TO_SIMPLE_MODE, buttonDimension);
        }
        else {
            this.modeButton = IroaGUI.addButton(this, null, simpleModeIcon, commandListener,
                    PreferencesPanel.SWITCH_TO_EXPERT_MODE, PreferencesPanel.SWITCH_TO_EXPERT_MODE, buttonDimension);
        }

        saveApplyButton = new JButton("Save");
        // Its command is APPLY_CHANGES, not SAVE_PREFERENCES, so it checks and applies the tab
        // values rather than opening a file dialog.
        saveApplyButton.setActionCommand(PreferencesPanel.APPLY_CHANGES);
        saveApplyButton.setToolTipText(PreferencesPanel.APPLY_CHANGES);
        saveApplyButton.addActionListener(commandListener);
        saveApplyButton.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 15));
        saveApplyButton.setForeground(Color.BLACK);

        // Opaque with a filled content area so the background color actually shows as the save
        // indicator.
        saveApplyButton.setOpaque(true);
        saveApplyButton.setContentAreaFilled(true);
        saveApplyButton.setBorderPainted(true);

// 1 px dark border + padding
        saveApplyButton.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.DARK_GRAY, 1),
                BorderFactory.createEmptyBorder(4, 14, 4, 14)
        ));

// idle color until changes need saving
        saveApplyButton.setBackground(SAVE_IDLE_COLOR);

        // Preferred and maximum size are equal so the toolbar layout cannot stretch the button.
        saveApplyButton.setPreferredSize(new Dimension(90, 34));
        saveApplyButton.setMaximumSize(new Dimension(90, 34));


        add(saveApplyButton);
		
		// Add a global F1 key handler (shortcut) for F1 key. This allows to give
	    // context-specific help even if the menu bar is not visible.
	    shAction = new ShowHelpAction();
	    // Bound WHEN_IN_FOCUSED_WINDOW so F1 works whichever component in the window has focus;
	    // the action's name is the key linking the input map to the action map.
	    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), shAction.getValue(Action.NAME));
	    getActionMap().put(shAction.getValue(Action.NAME), shAction);

	}

    /**
     * The panel calls this after an edit once construction has finished, and hideSaveWarning after
     * apply, load, reset and every rebuild.
     */
    public void showSaveWarning() {

        saveApplyButton.setBackground(SAVE_NEEDED_COLOR);

    }

    public void hideSaveWarning() {

        saveApplyButton.setBackground(SAVE_IDLE_COLOR);

    }

    public void setExpertModeButton(boolean expertMode) {
        if (expertMode) {
            modeButton.setIcon(expertModeIcon);
            modeButton.setActionCommand(PreferencesPanel.SWITCH_TO_SIMPLE_MODE);
            modeButton.setToolTipText(PreferencesPanel.SWITCH_TO_SIMPLE_MODE);
        }
        else {
            modeButton.setIcon(simpleModeIcon);
            modeButton.setActionCommand(PreferencesPanel.SWITCH_TO_EXPERT_MODE);
            modeButton.setToolTipText(PreferencesPanel.SWITCH_TO_EXPERT_MODE);
        }
    }

}
