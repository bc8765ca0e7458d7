package com.solleren.clusterfinder.utils.gui.table.renderers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders cells that hold a component, such as a progress bar, by that component; other values
 * are shown as text.
 */
public class ComponentCellRenderer implements TableCellRenderer {

	/**
	 * One label shared by all text cells and refilled on each call.
	 */
	private final JLabel label = new JLabel();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The stored component is returned as is, so no selection colors or focus border are
		// applied to it.
		if (value instanceof JComponent)
			return (JComponent) value;
		label.setText(value == null ? "" : value.toString());
		return label;
	}
}
