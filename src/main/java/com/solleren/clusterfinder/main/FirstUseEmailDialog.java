/*
 * A first-run dialog that collects the user's e-mail and a default projects directory. It
 * validates the e-mail, writes both values into the shared preferences reached through
 * ClusterFinderCore, and saves the configuration to the config file. The constructor builds the
 * layout and leaves the dialog hidden, so the caller must call setVisible(true) to show it. Both
 * buttons route through actionPerformed, which branches on the action command: browsing only fills
 * the directory field, while saving validates, updates preferences, persists them, and disposes
 * the dialog only when the write succeeds.
 */
package com.solleren.clusterfinder.main;

import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.parameters.types.EmailParameter;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class FirstUseEmailDialog extends JDialog implements ActionListener {

	private JTextField emailTextField;
	private JTextField dirTextField;

	private JButton saveEmailButton;
	private JButton browseDirButton;

	private JPanel panel;
	private JPanel panel2;
	private JLabel lblNewLabel;

	/**
	 * Loaded once when the class loads, and shared by every instance.
	 */
	private static final Icon userInfoIcon = new ImageIcon(
			ClusterFinderCore.iconDir + "/user_information.png");

	/**
	 * These action commands let the single actionPerformed listener tell the two buttons apart.
	 */
	private static final String SAVE_EMAIL = "SAVE_EMAIL";
	private static final String BROWSE_DIR = "BROWSE_DIR";

	public FirstUseEmailDialog(Frame owner, boolean modal) {
		super(owner, modal);

		setTitle("Please enter your e-mail ...");
		setSize(new Dimension(600, 380));
		setPreferredSize(new Dimension(600, 380));

		// The window's close button does nothing, so the dialog is left only through a successful
		// save, the one path that calls dispose.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		getContentPane().setLayout(new BorderLayout());

		panel = new JPanel();
		panel.setLayout(new GridLayout(3, 1, 5, 5));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Input rows sit at the bottom, while the explanatory label fills the centre.
		getContentPane().add(panel, BorderLayout.SOUTH);

		JPanel emailRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		emailRow.add(new JLabel("E-mail:"));
		emailTextField = new JTextField();
		emailTextField.setColumns(38);
		emailRow.add(emailTextField);
		panel.add(emailRow);

		JPanel dirRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		dirRow.add(new JLabel("Projects directory:"));
		dirTextField = new JTextField();
		dirTextField.setColumns(28);
		dirRow.add(dirTextField);
		browseDirButton = new JButton("Browse...");
		browseDirButton.setActionCommand(BROWSE_DIR);
		browseDirButton.addActionListener(this);
		dirRow.add(browseDirButton);
		panel.add(dirRow);

		JPanel btnRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		saveEmailButton = new JButton("Save");
		saveEmailButton.setActionCommand(SAVE_EMAIL);
		saveEmailButton.addActionListener(this);
		btnRow.add(saveEmailButton);
		panel.add(btnRow);

		panel2 = new JPanel();
		panel2.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Use HTML label to break lines automatically:
		String message = "<HTML><body style='width: 300px; text-align: left;'>"
				+ "This is the first time the current version of "
				+ ClusterFinderCore.getRunMode()
				+ " is run on your computer.\n"
				+ "Please provide a valid e-mail and select your default projects directory below.\n"
				+ "You may change these afterwards by editing program preferences.<HTML>";

		panel2.setLayout(new BorderLayout(0, 0));

		lblNewLabel = new JLabel(message);
		lblNewLabel.setAlignmentX(0.5f);
		lblNewLabel.setIcon(userInfoIcon);

		panel2.add(lblNewLabel);

		getContentPane().add(panel2, BorderLayout.CENTER);

		// On pressing enter, the default action is to save email:
		JRootPane rootPane = SwingUtilities.getRootPane(saveEmailButton);
		// This lookup only works because saveEmailButton was already added to the dialog above;
		// run before that, getRootPane would return null and this line would throw.
		rootPane.setDefaultButton(saveEmailButton);

		// pack sizes the dialog to its 600x380 preferred size, and the null argument centres it on
		// screen.
		pack();
		setLocationRelativeTo(null);
		// The dialog stays hidden after construction; showing it is the caller's job.
		setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();

		if (command.equals(BROWSE_DIR)) {
			JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setDialogTitle("Select default projects directory");
			String currentPath = dirTextField.getText();
			// The chooser starts in the typed directory only if the field is non-empty and the
			// path exists; otherwise it opens at its default location.
			if (currentPath.length() > 0) {
				File currentDir = new File(currentPath);
				if (currentDir.exists()) {
					chooser.setCurrentDirectory(currentDir);
				}
			}
			int result = chooser.showDialog(this, "Select");

			if (result == JFileChooser.APPROVE_OPTION) {
				// On cancel the field keeps its previous text.
				dirTextField.setText(chooser.getSelectedFile().getPath());
			}
		}

		if (command.equals(SAVE_EMAIL)) {

			String newEmail = "";

			ArrayList<String> errorMessages = new ArrayList<String>();

			Document emailDoc = emailTextField.getDocument();
			try {
				// Reading from 0 to getLength() returns the whole field text, so this range cannot
				// raise BadLocationException; if it did, newEmail would stay empty and fail
				// validation.
				newEmail = emailDoc.getText(0, emailDoc.getLength());
			} catch (BadLocationException e) {
				// Should not happen...
				e.printStackTrace();
			}

			// A throwaway parameter used only for its validation: checkValue appends any problems
			// to errorMessages and returns whether the value passed.
			EmailParameter ep = new EmailParameter("ep", "ep");
			ep.setValue(newEmail);
			if (ep.checkValue(errorMessages)) {

				// notify the configuration about new email
				ClusterFinderCore
						.getConfiguration()
						.getPreferences()
						.getParameter(ClusterFinderPreferences.userEmail)
						.setValue(newEmail);

				// new projects home directory
				String dirPath = dirTextField.getText().trim();
				// A blank or whitespace-only entry skips this step, keeping the previous home and
				// working directories, while the e-mail is still saved.
				if (!dirPath.isEmpty()) {
					File dir = new File(dirPath);
					ClusterFinderCore
							.getConfiguration()
							.getPreferences()
							.getParameter(ClusterFinderPreferences.homeDirectory)
							.setValue(dir);
					ClusterFinderCore.setWorkingDirectory(dir);
				}

				// save configuration to disk
				try {
					// The in-memory preferences are already updated at this point, so a failed
					// write leaves them changed but unsaved, and the dialog stays open for another
					// try.
					ClusterFinderCore.getConfiguration().saveConfiguration(
							ClusterFinderCore.getConfigfile());
					MessageBox.showInfoMsg("User information has been updated");
					setVisible(false);
					dispose();
				} catch (IOException e) {
					new ErrorDialog("Failed to save preferences!", e);
				}
			} else {
				// For example, one error "X" produces "Please check the settings:\n\nX\n", and the
				// dialog stays open.
				StringBuilder message = new StringBuilder(
						"Please check the settings:\n\n");
				for (String m : errorMessages) {
					message.append(m + "\n");
				}
				MessageBox.showInfoMsg(message.toString());
			}
		}

	}

}
