/*
 * One check box is reused for every cell: its background follows the table selection, and for
 * PlexPlateRow values its checked state and row-letter text come from the row.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.utils.TextUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Check box for a whole plate row, labelled with the row letter.
 */
@SuppressWarnings("serial")
public class PlexPlateRowRenderer extends JCheckBox implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        if (value instanceof PlexPlateRow) {
            PlexPlateRow ppr = (PlexPlateRow) value;
            setSelected(ppr.isSelected());
            // The numeric row id is turned into its displayed capital through
            // TextUtils.getCapitalForNumber.
            setText(TextUtils.getCapitalForNumber(ppr.getRowId()));
        }
        return this;
    }
}
