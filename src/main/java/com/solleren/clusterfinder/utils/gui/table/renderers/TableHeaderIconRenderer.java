/*
 * Supplies a fixed header cell whose icon, text and tooltip are given at construction. Each call
 * ignores the passed value and returns this label after the default renderer has set its colors
 * and font.
 */
package com.solleren.clusterfinder.utils.gui.table.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TableHeaderIconRenderer extends DefaultTableCellRenderer {

    private int row = -1, col = -1;
    private boolean isRollover = false;
    private Icon headerIcon;
    private String headerTooltip;
    private String headerText;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // Focus is passed as false, so the header never draws the focused-cell border.
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

        this.setText(headerText);
        this.setToolTipText(headerTooltip);
        this.setIcon(headerIcon);
        return this;
    }

    public TableHeaderIconRenderer(Icon headerIcon, String headerTooltip) {
        // The two-argument form shows the icon with empty text.
        headerText = "";
        this.headerIcon = headerIcon;
        this.headerTooltip = headerTooltip;
    }
    
    public TableHeaderIconRenderer(Icon headerIcon, String text, String headerTooltip) {
        headerText = text;
        this.headerIcon = headerIcon;
        this.headerTooltip = headerTooltip;
    }
}
