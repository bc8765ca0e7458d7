/*
 * Table cell renderer that shows a DatabaseLibrary by its name with its description as tooltip;
 * other values keep the default text.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.DatabaseLibrary;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a database library by its name, with its description as tooltip.
 */
public class DbLibCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof DatabaseLibrary lib) {
			setText(lib.getLibraryName());
			setToolTipText(lib.getLibraryDescription());
		} else {
			// The renderer component is reused for every cell, so the tooltip is reset; otherwise
			// an earlier library's description would stay.
			setToolTipText(null);
		}
		return this;
	}
}
