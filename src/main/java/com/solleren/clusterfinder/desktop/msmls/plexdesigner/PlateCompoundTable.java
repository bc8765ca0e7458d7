/*
 * Single-selection table listing one plate's compounds by row letter, column number, name, formula
 * and exact mass, built either empty or from a plate. Each plate load builds a new model and then
 * reapplies the column renderer and the column sizing.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundMultiplexPlate;
import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;
import com.solleren.clusterfinder.utils.gui.table.renderers.MzRenderer;

import javax.swing.ListSelectionModel;

public class PlateCompoundTable extends CfTable{
    private PlateCompoundTableModel model;
    private ChemicalEntityNameRenderer nameRenderer;
    private MzRenderer mzCellRenderer;

    public PlateCompoundTable() {
        model = new PlateCompoundTableModel();
        setModel(model);
        finalizeRendering();
    }

    /**
     * setModelFromMultiplexPlate already calls finalizeRendering, so the rendering setup runs
     * twice on this path.
     */
    public PlateCompoundTable(CompoundMultiplexPlate plate) {
        setModelFromMultiplexPlate(plate);
        finalizeRendering();
    }

    private void finalizeRendering() {
        getTableHeader().setResizingAllowed(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 4 is the exact mass column in PlateCompoundTableModel; this index must change if
        // that column order changes.
        getColumnModel().getColumn(4).setCellRenderer(mzCellRenderer);
        tca = new TableColumnAdjuster(this);
        tca.adjustColumns();
    }

    public void setModelFromMultiplexPlate(CompoundMultiplexPlate plate) {
        model = new PlateCompoundTableModel();
        // Rows follow the order returned by getAllChemicalEntities.
        for (ChemicalEntity ce : plate.getAllChemicalEntities()) {
          model.addCompound(ce);
        }
        setModel(model);
        finalizeRendering();
    }
}
