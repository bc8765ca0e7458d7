/*
 * Cell editor that edits a compound cell by toggling its selected state through a
 * ChemicalEntityRenderer component. Any item change on that component ends the edit at once; the
 * table then reads the value back, which copies the component's selected state onto the entity.
 * Cells holding anything other than a ChemicalEntity get a plain text field instead.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class ChemicalEntityEditor extends AbstractCellEditor 
        implements TableCellEditor, ItemListener {
    private ChemicalEntityRenderer cer;
    /**
     * Entity of the cell last opened for editing; it stays set after the edit ends.
     */
    private ChemicalEntity selectedEntity;

    public ChemicalEntityEditor() {
        super();
        cer = new ChemicalEntityRenderer();
        cer.addItemListener(this);
    }
    
    @Override
    public Object getCellEditorValue() {
        if(selectedEntity != null) {
            // Writes the selected state onto the entity itself, so the change is applied to that
            // object even before the table stores the returned value.
            selectedEntity.setSelected(cer.isSelected());
        }
        return selectedEntity;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        //Edit a compound with the entity renderer, anything else with a plain text field
        if(value instanceof ChemicalEntity) {
            cer.setEnabled(true);
            cer.setVisible(true);
            selectedEntity = (ChemicalEntity)value;
            cer.setSelected(selectedEntity.isSelected());
            return cer;
        }else{
            // A new text field editor is made on each call; its text never reaches
            // getCellEditorValue, which returns only the last entity.
            DefaultCellEditor dce = new DefaultCellEditor(new JTextField());
            return dce.getComponent();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Editing stops on every item change, so a single click commits the new state without
        // focus having to leave the cell.
        fireEditingStopped();
    }
    
}
