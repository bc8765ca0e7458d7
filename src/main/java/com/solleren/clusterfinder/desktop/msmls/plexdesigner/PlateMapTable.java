/*
 * Grid view of a plate in which column 0 holds a per-row PlexPlateRow cell and every other column
 * holds the compound in that well, each drawn and edited by a renderer and editor registered for
 * its class. These are registered before any model is set, and the model's getColumnClass then
 * routes each column to them. The header cannot be resized or reordered and the row sorter is
 * removed, so view positions match plate positions.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundMultiplexPlate;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import javax.swing.ListSelectionModel;

public class PlateMapTable extends CfTable{
    private PlateMapTableModel model;
    private ChemicalEntityRenderer ceRenderer = new ChemicalEntityRenderer();
    private ChemicalEntityEditor ceEditor = new ChemicalEntityEditor();
    private PlexPlateRowEditor pprEditor;
    private PlexPlateRowRenderer pprRenderer;
    
    public PlateMapTable() {
        super();
        setDefaultRenderer(ChemicalEntity.class, ceRenderer);
        setDefaultEditor(ChemicalEntity.class, ceEditor);
        pprRenderer = new PlexPlateRowRenderer();
        pprEditor = new PlexPlateRowEditor();
        setDefaultRenderer(PlexPlateRow.class, pprRenderer);
        setDefaultEditor(PlexPlateRow.class, pprEditor);
        model = new PlateMapTableModel();
        setModel(model);
        finalizeRendering();
    }
    
    /**
     * Registers the same renderers and editors as the no-argument constructor before the plate
     * model is set.
     */
    public PlateMapTable(CompoundMultiplexPlate plate){
        //constructor from plate
        super();
        setDefaultRenderer(ChemicalEntity.class, ceRenderer);
        setDefaultEditor(ChemicalEntity.class, ceEditor);
        pprRenderer = new PlexPlateRowRenderer();
        pprEditor = new PlexPlateRowEditor();
        setDefaultRenderer(PlexPlateRow.class, pprRenderer);
        setDefaultEditor(PlexPlateRow.class, pprEditor);
        setModelFromMultiplexPlate(plate);
        finalizeRendering();
    }
    
    private void finalizeRendering() {
        getTableHeader().setResizingAllowed(false);
        getTableHeader().setReorderingAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Cell selection lets a single well be selected rather than a whole row.
        setCellSelectionEnabled(true);
        // With no sorter, view rows stay in the plate's row order.
        setRowSorter(null);
    }

    public void setModelFromMultiplexPlate(CompoundMultiplexPlate plate) {
        // A new model is built from the plate, and the table settings are reapplied after it is
        // installed.
        model = new PlateMapTableModel(plate);
        setModel(model);
        finalizeRendering();
    }
}
