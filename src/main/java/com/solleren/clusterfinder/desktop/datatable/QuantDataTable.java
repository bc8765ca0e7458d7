package com.solleren.clusterfinder.desktop.datatable;

import com.solleren.clusterfinder.utils.gui.table.CfTable;

/**
 * Table to visualize the quantitative peak table (either from a discovery
 * project or a library project)
 * 
 */
public class QuantDataTable extends CfTable {

    /**
     * The same model instance is handed to the table and kept here, so reloading it refreshes the
     * displayed table in place.
     */
    private QuantDataTableModel model = new QuantDataTableModel();

    /**
     * Installs the model at construction, so the table shows the placeholder column until a
     * project is loaded.
     */
    public QuantDataTable() {
        super();
        setModel(model);
    }

    public void setModelFromDiscoveryProject() {
        model.setModelFromDiscoveryProject();
    }

}
