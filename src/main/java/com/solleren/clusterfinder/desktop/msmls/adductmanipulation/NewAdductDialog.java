/*
 * Adds two SMILES text fields below the inherited modification form and records which Adduct or
 * MassDifference is being edited. Both load methods call reset first, so after a load at most one
 * of currentAdduct and currentDiff is non-null, and a fresh reset leaves both null. The name and
 * lost-group getters delegate to the inherited form accessors. The SMILES getters read their own
 * fields.
 */
package com.solleren.clusterfinder.desktop.msmls.adductmanipulation;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.desktop.chmod.ModificationDataEditorDialog;

import javax.swing.JTextField;

/**
 * Adduct / mass difference form of the adduct list editor: the modification form plus SMILES
 * fields for the groups of a mass difference. The loaded adduct or mass difference (null for a
 * new entry) tells the editor whether to create or update.
 */
public class NewAdductDialog extends ModificationDataEditorDialog {

    private static final long serialVersionUID = -1528413964417931437L;

    private final JTextField addedGroupSmilesField;
    private final JTextField lostGroupSmilesField;
    private Adduct currentAdduct;
    private MassDifference currentDiff;

    public NewAdductDialog(AdductListEditor owner, String title, boolean modal) {
        // The owner editor is passed to the inherited constructor twice, together with
        // AdductListEditor.CREATE_ADDUCT_COMMAND.
        super(owner, owner, title, modal, AdductListEditor.CREATE_ADDUCT_COMMAND);
        addedGroupSmilesField = new JTextField(25);
        addRow("Added group SMILES", addedGroupSmilesField);
        lostGroupSmilesField = new JTextField(25);
        addRow("Removed group SMILES", lostGroupSmilesField);
        // pack runs after both addRow calls so the dialog is sized to include the two SMILES rows.
        pack();
    }

    /**
     * Clears the inherited fields, both SMILES fields and both loaded entries, so getCurrentAdduct
     * and getCurrentDiff return null until the next load.
     */
    public void reset() {
        clear();
        addedGroupSmilesField.setText("");
        lostGroupSmilesField.setText("");
        currentAdduct = null;
        currentDiff = null;
    }

    public void loadAdduct(Adduct adduct) {
        reset();
        // This must follow reset, which would otherwise null the entry just stored.
        currentAdduct = adduct;
        loadCommonData(adduct.getName(), adduct.getCharge(), adduct.getOligoState(), adduct.getAddedGroupString(),
                adduct.getNeutralLossString());
    }

    public void loadMassDiff(MassDifference diff) {
        reset();
        currentDiff = diff;
        // A MassDifference has no charge or oligo state here, so the fixed values 0 and 1 fill
        // those form fields.
        loadCommonData(diff.getName(), 0, 1, diff.getAddedGroup(), diff.getRemovedGroup());
    }

    public String getAdductName() {
        return getModName();
    }

    public String getLostGroup() {
        return getRemovedGroup();
    }

    public String getAddedGroupSmiles() {
        // Trimmed, so input made only of spaces reads back as an empty string.
        return addedGroupSmilesField.getText().trim();
    }

    public String getLostGroupSmiles() {
        return lostGroupSmilesField.getText().trim();
    }

    public Adduct getCurrentAdduct() {
        return currentAdduct;
    }

    public MassDifference getCurrentDiff() {
        return currentDiff;
    }
}
