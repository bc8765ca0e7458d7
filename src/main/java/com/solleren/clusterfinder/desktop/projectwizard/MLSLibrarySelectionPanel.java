/*
 * Offers a drop-down of the standard libraries returned by LibraryUtils and reports which one the
 * user picked. The combo box starts with nothing selected, so getSelectedLibrary returns null
 * until the user makes a choice.
 */
package com.solleren.clusterfinder.desktop.projectwizard;

import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.utils.LibraryUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Standard library selection panel for setup wizard.
 * User selects the standard compound library for the project
 *
 */
public class MLSLibrarySelectionPanel extends JPanel {

	private static final long serialVersionUID = -1377692173742886456L;

	private JPanel selectorPanel;
	private SetupWizardDialog parentDialog;

	private JComboBox comboBox;
        private StandardLibrary prefsLibrary;

	public MLSLibrarySelectionPanel(SetupWizardDialog parentDialog) {
		super();

		this.parentDialog = parentDialog;

		JLabel lblSelectStandardLibrary = new JLabel("Select standard library");
		add(lblSelectStandardLibrary);

		StandardLibrary[] allLibs = LibraryUtils.getLibraryList();

		comboBox = new JComboBox(new DefaultComboBoxModel(allLibs));
		// Index -1 clears the automatic first-item selection, which forces an explicit choice.
		comboBox.setSelectedIndex(-1);
		// Preferred, current and minimum size are all 200 by 30, so the box keeps that size no
		// matter how long the entries are.
		comboBox.setPreferredSize(new Dimension(200, 30));
		comboBox.setSize(new Dimension(200,30));
		comboBox.setMinimumSize(new Dimension(200,30));
	
		add(comboBox);

		selectorPanel = new JPanel();
		selectorPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		add(selectorPanel, BorderLayout.CENTER);
		selectorPanel.setLayout(new BoxLayout(selectorPanel, BoxLayout.Y_AXIS));
	}

	/**
	 * Returns instructions to be displayed in setup wizard dialog
	 * 
	 * @return instructions text for this step
	 */
	public String getStepInstructions() {
		return "Select standard compound library version for the project";
	}

	public StandardLibrary getSelectedLibrary() {
		// The cast holds because the model holds only StandardLibrary items; the result is null
		// while nothing is selected.
		return (StandardLibrary) comboBox.getSelectedItem();
	}
}
