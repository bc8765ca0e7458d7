/*
 * Table model for the plate map, with five fixed read-only columns described by columnArray and a
 * parallel list of the entity behind each row. Each added compound becomes one row built from its
 * plate location, name, formula, mass and PubChem identifier. Row indexes line up with
 * modelEntities indexes as long as rows are added only through addCompound and removed only
 * through clearAll.
 */
package com.solleren.clusterfinder.desktop.msmls.platemap;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.utils.TextUtils;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

public class PlateMapTableModel extends DefaultTableModel {
  /**
   * The column order here fixes the model indexes used elsewhere, such as the exact mass index in
   * PlateMapTable; every column is marked not editable.
   */
  private final static ColumnContext[] columnArray = {
      new ColumnContext("Location", String.class, false),
      new ColumnContext("Name", String.class, false),
      new ColumnContext("Molecular Formula", String.class, false),
      new ColumnContext("Exact Mass", Double.class, false),
      new ColumnContext("PubChem ID", String.class, false)
  };

  /**
   * Holds each row's entity at the same index, so that a row index can be mapped back to its
   * entity.
   */
  private final ArrayList<ChemicalEntity> modelEntities = new ArrayList<>();
  
  public void addCompound(ChemicalEntity ce) {
    int[] loc = ce.getPlateLocation();
    // The location label is a letter for the row number followed by a two-digit column. For
    // example, location {2, 5} becomes the letter for 2 followed by "05".
    String location = TextUtils.getCapitalForNumber(loc[0]) + String.format("%02d", loc[1]);
    CompoundId pubchemId = ce.getIdForSource(CompoundIdSource.PUBCHEM);
    // A compound with no PubChem identifier shows an empty string rather than null.
    String pubchemStr = pubchemId != null ? pubchemId.getId() : "";
    Object[] row = {location, ce.getPreferredName(),
        ce.getMolecularFormula(), ce.getExactMass(), pubchemStr};
    super.addRow(row);
    modelEntities.add(ce);
  }

  public void clearAll() {
    // Rows and the entity list are cleared together so that they stay aligned.
    setRowCount(0);
    modelEntities.clear();
  }

  public ChemicalEntity getEntityAtRow(int row) {
    // Expects a model row index and throws IndexOutOfBoundsException for one outside the list.
    return modelEntities.get(row);
  }

  @Override
  public boolean isCellEditable(int row, int col) {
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

  @Override
  public String getColumnName(int modelIndex) {
    return columnArray[modelIndex].columnName;
  }
}
