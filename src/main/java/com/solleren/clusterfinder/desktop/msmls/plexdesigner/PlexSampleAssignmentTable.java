/*
 * Shows one row per experimental sample, with the sample in column 0 and one column per
 * acquisition method holding the raw data file assigned to it. Renderers and editors registered by
 * class draw and edit samples and data files, and both editors report to the given listener, which
 * must be a CellEditorListener. Columns are not created automatically. After changing the model's
 * column identifiers, reloadCurrentDesign and removeColumnAndData rebuild the columns explicitly,
 * while addExperimentalSample and removeExperimentalSample change only rows.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class PlexSampleAssignmentTable extends CfTable {

    private RawDataFileRenderer dataFileRenderer;
    private RawDataFileEditor dataFileEditor;
    private ExperimentalSampleRenderer sampleRenderer;
    private ExperimentalSampleEditor sampleEditor;
    private ActionListener aListener;

    public PlexSampleAssignmentTable(ActionListener listener) {
        // With automatic column creation off, column changes in the model appear only after
        // createDefaultColumnsFromModel is called.
        this.setAutoCreateColumnsFromModel(false);
        this.aListener = listener;

        this.getTableHeader().setReorderingAllowed(false);

        sampleRenderer = new ExperimentalSampleRenderer();
        sampleEditor = new ExperimentalSampleEditor(new JTextField());
        sampleEditor.addCellEditorListener((CellEditorListener) aListener);
        this.setDefaultRenderer(ExperimentalSample.class, sampleRenderer);
        this.setDefaultEditor(ExperimentalSample.class, sampleEditor);

        dataFileRenderer = new RawDataFileRenderer();
        dataFileEditor = new RawDataFileEditor(new JComboBox<>());
        dataFileEditor.addCellEditorListener((CellEditorListener) aListener);
        this.setDefaultRenderer(RawDataFile.class, dataFileRenderer);
        this.setDefaultEditor(RawDataFile.class, dataFileEditor);

        this.setRowSelectionAllowed(true);
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // Makes the table stop any active cell edit when focus moves to another component.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        this.setRowSelectionAllowed(true);
        this.setRowHeight(25);
    }

    /**
     * Matches the method's toString against the model's column names; if several columns match,
     * the last one wins.
     */
    public void removeMethodColumn(AcquisitionMethod am) {
        int removeIndex = 0;
        String removeName = am.toString();
        for (int i = 0; i < this.getModel().getColumnCount(); i++) {
            if (removeName.equals(this.getModel().getColumnName(i))) {
                removeIndex = i;
            }
        }
        removeColumnAndData(removeIndex);
    }

    /**
     * Removes the column from the view, then its header and each row's cell from the model, and
     * finally shifts the model indices down. Example: with columns sample, A, B and A at model
     * index 1, B's index drops from 2 to 1, so it still points at its own data.
     */
    public void removeColumnAndData(int vColIndex) {
        PlexSampleAssignmentTableModel model = (PlexSampleAssignmentTableModel) this.getModel();
        TableColumn col = getColumnModel().getColumn(vColIndex);
        int columnModelIndex = col.getModelIndex();
        Vector data = model.getDataVector();
        Vector colIds = model.getColumnIdentifiers();

        // Remove the column from the table
        removeColumn(col);

        // Remove the column header from the table model
        colIds.removeElementAt(columnModelIndex);

        // Remove the column data
        for (int r = 0; r < data.size(); r++) {
            Vector row = (Vector) data.get(r);
            row.removeElementAt(columnModelIndex);
        }
        model.setDataVector(data, colIds);

        // Correct the model indices in the TableColumn objects
        // by decrementing those that follow the deleted column
        Enumeration e = getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            TableColumn c = (TableColumn) e.nextElement();
            if (c.getModelIndex() >= columnModelIndex) {
                c.setModelIndex(c.getModelIndex() - 1);
            }
        }
        // The structure event and the column rebuild make the view match the reduced model.
        model.fireTableStructureChanged();
        this.createDefaultColumnsFromModel();
    }

    public void reloadCurrentDesign() {
        PlexSampleAssignmentTableModel model = (PlexSampleAssignmentTableModel) this.getModel();
        // Rows are cleared first. Every column identifier except index 0, the sample column, is
        // then removed from the end backwards, so the indices still to be visited stay valid.
        model.setRowCount(0);
        Vector colIds = model.getColumnIdentifiers();
        for (int i = colIds.size() - 1; i > 0; i--) {
            colIds.removeElementAt(i);
        }

        ExperimentDesign currentDesign = ClusterFinderCore.getExperimentDesign();
        Set<AcquisitionMethod> methodList = ClusterFinderCore.getCurrentProject().getAcquisitionMethods();
        // Methods are added in the project set's iteration order, and getColumnNumberForMethod
        // later maps each method to its column.
        for (AcquisitionMethod am : methodList) {
            model.addColumn(am);
        }

        for (ExperimentalSample es : currentDesign.getAllSamples()) {
            Object[] newRow = new Object[methodList.size() + 1];
            newRow[0] = es;

            // Each method cell gets its own placeholder object instead of null until a matching
            // file is found.
            for (int i = 1; i < methodList.size() + 1; i++) {
                newRow[i] = new Object();
            }

            if (es.getDataFiles().length != 0) {
                for (AcquisitionMethod am : methodList) {
                    if (es.getFileForMethod(am) != null) {
                        newRow[model.getColumnNumberForMethod(am)] = es.getFileForMethod(am);
                    }
                }
            }

            model.addRow(newRow);
        }
        // Needed because the identifiers were edited directly and automatic column creation is
        // off.
        model.fireTableStructureChanged();
        this.createDefaultColumnsFromModel();
    }
    
    public void clearTable(){
    	PlexSampleAssignmentTableModel model = (PlexSampleAssignmentTableModel) this.getModel();
    	model.setRowCount(0);
    }

    /**
     * Builds the row the same way as reloadCurrentDesign, but places each file by comparing its
     * acquisition method with each project method. The table's columns must therefore already
     * match the project's methods.
     */
    public void addExperimentalSample(ExperimentalSample newSample) {
        PlexSampleAssignmentTableModel model = (PlexSampleAssignmentTableModel) this.getModel();
        Set<AcquisitionMethod> methodList = ClusterFinderCore.getCurrentProject().getAcquisitionMethods();

        Object[] newRow = new Object[methodList.size() + 1];
        newRow[0] = newSample;
        
        for(int i=1; i<methodList.size()+1;i++){
        	newRow[i]= new Object();
        }

        for (RawDataFile df : newSample.getDataFiles()) {

            for (AcquisitionMethod am : methodList) {
                if (df.getAcquisitionMethod().equals(am)) {
                    int methodColumnNumber = model.getColumnNumberForMethod(am);
                    newRow[methodColumnNumber] = df;
                }
            }
        }
        // A failure while adding the row or firing the event is shown in an ErrorDialog instead of
        // being thrown.
        try {
            model.addRow(newRow);
            model.fireTableStructureChanged();
        } catch (Exception e) {
            new ErrorDialog("Failed to add sample!", e);
        }
    }

    public void removeExperimentalSample(ExperimentalSample es) {
        PlexSampleAssignmentTableModel model = (PlexSampleAssignmentTableModel) this.getModel();

        // Compares column 0 of each row with the sample using equals and removes the rows that
        // match.
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getValueAt(i, 0).equals(es)) {
                model.removeRow(i);
            }
        }

    }
}
