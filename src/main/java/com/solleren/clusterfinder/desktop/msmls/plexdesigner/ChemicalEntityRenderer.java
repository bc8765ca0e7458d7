package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Check box for a plate well: checked when the well's compound is selected, the compound name
 * as tooltip. An empty well (null) shows a disabled box.
 */
@SuppressWarnings("serial")
public class ChemicalEntityRenderer extends JCheckBox implements TableCellRenderer {

    public ChemicalEntityRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The same component draws every cell, so each call must set every property. This is why
        // the else branch resets them.
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        // Any value that is not a ChemicalEntity, null included, gets the disabled empty box.
        if (value instanceof ChemicalEntity) {
            ChemicalEntity ce = (ChemicalEntity) value;
            setEnabled(true);
            setSelected(ce.isSelected());
            setToolTipText(ce.getPreferredName());
        } else {
            setEnabled(false);
            setSelected(false);
            setToolTipText(null);
        }
        return this;
    }
}
