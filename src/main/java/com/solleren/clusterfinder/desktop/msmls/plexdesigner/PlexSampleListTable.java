package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.utils.ColumnsAutoSizer;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * This table contains the list of all of the samples in the design, and used for
 * selecting an individual sample.
 */
@SuppressWarnings("serial")
public class PlexSampleListTable extends CfTable {

    /**
     * Main table model.
     */
    private PlexSampleListTableModel model;
    /**
     * Renderer for experimental samples.
     */
    private ExperimentalSampleRenderer sampleRenderer;

    /**
     * Constructor that takes a selection listener to monitor row
     * selection.
     *
     * @param selectionListener The listener
     */
    public PlexSampleListTable(ListSelectionListener selectionListener) {
        // Registered by class, so the renderer applies to every column whose model class is
        // ExperimentalSample.
        sampleRenderer = new ExperimentalSampleRenderer();
        this.setDefaultRenderer(ExperimentalSample.class, sampleRenderer);
        model = new PlexSampleListTableModel();
        this.setModel(model);
        this.getSelectionModel().addListSelectionListener(selectionListener);
    }

    /**
     * This constructor registers no sample renderer and no selection listener; sampleRenderer
     * stays null.
     */
    public PlexSampleListTable(ExperimentDesign edesign) {
        setModelFromDesign(edesign);
        this.getTableHeader().setResizingAllowed(true);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Populates the model from a design, overriding the current model
     * if necessary.
     *
     * @param edesign The design that is to be used
     */
    public void setModelFromDesign(ExperimentDesign edesign) {
        // Replaces any current model. setModel rebuilds the column objects, so the renderer and
        // width for column 0 must be set after it.
        model = new PlexSampleListTableModel();
        model.addSamplesFromExperiment(edesign);
        this.setModel(model);
        this.getColumnModel().getColumn(0).setCellRenderer(sampleRenderer);
        this.getColumnModel().getColumn(0).setPreferredWidth(200);
        ColumnsAutoSizer.sizeColumnsToFit(this);
    }

    /**
     * Adds an experimental sample to the model.
     *
     * @param es The experimental sample that is to be added
     */
    public void addExperimentalSample(ExperimentalSample es) {
        model.addSample(es);
    }

    /**
     * Clears the table model.
     */
    public void clearTable() {
        PlexSampleListTableModel model = (PlexSampleListTableModel) getModel();
        // Only the table rows are cleared; samples are not removed from the design.
        model.setRowCount(0);

    }
}
