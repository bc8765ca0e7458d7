/*
 * Provides a Swing window for browsing, creating, editing, deleting, enabling, importing and
 * exporting the adducts and mass differences held in ClusterFinderCore's adduct list. Toolbar and
 * dialog buttons send action events whose command strings are matched in actionPerformed, and item
 * events carrying a ModificationType switch which subset the table shows. The create and update
 * paths read the dialog fields, validate them, check for name clashes, write through the adduct
 * list to the database and then refresh the table. The modType field ties these together: it is
 * set by item events and decides whether a submitted dialog is treated as a mass difference or an
 * adduct. Validation messages pile up in importErrors, and the adduct paths show the newest one
 * when a check fails.
 */
package com.solleren.clusterfinder.desktop.msmls.adductmanipulation;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.ModificationType;
import com.solleren.clusterfinder.data.MolMassSource;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;
import com.solleren.clusterfinder.desktop.chmod.MsLibraryFormat;
import com.solleren.clusterfinder.desktop.main.MessageDialog;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ChemicalModificationsManager;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.AdductManipulationUtils;
import com.solleren.clusterfinder.utils.ChemicalModificationsParser;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.FIOUtils;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.TextUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.formula.MolecularFormula;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * Acts as both the action listener for command strings and the item listener for the
 * modification-type selector, so all user input from the toolbar and dialog ends in this class.
 */
public class AdductListEditor extends JFrame implements ActionListener, ItemListener {
    private AdductTable adductTable;
    private JScrollPane scrollPane;
    private AdductListEditorToolbar adductListEditorToolbar;
    private NewAdductDialog newAdductDialog;
    /**
     * Command strings are compared with equals in actionPerformed, so a sender must use these
     * exact values, including the trailing underscore in LOAD_ADDUCTS_COMMAND.
     */
    public final static String CREATE_ADDUCT_COMMAND = "CREATE_NEW_ADDUCT";
    public final static String NEW_ADDUCT_DIALOG_COMMAND = "NEW_ADDUCT_DIALOG";
    public final static String EDIT_ADDUCT_DIALOG_COMMAND = "EDIT_ADDUCT_DIALOG";
    public final static String SAVE_ADDUCT_DATA_COMMAND = "SAVE_ADDUCT_DATA";
    public final static String DELETE_ADDUCT_COMMAND = "DELETE_ADDUCT";
    public final static String SELECT_ALL_COMMAND = "SELECT_ALL";
    public final static String SELECT_DEFAULT_COMMAND = "SELECT_DEFAULT";
    public final static String LOAD_ADDUCTS_COMMAND = "LOAD_ADDUCTS_";
    public final static String EXPORT_ADDUCTS_COMMAND = "EXPORT_ADDUCTS";
    /**
     * Loaded once per class from the core icon directory and shared by every editor instance.
     */
    private static final ImageIcon frameIcon = new ImageIcon(ClusterFinderCore.iconDir+"/adductList.png");
    /**
     * Subset currently shown in the table; a CREATE_ADDUCT_COMMAND follows the mass-difference
     * path only when this equals MASS_DIFFERENCES, and the adduct path for every other value.
     */
    private ModificationType modType;
    /**
     * Accumulates one newline-joined message per failed verifyAdduct or verifyMassDiff call; the
     * adduct create and update paths display its last entry after a failed check.
     */
    private ArrayList<String> importErrors;

    public AdductListEditor() {

        super("Adduct list editor");
        this.setIconImage(frameIcon.getImage());
        // Closing only hides the frame, so the same instance keeps its table, dialog and modType
        // and can be shown again.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setMinimumSize(new Dimension(800, 640));
        this.setPreferredSize(new Dimension(800, 640));
        setLocationRelativeTo(null);


        /** Configure top toolbar */
        adductListEditorToolbar = new AdductListEditorToolbar(this);
        getContentPane().add(adductListEditorToolbar, BorderLayout.NORTH);


        /** Configure table */
        modType = ModificationType.ADDUCTS_ALL;
        // The table starts on the ADDUCTS_ALL subset, matching the modType set just above.
        this.adductTable = new AdductTable();
        adductTable.loadDataSubset(modType);
        this.scrollPane = new JScrollPane(this.adductTable);
        this.scrollPane.setViewportView(this.adductTable);

        /** Configure scroll pane */
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The scroll pane takes the table's preferred viewport size; itemStateChanged repeats this
        // after each subset change so the pane follows the new row count.
        this.scrollPane.setPreferredSize(this.adductTable.getPreferredScrollableViewportSize());
        getContentPane().add(scrollPane, BorderLayout.CENTER);


        /** Configure new / edit dialog */
        newAdductDialog = new NewAdductDialog(this, "Define new adduct / modification ...",true);
        newAdductDialog.setLocationRelativeTo(null);
        newAdductDialog.setVisible(false);

        modType = ModificationType.ADDUCTS_ALL;
        importErrors = new ArrayList<>();

        // pack sizes the frame from its components before it is centred again, so the centring
        // uses the final size.
        pack();
        setLocationRelativeTo(null);
        setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // Each command is tested in its own if; because the constants are distinct, at most one
        // branch runs per event.
        String command = event.getActionCommand();

        if(command.equals(SELECT_ALL_COMMAND)){
            selectAllAdducts();
        }

        if(command.equals(SELECT_DEFAULT_COMMAND)){
            resetAdductSelection();
        }

        if(command.equals(NEW_ADDUCT_DIALOG_COMMAND)){
            showNewAdductDialog();
        }

        if(command.equals(DELETE_ADDUCT_COMMAND)){
            deleteSelectedEntry();
        }

        // One command serves both the new and the edit dialog: a null current entry in the dialog
        // means a new entry, a loaded one means an edit. The choice between mass difference and
        // adduct comes from the table's subset, not from the type of the loaded entry.
        if(command.equals(CREATE_ADDUCT_COMMAND)) {

            if (this.modType.equals(ModificationType.MASS_DIFFERENCES)) {

                if (this.newAdductDialog.getCurrentDiff() == null) {
                    createNewMassDifference();
                } else {
                    updateMassDifferenceData();
                }

            } else {

                if (this.newAdductDialog.getCurrentAdduct() == null) {
                    createNewAdduct();
                } else {
                    updateAdductData();
                }

            }
        }

        if(command.equals(EDIT_ADDUCT_DIALOG_COMMAND)){
            showEditAdductDialog();
        }

        if(command.equals(LOAD_ADDUCTS_COMMAND)){
            this.loadAdductsFromFile();
        }

        if(command.equals(EXPORT_ADDUCTS_COMMAND)){
            this.exportAdductsToFile();
        }
    }

    /**
     * Always reloads the ADDUCTS_ALL subset, whatever modType currently holds.
     */
    public void refreshAdductList(){
        adductTable.loadDataSubset(ModificationType.ADDUCTS_ALL);
    }

    private void exportAdductsToFile(){

        JFileChooser chooser = new JFileChooser();
        // With no all-files filter and no extension filter added, the suggested name below
        // supplies the TSV extension.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("Save modificationd to file:");
        chooser.setApproveButtonText("Save modifications");
        File libDir = new File(ClusterFinderCore.getCurrentProject()
                .getProjectInformation()
                .getProjectPath() + File.separator + "Libraries");
        // The project's Libraries folder is preferred only if it exists, is a directory and is
        // writable; otherwise the home directory from the preferences is used as the start folder
        // and as the base of the suggested file name.
        if (libDir.exists() && libDir.isDirectory() && libDir.canWrite()) {
            chooser.setCurrentDirectory(libDir);
        } else {
            libDir = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();
            chooser.setCurrentDirectory(libDir);
        }

        // The timestamp pattern yields a name that sorts by creation time, so repeated exports do
        // not overwrite each other by default.
        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File outputFile = Paths.get(libDir.getAbsolutePath(), "CHEMICAL_MODIFICATIONS_" + timestamp + "." + MsLibraryFormat.TSV.getFileExtension()).toFile();
        chooser.setSelectedFile(outputFile);

        int returnValue = chooser.showSaveDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            outputFile = chooser.getSelectedFile();
            // If the user typed another extension or none, it is replaced with the TSV extension;
            // the comparison ignores case, so an upper-case TSV extension is kept as typed.
            if (!FilenameUtils.getExtension(outputFile.getName()).equalsIgnoreCase(MsLibraryFormat.TSV.getFileExtension())) {
                outputFile = FIOUtils.changeExtension(outputFile, MsLibraryFormat.TSV.getFileExtension());
            }

            try {
                ChemicalModificationsParser.writeChemicalModificationsToFile(outputFile);
            } catch (Exception e) {
                // Failures are printed and reported in an error dialog; a cancelled chooser writes
                // nothing.
                e.printStackTrace();
                new ErrorDialog("Exporting modifications failed!", e);
            }
        }
    }

    private void writeExport(File exportFile){

    }

    private void loadAdductsFromFile(){

        String yesNoQuestion = "Do you want to replace current chemical modifications database?\n(Please back up the current list first)";
        // A choice value of 1 from the warning dialog aborts; any other value continues to the
        // file chooser.
        if(MessageDialog.showChoiceWithWarningMsg(yesNoQuestion, this) == 1){return;}

        JFileChooser chooser = new JFileChooser();

        File libDir = new File(ClusterFinderCore.getCurrentProject()
                .getProjectInformation()
                .getProjectPath() + File.separator + "Libraries");
        if (libDir.exists() && libDir.isDirectory() && libDir.canWrite()) {
            chooser.setCurrentDirectory(libDir);
        } else {
            libDir = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();
            chooser.setCurrentDirectory(libDir);
        }

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);

        FileNameExtensionFilter tsvFilter = new FileNameExtensionFilter(
                "Text files (TAB-separated)", MsLibraryFormat.TSV.getFileExtension());
        chooser.setFileFilter(tsvFilter);

        File importFile = null;
        int result = chooser.showOpenDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {
            importFile = chooser.getSelectedFile();
        }

        // A cancelled or closed chooser leaves importFile null and ends the import before anything
        // is changed.
        if(importFile == null){return;}

        /** Parse modifications and populate database */
        Collection<ChemicalModification> modifications = new ArrayList<>();
        try {
            modifications = ChemicalModificationsParser.parseChemicalModificationsFile(importFile);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The database is replaced only when at least one modification was parsed. An empty or
        // failed parse still reaches the reload steps below, which then reload the unchanged
        // database.
        if(!modifications.isEmpty()){
            try{
                ChemicalModificationDatabaseUtils.replaceChemicalModificationDatabase(modifications);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Runs after the replacement so the manager's lists are rebuilt from the new
                // database contents; an exception in either step is only printed and the following
                // steps still run.
                ChemicalModificationsManager.populateDataLists();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /** Rebuild data lists and update table display */
        ClusterFinderCore.getAdductList().loadAdductListFromDatabase(null);
        ClusterFinderCore.getAdductList().loadMassDiffListFromDatabase();
        adductListEditorToolbar.setModificationType(ModificationType.ADDUCTS_ALL);
        adductTable.updateDisplay();
    }

    private void importModifications(File importFile){

    }

    private void updateMassDifferenceData(){
        String name = newAdductDialog.getAdductName().trim();
        String addedGroup = "";
        String lostGroup = "";
        MolMassSource inputType = null;

        // The formula branch is taken when an added or lost formula is filled in and both SMILES
        // fields are empty. For example, added "H2O" with empty SMILES gives inputType FORMULA,
        // addedGroup "H2O" and lostGroup "".
        if ((!newAdductDialog.getAddedGroup().trim().isEmpty() || !newAdductDialog.getLostGroup().trim().isEmpty())
                && newAdductDialog.getAddedGroupSmiles().trim().isEmpty()
                && newAdductDialog.getLostGroupSmiles().trim().isEmpty()) {
            addedGroup = newAdductDialog.getAddedGroup().trim();
            lostGroup = newAdductDialog.getLostGroup().trim();
            inputType = MolMassSource.FORMULA;
        }
        // The SMILES branch mirrors the formula branch; if both kinds are filled, or all four
        // fields are empty, inputType stays null and the error below is shown.
        if ((!newAdductDialog.getAddedGroupSmiles().trim().isEmpty()|| !newAdductDialog.getLostGroupSmiles().trim().isEmpty())
                && newAdductDialog.getAddedGroup().trim().isEmpty()
                && newAdductDialog.getLostGroup().trim().isEmpty()){
            addedGroup = newAdductDialog.getAddedGroupSmiles().trim();
            lostGroup = newAdductDialog.getLostGroupSmiles().trim();
            inputType = MolMassSource.SMILES;
        }

        if (inputType == null){
            MessageBox.showErrorMsg(("Please specify at least one lost or added group.\nUse only formula line OR only SMILES line!"));
            return;
        }

        // The dialog's loaded mass difference is edited in place, and its old name is kept to
        // locate the stored record.
        MassDifference mdToUpdate = newAdductDialog.getCurrentDiff();
        String oldName = mdToUpdate.getName();

        // isNew is false because an unchanged name is the entry's own; name clashes on rename are
        // checked below instead.
        boolean diffValid = AdductManipulationUtils.verifyMassDifference(name, addedGroup, lostGroup, false, false, inputType);

        if(diffValid){

            // A rename is rejected if any adduct or mass difference already has the new name,
            // using an exact, case-sensitive match across both lists.
            if(!name.equals(oldName)){
                boolean nameExists = Arrays.stream(ClusterFinderCore.getAdductList().getAdducts()).anyMatch(a -> a.getName().equals(name));

                if(!nameExists){
                    nameExists = Arrays.stream(ClusterFinderCore.getAdductList().getMassDiffs()).anyMatch(m -> m.getName().equals(name));
                }

                if(nameExists){
                    MessageBox.showErrorMsg("A modification named '"+name+"' already exists.\nPlease choose a different name.");
                    return;
                }
            }

            // The object is changed before the database call, so if updateMassDiffData throws, the
            // in-memory entry already holds the new values.
            mdToUpdate.setName(name);
            mdToUpdate.setAddedGroup(addedGroup);
            mdToUpdate.setRemovedGroup(lostGroup);

            // The stored mass value is recomputed from the new groups, interpreted as formula or
            // SMILES according to inputType.
            mdToUpdate.updateMassDifferenceValue(inputType);

            try {
                // The old name is passed so the record stored under the previous name is the one
                // updated when the name changes.
                ClusterFinderCore.getAdductList().updateMassDiffData(oldName, mdToUpdate);
                adductTable.updateDisplay();
                newAdductDialog.reset();
                newAdductDialog.setVisible(false);

            } catch (Exception e) {
                new ErrorDialog("Updating mass difference failed!", e);
                diffValid = false;
            }

        }
    }

    /**
     * Uses the same formula-or-SMILES rule as updateMassDifferenceData, then builds a new
     * MassDifference from the trimmed values.
     */
    private void createNewMassDifference(){

        String name = newAdductDialog.getAdductName().trim();
        String addedGroup = "";
        String lostGroup = "";
        MolMassSource inputType = null;

        if ((!newAdductDialog.getAddedGroup().trim().isEmpty() || !newAdductDialog.getLostGroup().trim().isEmpty())
                && newAdductDialog.getAddedGroupSmiles().trim().isEmpty()
                && newAdductDialog.getLostGroupSmiles().trim().isEmpty()) {
            addedGroup = newAdductDialog.getAddedGroup().trim();
            lostGroup = newAdductDialog.getLostGroup().trim();
            inputType = MolMassSource.FORMULA;
        }
        if ((!newAdductDialog.getAddedGroupSmiles().trim().isEmpty()|| !newAdductDialog.getLostGroupSmiles().trim().isEmpty())
                && newAdductDialog.getAddedGroup().trim().isEmpty()
                && newAdductDialog.getLostGroup().trim().isEmpty()){
            addedGroup = newAdductDialog.getAddedGroupSmiles().trim();
            lostGroup = newAdductDialog.getLostGroupSmiles().trim();
            inputType = MolMassSource.SMILES;
        }

        if (inputType == null){
            MessageBox.showErrorMsg(("Please specify at least one lost or added group.\nUse only formula line OR only SMILES line!"));
            return;
        }

        // isNew is true, unlike the update path, so the verification treats the name as one that
        // must not exist yet.
        boolean diffValid = AdductManipulationUtils.verifyMassDifference(name, addedGroup, lostGroup, true, false, inputType);
        if(diffValid){
            MassDifference newDiff = new MassDifference(name, addedGroup, lostGroup, inputType);

            try {
                ClusterFinderCore.getAdductList().addNewMassDiffToDatabase(newDiff);
                adductTable.updateDisplay();
                // On success the dialog is only hidden, not reset; showNewAdductDialog resets it
                // before the next use.
                newAdductDialog.setVisible(false);

            } catch (Exception e) {
                new ErrorDialog("Inserting new adduct failed!", e);
                diffValid = false;
            }

        }
    }

    /**
     * Adducts accept only formula groups plus a charge and an oligomeric state; there is no SMILES
     * alternative here.
     */
    private void updateAdductData(){

        String name = newAdductDialog.getAdductName().trim();
        String addedGroup = newAdductDialog.getAddedGroup().trim();
        String lostGroup = newAdductDialog.getLostGroup().trim();
        int charge = newAdductDialog.getCharge();
        int oligo = newAdductDialog.getOligomericState();

        Adduct adductToUpdate = newAdductDialog.getCurrentAdduct();

        String oldName = adductToUpdate.getName();

        // With isNew and isImport false, verifyAdduct adds a message to importErrors whenever it
        // returns false, so the else branch below always has a last entry to show.
        boolean adductValid = verifyAdduct(newAdductDialog.getAdductName().trim(), newAdductDialog.getAddedGroup().trim(),
                newAdductDialog.getLostGroup().trim(), false, false);

        if(adductValid){

            // A rename is blocked if either the adduct list or the mass-difference list already
            // uses the name; an unchanged name skips this check.
            if(!name.equals(oldName)){
                boolean nameExists = Arrays.stream(ClusterFinderCore.getAdductList().getAdducts()).anyMatch(a -> a.getName().equals(name));

                if(!nameExists){
                    nameExists = Arrays.stream(ClusterFinderCore.getAdductList().getMassDiffs()).anyMatch(m -> m.getName().equals(name));
                }

                if(nameExists){
                    MessageBox.showErrorMsg("A modification named '"+name+"' already exists.\nPlease choose a different name.");
                    return;
                }
            }

            adductToUpdate.setName(name);
            adductToUpdate.setAddedGroup(addedGroup);
            adductToUpdate.setNeutralLoss(lostGroup);
            adductToUpdate.setCharge(charge);
            adductToUpdate.setOligoState(oligo);

            try {
                // The old name lets the adduct list find the stored record when the name has
                // changed; if this throws, the in-memory adduct already carries the new values.
                ClusterFinderCore.getAdductList().updateAdductData(oldName, adductToUpdate);
                adductTable.updateDisplay();
                newAdductDialog.reset();
                newAdductDialog.setVisible(false);

            } catch (Exception e) {
                new ErrorDialog("Updating adduct failed!", e);
                adductValid = false;
            }

        } else {
            new ErrorDialog(importErrors.get(importErrors.size() - 1), null);
        }
    }

    private void showEditAdductDialog(){

        // The dialog is cleared first so fields from an earlier entry do not remain when the
        // selected row holds a different type.
        newAdductDialog.reset();

        if(adductTable.getSelectedRow()>-1){

            // Column 1 of the table holds the entry object itself; its runtime type decides which
            // loader fills the dialog. Row and value lookups both use the table's view indices, so
            // they stay consistent when the rows are sorted.
            if(adductTable.getValueAt(adductTable.getSelectedRow(), 1) instanceof Adduct){
                Adduct aToEdit = (Adduct) adductTable.getValueAt(adductTable.getSelectedRow(), 1);
                newAdductDialog.loadAdduct(aToEdit);
            }

            if(adductTable.getValueAt(adductTable.getSelectedRow(), 1) instanceof MassDifference){
                MassDifference diffToEdit = (MassDifference) adductTable.getValueAt(adductTable.getSelectedRow(), 1);
                newAdductDialog.loadMassDiff(diffToEdit);
            }

            newAdductDialog.setLocationRelativeTo(null);
            newAdductDialog.setVisible(true);
        }

    }

    /**
     * Reads the same fields as updateAdductData but builds a new AdductImpl from the trimmed
     * values instead of changing an existing one.
     */
    private void createNewAdduct(){
        String name = newAdductDialog.getAdductName().trim();
        String addedGroup = newAdductDialog.getAddedGroup().trim();
        String lostGroup = newAdductDialog.getLostGroup().trim();
        int charge = newAdductDialog.getCharge();
        int oligo = newAdductDialog.getOligomericState();

        // isNew is true, so verifyAdduct also rejects a name already used by an adduct; names of
        // mass differences are not checked on this path.
        boolean adductValid = verifyAdduct(newAdductDialog.getAdductName().trim(), newAdductDialog.getAddedGroup().trim(), newAdductDialog.getLostGroup().trim(), true, false);
        if(adductValid){
            Adduct newAdduct = new AdductImpl(name, addedGroup, lostGroup, charge, oligo);

            try {
                ClusterFinderCore.getAdductList().addNewAdductToDatabase(newAdduct);
                adductTable.updateDisplay();
                newAdductDialog.setVisible(false);

            } catch (Exception e) {
                new ErrorDialog("Inserting new adduct failed!", e);
                adductValid = false;
            }

        } else {
            new ErrorDialog(importErrors.get(importErrors.size() - 1), null);
        }
    }

    /**
     * Gathers every problem rather than stopping at the first one, and records them as a single
     * newline-joined entry in importErrors. With isImport set, a duplicate name still fails the
     * check but adds no message, so a false result can come with no new entry.
     */
    private boolean verifyMassDiff(String name, String addedGroup, String lostGroup, boolean isNew, boolean isImport){
        boolean diffValid = true;
        ArrayList<String> warnings = new ArrayList<>();

        if(name.isEmpty()){
            warnings.add("Please provide name for mass difference!");
            diffValid = false;
        } else {
            if(isNew && !ClusterFinderCore.getAdductList().diffNameAvailable(name)) {
                if(!isImport){
                    warnings.add("Mass difference "+name+" already exists!");
                }
                diffValid = false;
            }
        }

        IChemObjectBuilder builder = DefaultChemObjectBuilder.getInstance();

        // An empty group is skipped, so a mass difference with neither group filled passes this
        // part of the check.
        if(!addedGroup.isEmpty()) {
            try {
                // The formula is parsed with CDK and its major-isotope mass computed; any
                // exception in either step marks the group invalid.
                MolecularFormula mf = (MolecularFormula) MolecularFormulaManipulator.getMolecularFormula(addedGroup, builder);
                MolecularFormulaManipulator.getMajorIsotopeMass(mf);
            } catch (Exception e){
                warnings.add("Added group formula "+addedGroup+" is invalid!");
                diffValid = false;
            }
        }

        if(!lostGroup.isEmpty()) {
            try {
                MolecularFormula mf = (MolecularFormula) MolecularFormulaManipulator.getMolecularFormula(lostGroup, builder);
                MolecularFormulaManipulator.getMajorIsotopeMass(mf);
            } catch (Exception e){
                warnings.add("Lost group formula "+lostGroup+" is invalid!");
                diffValid = false;
            }
        }

        if(warnings.size()>0){
            String message = TextUtils.implode("\n", warnings);
            importErrors.add(message);
        }

        return diffValid;
    }

    /**
     * Follows the same rules as verifyMassDiff, but checks names against adducts only and tests
     * each group's mass through MassDifference.groupMass using formula input.
     */
    private boolean verifyAdduct(String name, String addedGroup, String lostGroup, boolean isNew, boolean isImport){
        boolean adductValid = true;
        ArrayList<String> warnings = new ArrayList<>();

        if(name.isEmpty()){
            warnings.add("Please provide name for adduct!");
            adductValid = false;
        } else {
            if(isNew && !ClusterFinderCore.getAdductList().adductNameAvailable(name)) {
                if(!isImport){
                    warnings.add("Adduct "+name+" already exists!");
                }
                adductValid = false;
            }
        }

        IChemObjectBuilder builder = DefaultChemObjectBuilder.getInstance();

        if(!addedGroup.isEmpty()) {
            try {
                MolecularFormula mf = (MolecularFormula) MolecularFormulaManipulator.getMolecularFormula(addedGroup, builder);
                // Any exception from parsing or from the mass calculation marks the group invalid;
                // a group that parses but whose mass cannot be computed fails here as well.
                MassDifference.groupMass(addedGroup, MolMassSource.FORMULA);
            } catch (Exception e){
                warnings.add("Added group formula "+addedGroup+" is invalid!");
                adductValid = false;
            }
        }

        if(!lostGroup.isEmpty()) {
            try {
                MolecularFormula mf = (MolecularFormula) MolecularFormulaManipulator.getMolecularFormula(lostGroup, builder);
                MassDifference.groupMass(lostGroup, MolMassSource.FORMULA);
            } catch (Exception e){
                warnings.add("Lost group formula "+lostGroup+" is invalid!");
                adductValid = false;
            }
        }

        if(warnings.size()>0){
            String message = TextUtils.implode("\n", warnings);
            importErrors.add(message);
        }

        return adductValid;
    }

    private void selectAllAdducts(){
        // Only entries that are currently inactive are changed and written back. A failed write is
        // printed and the loop goes on, leaving that entry active in memory.
        for(Adduct ad : ClusterFinderCore.getAdductList().getAdducts()){
            if(!ad.isActive()) {
                ad.setActive(true);

                try {
                    ClusterFinderCore.getAdductList().updateAdductActiveState(ad);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        for(MassDifference md : ClusterFinderCore.getAdductList().getMassDiffs()){
            if(!md.isEnabled()){
                md.setEnabled(true);

                try{
                    ClusterFinderCore.getAdductList().updateMassDiffActiveState(md);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        adductTable.updateDisplay();
    }

    /**
     * Exact, case-sensitive adduct names that resetAdductSelection turns on; every adduct not
     * named here is turned off.
     */
    private static final Set<String> DEFAULT_ACTIVE_ADDUCTS = new HashSet<>(
            Arrays.asList("M+H", "M+Na", "M+2H", "M-H", "M+Cl", "M-2H")
    );
    /**
     * Sets each adduct active exactly when its name is in DEFAULT_ACTIVE_ADDUCTS, so an inactive
     * "M+H" is enabled and any active adduct not in the set is disabled. Every mass difference is
     * disabled, and only entries whose state changes are written back.
     */
    private void resetAdductSelection(){
        for(Adduct ad : ClusterFinderCore.getAdductList().getAdducts()){
            boolean shouldBeActive = DEFAULT_ACTIVE_ADDUCTS.contains(ad.getName());
            if(ad.isActive() != shouldBeActive) {
                ad.setActive(shouldBeActive);

                try {
                    ClusterFinderCore.getAdductList().updateAdductActiveState(ad);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        for(MassDifference md : ClusterFinderCore.getAdductList().getMassDiffs()){
            if(md.isEnabled()) {
                md.setEnabled(false);

                try {
                    ClusterFinderCore.getAdductList().updateMassDiffActiveState(md);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        adductTable.updateDisplay();
    }

    private void showNewAdductDialog(){
        // The dialog is reset before it opens so no earlier entry is still loaded, which makes a
        // later CREATE_ADDUCT_COMMAND take the create path.
        newAdductDialog.reset();
        newAdductDialog.setVisible(true);
    }

    private void deleteSelectedEntry(){

        // Nothing happens when no row is selected; otherwise the user must confirm, and only
        // choice 0 continues to the deletion.
        if(adductTable.getSelectedRow() > -1){

            int choice = MessageBox.showStrongWarningMsg("Are you sure you want to delete selected entry?");

            if(choice == 0){

                // Column 1 holds the entry object; its type decides whether the adduct or the
                // mass-difference delete is called, and both failures show the same message.
                Object selcted = adductTable.getValueAt(adductTable.getSelectedRow(), 1);

                if(selcted instanceof Adduct){

                    try {
                        ClusterFinderCore.getAdductList().deleteAdductFromDatabase((Adduct) selcted);
                        adductTable.updateDisplay();
                    } catch (Exception e) {
                        new ErrorDialog("Failed to delete adduct!", e);
                    }

                }

                if(selcted instanceof MassDifference){

                    try {
                        ClusterFinderCore.getAdductList().deleteMassDiffFromDatabase((MassDifference) selcted);
                        adductTable.updateDisplay();
                    } catch (Exception e) {
                        new ErrorDialog("Failed to delete adduct!", e);
                    }

                }


            }
        }

    }

    @Override
    public void itemStateChanged(ItemEvent event) {

        // Only SELECTED events are handled, so the DESELECTED event for the previous item does not
        // reload the table. The event's item must be a ModificationType, and the new modType also
        // decides how a later CREATE_ADDUCT_COMMAND is handled.
        if(event.getStateChange() == ItemEvent.SELECTED){
            modType = (ModificationType) event.getItem();
            adductTable.loadDataSubset(modType);
            this.scrollPane.setPreferredSize(adductTable.getPreferredScrollableViewportSize());
        }
    }
}
