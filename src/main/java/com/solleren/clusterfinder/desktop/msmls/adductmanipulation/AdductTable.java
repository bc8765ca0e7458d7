/*
 * Filterable table of adducts or mass differences backed by AdductTableModel, with column widths
 * refitted after each reload. When an edit of the Enabled checkbox finishes, the row's object is
 * updated and written through the shared AdductList from ClusterFinderCore, then the current
 * subset is reloaded. loadDataSubset must be called before updateDisplay or any checkbox edit,
 * because refreshing reloads the stored modification type.
 */
package com.solleren.clusterfinder.desktop.msmls.adductmanipulation;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.ModificationType;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;

import javax.swing.DefaultCellEditor;
import javax.swing.event.ChangeEvent;

import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.TableFilterHeader;

public class AdductTable extends CfTable {

    private AdductTableModel model;
    private TableFilterHeader filterHeader;
    private ModificationType modType;

    public AdductTable() {
        super();
        //creates the model with enabled, name, charge, oligomer, added group, removed group and difference columns
        model = new AdductTableModel();
        setModel(model);
        setRowHeight(25);
        // Adds a filter row above the columns, with choices generated automatically from the cell
        // values.
        filterHeader = new TableFilterHeader(this, AutoChoices.ENABLED);
        tca = new TableColumnAdjuster(this);
        tca.adjustColumns();
    }

    public void updateDisplay() {
        model.refreshData();
        tca.adjustColumns();
    }

    @Override
    public void editingStopped(ChangeEvent event) {
        super.editingStopped(event);
        // Column 0 is the Enabled checkbox, the only column the model makes editable, so only
        // checkbox edits reach the write-back.
        if (getSelectedColumn() == 0) {
            int row = getSelectedRow();

            if (row > -1) {
                // The cast assumes the default editor for a Boolean column, which is a
                // DefaultCellEditor whose value is a Boolean.
                boolean selected = (boolean) ((DefaultCellEditor) event.getSource()).getCellEditorValue();

                // Column 1 holds the domain object itself, so its runtime type decides which
                // database update runs.
                if (getValueAt(row, 1) instanceof Adduct) {
                    Adduct selectedAdduct = (Adduct) getValueAt(row, 1);
                    selectedAdduct.setActive(selected);

                    try {
                        ClusterFinderCore.getAdductList().updateAdductActiveState(selectedAdduct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (getValueAt(row, 1) instanceof MassDifference) {
                    MassDifference delectedDiff = (MassDifference) getValueAt(row, 1);
                    delectedDiff.setEnabled(selected);

                    try {
                        ClusterFinderCore.getAdductList().updateMassDiffActiveState(delectedDiff);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Rebuilds the rows from the shared lists so the table shows the stored flag.
                // Database errors are only printed to the console.
                updateDisplay();
            }
        }

    }

    public void loadDataSubset(ModificationType newModType) {
        modType = newModType;
        model.loadDataSubset(modType);
        tca.adjustColumns();

    }
    
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // An empty table keeps the default behaviour. Otherwise the columns stretch to the
        // viewport only while their preferred total width is smaller than the parent; when they
        // are wider, the table scrolls horizontally.
        return getRowCount() == 0 ? super.getScrollableTracksViewportWidth()
                : getPreferredSize().width < getParent().getWidth();
    }
}
