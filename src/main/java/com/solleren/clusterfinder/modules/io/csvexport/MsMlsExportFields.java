package com.solleren.clusterfinder.modules.io.csvexport;

/**
 * Columns of the search results export, in file order; toString() is the column header.
 * FIELD_SEPARATOR is not a column but the separator written between fields.
 */
public enum MsMlsExportFields {
	METHOD("Method"), PUBCHEM_ID("PubChem ID"), COMPOUND_NAME("Name"), FORMULA("Formula"), ADDUCT("Adduct"),
	/**
	 * Code that loops over values() to write headers must skip FIELD_SEPARATOR, whose text is a
	 * tab, not a column name.
	 */
	COMPOUND_RT("Retention"), MONOISOTOPIC_MASS("Monoisotopic mass"), FIELD_SEPARATOR("\t");

	private final String header;

	MsMlsExportFields(String header) {
		this.header = header;
	}

	@Override
	public String toString() {
		return header;
	}
}
