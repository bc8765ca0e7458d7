/*
 * Checks that DbLibTableModel.updateRow refreshes the row of a feature already in the table rather
 * than adding one, using a glycine entry whose name and HMDB id change after it is added.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.impl.ChemicalEntityImpl;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.data.impl.LibraryFeatureImpl;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.TableCellURLObject;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class DbLibTableModelTest {

	/** An entry edited in the library database editor shows its new data in its own row. */
	@Test
	void editedEntryUpdatesItsRow() throws Exception {
		// No program start sets a configuration here, so a fresh one is put into
		// ClusterFinderCore's private static field by reflection before the model is built.
		Field f = ClusterFinderCore.class.getDeclaredField("configuration");
		f.setAccessible(true);
		f.set(null, new ClusterFinderConfiguration());
		DbLibTableModel model = new DbLibTableModel();
		LibraryFeature lf = new LibraryFeatureImpl(new ChemicalEntityImpl("C2H5NO2", "Glycine", "NCC(=O)O", null));
		lf.setFeatureType(FeatureType.ADDUCT);
		model.addLibraryFeature(lf);
		lf.getChemicalEntity().setPreferredName("Glycine A");
		lf.getChemicalEntity().addId(new CompoundId("HMDB0000123", CompoundIdSource.HMDB));
		model.updateRow(lf);
		// Still one row shows that updateRow matched the existing entry; the HMDB column then
		// holds a link object labelled with the new id.
		assertEquals(1, model.getRowCount());
		assertEquals("HMDB0000123", ((TableCellURLObject) model.getValueAt(0, model.getColumnIdex(DbLibTableModel.HMDB_COLUMN))).getLabel());
	}
}
