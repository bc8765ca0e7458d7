/*
 * Cell editor that edits an experimental sample's description in a text field and writes the
 * edited text back into the same sample object when the value is read.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ExperimentalSample;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ExperimentalSampleEditor extends DefaultCellEditor {
    private JTextField sampleNameField;
    private ExperimentalSample selectedSample;
    
    public ExperimentalSampleEditor(JTextField textField) {
        super(textField);
    }
    
    @Override
    public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column){
        if(value instanceof ExperimentalSample) {
            selectedSample = (ExperimentalSample)value;
            // A new field is created for each edit and prefilled with the current description, so
            // the text field passed to the constructor is not the one shown.
            sampleNameField = new JTextField(selectedSample.getSampleDescription());
            sampleNameField.setToolTipText("Change sample name");
        }
        return sampleNameField;
    }
    
    @Override
    public Object getCellEditorValue() {
        // The sample is changed in place and the same object is returned, so the table cell keeps
        // the same reference.
        selectedSample.setdDescription(sampleNameField.getText());
        return selectedSample;
    }
    
}
