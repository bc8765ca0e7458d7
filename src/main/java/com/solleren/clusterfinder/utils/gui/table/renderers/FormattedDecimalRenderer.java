package com.solleren.clusterfinder.utils.gui.table.renderers;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned renderer showing numbers in a given format; null shows as an empty cell.
 */
public class FormattedDecimalRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final NumberFormat format;

	public FormattedDecimalRenderer(NumberFormat format) {
		this.format = format;
		// Alignment is set once here and kept for every cell.
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		// Every Number subtype goes through the format; other values fall back to toString.
		if (value instanceof Number)
			setText(format.format(value));
		else
			setText(value == null ? "" : value.toString());
	}
}
