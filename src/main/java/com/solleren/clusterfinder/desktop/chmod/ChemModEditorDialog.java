/*
 * A modeless Swing editor for the chemical modifications stored in the database: a toolbar sends
 * commands to actionPerformed, which opens a shared ModificationDataEditorDialog for create or
 * edit, deletes the selected row, or imports and exports TSV files. The activeModification field
 * carries the mode between opening the editor and pressing save: null means create, non-null means
 * update that object. Every change that succeeds goes to ChemicalModificationsManager or the
 * database utilities first, and refreshAdductList then reloads the adduct and mass-difference
 * lists, the library search adduct choices and the table. DatabaseEventListener lets other windows
 * trigger the same reload when the adduct list changes.
 */
package com.solleren.clusterfinder.desktop.chmod;

import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.ModificationTypeNew;
import com.solleren.clusterfinder.data.MolMassSource;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;
import com.solleren.clusterfinder.desktop.main.MessageDialog;
import com.solleren.clusterfinder.main.ChemicalModificationsManager;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.main.MainActionCommands;
import com.solleren.clusterfinder.modules.msmls.lib.LibraryCompoundSearchParameters;
import com.solleren.clusterfinder.utils.ChemicalModificationsParser;
import com.solleren.clusterfinder.utils.FIOUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class ChemModEditorDialog extends JDialog implements ActionListener, DatabaseEventListener {

    private static final long serialVersionUID = 198865814638486570L;

    private ChemModificationTable adductTable;
    private ChemModEditorToolbar toolBar;
    /**
     * One editor instance is reused for both create and edit, so its fields must be cleared or
     * reloaded each time it opens.
     */
    private ModificationDataEditorDialog modEditor;
    /**
     * Null means the editor is creating a new entry, and non-null means it is editing this object
     * in place; the SAVE command branches on it.
     */
    private ChemicalModification activeModification;
    /**
     * Starts at the user's home directory and changes only after an import file is picked.
     */
    private File baseDirectory;

    public ChemModEditorDialog()
    {
        super(ClusterFinderCore.getMainWindow(), "Chemical modifications editor");
        this.setModalityType(Dialog.ModalityType.MODELESS);
        this.setSize(new Dimension(800, 600));
        this.setPreferredSize(new Dimension(800, 600));
        // Hiding instead of disposing keeps the table and editor alive so the dialog can be shown
        // again.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // The toolbar gets this dialog as its listener, so its buttons arrive in actionPerformed
        // as action commands.
        toolBar = new ChemModEditorToolbar(this);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        adductTable = new ChemModificationTable();

        getContentPane().add(new JScrollPane(adductTable), BorderLayout.CENTER);
        // The editor also receives this dialog, which lets its SAVE and CLOSE commands reach
        // actionPerformed.
        modEditor = new ModificationDataEditorDialog(this);
        activeModification = null;
        baseDirectory = new File(System.getProperty("user.home"));
        // Fills the table from the database before pack sizes the window.
        loadModifications();
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // The command checks are independent ifs, not else-ifs, so each command string is compared
        // against every case.
        if(command.equals(MainActionCommands.NEW_MODIFICATION_COMMAND.getName())) {
            // Clearing the field before showing the editor is what makes a later SAVE create a new
            // entry rather than overwrite the last edited one.
            activeModification = null;
            modEditor.setTitle("Create new modification");
            modEditor.clear();
            modEditor.setLocationRelativeTo(this);
            modEditor.setVisible(true);
        }
        // Edit does nothing when no row is selected, because getSelectedRow returns -1.
        if(command.equals(MainActionCommands.EDIT_MODIFICATION_COMMAND.getName()) && adductTable.getSelectedRow() > -1) {
            //get selected adduct
            ChemModificationTableModel model = (ChemModificationTableModel) adductTable.getModel();
            int column = model.getColumnIndex("Name");
            // The view row is converted to a model row because sorting or the filter header can
            // reorder or hide rows.
            int row = adductTable.convertRowIndexToModel(adductTable.getSelectedRow());
            // The Name column holds the ChemicalModification object itself, not only its name, so
            // the cast gives the live entry.
            activeModification = (ChemicalModification) model.getValueAt(row, column);

            modEditor.setTitle("Edit " + activeModification.getName());
            modEditor.loadModificationData(activeModification);
            modEditor.setLocationRelativeTo(this);
            modEditor.setVisible(true);
        }
        if(command.equals(MainActionCommands.DELETE_MODIFICATION_COMMAND.getName()))
            deleteSelectedModification();

        if(command.equals(MainActionCommands.IMPORT_MODIFICATIONS_COMMAND.getName()))
            importModificationsFromFile();

        if(command.equals(MainActionCommands.EXPORT_MODIFICATIONS_COMMAND.getName()))
            exportModificationsToFile();

        if(command.equals(MainActionCommands.CLOSE_MOD_EDITOR_COMMAND.getName()))
            modEditor.setVisible(false);
        if(command.equals(MainActionCommands.SAVE_MODIFICATION_DATA_COMMAND.getName()))
        {
            if(activeModification == null)
                createNewModification();
            else
                editSelectedModification();
        }
    }

    private void createNewModification()
    {
        if(validateModificationData())
        {
            // The mass correction starts at 0.0 and is overwritten below for every type except
            // ADDUCT.
            ChemicalModification newModification = new ChemicalModification(modEditor.getModName(),
                    modEditor.getModDescription(), modEditor.getCharge(), modEditor.getOligomericState(), 0.0,
                    modEditor.getModType());
            newModification.setAddedGroup(modEditor.getAddedGroup());
            newModification.setRemovedGroup(modEditor.getRemovedGroup());
            newModification.finalizeModification();
            // For ADDUCT the value left after finalizeModification stays; every other type gets
            // the nominal mass correction, read after finalizeModification has run on the new
            // groups.
            if(!modEditor.getModType().equals(ModificationTypeNew.ADDUCT))
                newModification.setMassCorrection(newModification.getNominalMassCorrection());

            try {
                ChemicalModificationsManager.addChemicalModification(newModification);
            } catch (Exception e) {
                // Make sure no stale in-memory entry stays behind after a failed save
                ChemicalModificationsManager.getAllModifications().remove(newModification);
                showSaveErrorDialog(e, newModification.getName());
                return;
            }
            // The field is reset and the editor hidden only after a successful save; on failure
            // the editor stays open with the user's input.
            activeModification = null;
            modEditor.setVisible(false);
            refreshAdductList();
        }
    }

    private void deleteSelectedModification()
    {
        if(adductTable.getSelectedRow() > -1) {
            //get selected adduct
            ChemModificationTableModel model = (ChemModificationTableModel) adductTable.getModel();
            int column = model.getColumnIndex("Name");
            int row = adductTable.convertRowIndexToModel(adductTable.getSelectedRow());
            // The selected entry is stored in activeModification here as well, so it still points
            // at the deleted object after this method ends.
            activeModification = (ChemicalModification) model.getValueAt(row, column);
            // Only an OK answer deletes; any other result leaves the database and the table as
            // they were.
            int approve = MessageDialog.showChoiceWithWarningMsg("Delete selected modification?\n(NO UNDO!)", this);
            if(approve == JOptionPane.OK_OPTION)
            {
                ChemicalModificationsManager.removeChemicalModification(activeModification);
                // The row is removed from the model at once, even though refreshAdductList then
                // rebuilds the whole table from the manager.
                model.removeRow(row);
                refreshAdductList();
            }
        }
    }

    private void editSelectedModification()
    {
        boolean dataValid = validateModificationData();
        if(dataValid)
        {
            // The old name is kept because the update looks up the stored row by it; renaming "A"
            // to "B" sends "A" as the key and the object now named "B".
            String originalName = activeModification.getName();
            // The object is changed in place before the save, so when the save throws, only the
            // name is rolled back and the other fields keep the edited values.
            activeModification.setName(modEditor.getModName());
            activeModification.setDescription(modEditor.getModDescription());
            activeModification.setAddedGroup(modEditor.getAddedGroup());
            activeModification.setRemovedGroup(modEditor.getRemovedGroup());
            activeModification.setCharge(modEditor.getCharge());
            activeModification.setOligomericState(modEditor.getOligomericState());
            activeModification.setModificationType(modEditor.getModType());
            activeModification.finalizeModification();
            if(!modEditor.getModType().equals(ModificationTypeNew.ADDUCT))
                activeModification.setMassCorrection(activeModification.getNominalMassCorrection());
            try {
                ChemicalModificationsManager.updateChemicalModification(originalName, activeModification);
            } catch (Exception e) {
                // In-memory modification was mutated before the DB call threw → it now diverges
                // from the persisted row. Roll back the name so the UI doesn't lie.
                activeModification.setName(originalName);
                showSaveErrorDialog(e, modEditor.getModName());
                return;
            }

            activeModification = null;
            modEditor.setVisible(false);
            refreshAdductList();
        }
    }

    private void exportModificationsToFile()
    {
        final JFileChooser fd = new JFileChooser();
        fd.setAcceptAllFileFilterUsed(false);
        fd.setMultiSelectionEnabled(false);
        fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fd.setDialogTitle("Save modificationd to file:");
        fd.setApproveButtonText("Save modifications");
        fd.setCurrentDirectory(baseDirectory);
        // The default file name has the form CHEMICAL_MODIFICATIONSyyyyMMdd-HHmmss.tsv, which
        // keeps repeated exports from sharing a name.
        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File outputFile = Paths.get(baseDirectory.getAbsolutePath(), "CHEMICAL_MODIFICATIONS" + timestamp + "." +
                MsLibraryFormat.TSV.getFileExtension()).toFile();
        fd.setSelectedFile(outputFile);
        int returnVal = fd.showSaveDialog(null);
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
            outputFile = fd.getSelectedFile();
            // Any other extension, such as "mods.txt", is replaced with the TSV extension, so the
            // file on disk always ends in tsv.
            if(!FilenameUtils.getExtension(outputFile.getName()).equalsIgnoreCase(MsLibraryFormat.TSV.getFileExtension()))
                outputFile = FIOUtils.changeExtension(outputFile, MsLibraryFormat.TSV.getFileExtension());
            try {
                // Only the target file is passed; the parser decides what content to write.
                ChemicalModificationsParser.writeChemicalModificationsToFile(outputFile);
            } catch (Exception e) {
                e.printStackTrace();
                MessageDialog.showWarningMsg("Could not export modifications to file \""
                        + outputFile.getAbsolutePath() + "\":\n" + e.getMessage());
            }
        }
    }

    private void importModificationsFromFile()
    {
        String yesNoQuestion = "Do you want to replace current chemical modifications database?\n(Please back up the current list first)";
        // Only an explicit NO stops the import; closing the question box with any other result
        // goes on to the file chooser.
        if(MessageDialog.showChoiceWithWarningMsg(yesNoQuestion, this) == JOptionPane.NO_OPTION)
            return;

        final JFileChooser fd = new JFileChooser(baseDirectory);
        fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fd.setMultiSelectionEnabled(false);
        fd.setAcceptAllFileFilterUsed(false);
        fd.setFileFilter(new FileNameExtensionFilter("Text files (TAB-separated)", MsLibraryFormat.TSV.getFileExtension()));
        File importFile = null;
        if(fd.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            importFile = fd.getSelectedFile();
            // Remembers the folder so the next import and export dialogs open there.
            baseDirectory = fd.getSelectedFile().getParentFile();
        }
        if(importFile == null)
            return;
        // Starting with an empty list means a parse that throws IOException leaves it empty, and
        // the isEmpty check below then skips every change.
        Collection<ChemicalModification> modifications = new ArrayList<>();

        try {
            modifications = ChemicalModificationsParser.parseChemicalModificationsFile(importFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that yields no modifications never clears the database.
        if(!modifications.isEmpty())
        {
            try {
                // Each of the three steps reports its own failure and the next one still runs, so
                // a failed replace is followed by a reload of whatever the database still holds.
                ChemicalModificationDatabaseUtils.replaceChemicalModificationDatabase(modifications);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Rebuilds the manager's in-memory lists from the replaced database so that
                // getAllModifications returns the imported set.
                ChemicalModificationsManager.populateDataLists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshAdductList();
        }
    }


    /**
     * Called after every successful create, edit, delete or import; the table is reloaded last,
     * after the shared lists it draws on.
     */
    private void refreshAdductList()
    {
        // Reload the in-memory adduct list from the database, then push the fresh data into
        // the library search adducts parameter so it shows the current adducts.
        ClusterFinderCore.getAdductList().loadAdductListFromDatabase(null);
        ClusterFinderCore.getAdductList().loadMassDiffListFromDatabase();
        LibraryCompoundSearchParameters.adductsParameter
                .setChoices(ClusterFinderCore.getAdductList().getAdducts());
        loadModifications();
    }
    /**
     * Public because it also runs from the constructor and from databaseChanged, not only after
     * this dialog's own edits.
     */
    public void loadModifications()
    {
        try {
            // Mass corrections missing in the database are filled in before the table reads them;
            // a failure is printed and loading goes on.
            ChemicalModificationDatabaseUtils.fixMissingMassCorrections();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClusterFinderCore.getAdductList().loadMassDiffListFromDatabase();
        adductTable.setTableModelFromAdductList(ChemicalModificationsManager.getAllModifications());

    }

    /**
     * Checks every rule and collects all messages, so the user sees every problem in a single
     * warning rather than one at a time.
     */
    private boolean validateModificationData()
    {
        boolean valid = true;
        ArrayList<String> messages = new ArrayList<>();
        IMolecularFormula addedFormula = null;
        IMolecularFormula lostFormula = null;
        if(modEditor.getModName().isEmpty()) {
            messages.add("Please specify a name for modification!");
            valid = false;
        }
        if(!modEditor.getAddedGroup().isEmpty()) {
            try {
                // A formula counts as valid only when both the CDK parser and
                // MassDifference.groupMass accept it; the parsed formula objects are not used
                // after this.
                addedFormula = MolecularFormulaManipulator.getMolecularFormula(modEditor.getAddedGroup(),
                        DefaultChemObjectBuilder.getInstance());
                MassDifference.groupMass(modEditor.getAddedGroup(), MolMassSource.FORMULA);
            } catch (Exception e) {
                messages.add("Added group formula invalid!");
                valid = false;
            }
        }

        if(!modEditor.getRemovedGroup().isEmpty()) {
            try {
                lostFormula = MolecularFormulaManipulator.getMolecularFormula(modEditor.getRemovedGroup(),
                        DefaultChemObjectBuilder.getInstance());
                MassDifference.groupMass(modEditor.getRemovedGroup(), MolMassSource.FORMULA);
            } catch (Exception e) {
                messages.add("Removed group formula invalid!");
                valid = false;
            }
        }

        // This lookup also runs when the name field is empty, on top of the empty-name message
        // above.
        ChemicalModification existingByName =
                ChemicalModificationsManager.getDatabaseStoredModificationByName(modEditor.getModName());
        // A clash needs an existing stored entry with that name and either create mode or an entry
        // other than the one being edited; editing "X" and keeping the name "X" passes, while
        // creating a second "X" fails.
        boolean nameConflict = existingByName != null
                && (activeModification == null
                || !existingByName.getName().equals(activeModification.getName()));
        if(nameConflict) {
            messages.add("A modification named \""+modEditor.getModName()+"\" already exists — please choose a different name.");
            valid = false;
        }

        if(modEditor.getModType() == null) {
            messages.add("Please select the type of modification!");
            valid = false;
        }
        else {
            // ADDUCT and COMPOSITE must carry a charge, LOSS and REPEAT must not, and any other
            // type is saved with any charge.
            if((modEditor.getModType().equals(ModificationTypeNew.ADDUCT) ||
                    modEditor.getModType().equals(ModificationTypeNew.COMPOSITE)) )
            {
                if(modEditor.getCharge() == 0)
                {
                    messages.add("Adduct and composite modifications can not have zero charge!");
                    valid = false;
                }
            }
            if((modEditor.getModType().equals(ModificationTypeNew.LOSS) ||
                    modEditor.getModType().equals(ModificationTypeNew.REPEAT)))
            {
                if(modEditor.getCharge() != 0)
                {
                    messages.add("Modifications of the type \"Loss\" and \"Repeat\"  must have zero charge!");
                    valid = false;
                }
            }

        }
        if(!valid)
        {
            String errors = StringUtils.join(messages, "\n");
            MessageDialog.showWarningMsg(errors);
        }
        return valid;

    }
    @Override
    public void databaseChanged(DatabaseChangeEvent e)
    {
        // Only ADDUCT_LIST_CHANGED triggers a reload; the library events are ignored here.
        if(e.getDbEvent().equals(DatabaseEvent.ADDUCT_LIST_CHANGED))
            loadModifications();
    }

    /**
     * Show a user-facing error dialog when a chemical-modification save fails.
     * Plain-English on DB unique-constraint violations so the user understands what
     * happened (e.g. duplicate name) — stack trace goes to stderr for debugging.
     */
    private void showSaveErrorDialog(Exception e, String modName) {
        String causeMsg = (e.getMessage() != null) ? e.getMessage() : "";
        String msg;
        // Both the exception message and its direct cause are searched for either marker; a match
        // deeper in the cause chain shows up as the generic message instead.
        if (causeMsg.contains("23505") || causeMsg.contains("duplicate key")
                || (e.getCause() != null && e.getCause().getMessage() != null
                && (e.getCause().getMessage().contains("23505")
                    || e.getCause().getMessage().contains("duplicate key")))) {
            msg = "A modification named \"" + modName + "\" already exists in the database.\n" +
                  "Please choose a unique name, or check whether the formula you entered\n" +
                  "generates the same name as an existing modification.";
        } else {
            msg = "Could not save modification \"" + modName + "\":\n" + causeMsg;
        }
        e.printStackTrace();
        javax.swing.JOptionPane.showMessageDialog(this, msg, "Save failed",
                javax.swing.JOptionPane.WARNING_MESSAGE);
    }
}
