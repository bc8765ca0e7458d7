/*
 * Table of library entries backed by a LibListTableModel. Column 0 holds an editable active flag
 * and column 2 holds the feature object itself, a CompoundFeature or a LibraryFeature; columns 11
 * and 12 show a hand cursor for the lookup links. The constructor attaches the caller's selection
 * listener, the mouse handlers, the renderers, a filter header and a column adjuster, and every
 * method that adds rows or empties the table calls tca.adjustColumns afterwards. Editing column 0
 * writes the flag into the feature, and LEPanel.exportLibrary later exports only features with
 * that flag set.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;
import com.solleren.clusterfinder.utils.gui.table.renderers.TableHeaderIconRenderer;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.TableFilterHeader;

public class LibListTable extends CfTable {

    private LibListTableModel tableModel;
        
    //renderers etc.
    private TableHeaderIconRenderer pubChemHeaderRenderer;
    private TableHeaderIconRenderer chemSpiderHeaderRenderer;

    private CompoundFeatureRenderer compoundFeatureRenderer;
    private LibraryFeatureRenderer libraryFeatureRenderer;

    private LibTableMouseHandler libTableMouseHandler;

    static final Icon pubChemIcon = new ImageIcon(ClusterFinderCore.iconDir + "/pubChemLookup.png");
    static final Icon chemSpiderIcon = new ImageIcon(ClusterFinderCore.iconDir + "/chemSpiderLookup.png");

    private MouseMotionAdapter mouseMotionAdapter;

    /**
     * Read from getRowSorter right after the model is set; clearFilter removes any row filter
     * through it.
     */
    TableRowSorter<LibListTableModel> rowSorter;
        
    public LibListTable(ListSelectionListener selectionListener) {
        
        //create model & attach it
        this.tableModel = new LibListTableModel();
        // The model is installed first, and the selection model and sorter are read from the table
        // only after this.
        setModel(this.tableModel);
        
        //selection listener
        this.getSelectionModel().addListSelectionListener(selectionListener);
     
        //sorter
        rowSorter = (TableRowSorter<LibListTableModel>)this.getRowSorter();
        
        //mouse motion adapter to show hand mouse cursor for URL cells
        mouseMotionAdapter = new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                //show hand-like cursor on the ChemSpider & Pubchem columns
                Point p = e.getPoint();
                // columnAtPoint returns view column indexes, so the hand cursor follows positions
                // 11 and 12 as displayed.
                if (columnAtPoint(p) == 11 || columnAtPoint(p) == 12) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

            }
        };
        addMouseMotionListener(mouseMotionAdapter);

        libTableMouseHandler = new LibTableMouseHandler(this);        
        addMouseListener(libTableMouseHandler);

        //set row height
        FontMetrics metrics = getFontMetrics(getFont());
        // Row height is the font height plus 2 pixels; for example, a font 15 pixels high gives
        // rows 17 pixels high.
        setRowHeight(metrics.getHeight() + 2);

        //table header icon renderers
        pubChemHeaderRenderer = new TableHeaderIconRenderer(pubChemIcon, "PubChem lookup");

        chemSpiderHeaderRenderer = new TableHeaderIconRenderer(chemSpiderIcon, "ChemSpider lookup");

        //prepare renderers
        compoundFeatureRenderer = new CompoundFeatureRenderer();
        libraryFeatureRenderer = new LibraryFeatureRenderer();

        //renderers
        setDefaultRenderer(CompoundFeature.class, compoundFeatureRenderer);
        setDefaultRenderer(LibraryFeature.class, libraryFeatureRenderer);

        // urlRenderer also receives the table's mouse clicks and mouse motion, through the two
        // listeners added below.
        setDefaultRenderer(URL.class, urlRenderer);

        addMouseListener(urlRenderer);
        addMouseMotionListener(urlRenderer);

        this.getTableHeader().setResizingAllowed(true);

        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // Single selection means getSelectedRow names the one row that LEPanel.valueChanged and
        // editingStopped work on.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        //attach filter header for the table
        new TableFilterHeader(this, AutoChoices.ENABLED);    
                
        // make initial column adjustment
        tca = new TableColumnAdjuster(this);
        // Initial width pass on the still-empty model; methods that add or clear rows repeat it.
        tca.adjustColumns();        
         
    }

    public void populateTableFromProject(ClusterFinderProject currentProject) {

        this.tableModel.populateModelFromProject(currentProject);
        tca.adjustColumns();
    }

    public void populateTableFromExternalLibrary(CompoundLibrary extLib) {
        tableModel.populateModelFromExternalLibrary(extLib);
        tca.adjustColumns();
    }
    
    public void appendLibrary(CompoundLibrary newLib) {
        tableModel.appendLibrary(newLib);
        tca.adjustColumns();
    }

    /**
     * Edits in column 0 bypass the normal commit: the editor's boolean is first written into the
     * feature and then into the model row. Edits in any other column use JTable's usual commit.
     * The column checked is a view column, and the row is converted to a model index.
     */
    @Override
    public void editingStopped(ChangeEvent event) {
        //update active state of the edited feature

        if (this.getSelectedColumn() == 0) {
            int row = this.convertRowIndexToModel(this.getSelectedRow());

            boolean selected = (boolean) ((DefaultCellEditor) event.getSource()).getCellEditorValue();

            Object selectedFeature = tableModel.getValueAt(row, 2);
            if (selectedFeature instanceof CompoundFeature) {

                ((CompoundFeature) selectedFeature).setActive(selected);
            }
            if (selectedFeature instanceof LibraryFeature) {

                ((LibraryFeature) selectedFeature).setActive(selected);

            }
            // After the flag changes, only the edited cell is written and its row refreshed, so
            // rows loaded from an external or appended library stay in the table. The cell is set
            // directly because the model's setValueAt would clear the other rows' Enabled cells.
            tableModel.getDataVector().get(row).set(0, selected);
            // Ends editing without the superclass commit, because the value has already been
            // stored by hand above.
            removeEditor();
            // The row event tells the sorter and the view that this row's flag changed.
            tableModel.fireTableRowsUpdated(row, row);
        } else {
            super.editingStopped(event);
        }

    }

    /**
     * A null filter shows every model row again.
     */
    public void clearFilter() {
        rowSorter.setRowFilter(null);
    }

    public void addFeature(Object feature) {
        if (feature instanceof CompoundFeature) {
            this.tableModel.addCompoundFeature((CompoundFeature) feature);
        }
        if (feature instanceof LibraryFeature) {
            this.tableModel.addLibraryFeature((LibraryFeature) feature);
        }
        this.tca.adjustColumns();
        
    }
    
    /**
     * Selects the first model row whose column 2 equals the feature, converting it to a view index
     * first; the selection listener then loads the feature, as in LEPanel.valueChanged. If no row
     * matches, the selection stays as it was.
     */
    public void selectFeature(Object feature) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.getValueAt(i, 2).equals(feature)) {                
                int selected = convertRowIndexToView(i);
                setRowSelectionInterval(selected, selected);
                break;

            }
        }
    }

    public void clearTable() {
        this.tableModel.setRowCount(0);
        this.tca.adjustColumns();
    }

    /**
     * Removes only the first model row whose column 2 equals the feature; if none matches, the
     * table is left unchanged.
     */
    public void removeFeature(LibraryFeature feature) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.getValueAt(i, 2).equals(feature)) {
                
                this.tableModel.removeRow(i);
                break;

            }
        }
    }

}
