/*
 * Displays compound library features in a sortable, filterable Swing table backed by
 * DbLibTableModel, with one row per LibraryFeature. The constructor wires up the model, a row
 * sorter with URL comparators for the link columns, a filter header, cell renderers and cursor
 * feedback. Bulk loads go through the model with the filter header detached and then reattached,
 * and the column adjuster resizes the columns after each load or add. Deletions convert view rows
 * to model rows and remove them from the highest index down. Edits to the enabled checkbox are
 * written onto the feature object before the model cell is updated.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.desktop.libeditor.LibTableMouseHandler;
import com.solleren.clusterfinder.desktop.libeditor.LibraryFeatureRenderer;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableCellURLObject;
import com.solleren.clusterfinder.utils.gui.table.TableCellUrlFormat;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;
import com.solleren.clusterfinder.utils.gui.table.UrlComparator;
import com.solleren.clusterfinder.utils.gui.table.renderers.FormattedDecimalRenderer;
import com.solleren.clusterfinder.utils.gui.table.renderers.TableHeaderIconRenderer;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.TableFilterHeader;

@SuppressWarnings("serial")
public class DbLibTable extends CfTable
{

    /**
     * The single model instance; every load, add and delete goes through it, and both the sorter
     * and the filter header are built on it.
     */
    private DbLibTableModel tableModel = new DbLibTableModel();
    private TableHeaderIconRenderer pubChemHeaderRenderer;
    private TableHeaderIconRenderer chemSpiderHeaderRenderer;
    private LibraryFeatureRenderer libraryFeatureRenderer;
    private LibTableMouseHandler libTableMouseHandler;
    
    final static Icon pubChemIcon = new ImageIcon(ClusterFinderCore.iconDir 
            + "/pubChemLookup.png");
    final static Icon chemSpiderIcon = new ImageIcon(ClusterFinderCore.iconDir 
            + "/chemSpiderLookup.png");
    
    
    
    private MouseMotionAdapter mma;
    
    
    private TableFilterHeader thf;
    
    /**
     * Sorter over tableModel; its comparators are keyed by model column index.
     */
    TableRowSorter<DbLibTableModel> rowSorter;
    
    
    
    public DbLibTable(ListSelectionListener selectionListener)
    {
        super();
        
        // Set the model
        setModel(tableModel);
        
        getSelectionModel().addListSelectionListener(selectionListener);
        getTableHeader().setReorderingAllowed(false);
        
        
        // Set up sorting
        rowSorter = new TableRowSorter<DbLibTableModel>(tableModel);
        setRowSorter(rowSorter);
        // getColumnIdex returns model indices, which is what TableRowSorter expects. The link
        // cells hold TableCellURLObject values, so these columns are compared with UrlComparator
        // instead of the default comparator.
        rowSorter.setComparator(tableModel.getColumnIdex(DbLibTableModel.HMDB_COLUMN), new UrlComparator());
        rowSorter.setComparator(tableModel.getColumnIdex(DbLibTableModel.PUBCHEM_COLUMN), new UrlComparator());
        rowSorter.setComparator(tableModel.getColumnIdex(DbLibTableModel.KEGG_COLUMN), new UrlComparator());
               
        // Set up mouse motion events
        mma = new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
               
                Point p = e.getPoint();
                
                // Columns are resolved by identifier through the column model on every move, so
                // the hand cursor appears over the HMDB, PubChem and KEGG link columns wherever
                // they sit in the view.
                if (columnAtPoint(p) == getColumnModel().getColumnIndex(DbLibTableModel.HMDB_COLUMN) || 
                        columnAtPoint(p) == getColumnModel().getColumnIndex(DbLibTableModel.PUBCHEM_COLUMN) ||
                        columnAtPoint(p) == getColumnModel().getColumnIndex(DbLibTableModel.KEGG_COLUMN))
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                else
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
 
            }
            
        };
        
        addMouseMotionListener(mma);
        
        
        // Set the row height
        FontMetrics m = this.getFontMetrics(getFont());
        // Rows are two pixels taller than the font line height; for example, a 15-pixel font
        // height gives 17-pixel rows.
        this.setRowHeight(m.getHeight()+2);
        
        // Set up the table header renderers
        pubChemHeaderRenderer = new TableHeaderIconRenderer(pubChemIcon, "PubChem lookup");
        chemSpiderHeaderRenderer = new TableHeaderIconRenderer(chemSpiderIcon, "ChemSpider lookup");
        
        // Set up libraryFeature renderer
        libraryFeatureRenderer = new LibraryFeatureRenderer();
        setDefaultRenderer(LibraryFeature.class, libraryFeatureRenderer);
        
        
        // Add url renderers for columns containing urls
        setDefaultRenderer(TableCellURLObject.class, urlRenderer);
        // The URL renderer is registered as a mouse and motion listener as well as a renderer, so
        // it receives the table's mouse events.
        addMouseListener(urlRenderer);
        addMouseMotionListener(urlRenderer);
        
        // Make sure the column headers can be resized
        getTableHeader().setResizingAllowed(true);
        
        // Causes cell editor to loose focus properly (i.e. checkboxes, comments, etc.)
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        // Select multiple rows while user holds ctrl or shift key down
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // Both mass columns use the configured m/z format, and the RT column uses the configured
        // retention-time format.
        columnModel.getColumnById(DbLibTableModel.MZ_COLUMN).setCellRenderer(
                new FormattedDecimalRenderer(
                        ClusterFinderCore.getConfiguration().getMZFormat()
                        ));
        
        columnModel.getColumnById(DbLibTableModel.NEUTRAL_MASS_COLUMN).setCellRenderer(
                new FormattedDecimalRenderer(
                        ClusterFinderCore.getConfiguration().getMZFormat()
                        ));
        
        
        columnModel.getColumnById(DbLibTableModel.RT_COLUMN).setCellRenderer(
                new FormattedDecimalRenderer(
                        ClusterFinderCore.getConfiguration().getRTFormat()
                        ));
        
        
        
        // AutoChoices.ENABLED lets the filter header offer choices taken from the column values.
        // The URL cell type gets its own parse format and comparator so that link columns can be
        // filtered.
        thf = new TableFilterHeader(this, AutoChoices.ENABLED);
        thf.getParserModel().setFormat(TableCellURLObject.class, new TableCellUrlFormat());
        thf.getParserModel().setComparator(TableCellURLObject.class, new UrlComparator());
        
        // Columns are sized to their content once here, and again after every bulk load or single
        // add.
        tca = new TableColumnAdjuster(this);
        tca.adjustColumns();
    }
    
    
    
    public void populateTableFromExternalLibrary(CompoundLibrary extLib)
    {
        // The filter header is detached while the model is refilled and reattached afterwards, so
        // it binds to the finished rows instead of following each insertion.
        thf.setTable(null);
        tableModel.populateModelFromExternalLibrary(extLib);
        thf.setTable(this);
        tca.adjustColumns();
      
    }

    /**
     * Uses the same detach, load and reattach sequence as populateTableFromExternalLibrary, but
     * existing rows are kept and numbering continues after them.
     */
    public void appendLibrary(CompoundLibrary newLib)
    {
        thf.setTable(null);
        tableModel.appendLibrary(newLib);
        thf.setTable(this);
        tca.adjustColumns();
    }
    
    @Override
    public void editingStopped(ChangeEvent event)
    {
        // Only edits in view column 1 are copied back to the feature; all other edits go straight
        // to the model.
        if (getSelectedColumn() == 1) // if this is the active selected column
        {
            // View column 1 is the Boolean "Enabled" column, so its editor value is a boolean.
            // Column 2 holds the LibraryFeature itself; its active flag is set before
            // super.editingStopped stores the value in the model cell.
            boolean selected = (boolean) ((DefaultCellEditor) event.getSource()).getCellEditorValue();
            Object selectedFeature = getValueAt(getSelectedRow(), 2);
            
            ((LibraryFeature) selectedFeature).setActive(selected);

        }
        super.editingStopped(event);
        
    }

    
    public void clearFilter()
    {
        // A null filter shows every model row again.
        rowSorter.setRowFilter(null);
    }

    
    public void addFeature(LibraryFeature feature)
    {
        tableModel.addLibraryFeature(feature);
        tca.adjustColumns();
    }



    /**
     * Returns the view index of the first row whose column-2 value equals the feature, or -1 if
     * none does. A failure while selecting is swallowed and the index is still returned.
     */
    public int selectFeature(Object feature)
    {
        int selected = -1;
        for (int i=0;i<getRowCount();i++)
        {
            // Compares the LibraryFeature held in view column 2 using equals. The returned index
            // is a view index, so it shifts with sorting and filtering.
            if (getValueAt(i, 2).equals(feature))
            {
                selected = i;
                try
                {
                    setRowSelectionInterval(selected, selected);
                }
                catch (Exception e){}
                break;
            }
        }
        
        return selected;
    }



    public void clearTable()
    {
        // Drops every row from the model; the features themselves are not changed.
        tableModel.setRowCount(0);
    }



    public void deleteSelectedRows()
    {
        
        int[] rows = getSelectedRows();
        int[] indices = new int[rows.length]; //indices of selected rows in the model
 
        //convert the selected rows indices to the model
        for(int i = 0; i< rows.length; i++)
            indices[i]=convertRowIndexToModel(rows[i]);

        //sort the array
        Arrays.sort(indices);

        // For example, selected view rows that map to model rows 7, 2 and 5 are sorted to 2, 5, 7
        // and then removed as 7, 5, 2.
        for(int i=indices.length-1;i>=0;i--)
        {
            // remove from the highest index down so earlier removals don't shift later ones
            tableModel.removeRow(indices[i]);
        }

    }



    public void removeFeature(LibraryFeature feature)
    {
        // The Name column holds the LibraryFeature object, so the search compares features by
        // equals in model coordinates and removes only the first match.
        int fCol = tableModel.getColumnIdex(DbLibTableModel.NAME_COLUMN);
        
        for (int i=0;i<tableModel.getRowCount();i++)
        {
            if (tableModel.getValueAt(i, fCol).equals(feature))
            {
                tableModel.removeRow(i);
                break;
            }
        }
        
    }



    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        // When rows are present, the table stretches to the viewport only if its preferred width
        // is narrower than the parent. Otherwise it keeps its preferred width, which lets an
        // enclosing scroll pane scroll horizontally. An empty table uses the default behaviour.
        return (getRowCount() == 0 ?  super.getScrollableTracksViewportWidth() :
            getPreferredSize().width < getParent().getWidth());
    }



    public void removeFeatures(Collection<LibraryFeature> toDelete)
    {
        int fCol = tableModel.getColumnIdex(DbLibTableModel.NAME_COLUMN);

        ArrayList<Integer> rowsToDelete = new ArrayList<Integer>();
        
        // Only rows present in the view are scanned, so features hidden by the current filter are
        // not removed. Each matching view row is converted to its model index.
        for (int i=0;i<getRowCount();i++)
        {
            if (toDelete.contains(getValueAt(i, fCol)))
            {
                rowsToDelete.add(Integer.valueOf(convertRowIndexToModel(i)));
            }
        }
        
        // remove from the highest model index down so indices stay valid
        Collections.sort(rowsToDelete, Collections.reverseOrder());
        
        // For example, matched model rows 3 and 9 are removed as 9 and then 3, so row 3 still
        // refers to the same feature when its turn comes.
        for (Integer j : rowsToDelete)
        {
            tableModel.removeRow(j);
        }
    }

}
