package com.solleren.clusterfinder.utils.gui.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sets the preferred width of each column of a table to the width of its header or widest cell,
 * whichever is larger, plus a small spacing and within the column's maximum width. Columns whose
 * minimum width equals their maximum width are fixed and left alone.
 */
public class TableColumnAdjuster {

	private static final int SPACING = 6;

	private final JTable table;

	public TableColumnAdjuster(JTable table) {
		this.table = table;
	}

	public void adjustColumns() {
		TableColumnModel columnModel = table.getColumnModel();
		for (int column = 0; column < columnModel.getColumnCount(); column++) {
			TableColumn tableColumn = columnModel.getColumn(column);
			// Fixed columns keep their width untouched.
			if (tableColumn.getMinWidth() == tableColumn.getMaxWidth())
				continue;
			// Cell widths already include the intercell spacing. Example: header 40, widest cell
			// 55 gives 55 + 6 = 61, then capped at the maximum width.
			int width = Math.max(headerWidth(tableColumn, column), cellsWidth(column)) + SPACING;
			tableColumn.setPreferredWidth(Math.min(width, tableColumn.getMaxWidth()));
		}
	}

	private int headerWidth(TableColumn tableColumn, int column) {
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		// A column without its own header renderer falls back to the header's default one; a table
		// with no header contributes width 0.
		if (renderer == null && table.getTableHeader() != null)
			renderer = table.getTableHeader().getDefaultRenderer();
		if (renderer == null)
			return 0;
		// Row -1 tells the renderer it draws a header, not a cell.
		Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false,
				-1, column);
		return c.getPreferredSize().width;
	}

	private int cellsWidth(int column) {
		int width = 0;
		for (int row = 0; row < table.getRowCount(); row++) {
			// prepareRenderer sets the cell's value and font as for painting, so the measured size
			// matches what is drawn. Only rows visible in the view are measured, and every one of
			// them is.
			Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
			if (c != null)
				width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
		}
		return width;
	}
}
