/*
 * Renders a compound cell as a label showing its preferred name, which is also used as the tooltip
 * so that long names can be read in full. A new label is made on each call, and its colours and
 * font are taken from the table's default renderer for the same cell. Values that are not
 * compounds render as an empty label.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ChemicalEntityNameRenderer implements TableCellRenderer {
    private JLabel compoundNameField;
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) { 
        if(value instanceof ChemicalEntity) {
            ChemicalEntity selectedCompound = (ChemicalEntity) value;
            compoundNameField = new JLabel(selectedCompound.getPreferredName());
            compoundNameField.setToolTipText(selectedCompound.getPreferredName());
            
            // Colours and font are copied from the table's default renderer, so selection
            // highlighting matches the rest of the table.
            TableCellRenderer renderer = table.getDefaultRenderer(Object.class);
            // The table's own renderer preparation is run on the default renderer before that
            // renderer is asked for its component.
            table.prepareRenderer(renderer, row, column);
            Component rendererComponent = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                    row, column);
            
            // Only the colours and font are copied; the text, alignment and border of the default
            // component are not.
            compoundNameField.setBackground(rendererComponent.getBackground());
            compoundNameField.setForeground(rendererComponent.getForeground());
            compoundNameField.setFont(rendererComponent.getFont());
        } else {
            compoundNameField = new JLabel();
        }
        return compoundNameField;
    }
}
