/*
 * A sortable, filterable table of chemical modifications in which each row's Name cell holds the
 * ChemicalModification object itself. The dialog fills it through setTableModelFromAdductList, and
 * toggling the Active checkbox writes the entry's enabled flag straight to the database.
 */
package com.solleren.clusterfinder.desktop.chmod;

import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;
import com.solleren.clusterfinder.utils.gui.table.BasicTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;
import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.TableFilterHeader;
import com.solleren.clusterfinder.utils.gui.table.renderers.ChemicalModificationRenderer;

import java.util.Collection;

import javax.swing.event.ChangeEvent;

public class ChemModificationTable extends BasicTable {

    private static final long serialVersionUID = 1511489263877797538L;
    private ChemModificationTableModel model;

    public ChemModificationTable()
    {
        model = new ChemModificationTableModel();
        setModel(model);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setDefaultRenderer(ChemicalModification.class, new ChemicalModificationRenderer());
        // Both mass correction columns use the m/z renderer inherited from BasicTable.
        columnModel.getColumnById("Mass correction").setCellRenderer(mzRenderer);
        columnModel.getColumnById("Mass correction abs.").setCellRenderer(mzRenderer);

        // The filter header and column adjuster must exist before setTableModelFromAdductList,
        // which uses both.
        thf = new TableFilterHeader(this, AutoChoices.ENABLED);
        tca = new TableColumnAdjuster(this);
        tca.adjustColumns();
    }

    @Override
    public void editingStopped(ChangeEvent e)
    {
        // Row and column are read before super.editingStopped, which ends the edit so both would
        // then read -1.
        int editingRow = getEditingRow();
        int editingCol = getEditingColumn();
        super.editingStopped(e);
        if(editingRow > -1 && editingCol == getColumnIndex("Active"))
        {
            int modColumn = getColumnIndex("Name");
            ChemicalModification selectedModification = (ChemicalModification) getValueAt(editingRow, modColumn);
            // The value read back is the one the editor has just committed to the model.
            boolean newEnabled = (boolean) getValueAt(editingRow, editingCol);
            // The in-memory flag is set first; a failed database update is only printed, so the
            // table can show a state that was never saved.
            selectedModification.setEnabled(newEnabled);
            try {
                ChemicalModificationDatabaseUtils.updateChemicalModification(selectedModification.getName(), selectedModification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    public void setTableModelFromAdductList(Collection<ChemicalModification> modifications)
    {
        // The filter header is detached while the model data is replaced and attached again
        // afterwards.
        thf.setTable(null);
        model.setTableModelFromAdductList(modifications);
        thf.setTable(this);
        // Column sizing errors are ignored so a reload never fails because of layout.
        try {
            tca.adjustColumns();
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Returns null when nothing is selected; otherwise the view row is mapped to the model row
     * before the Name cell is read.
     */
    public ChemicalModification getSelectedModification()
    {
        int row = getSelectedRow();
        if(row == -1)
            return null;
        return (ChemicalModification) model.getValueAt(convertRowIndexToModel(row), model.getColumnIndex("Name"));
    }
}
