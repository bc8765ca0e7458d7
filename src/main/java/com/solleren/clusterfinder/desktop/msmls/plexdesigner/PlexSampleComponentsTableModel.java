/*
 * Table model holding one row per chemical entity, with eight fixed columns described by
 * columnArray: name, formula, exact mass, KEGG, PubChem and HMDB links, CAS number and product
 * page link. addCompound appends a row and, in the same step, appends the entity to modelEntities,
 * so row i and list index i describe the same entity. getEntityAtRow and removeChemicalEntity rely
 * on this pairing.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;
import com.solleren.clusterfinder.utils.gui.table.TableCellURLObject;

import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * Table model listing the chemical entities of a sample.
 */
@SuppressWarnings("serial")
public class PlexSampleComponentsTableModel extends DefaultTableModel {

    /**
     * Column names, classes and editability come only from this array, so adding a column means
     * updating both this array and the row built in addCompound.
     */
    private static final ColumnContext[] columnArray = {
        new ColumnContext("Name", String.class, false),
        new ColumnContext("Formula", String.class, false),
        new ColumnContext("Exact mass", Double.class, false),
        new ColumnContext("KEGG ID", URL.class, true),
        new ColumnContext("PubChem ID", URL.class, true),
        new ColumnContext("HMDB ID", URL.class, true),
        new ColumnContext("CAS #", String.class, false),
        new ColumnContext("Product page", URL.class, true)};
    private int number = 0;
    private ArrayList<ChemicalEntity> modelEntities;
    private final NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();

    public PlexSampleComponentsTableModel() {
        modelEntities = new ArrayList<>();
    }

    public void addCompound(ChemicalEntity ce) {
        TableCellURLObject sigmaLink = new TableCellURLObject(ce.getReagentCatalogueUrl(), ce.getReagentCatalogueNumber());
        // KEGG, PubChem and CAS ids are read with getId() directly, so the entity must return an
        // id for each of those sources; only HMDB may be missing.
        TableCellURLObject keggLink = new TableCellURLObject(ce.getUrlForSource(CompoundIdSource.KEGG), ce.getIdForSource(CompoundIdSource.KEGG).getId());
        TableCellURLObject pubchemLink = new TableCellURLObject(ce.getUrlForSource(CompoundIdSource.PUBCHEM), ce.getIdForSource(CompoundIdSource.PUBCHEM).getId());
        // A missing HMDB id leaves a null cell in column 5.
        TableCellURLObject hmdbLink = null;
        if (ce.getIdForSource(CompoundIdSource.HMDB) != null) {
            hmdbLink = new TableCellURLObject(ce.getUrlForSource(CompoundIdSource.HMDB), ce.getIdForSource(CompoundIdSource.HMDB).getId());
        }
        Object[] obj = {ce.getPreferredName(), ce.getMolecularFormula(), ce.getExactMass(), keggLink,
            pubchemLink, hmdbLink, ce.getIdForSource(CompoundIdSource.CAS).getId(), sigmaLink};
        super.addRow(obj);
        modelEntities.add(ce);
        number++;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the four URL columns report as editable.
        return columnArray[col].isEditable;
    }

    @Override
    public Class<?> getColumnClass(int modelIndex) {
        return columnArray[modelIndex].columnClass;
    }

    @Override
    public int getColumnCount() {
        return columnArray.length;
    }

    /**
     * Returns the name of the colummn at the given column index.
     *
     * @param modelIndex The column index
     *
     * @return The column name
     */
    @Override
    public String getColumnName(int modelIndex) {
        return columnArray[modelIndex].columnName;
    }

    public ChemicalEntity getEntityAtRow(int row) {
        return modelEntities.get(row);
    }

    public void removeChemicalEntity(ChemicalEntity ce) {
        // Finds the first row whose name and formula equal the entity's, removes that entity from
        // the list and the row from the table, then stops; with no match, nothing changes.
        for (int i = 0; i < this.getRowCount(); i++) {
            if (this.getValueAt(i, 0).equals(ce.getPreferredName())
                    && this.getValueAt(i, 1).equals(ce.getMolecularFormula())) {
                modelEntities.remove(ce);
                removeRow(i);
                break;
            }
        }
    }
}
