package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.LibraryFeature;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a library feature (or a compound feature) by the preferred name of its compound, with
 * the name as tooltip. Disabled library features are shown in grey.
 */
public class LibraryFeatureRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String name = null;
		boolean active = true;
		// Only library features carry an active flag; compound features always show as active.
		if (value instanceof LibraryFeature lf && lf.getChemicalEntity() != null) {
			name = lf.getChemicalEntity().getPreferredName();
			active = lf.isActive();
		}
		if (value instanceof CompoundFeature cf && cf.getChemicalEntity() != null) {
			name = cf.getChemicalEntity().getPreferredName();
		}
		// Without a name, the default text from the superclass stays and the tooltip is cleared.
		if (name != null) setText(name);
		setToolTipText(name);
		// This is set on every call because the one renderer is reused for all cells. Selected
		// rows keep the selection colour even when disabled.
		setForeground(isSelected ? table.getSelectionForeground() : active ? table.getForeground() : Color.GRAY);
		return this;
	}
}
