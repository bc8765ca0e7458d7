/*
 * Empty panel: the constructor adds no components, so an instance is a blank JPanel.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import javax.swing.JPanel;

public class NewFeatureDataEditor extends JPanel {

	public NewFeatureDataEditor() {
	}

}
