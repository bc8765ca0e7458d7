/*
 * A panel with two tabs for editing one library feature: a FeatureInfoEditor form for its data,
 * and an annotations table under a toolbar. The panel is handed to the toolbar, the form and a
 * single reused AnnotationDialog, and dispatches the command constants it receives to private
 * handlers. loadFeatureData sets currentFeature, which saving, undo and every annotation action
 * then read and change. Each change is written through DatabaseUtils, after which the table is
 * rebuilt from the feature, or, for saved form edits, the owning LibraryDatabaseEditor is told of
 * the new data.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.desktop.libeditor.dblib.annotation.AnnotationDialog;
import com.solleren.clusterfinder.desktop.libeditor.dblib.annotation.AnnotationsTable;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CompoundEditorPanel extends JPanel implements ActionListener, ListSelectionListener {

    /**
     * Action command strings; the toolbar sends the new, edit and delete annotation commands, and
     * actionPerformed matches them by equals.
     */
    public static final String SAVE_EDITS_COMMAND = "SAVE_EDITS";
    public static final String UNDO_EDITS_COMMAND = "UNDO_EDITS";
    public static final String NEW_ANNOTATION_COMMAND = "ADD_ANNOTATION";
    public static final String EDIT_ANNOTATION_COMMAND = "EDIT_ANNOTATION";
    public static final String SAVE_ANNOTATION_COMMAND = "SAVE_ANNOTATION";
    public static final String CANCEL_ANNOTATION_COMMAND = "CANCEL_ANNOTATION";
    public static final String DELETE_ANNOTATION_COMMAND = "DELETE_ANNOTATION";

    private CompoundEditorToolbar toolbar;
    private LibraryFeature currentFeature;

    private JTabbedPane tabbedPane;

    private AnnotationsTable annotationsTable;
    private JScrollPane annotationsTableScroll;
    private JPanel panel;
    private JPanel annotationsPanel;
    private JPanel featureEditorWrapper;
    private FeatureInfoEditor featureInfoEditor;
    private LibraryDatabaseEditor databaseEditorFrame;
    private AnnotationDialog annotationDialog;

    /**
     * parentPanel is both the owner of the annotation dialog and the frame told about saved
     * feature data in saveEdits.
     */
    public CompoundEditorPanel(LibraryDatabaseEditor parentPanel) {

        setLayout(new BorderLayout(0, 0));
        databaseEditorFrame = parentPanel;

        panel = new JPanel();
        add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout(0, 0));

        tabbedPane = new StyledTabbedPane(JTabbedPane.TOP);
        panel.add(tabbedPane, BorderLayout.CENTER);

        featureInfoEditor = new FeatureInfoEditor(this);
        featureInfoEditor.setAlignmentY(Component.TOP_ALIGNMENT);
        featureInfoEditor.setAlignmentX(Component.LEFT_ALIGNMENT);
        featureEditorWrapper = new JPanel();
        FlowLayout flowLayout = (FlowLayout) featureEditorWrapper.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        featureEditorWrapper.setAlignmentY(Component.TOP_ALIGNMENT);
        featureEditorWrapper.setAlignmentX(Component.LEFT_ALIGNMENT);
        featureEditorWrapper.add(featureInfoEditor);

        tabbedPane.addTab("Edit library entry data", featureEditorWrapper);

        annotationsPanel = new JPanel();
        annotationsPanel.setLayout(new BorderLayout(0, 0));

        toolbar = new CompoundEditorToolbar(this);
        annotationsPanel.add(toolbar, BorderLayout.NORTH);
        annotationsTable = new AnnotationsTable();
        annotationsTableScroll = new JScrollPane();
        annotationsTableScroll.add(annotationsTable);
        annotationsTableScroll.setViewportView(annotationsTable);

        annotationsPanel.add(annotationsTableScroll, BorderLayout.CENTER);
        tabbedPane.addTab("Edit annotations", annotationsPanel);

        // Created once and reused: initNewAnnotation or loadAnnotation prepares it for each use
        // instead of building a new dialog.
        annotationDialog = new AnnotationDialog(databaseEditorFrame, this);
        annotationDialog.setVisible(false);
    }

    /**
     * The form and table are cleared before loading so nothing from the previous feature remains;
     * undo also calls this with the same feature.
     */
    public void loadFeatureData(LibraryFeature lf) {
        clearPanel();
        currentFeature = lf;
        featureInfoEditor.loadFeatureData(lf);
        annotationsTable.setTableModelFromFeature(lf);
    }

    /**
     * Selection changes are ignored; the edit and delete handlers read the table's selected row
     * when they run.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every test below is checked separately, and an unknown command does nothing.
        String command = e.getActionCommand();

        if (command.equals(SAVE_EDITS_COMMAND)) {
            saveEdits();
        }

        if (command.equals(UNDO_EDITS_COMMAND)) {
            // Undo re-reads the in-memory feature, so form changes not yet copied in by saveEdits
            // are lost.
            loadFeatureData(currentFeature);
        }

        if (command.equals(NEW_ANNOTATION_COMMAND)) {
            addNewAnnotation();
        }

        if (command.equals(EDIT_ANNOTATION_COMMAND)) {
            editSelectedAnnotation();
        }

        if (command.equals(SAVE_ANNOTATION_COMMAND)) {
            saveAnnotation();
        }

        if (command.equals(DELETE_ANNOTATION_COMMAND)) {
            deleteSelectedAnnotation();
        }

        if (command.equals(CANCEL_ANNOTATION_COMMAND)) {
            annotationDialog.cancelAnnotation();
        }
    }

    /**
     * Sets the body text and modification date on the dialog's annotation object, then inserts it
     * when the dialog reports it as new and updates it otherwise. The feature, the table and the
     * dialog are only changed after the database call returns; on failure an error dialog appears
     * and the annotation dialog is not closed.
     */
    private void saveAnnotation() {
        //get back current annotation and set body text
        LibraryFeatureAnnotation annotationToSave = annotationDialog.getCurrentAnnotation();

        annotationToSave.setAnnotationBody(annotationDialog.getAnnotationText());
        annotationToSave.setDateModified(new Date());

        //save annotation to DB
        if (annotationDialog.isNew()) {
            try {
                DatabaseUtils.addAnnotation(annotationToSave);
                currentFeature.addAnnotation(annotationToSave);
                annotationsTable.setTableModelFromFeature(currentFeature);
                // cancelAnnotation is what closes the dialog after a successful save.
                annotationDialog.cancelAnnotation();
            } catch (Exception e) {
                new ErrorDialog("Failed to insert new annotation!", e);
            }
        } else {
            try {
                DatabaseUtils.updateAnnotation(annotationToSave);
                currentFeature.addAnnotation(annotationToSave);
                annotationsTable.setTableModelFromFeature(currentFeature);
                annotationDialog.cancelAnnotation();
            } catch (Exception e) {
                new ErrorDialog("Failed to update annotation!", e);
            }
        }
    }

    /**
     * getSelectedRow returns -1 with no selection, so nothing happens then. Column 2 of the table
     * holds the annotation object itself.
     */
    private void deleteSelectedAnnotation() {
        if (annotationsTable.getSelectedRow() > -1) {
            int choice = MessageBox.showChoiceMsg("Are you sure you want to delete selected annotattion?");
            // Any answer other than OK, such as closing the box, leaves the annotation in place.
            if (choice == JOptionPane.OK_OPTION) {
                LibraryFeatureAnnotation aToDelete = (LibraryFeatureAnnotation) annotationsTable.getValueAt(annotationsTable.getSelectedRow(), 2);
                try {
                    // The database row is deleted first; the feature and table change only if that
                    // call does not throw.
                    DatabaseUtils.deleteAnnotation(aToDelete);
                    currentFeature.removeAnnotation(aToDelete);
                    annotationsTable.setTableModelFromFeature(currentFeature);
                } catch (Exception e) {
                    new ErrorDialog("Failed to delete annotation!", e);
                }
            }
        }
    }

    private void editSelectedAnnotation() {
        // Column 2 holds the annotation object, and with no row selected the dialog is not opened.
        if (annotationsTable.getSelectedRow() > -1) {
            LibraryFeatureAnnotation aToEdit = (LibraryFeatureAnnotation) annotationsTable.getValueAt(annotationsTable.getSelectedRow(), 2);
            annotationDialog.loadAnnotation(aToEdit);
            annotationDialog.setLocationRelativeTo(null);
            annotationDialog.setVisible(true);
        }
    }

    private void addNewAnnotation() {
        // No feature has been loaded yet when currentFeature is null, so the dialog stays closed
        // because a new annotation needs a feature to attach to.
        if (currentFeature != null) {
            annotationDialog.initNewAnnotation(currentFeature);
            annotationDialog.setLocationRelativeTo(null);
            annotationDialog.setVisible(true);
        }
    }

    /**
     * Runs only when verifyFeatureData accepts the form. Name, formula, SMILES and retention are
     * copied into the feature, then each of the four external ids is synced and the feature is
     * written. The in-memory feature is already changed when the database call runs, and the
     * parent frame is told only if that call succeeds.
     */
    private void saveEdits() {
        if (featureInfoEditor.verifyFeatureData()) {
            currentFeature.getChemicalEntity().setPreferredName(featureInfoEditor.getFeatureName());
            currentFeature.getChemicalEntity().setMolecularFormula(featureInfoEditor.getFormula());
            currentFeature.getChemicalEntity().setSmiles(featureInfoEditor.getSmiles());
            currentFeature.setRetention(featureInfoEditor.getRt());

            // Ids follow one rule per source: non-empty text overwrites the existing id or adds a
            // new one, and empty text deletes it. For example, a blank KEGG field removes an
            // existing KEGG id, while typing a PubChem id where none existed adds one.
            if (!featureInfoEditor.getPubChem().isEmpty()) {
                if (currentFeature.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM) == null) {
                    currentFeature.getChemicalEntity().addId(new CompoundId(featureInfoEditor.getPubChem(), CompoundIdSource.PUBCHEM));
                } else {
                    currentFeature.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM).setId(featureInfoEditor.getPubChem());
                }
            } else {
                currentFeature.getChemicalEntity().deleteIdForSource(CompoundIdSource.PUBCHEM);
            }

            if (!featureInfoEditor.getKegg().isEmpty()) {
                if (currentFeature.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG) == null) {
                    currentFeature.getChemicalEntity().addId(new CompoundId(featureInfoEditor.getKegg(), CompoundIdSource.KEGG));
                } else {
                    currentFeature.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG).setId(featureInfoEditor.getKegg());
                }
            } else {
                currentFeature.getChemicalEntity().deleteIdForSource(CompoundIdSource.KEGG);
            }

            if (!featureInfoEditor.getCas().isEmpty()) {
                if (currentFeature.getChemicalEntity().getIdForSource(CompoundIdSource.CAS) == null) {
                    currentFeature.getChemicalEntity().addId(new CompoundId(featureInfoEditor.getCas(), CompoundIdSource.CAS));
                } else {
                    currentFeature.getChemicalEntity().getIdForSource(CompoundIdSource.CAS).setId(featureInfoEditor.getCas());
                }
            } else {
                currentFeature.getChemicalEntity().deleteIdForSource(CompoundIdSource.CAS);
            }

            if (!featureInfoEditor.getHmdb().isEmpty()) {
                if (currentFeature.getChemicalEntity().getIdForSource(CompoundIdSource.HMDB) == null) {
                    currentFeature.getChemicalEntity().addId(new CompoundId(featureInfoEditor.getHmdb(), CompoundIdSource.HMDB));
                } else {
                    currentFeature.getChemicalEntity().getIdForSource(CompoundIdSource.HMDB).setId(featureInfoEditor.getHmdb());
                }
            } else {
                currentFeature.getChemicalEntity().deleteIdForSource(CompoundIdSource.HMDB);
            }

            try {
                DatabaseUtils.updateLibraryFeatureData(currentFeature);
                databaseEditorFrame.updateFeatureData(currentFeature);
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorDialog("Failed to update feature data!", e);
            }
        }
    }

    /**
     * currentFeature is left set, so undo and save still refer to the last loaded feature after
     * clearing.
     */
    public void clearPanel() {
        featureInfoEditor.clearPanel();
        annotationsTable.clearTable();
    }

}
