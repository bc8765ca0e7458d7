/*
 * A frame for editing the current project's name and description and the user's e-mail.
 * loadProjectDetails copies the current values into cached fields and text boxes. The Save and
 * Cancel buttons do nothing themselves: they send their command strings to the listener passed to
 * the constructor. validateProjectParameters then writes the trimmed edits back into the cached
 * fields and reports whether the edit is acceptable, and the getters return those cached values.
 */
package com.solleren.clusterfinder.desktop.projectdetails;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.utils.EmailFormatter;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.TextUtils;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ProjectDefinitionDialogue extends JFrame {

    /**
     * Each of these strings serves as both the button's action command and its tooltip. The
     * listener tells the two buttons apart by comparing the event's command with these constants.
     */
    public static final String CANCEL_PROJECT_INFO_EDIT = "Cancel editing project information";
    public static final String SAVE_PROJECT_INFO_EDIT = "Save edited project information";

    private JTextField projectNameTextField;
    private JTextField projectDescriptionTextField;
    private JFormattedTextField EMail;
    /**
     * These cached values hold what loadProjectDetails read until validateProjectParameters
     * replaces them with edits. They are also the fallback if a text box cannot be read.
     */
    private String userName;
    private String userEmail;
    private String projectName;
    private String projectDescription;
    private JLabel projectNameLabel;
    private JLabel projectDescriptionLabel;
    private JLabel emailLabel;
    private JButton saveButton;
    private JButton cancelButton;

    private static final ImageIcon frameIcon = new ImageIcon(ClusterFinderCore.iconDir + "/edit.png");
    private static final Icon cancelIcon = new ImageIcon(ClusterFinderCore.iconDir + "/cancel16.png");
    private static final Icon saveIcon = new ImageIcon(ClusterFinderCore.iconDir + "/save16.png");

    private ActionListener listener;
    private boolean methodValid;
    private boolean hasChanged;

    private ShowHelpAction shAction;

    /**
     * Create the frame.
     */
    public ProjectDefinitionDialogue(ActionListener listenerComp) {

        listener = listenerComp;

        setIconImage(frameIcon.getImage());

        setSize(new Dimension(500, 200));
        // Closing only hides the frame, so the same instance can be shown again after another
        // loadProjectDetails call.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        GridBagLayout gridBagLayout = new GridBagLayout();
        // The grid has seven rows and six columns. Rows 0 and 6 and columns 0 and 5 form 15-pixel
        // margins, and row 4 is a 30-pixel gap above the buttons. Extra height goes to rows 1, 2,
        // 3 and 5.
        gridBagLayout.rowWeights = new double[] { 0.0, 1.0, 1.0, 1.0, 0.0, 1.0, 0.0 };
        gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 1.0, 0.0 };
        gridBagLayout.columnWidths = new int[] { 15, 100, 150, 20, 200, 15 };
        gridBagLayout.rowHeights = new int[] { 15, 0, 0, 0, 30, 0, 15 };
        getContentPane().setLayout(gridBagLayout);

        projectNameLabel = new JLabel("Project name");
        GridBagConstraints gbc_lblName = new GridBagConstraints();
        gbc_lblName.anchor = GridBagConstraints.EAST;
        gbc_lblName.insets = new Insets(0, 0, 5, 5);
        gbc_lblName.gridx = 1;
        gbc_lblName.gridy = 1;
        getContentPane().add(projectNameLabel, gbc_lblName);

        projectNameTextField = new JTextField();
        GridBagConstraints gbc_textField_2 = new GridBagConstraints();
        // The name and description fields span columns 2 to 4, while the e-mail field below
        // occupies column 2 only.
        gbc_textField_2.gridwidth = 3;
        gbc_textField_2.insets = new Insets(0, 0, 5, 5);
        gbc_textField_2.fill = GridBagConstraints.HORIZONTAL;
        gbc_textField_2.gridx = 2;
        gbc_textField_2.gridy = 1;
        getContentPane().add(projectNameTextField, gbc_textField_2);
        projectNameTextField.setColumns(10);

        projectDescriptionLabel = new JLabel("Project description");
        GridBagConstraints gbc_projectDescriptionLabel = new GridBagConstraints();
        gbc_projectDescriptionLabel.anchor = GridBagConstraints.EAST;
        gbc_projectDescriptionLabel.insets = new Insets(0, 0, 5, 5);
        gbc_projectDescriptionLabel.gridx = 1;
        gbc_projectDescriptionLabel.gridy = 2;
        getContentPane().add(projectDescriptionLabel, gbc_projectDescriptionLabel);

        projectDescriptionTextField = new JTextField();
        GridBagConstraints gbc_textField_3 = new GridBagConstraints();
        gbc_textField_3.gridwidth = 3;
        gbc_textField_3.insets = new Insets(0, 0, 5, 5);
        gbc_textField_3.fill = GridBagConstraints.HORIZONTAL;
        gbc_textField_3.gridx = 2;
        gbc_textField_3.gridy = 2;
        getContentPane().add(projectDescriptionTextField, gbc_textField_3);
        projectDescriptionTextField.setColumns(10);

        emailLabel = new JLabel("e-mail address:");
        GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
        gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
        gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
        gbc_lblNewLabel.gridx = 1;
        gbc_lblNewLabel.gridy = 3;
        getContentPane().add(emailLabel, gbc_lblNewLabel);

        EMail = new JFormattedTextField(new EmailFormatter());
        EMail.setText("");
        GridBagConstraints gbc_textField_5 = new GridBagConstraints();
        gbc_textField_5.insets = new Insets(0, 0, 5, 5);
        gbc_textField_5.fill = GridBagConstraints.HORIZONTAL;
        gbc_textField_5.gridx = 2;
        gbc_textField_5.gridy = 3;
        getContentPane().add(EMail, gbc_textField_5);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(listenerComp);

        cancelButton.setIcon(cancelIcon);
        cancelButton.setActionCommand(CANCEL_PROJECT_INFO_EDIT);
        cancelButton.setToolTipText(CANCEL_PROJECT_INFO_EDIT);

        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnCancel.insets = new Insets(0, 0, 5, 5);
        gbc_btnCancel.gridx = 2;
        gbc_btnCancel.gridy = 5;
        getContentPane().add(cancelButton, gbc_btnCancel);

        saveButton = new JButton("Save changes");
        saveButton.addActionListener(listenerComp);
        saveButton.setIcon(saveIcon);
        saveButton.setActionCommand(SAVE_PROJECT_INFO_EDIT);
        saveButton.setToolTipText(SAVE_PROJECT_INFO_EDIT);

        GridBagConstraints gbc_btnSaveChages = new GridBagConstraints();
        gbc_btnSaveChages.insets = new Insets(0, 0, 5, 5);
        gbc_btnSaveChages.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnSaveChages.gridx = 4;
        gbc_btnSaveChages.gridy = 5;
        getContentPane().add(saveButton, gbc_btnSaveChages);

        // Pressing Enter triggers Save, which sends SAVE_PROJECT_INFO_EDIT to the listener.
        getRootPane().setDefaultButton(saveButton);

        // Hide this window if ESC is pressed
        ActionListener escListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };

        // ESC hides the frame directly and sends no command to the listener, unlike the Cancel
        // button.
        getRootPane().registerKeyboardAction(escListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // pack() resizes the frame to its preferred size and replaces the 500 by 200 size set
        // earlier.
        pack();

        // F1 is bound through the input map to the help action's name, and the action map binds
        // that name to the action. Both entries are needed for the key to work.
        shAction = new ShowHelpAction();
        ((JComponent) getContentPane()).getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                        shAction.getValue(Action.NAME));
        ((JComponent) getContentPane()).getActionMap().put(
                shAction.getValue(Action.NAME), shAction);
    }

    /**
     * The cast requires the current project to be a ClusterFinderProjectImpl; any other type
     * throws ClassCastException. The boxes are cleared before they are refilled. The user name is
     * cached but has no edit box, so getUserName returns it unchanged.
     */
    public void loadProjectDetails() {
        ClusterFinderProjectImpl currentProject = (ClusterFinderProjectImpl) ClusterFinderCore
                .getCurrentProject();
        this.projectName = currentProject.getProjectInformation().getProjectName();
        this.projectDescription = currentProject.getProjectInformation().getProjectDescription();
        this.userName = currentProject.getUser().getUserName();
        this.userEmail = currentProject.getUser().getUserEmail();
        clearEditor();
        setTitle("Edit parameters for current project");

        projectNameTextField.setText(projectName);
        projectDescriptionTextField.setText(projectDescription);
        EMail.setText(userEmail);
    }

    /**
     * Cached fields are updated one by one even when the overall result is false. For example, a
     * name of " A " with an empty e-mail stores "A" and returns false. An empty description falls
     * back to the name. If both are empty, only the name warning is shown. All warnings are joined
     * by newlines into a single message box.
     */
    public boolean validateProjectParameters() {

        boolean editIsValid = true;
        ArrayList<String> warnings = new ArrayList<String>();
        String newName = getEditedProjectName();
        if (!newName.isEmpty()) {
            this.projectName = newName;
        } else {
            warnings.add("Method name can not be empty!");
            editIsValid = false;
        }

        String newDescription = getEditedProjectDescription();
        if (!newDescription.isEmpty()) {
            this.projectDescription = newDescription;
        } else if (!newName.isEmpty()) {
            this.projectDescription = newName;
        } else {
            editIsValid = false;
        }

        String newEmail = getEditedEmail();
        if (!newEmail.isEmpty()) {
            this.userEmail = newEmail;
        } else {
            warnings.add("E-mail can not be empty!");
            editIsValid = false;
        }

        if (warnings.size() > 0) {
            String message = TextUtils.implode("\n", warnings);
            MessageBox.showWarningMsg(message);
        }

        return editIsValid;

    }

    /**
     * Empties all three boxes without touching the cached values.
     */
    public void clearEditor() {

        projectNameTextField.setText("");
        projectDescriptionTextField.setText("");
        EMail.setText("");

    }

    /**
     * Reads the whole document text, from 0 to its length. On BadLocationException it falls back
     * to the cached name. The result is always trimmed, so text made only of spaces counts as
     * empty during validation.
     */
    private String getEditedProjectName() {
        String newProjectName = projectName;
        Document projectNameDoc = projectNameTextField.getDocument();
        try {
            newProjectName = projectNameDoc.getText(0,
                    projectNameDoc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return newProjectName.trim();
    }

    private String getEditedProjectDescription() {
        String newProjectDescription = projectDescription;
        Document projectDescriptionDoc = projectDescriptionTextField
                .getDocument();
        try {
            newProjectDescription = projectDescriptionDoc.getText(0,
                    projectDescriptionDoc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return newProjectDescription.trim();
    }

    /**
     * Returns the raw trimmed text of the e-mail box rather than the formatter's committed value,
     * so the result reflects whatever is typed.
     */
    private String getEditedEmail() {
        String newEmail = userEmail;
        Document emailDoc = EMail.getDocument();
        try {
            newEmail = emailDoc.getText(0,
                    emailDoc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return newEmail.trim();
    }

    /**
     * @return the userEmail
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return the projectName
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @return the projectDescription
     */
    public String getProjectDescription() {
        return projectDescription;
    }

}
