/*
 * Turns an ExperimentalSample into display text before the default label renderer paints it, and
 * repeats the same text as the tooltip.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ExperimentalSample;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a sample by its description, the text ExperimentalSampleEditor edits, or by its name
 * while it has no description.
 */
@SuppressWarnings("serial")
public class ExperimentalSampleRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (value instanceof ExperimentalSample) {
            ExperimentalSample es = (ExperimentalSample) value;
            String text = es.getSampleDescription();
            // Falls back to the name for a null or empty description: a description of "" shows
            // the sample name.
            if (text == null || text.isEmpty())
                text = es.getSampleName();
            // Reassigning value makes the tooltip below use the same text; values that are not
            // samples pass through unchanged.
            value = text;
        }
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setToolTipText(value == null ? null : value.toString());
        return this;
    }
}
