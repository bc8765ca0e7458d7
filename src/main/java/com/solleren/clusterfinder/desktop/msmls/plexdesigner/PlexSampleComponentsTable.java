/*
 * Swing table showing one row per chemical entity of a sample, backed by
 * PlexSampleComponentsTableModel. Each constructor hooks the URL renderer to the table's mouse
 * events and builds the model. It then calls finalizeRendering to attach per-column renderers, the
 * hand-cursor handler and the link header icons, and sizes the columns with a TableColumnAdjuster.
 * The column indices used for renderers (2 for mass; 3, 4, 5 and 7 for links) follow the column
 * order fixed by the model. setModelFromExperimentalSample swaps in a new model and repeats the
 * rendering and sizing steps.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;
import com.solleren.clusterfinder.utils.gui.table.renderers.MzRenderer;
import com.solleren.clusterfinder.utils.gui.table.renderers.TableHeaderIconRenderer;
import com.solleren.clusterfinder.utils.gui.table.renderers.URLRenderer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * This table lists the chemical components of a selected experimental
 * sample.
 */
@SuppressWarnings("serial")
public class PlexSampleComponentsTable extends CfTable {

    /**
     * Main table model.
     */
    private PlexSampleComponentsTableModel model;
    /**
     * Mouse handler for cursor changing.
     */
    private MouseMotionAdapter mma;
    /**
     * Header renderers that pair a static icon with a label and a tooltip; the static icons below
     * are initialized at class load, before these instance fields are created.
     */
    private TableHeaderIconRenderer pubChemHeaderRenderer
            = new TableHeaderIconRenderer(pubChemIcon, "PubChem", "PubChem lookup");
    private TableHeaderIconRenderer keggHeaderRenderer
            = new TableHeaderIconRenderer(keggIcon, "KEGG", "KEGG lookup");
    private TableHeaderIconRenderer sigmaHeaderRenderer
            = new TableHeaderIconRenderer(sigmaIcon, "Reagent", "Product page");
    private TableHeaderIconRenderer hmdbHeaderRenderer;
    private ChemicalEntityNameRenderer nameRenderer;
    private MzRenderer mzCellRenderer;
    /**
     * Icon for a PubChem link.
     */
    final static Icon pubChemIcon = new ImageIcon(ClusterFinderCore.iconDir + "/pubChemLookup.png");
    /**
     * Icon for a KEGG link.
     */
    final static Icon keggIcon = new ImageIcon(ClusterFinderCore.iconDir + "/kegg24.png");
    /**
     * Icon for Sigma FAV link.
     */
    final static Icon sigmaIcon = new ImageIcon(ClusterFinderCore.iconDir + "/sigmaFav.png");
    /**
     * Icon for HMDB link.
     */
    final static Icon hmdbIcon = new ImageIcon(ClusterFinderCore.iconDir + "/hmdb_drop.png");

    /**
     * Constructor that takes a selection listener to monitor row
     * selection.
     *
     * @param selectionListener The listener
     */
    public PlexSampleComponentsTable(ListSelectionListener selectionListener) {
        hmdbHeaderRenderer = new TableHeaderIconRenderer(hmdbIcon, "HMDB", "HMDB lookup");
        nameRenderer = new ChemicalEntityNameRenderer();
        this.urlRenderer = new URLRenderer();
        this.setDefaultRenderer(URL.class, urlRenderer);
        // The URL renderer receives this table's mouse clicks and motion as well as painting URL
        // cells.
        this.addMouseListener(urlRenderer);
        this.addMouseMotionListener(urlRenderer);
        model = new PlexSampleComponentsTableModel();
        this.setModel(model);
        // The caller's listener hears every row selection change; finalizeRendering limits
        // selection to one row.
        this.getSelectionModel().addListSelectionListener(selectionListener);
        finalizeRendering();
        // tca is inherited from CfTable; columns are sized only after the model and renderers are
        // in place, so the widths reflect the final contents.
        tca = new TableColumnAdjuster(this);
        tca.adjustColumns();
    }

    public PlexSampleComponentsTable(ExperimentalSample exSamp) {
        nameRenderer = new ChemicalEntityNameRenderer();
        this.urlRenderer = new URLRenderer();
        this.setDefaultRenderer(URL.class, urlRenderer);
        this.addMouseListener(urlRenderer);
        this.addMouseMotionListener(urlRenderer);
        // This constructor fills the model from the sample at once instead of starting with an
        // empty model.
        setModelFromExperimentalSample(exSamp);
        finalizeRendering();
        tca = new TableColumnAdjuster(this);
        tca.adjustColumns();
    }

    /**
     * Finalizes the headers and renderers.
     */
    private void finalizeRendering() {
        // Shows a hand cursor over the KEGG, PubChem, HMDB and Product page link columns (3, 4, 5,
        // 7) and the default cursor elsewhere, including the CAS column 6; columnAtPoint gives -1
        // outside all columns, which falls to the default cursor.
        mma = new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Point p = e.getPoint();
                if ((columnAtPoint(p) != 3) && (columnAtPoint(p) != 4)
                        && (columnAtPoint(p) != 5) && (columnAtPoint(p) != 7)) {
                    setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                } else {
                    setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
                }
            }
        };
        addMouseMotionListener(mma);
        this.getTableHeader().setResizingAllowed(true);
        // Ends any cell edit when the table loses focus, so an edit is not left open.
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Renderers are bound to TableColumn objects of the current column model, which is why
        // setModelFromExperimentalSample calls this method again after setModel.
        this.getColumnModel().getColumn(0).setCellRenderer(ltRenderer);
        this.getColumnModel().getColumn(0).setMinWidth(200);
        this.getColumnModel().getColumn(2).setCellRenderer(mzCellRenderer);
        // Indices 3, 4, 5 and 7 are the model's URL columns; column 6 (CAS) stays a plain string.
        TableColumn kg = this.getColumnModel().getColumn(3);
        TableColumn pc = this.getColumnModel().getColumn(4);
        TableColumn hm = this.getColumnModel().getColumn(5);
        TableColumn sig = this.getColumnModel().getColumn(7);
        kg.setCellRenderer(urlRenderer);
        kg.setHeaderRenderer(this.keggHeaderRenderer);
        pc.setCellRenderer(urlRenderer);
        pc.setHeaderRenderer(this.pubChemHeaderRenderer);
        hm.setCellRenderer(urlRenderer);
        hm.setHeaderRenderer(this.hmdbHeaderRenderer);
        sig.setCellRenderer(urlRenderer);
        sig.setHeaderRenderer(this.sigmaHeaderRenderer);
    }

    /**
     * Populates the model from an experimental sample, overriding the current
     * model if necessary.
     *
     * @param exSamp The sample that is to be used
     */
    public void setModelFromExperimentalSample(ExperimentalSample exSamp) {
        // A fresh model is built and filled before setModel, so the table is never shown a partly
        // filled model.
        model = new PlexSampleComponentsTableModel();
        for (ChemicalEntity ce : exSamp.getChemicalEntities()) {
            model.addCompound(ce);
        }
        this.setModel(model);
        finalizeRendering();
        // Resizes the columns to fit the new contents.
        tca.adjustColumns();
    }

    /**
     * Returns the <code>ChemicalEntity</code> object at a given row.
     *
     * @param rowNumber The row number
     *
     * @return The chemical entity of the row
     */
    public ChemicalEntity getCompoundAtRow(int rowNumber) {
        // Reads through getModel() and expects a PlexSampleComponentsTableModel there; rowNumber
        // is a model row index into its entity list.
        return ((PlexSampleComponentsTableModel) getModel()).getEntityAtRow(rowNumber);
    }

    /**
     * Removes a compound from the table.
     *
     * @param ce The chemical entity to remove
     */
    public synchronized void removeChemicalEntity(ChemicalEntity ce) {
        // Delegates to the model, which deletes the first row matching the entity's name and
        // formula.
        model.removeChemicalEntity(ce);
    }

    /**
     * Clears the table model.
     */
    public void clearTable() {
        // Only the row data held by DefaultTableModel is cleared; setRowCount fires a rows-deleted
        // event so the table repaints empty.
        PlexSampleComponentsTableModel model = (PlexSampleComponentsTableModel) getModel();
        model.setRowCount(0);
    }
}
