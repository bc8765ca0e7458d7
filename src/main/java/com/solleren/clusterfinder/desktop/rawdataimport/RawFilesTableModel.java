package com.solleren.clusterfinder.desktop.rawdataimport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.utils.Range;

import javax.swing.table.DefaultTableModel;

/**
 * Files loaded for one acquisition method: the file itself (column 0), its number of scans and
 * its retention time and m/z ranges. Read only.
 */
public class RawFilesTableModel extends DefaultTableModel {

	private static final String[] columnNames = { "File", "Scans", "RT range (min)", "m/z range" };
	private static final Class<?>[] columnClasses = { RawDataFile.class, Integer.class, String.class, String.class };
	private AcquisitionMethod acquisitionMethod;

	public RawFilesTableModel() {
		// Passing the names gives DefaultTableModel four columns, so each added row keeps its four
		// values.
		super(columnNames, 0);
	}

	/**
	 * Only stored for callers; the listed files are not filtered by it.
	 */
	public void setAcquisitionMethod(AcquisitionMethod acquisitionMethod) {
		this.acquisitionMethod = acquisitionMethod;
	}

	public AcquisitionMethod getAcquisitionMethod() {
		return acquisitionMethod;
	}

	/**
	 * Adds a row for the file unless it is already listed.
	 */
	public void addRawDataFile(RawDataFile df) {
		// Duplicates are found by identity, not equals, with a linear scan over the rows.
		for (int i = 0; i < getRowCount(); i++)
			if (getValueAt(i, 0) == df)
				return;
		// The ranges are stored as preformatted text, so those columns sort as strings. Example:
		// 0.5 to 30 gives "0.50 - 30.00" in the default locale.
		addRow(new Object[] { df, df.getScanNumbers().length, format(df.getDataRTRange()), format(df.getDataMZRange()) });
	}

	private static String format(Range range) {
		return range == null ? "" : String.format("%.2f - %.2f", range.getMin(), range.getMax());
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnClasses[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

}
