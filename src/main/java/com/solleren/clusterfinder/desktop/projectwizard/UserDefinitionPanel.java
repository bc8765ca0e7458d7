/*
 * Shows the wizard's user step as a single e-mail field, prefilled from the stored preference and
 * edited through an EmailFormatter. SetupWizardDialog reads getEmail when it builds the project's
 * user, and shows getStepInstructions in its help panel.
 */
package com.solleren.clusterfinder.desktop.projectwizard;

import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.EmailFormatter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class UserDefinitionPanel extends JPanel {
	
	private ActionListener listener;
	/**
	 * Preference value shown at start and returned by getEmail if reading the field fails.
	 */
	private String userEmail;
	
	private JTextField UName;
	private JFormattedTextField EMail;
	
	
	public UserDefinitionPanel(ActionListener listener) {
		this.listener = listener;
		userEmail = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.userEmail).getValue();
		GridBagLayout gridBagLayout = new GridBagLayout();
		// The outer 15-pixel columns and rows act as margins around the label in column 1 and the
		// field in column 3.
		gridBagLayout.columnWidths = new int[]{15, 100, 20, 200, 15};
		gridBagLayout.rowHeights = new int[]{15, 0, 0, 15};
		this.setLayout(gridBagLayout);
		
		JLabel emailLabel = new JLabel("e-mail address");
		GridBagConstraints gbc_lblEmail = new GridBagConstraints();
		gbc_lblEmail.anchor = GridBagConstraints.EAST;
		gbc_lblEmail.insets = new Insets(0, 0, 5, 5);
		gbc_lblEmail.gridx = 1;
		gbc_lblEmail.gridy = 2;
		add(emailLabel, gbc_lblEmail);
		
		// The EmailFormatter controls how typed text is converted and committed as the field's
		// value.
		EMail = new JFormattedTextField(new EmailFormatter());
		EMail.setText(userEmail);
		GridBagConstraints gbc_emailField = new GridBagConstraints();
		gbc_emailField.insets = new Insets(0, 0, 5, 5);
		gbc_emailField.fill = GridBagConstraints.HORIZONTAL;
		gbc_emailField.gridx = 3;
		gbc_emailField.gridy = 2;
		add(EMail, gbc_emailField);
		EMail.setColumns(10);
		
	}
	

	/**
	 * Reads the field's document text directly rather than its committed value, so whatever is
	 * typed is returned even if the formatter has not accepted it. If reading fails, the
	 * preference e-mail is returned.
	 */
	public String getEmail()
	{
		String newEmail = userEmail;
		Document emailDoc = EMail.getDocument();
		try {
			newEmail = emailDoc.getText(0, emailDoc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return newEmail;
	}
	
	/**
	 * Returns HTML help text that the dialog wraps to the help panel's width.
	 */
	public String getStepInstructions()
	{
		return "<html>"
				+ "<p>In order to perform statistical analysis of your data using Labcore web portal you have to specify your user name and password.</p>"
				+"</html>";
		
	}
}
