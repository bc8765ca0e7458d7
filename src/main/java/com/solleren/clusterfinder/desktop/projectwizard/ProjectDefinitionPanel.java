/*
 * Builds the wizard form where the user picks a project class, enters a project name and
 * description, and sees the project home directory. The directory starts at the home directory
 * stored in the preferences. The directory button only forwards its click to the listener supplied
 * by the caller. That listener is expected to choose a folder and report it back through
 * setProjectDirLabel. The getters read the current widget contents on demand, so they return
 * whatever the user has typed at the moment they are called.
 */
package com.solleren.clusterfinder.desktop.projectwizard;

import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ProjectDefinitionPanel extends JPanel {

	/**
	 * Receives clicks from the directory button; the panel itself never calls it.
	 */
	private ActionListener listener;
	private JTextField projectName;
	private JTextField projectDescription;
	private JLabel projectNameLabel;
	private JLabel descriptionLabel;
	private JLabel projectDirLabel;
	private JButton chooseProjectDirButton;
	/**
	 * Read once from the preferences in the constructor and used only to set the label's first
	 * text.
	 */
	private File projectHome;
	private JLabel lblProjectClass;
	private JComboBox<Object> projectClasscomboBox;

	public ProjectDefinitionPanel(ActionListener listener) {

		this.listener = listener;
	
		// Must be set before projectDirLabel is built, because the label shows
		// projectHome.getPath().
		projectHome = ClusterFinderCore.getConfiguration().getPreferences()
				.getParameter(ClusterFinderPreferences.homeDirectory)
				.getValue();

		GridBagLayout gridBagLayout = new GridBagLayout();
		// Only column 3, which holds the combo box and fields, has weight, so it takes all extra
		// width. Columns 0, 2 and 4 hold no components and act as fixed 15, 20 and 15 pixel
		// margins.
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0 };
		gridBagLayout.columnWidths = new int[] { 15, 100, 20, 200, 15 };
		// These heights are minimums: row 0 still grows to fit the combo box placed in it.
		gridBagLayout.rowHeights = new int[] { 15, 0, 0, 0, 0 };
		setLayout(gridBagLayout);

		lblProjectClass = new JLabel("Project class");
		GridBagConstraints gbc_lblProjectClass = new GridBagConstraints();
		gbc_lblProjectClass.anchor = GridBagConstraints.EAST;
		gbc_lblProjectClass.insets = new Insets(0, 0, 5, 5);
		gbc_lblProjectClass.gridx = 1;
		gbc_lblProjectClass.gridy = 0;
		add(lblProjectClass, gbc_lblProjectClass);

		projectClasscomboBox = new JComboBox<Object>();
		// The model holds only LibraryProjectClass constants, which is what lets
		// getLibraryProjectClass cast the selection. A non-empty array also makes the first
		// constant selected at start.
		projectClasscomboBox.setModel(new DefaultComboBoxModel<Object>(LibraryProjectClass.values()));
		GridBagConstraints gbc_projectClasscomboBox = new GridBagConstraints();
		gbc_projectClasscomboBox.insets = new Insets(0, 0, 5, 5);
		gbc_projectClasscomboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_projectClasscomboBox.gridx = 3;
		gbc_projectClasscomboBox.gridy = 0;
		add(projectClasscomboBox, gbc_projectClasscomboBox);

		projectNameLabel = new JLabel("Project name");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = 1;
		add(projectNameLabel, gbc_lblName);

		projectName = new JTextField("New project");
		GridBagConstraints gbc_nameField = new GridBagConstraints();
		gbc_nameField.insets = new Insets(0, 0, 5, 5);
		gbc_nameField.fill = GridBagConstraints.HORIZONTAL;
		gbc_nameField.gridx = 3;
		gbc_nameField.gridy = 1;
		add(projectName, gbc_nameField);
		projectName.setColumns(10);

		descriptionLabel = new JLabel("Description");
		GridBagConstraints gbc_descriptionLabel = new GridBagConstraints();
		gbc_descriptionLabel.anchor = GridBagConstraints.EAST;
		gbc_descriptionLabel.insets = new Insets(0, 0, 5, 5);
		gbc_descriptionLabel.gridx = 1;
		gbc_descriptionLabel.gridy = 2;
		add(descriptionLabel, gbc_descriptionLabel);

		projectDescription = new JTextField("New project description");
		GridBagConstraints gbc_projectDescription = new GridBagConstraints();
		gbc_projectDescription.insets = new Insets(0, 0, 5, 5);
		gbc_projectDescription.fill = GridBagConstraints.HORIZONTAL;
		gbc_projectDescription.gridx = 3;
		gbc_projectDescription.gridy = 2;
		add(projectDescription, gbc_projectDescription);
		projectDescription.setColumns(10);

		chooseProjectDirButton = new JButton("Select project home directory");
		chooseProjectDirButton.addActionListener(listener);
		// The listener tells this button apart by this exact command string, so it must match what
		// the listener compares against.
		chooseProjectDirButton.setActionCommand("Select project home directory");
		GridBagConstraints gbc_chooseProjectDirButton = new GridBagConstraints();
		gbc_chooseProjectDirButton.anchor = GridBagConstraints.EAST;
		gbc_chooseProjectDirButton.insets = new Insets(0, 0, 5, 5);
		gbc_chooseProjectDirButton.gridx = 1;
		gbc_chooseProjectDirButton.gridy = 3;
		add(chooseProjectDirButton, gbc_chooseProjectDirButton);

		projectDirLabel = new JLabel(projectHome.getPath());
		GridBagConstraints gbc_projectDirLabel = new GridBagConstraints();
		gbc_projectDirLabel.anchor = GridBagConstraints.WEST;
		gbc_projectDirLabel.insets = new Insets(0, 0, 5, 5);
		gbc_projectDirLabel.gridx = 3;
		gbc_projectDirLabel.gridy = 3;
		add(projectDirLabel, gbc_projectDirLabel);

	}

	/**
	 * Changes only the displayed text; projectHome is left as read from the preferences.
	 */
	public void setProjectDirLabel(String pdLabel) {
		projectDirLabel.setText(pdLabel);
	}

	public String getProjectName() {

		// This default is returned only if reading the document throws; an emptied field yields an
		// empty string, not "New project".
		String projectNameString = "New project";
		Document projectNameDoc = projectName.getDocument();
		try {
			// Reading from offset 0 for the document's full length returns the whole field text.
			projectNameString = projectNameDoc.getText(0, projectNameDoc.getLength());
		} catch (BadLocationException e) {

			e.printStackTrace();
		}

		return projectNameString;
	}

	public String getProjectDescription() {

		// Same fallback rule as getProjectName: the default is used only when getText throws.
		String projectDescriptionString = "New project description";
		Document projectDescriptionDoc = projectDescription.getDocument();
		try {
			projectDescriptionString = projectDescriptionDoc.getText(0, projectDescriptionDoc.getLength());
		} catch (BadLocationException e) {

			e.printStackTrace();
		}

		return projectDescriptionString;
	}

	public String getStepInstructions() {

		// The run mode is inserted at call time, so the text follows the current value of
		// ClusterFinderCore.getRunMode().
		return "Define name and give brief description to your new project. Specify the directory where you want to store it (defaults to \"Projects\" directory inside "+ClusterFinderCore.getRunMode()+" program folder)";

	}

	public LibraryProjectClass getLibraryProjectClass() {
		// Returns null if nothing is selected, for example when the enum has no constants.
		return (LibraryProjectClass) projectClasscomboBox.getSelectedItem();
	}
}
