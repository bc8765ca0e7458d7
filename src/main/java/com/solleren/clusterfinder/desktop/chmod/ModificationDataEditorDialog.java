/*
 * Form dialog for one chemical modification. The protected constructor builds the shared rows and
 * the save and close buttons. The public constructor adds description and type rows on top, so
 * dialogs made only through the protected constructor leave descriptionField and typeSelector
 * null. Values go in through loadModificationData or loadCommonData, and come out through trimmed
 * getters that the listener reads after the save command. addRow places each field on the next
 * grid row, so rows appear in the order they are added.
 */
package com.solleren.clusterfinder.desktop.chmod;

import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.ModificationTypeNew;
import com.solleren.clusterfinder.main.MainActionCommands;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Form for one chemical modification: name, description, type, charge, oligomeric state and the
 * added and removed group formulas. Save and close are handled by the listener; the adduct list
 * editor's NewAdductDialog uses the same form with its own fields.
 */
public class ModificationDataEditorDialog extends JDialog {

    private static final long serialVersionUID = 3166504419128463740L;

    private final JPanel formPanel;
    /**
     * Next free grid row; addRow uses it and then advances it.
     */
    private int formRow;
    private final JTextField nameField;
    private final JSpinner chargeSpinner;
    private final JSpinner oligomerSpinner;
    private final JTextField addedGroupField;
    private final JTextField removedGroupField;
    /**
     * Not final because it is assigned only by the public constructor, after the shared form
     * exists; it stays null otherwise, which clear tests for.
     */
    private JTextField descriptionField;
    private JComboBox<ModificationTypeNew> typeSelector;

    public ModificationDataEditorDialog(ChemModEditorDialog owner) {
        // The owner doubles as the listener, so ChemModEditorDialog receives both the save and the
        // close commands; this dialog is not modal.
        this(owner, owner, "Chemical modification", false, MainActionCommands.SAVE_MODIFICATION_DATA_COMMAND.getName());
        descriptionField = new JTextField(25);
        addRow("Description", descriptionField);
        typeSelector = new JComboBox<>(ModificationTypeNew.values());
        addRow("Type", typeSelector);
        // Cleared after the type selector is added, because a JComboBox built from an array starts
        // with its first item selected; clear leaves it with no selection.
        clear();
        // Packed again, since two rows were added after the protected constructor had already
        // packed.
        pack();
    }

    /**
     * Builds the common form; the save button sends saveCommand to the listener, the close button
     * hides the dialog and sends CLOSE_MOD_EDITOR_COMMAND.
     */
    protected ModificationDataEditorDialog(Window owner, ActionListener listener, String title, boolean modal, String saveCommand) {
        super(owner, title);
        setModal(modal);
        // Hiding instead of disposing keeps the dialog and its fields for the next use.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        formPanel = new JPanel(new GridBagLayout());
        formPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        getContentPane().add(formPanel, BorderLayout.CENTER);
        nameField = new JTextField(25);
        addRow("Name", nameField);
        // Charge runs from -10 to 10 starting at 0; the oligomeric state runs from 1 to 10
        // starting at 1.
        chargeSpinner = new JSpinner(new SpinnerNumberModel(0, -10, 10, 1));
        addRow("Charge", chargeSpinner);
        oligomerSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
        addRow("Oligomeric state", oligomerSpinner);
        addedGroupField = new JTextField(25);
        addRow("Added group formula", addedGroupField);
        removedGroupField = new JTextField(25);
        addRow("Removed group formula", removedGroupField);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton saveButton = new JButton("Save");
        saveButton.setActionCommand(saveCommand);
        saveButton.addActionListener(listener);
        buttonPanel.add(saveButton);
        JButton closeButton = new JButton("Close");
        closeButton.setActionCommand(MainActionCommands.CLOSE_MOD_EDITOR_COMMAND.getName());
        // Close both hides the dialog and passes CLOSE_MOD_EDITOR_COMMAND to the listener.
        closeButton.addActionListener(e -> setVisible(false));
        closeButton.addActionListener(listener);
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Pressing Enter in the form triggers save.
        getRootPane().setDefaultButton(saveButton);
        pack();
    }

    /** Appends a labelled field to the form. */
    protected void addRow(String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        // Label in column 0, right-aligned; the field goes in column 1 and takes all extra width.
        c.insets = new Insets(0, 0, 5, 5);
        c.anchor = GridBagConstraints.EAST;
        c.gridy = formRow;
        formPanel.add(new JLabel(label), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        formPanel.add(field, c);
        formRow++;
    }

    public void clear() {
        nameField.setText("");
        chargeSpinner.setValue(0);
        oligomerSpinner.setValue(1);
        addedGroupField.setText("");
        removedGroupField.setText("");
        // A null descriptionField means the protected-constructor path, where typeSelector is also
        // null, so both are skipped together. Index -1 leaves no type selected, so getModType
        // returns null.
        if (descriptionField != null) {
            descriptionField.setText("");
            typeSelector.setSelectedIndex(-1);
        }
    }

    public void loadModificationData(ChemicalModification mod) {
        // Only valid for dialogs made by the public constructor, where the description and type
        // fields exist.
        descriptionField.setText(mod.getDescription());
        typeSelector.setSelectedItem(mod.getModificationType());
        loadCommonData(mod.getName(), mod.getCharge(), mod.getOligomericState(), mod.getAddedGroup(), mod.getRemovedGroup());
    }

    protected void loadCommonData(String name, int charge, int oligomericState, String addedGroup, String removedGroup) {
        nameField.setText(name);
        chargeSpinner.setValue(charge);
        // Clamped to the spinner minimum; for example, a stored 0 is shown as 1.
        oligomerSpinner.setValue(Math.max(1, oligomericState));
        // Null groups show as empty text, so the getters then return "" rather than null.
        addedGroupField.setText(addedGroup == null ? "" : addedGroup);
        removedGroupField.setText(removedGroup == null ? "" : removedGroup);
    }

    public String getModName() {
        return nameField.getText().trim();
    }

    public String getModDescription() {
        return descriptionField.getText().trim();
    }

    /** The chosen type, null if none is selected. */
    public ModificationTypeNew getModType() {
        return (ModificationTypeNew) typeSelector.getSelectedItem();
    }

    public int getCharge() {
        return spinnerValue(chargeSpinner);
    }

    public int getOligomericState() {
        return spinnerValue(oligomerSpinner);
    }

    public String getAddedGroup() {
        return addedGroupField.getText().trim();
    }

    public String getRemovedGroup() {
        return removedGroupField.getText().trim();
    }

    /** Commits text typed into the spinner before reading it. */
    private static int spinnerValue(JSpinner spinner) {
        // commitEdit parses the text typed into the spinner; unparsable text keeps the last valid
        // value, for example typing "x" over 2 still reads 2.
        try {
            spinner.commitEdit();
        } catch (ParseException e) {
            // keep the last valid value
        }
        // The cast holds because both spinner models were built from int values.
        return (Integer) spinner.getValue();
    }
}
