/*
 * Shows a ChemicalModification cell by its name, with its description as tooltip. The superclass
 * first sets colours, border and the default text, and any other value keeps that default text.
 */
package com.solleren.clusterfinder.utils.gui.table.renderers;

import com.solleren.clusterfinder.data.ChemicalModification;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a chemical modification by its name, with its description as tooltip.
 */
public class ChemicalModificationRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof ChemicalModification) {
			ChemicalModification mod = (ChemicalModification) value;
			setText(mod.getName());
			setToolTipText(mod.getDescription());
		} else {
			// One renderer instance paints every cell, so the tooltip left by a previous
			// modification cell must be cleared here.
			setToolTipText(null);
		}
		return this;
	}
}
