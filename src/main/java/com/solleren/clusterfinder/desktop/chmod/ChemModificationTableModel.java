/*
 * Column layout and row filling for the modification table. A fixed array of column descriptors
 * answers editability, class and header name by model index. setTableModelFromAdductList rebuilds
 * every row from a collection, writing values in the same order as that array, so the two must
 * change together. getColumnIndex lets callers find a column by header text instead of a
 * hard-coded index.
 */
package com.solleren.clusterfinder.desktop.chmod;

import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.ModificationTypeNew;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.util.Collection;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the chemical modifications editor, laid out like AdductTableModel. "Active" is
 * the only editable column and "Name" holds the ChemicalModification itself.
 */
public class ChemModificationTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -6324187406716233532L;

    /**
     * The Boolean and numeric column classes let JTable pick check box and number renderers.
     * Editability is decided per column, so the row argument is ignored.
     */
    private static final ColumnContext[] columnArray = {
            new ColumnContext("Active", Boolean.class, true),
            new ColumnContext("Name", ChemicalModification.class, false),
            new ColumnContext("Description", String.class, false),
            new ColumnContext("Type", ModificationTypeNew.class, false),
            new ColumnContext("Charge", Integer.class, false),
            new ColumnContext("Oligomer", Integer.class, false),
            new ColumnContext("Added group", String.class, false),
            new ColumnContext("Removed group", String.class, false),
            new ColumnContext("Mass correction", Double.class, false),
            new ColumnContext("Mass correction abs.", Double.class, false)};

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

    /** Model index of the named column, -1 if there is none. */
    public int getColumnIndex(String columnName) {
        // Linear, case-sensitive search on the header text; for example "Charge" gives 4, while
        // "charge" gives -1.
        for (int i = 0; i < columnArray.length; i++)
            if (columnArray[i].columnName.equals(columnName))
                return i;
        return -1;
    }

    public void setTableModelFromAdductList(Collection<ChemicalModification> modifications) {
        // Emptying the model first makes repeated calls replace the rows instead of appending to
        // them.
        setRowCount(0);
        for (ChemicalModification mod : modifications) {
            // The modification object itself fills the Name column, so code holding a row can get
            // back to the modification. The last value is the absolute mass correction; for
            // example, -18.5 is shown as 18.5.
            Object[] obj = {mod.isEnabled(), mod, mod.getDescription(), mod.getModificationType(), mod.getCharge(),
                    mod.getOligomericState(), mod.getAddedGroup(), mod.getRemovedGroup(), mod.getMassCorrection(),
                    Math.abs(mod.getMassCorrection())};
            super.addRow(obj);
        }
    }
}
