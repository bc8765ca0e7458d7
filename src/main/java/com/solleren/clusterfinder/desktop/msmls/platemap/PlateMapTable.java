/*
 * Single-selection table listing one plate's compounds, one row each, with the exact mass column
 * drawn by an m/z renderer and every label cell centred. Loading a plate replaces the whole model
 * rather than clearing it, so renderer setup and column sizing run again after each model change.
 */
package com.solleren.clusterfinder.desktop.msmls.platemap;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundMultiplexPlate;
import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;
import com.solleren.clusterfinder.utils.gui.table.renderers.MzRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class PlateMapTable extends CfTable {
  /**
   * Model index of the Exact Mass column in PlateMapTableModel; it must stay in step with that
   * model's column order.
   */
  private static final int EXACT_MASS_COLUMN = 3;
  private PlateMapTableModel model;
  private final MzRenderer mzRenderer = new MzRenderer();

  public PlateMapTable() {
    model = new PlateMapTableModel();
    setModel(model);
    finalizeRendering();
  }

  /**
   * Builds a fresh model so that no rows from a previous plate remain; rows follow the order
   * returned by getAllChemicalEntities.
   */
  public void setModelFromMultiplexPlate(CompoundMultiplexPlate plate) {
    model = new PlateMapTableModel();
    for (ChemicalEntity ce : plate.getAllChemicalEntities()) {
      model.addCompound(ce);
    }
    setModel(model);
    finalizeRendering();
  }

  /**
   * Called after every setModel so that the exact mass renderer and the column sizing are applied
   * to the columns of the current model.
   */
  private void finalizeRendering() {
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getTableHeader().setResizingAllowed(true);
    getColumnModel().getColumn(EXACT_MASS_COLUMN).setCellRenderer(mzRenderer);
    // tca is inherited from CfTable; a new adjuster is bound to the table's current columns before
    // they are adjusted.
    tca = new TableColumnAdjuster(this);
    tca.adjustColumns();
  }

  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    // Text is centred in every cell whose renderer component is a JLabel; other components keep
    // their own alignment.
    Component c = super.prepareRenderer(renderer, row, column);
    if (c instanceof JLabel) {
      ((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
    }
    return c;
  }
}
