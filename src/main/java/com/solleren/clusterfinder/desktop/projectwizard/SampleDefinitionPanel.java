/*
 * Builds a small form with project-name and e-mail fields above Skip and Continue buttons. Both
 * buttons send their clicks to the listener passed in, which tells them apart by the action
 * commands SKIP_PROJECT_DEFINITION and DEFINE_PROJECT. The constructor also casts that listener to
 * JDialog and makes Continue the dialog's default button, so pressing Enter acts like clicking
 * Continue. The text fields live only in local variables, and the panel offers no getters for
 * their contents.
 */
package com.solleren.clusterfinder.desktop.projectwizard;

import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SampleDefinitionPanel extends JPanel {
	
	private ActionListener listener;
	
	/**
	 * Both icons are static, so they are loaded once for the class from files under
	 * ClusterFinderCore.iconDir and shared by every panel.
	 */
	static final private Icon cancelIcon = new ImageIcon(ClusterFinderCore.iconDir
			+ "/cancel16.png");
	static final private Icon goNextIcon = new ImageIcon(ClusterFinderCore.iconDir
			+ "/goNext_16.png");
	
	/**
	 * The listener must also be a JDialog, or the cast at the end of the constructor throws
	 * ClassCastException after the components have been added.
	 */
	public SampleDefinitionPanel(ActionListener listener){
		
		this.listener = listener;
		
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Columns 0, 2 and 4 are empty margins. Labels and buttons share column 1, and fields
		// share column 3. No column weights are set here, so the grid does not stretch column 3
		// when the panel widens.
		gridBagLayout.columnWidths = new int[] { 15, 100, 20, 200, 15 };
		// Rows 0 and 4 hold no components and keep 15-pixel top and bottom margins; the form uses
		// rows 1 to 3.
		gridBagLayout.rowHeights = new int[] { 15, 0, 0, 0, 15 };

		setLayout(gridBagLayout);

		JLabel projectNameLabel = new JLabel(
				"Project name:");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = 1;
		add(projectNameLabel, gbc_lblName);



		JTextField projectName = new JTextField("New project");
		GridBagConstraints gbc_nameField = new GridBagConstraints();
		gbc_nameField.insets = new Insets(0, 0, 5, 5);
		gbc_nameField.fill = GridBagConstraints.HORIZONTAL;
		gbc_nameField.gridx = 3;
		gbc_nameField.gridy = 1;
		add(projectName, gbc_nameField);
		projectName.setColumns(10);

		JLabel emailLabel = new JLabel(
				"e-mail address:");
		GridBagConstraints gbc_lblEmail = new GridBagConstraints();
		gbc_lblEmail.anchor = GridBagConstraints.EAST;
		gbc_lblEmail.insets = new Insets(0, 0, 5, 5);
		gbc_lblEmail.gridx = 1;
		gbc_lblEmail.gridy = 2;
		add(emailLabel, gbc_lblEmail);

		JTextField emailField = new JTextField("e-mail");
		GridBagConstraints gbc_emailField = new GridBagConstraints();
		gbc_emailField.insets = new Insets(0, 0, 5, 5);
		gbc_emailField.fill = GridBagConstraints.HORIZONTAL;
		gbc_emailField.gridx = 3;
		gbc_emailField.gridy = 2;
		add(emailField, gbc_emailField);
		emailField.setColumns(10);




		JButton cancelButton = new JButton("Skip");
		cancelButton.addActionListener(listener);
		cancelButton.setIcon(cancelIcon);
		// The listener branches on this string rather than on the button label "Skip".
		cancelButton.setActionCommand("SKIP_PROJECT_DEFINITION");
		cancelButton
		.setToolTipText("Cancel editing parameters");
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnCancel.insets = new Insets(0, 0, 5, 5);
		gbc_btnCancel.gridx = 1;
		gbc_btnCancel.gridy = 3;
		add(cancelButton, gbc_btnCancel);

		JButton goNextButton = new JButton("Continue");
		goNextButton.addActionListener(listener);
		goNextButton.setIcon(goNextIcon);
		// The listener receives this command when Continue is clicked or Enter is pressed.
		goNextButton.setActionCommand("DEFINE_PROJECT");
		goNextButton.setToolTipText("Save changes to bin parameters");
		GridBagConstraints gbc_goNextButton = new GridBagConstraints();
		gbc_goNextButton.insets = new Insets(0, 0, 5, 5);
		gbc_goNextButton.fill = GridBagConstraints.HORIZONTAL;
		gbc_goNextButton.gridx = 3;
		gbc_goNextButton.gridy = 3;
		add(goNextButton, gbc_goNextButton);

		((JDialog)listener).getRootPane().setDefaultButton(goNextButton);

		
		
	}
	
	public String getStepInstructions(){
		
		// The HTML wrapper makes a Swing label render the text as HTML, which lets a long
		// instruction wrap.
		return "<html><p>Specify the number of samples in each experimental group</p></html>";
		
	}
	

}
