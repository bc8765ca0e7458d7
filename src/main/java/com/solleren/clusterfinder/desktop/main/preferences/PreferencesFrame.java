/*
 * Frame holding one preferences panel and passing load and save calls straight to it; it only
 * hides on close, so the same frame and panel are reused on every opening.
 */
package com.solleren.clusterfinder.desktop.main.preferences;

import javax.swing.JFrame;

/**
 * Window around the preferences panel.
 */
public class PreferencesFrame extends JFrame {

	private final PreferencesPanel preferencesPanel;

	public PreferencesFrame() {
		super("Preferences");
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		preferencesPanel = new PreferencesPanel();
		getContentPane().add(preferencesPanel);
		pack();
		setLocationRelativeTo(null);
	}

	public void updatePreferencesPanelFromConfiguration() {
		preferencesPanel.updatePreferencesPanelFromConfiguration();
	}

	public void saveCurrentConfiguration() {
		preferencesPanel.saveCurrentConfiguration();
	}
}
