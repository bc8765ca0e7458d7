package com.solleren.clusterfinder.desktop.acqmeth;

import com.solleren.clusterfinder.data.AcquisitionMethod;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an acquisition method by its name, with its description as the tooltip.
 */
public class AcquisitionMethodRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The superclass call sets the selection colours and focus border. Only the text and
		// tooltip are replaced afterwards, and only for acquisition methods.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof AcquisitionMethod) {
			AcquisitionMethod method = (AcquisitionMethod) value;
			setText(method.getMethodName());
			setToolTipText(method.getMethodDescription());
		}
		return this;
	}

}
