/*
 * Read-only table that lists the annotations of one feature, newest first, and keeps the
 * annotation object itself in column 2, where it is rendered by its body text.
 * setTableModelFromFeature refills the model on each call. Because no row sorter is installed, a
 * selected view row can be used directly as a model row to fetch its annotation from column 2.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib.annotation;

import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import java.util.Comparator;
import java.util.Date;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The annotations of a library feature, newest first: created, modified, and in column 2 the
 * annotation itself, shown by its text. Rows are not sortable, so view rows are model rows.
 */
public class AnnotationsTable extends CfTable {

	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Created", "Modified", "Annotation" }, 0) {
		@Override
		public Class<?> getColumnClass(int col) {
			// Columns 0 and 1 hold dates; column 2 holds the annotation object, which selects the
			// renderer registered in the constructor.
			return col < 2 ? Date.class : LibraryFeatureAnnotation.class;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	};

	public AnnotationsTable() {
		setModel(model);
		setAutoCreateRowSorter(false);
		// Both calls together keep the table unsorted, so view row indexes stay equal to model row
		// indexes.
		setRowSorter(null);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDefaultRenderer(LibraryFeatureAnnotation.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				// Shows the full body as both text and tooltip; any value that is not an
				// annotation gives an empty cell.
				setText(value instanceof LibraryFeatureAnnotation a ? a.getAnnotationBody() : "");
				setToolTipText(getText());
			}
		});
	}

	public void setTableModelFromFeature(LibraryFeature feature) {
		// Clears the old rows first so that reloading the same feature does not duplicate them.
		model.setRowCount(0);
		// A later creation date sorts before an earlier one, and annotations without a creation
		// date go last.
		feature.getAnnotations().stream()
				.sorted(Comparator.comparing(LibraryFeatureAnnotation::getDateCreared, Comparator.nullsLast(Comparator.reverseOrder())))
				.forEach(a -> model.addRow(new Object[] { a.getDateCreared(), a.getDateModified(), a }));
		tca.adjustColumns();
	}

	public void clearTable() {
		model.setRowCount(0);
	}
}
