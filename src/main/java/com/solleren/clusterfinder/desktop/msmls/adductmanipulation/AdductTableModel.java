/*
 * Table model whose seven fixed columns come from a static ColumnContext array rather than from
 * DefaultTableModel's own column list, with only Enabled editable. Rows are rebuilt from the
 * shared AdductList. loadDataSubset chooses positive adducts, negative adducts, all adducts or
 * mass differences according to the modification type, and refreshData repeats this with the last
 * stored type. The Name column holds the domain object itself, which AdductTable reads back after
 * an edit.
 */
package com.solleren.clusterfinder.desktop.msmls.adductmanipulation;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.ModificationType;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import javax.swing.table.DefaultTableModel;

public class AdductTableModel extends DefaultTableModel {

    /**
     * The order here must match the order of values in every row array built below; index 0 is the
     * checkbox column that AdductTable treats specially.
     */
    private static final ColumnContext[] columnArray
            = new ColumnContext[]{new ColumnContext("Enabled", Boolean.class, true),
                        new ColumnContext("Name", Adduct.class, false),
                        new ColumnContext("Charge", Integer.class, false),
                        new ColumnContext("Oligomer", Integer.class, false),
                        new ColumnContext("Added group", String.class, false),
                        new ColumnContext("Removed group", String.class, false),
                        new ColumnContext("Difference", Double.class, false)};
    private ModificationType modType;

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

    public void setTableModelFromAdductList() {
        this.setRowCount(0);
        for (Adduct ad : ClusterFinderCore.getAdductList().getAdducts()) {
            // This method puts an empty string in the Difference column, while loadDataSubset puts
            // null there for adducts.
            Object[] obj = {ad.isActive(), ad, ad.getCharge(), ad.getOligoState(), ad.getAddedGroupString(), ad.getNeutralLossString(), ""};
            super.addRow(obj);
        }
    }
    
    public void refreshData () {
        loadDataSubset(modType); 
    }
    
    public void loadDataSubset (ModificationType newModType) {
        modType = newModType;
        // Starting with empty arrays means a type that matches none of the four branches gives an
        // empty table. A null modType throws NullPointerException at the first equals call.
        Adduct[] adductList = new Adduct[0];
        MassDifference[] diffList = new MassDifference[0];
        
        if (modType.equals(ModificationType.ADDUCTS_POSITIVE)) {
            adductList = ClusterFinderCore.getAdductList().getAdductsForPolarity(Polarity.Positive);
        }
        
        if (modType.equals(ModificationType.ADDUCTS_NEGATIVE)) {
            adductList = ClusterFinderCore.getAdductList().getAdductsForPolarity(Polarity.Negative);
        }
        
        if (modType.equals(ModificationType.ADDUCTS_ALL)) {
            adductList = ClusterFinderCore.getAdductList().getAdducts();
        }
        
        if (modType.equals(ModificationType.MASS_DIFFERENCES)) {
            diffList = ClusterFinderCore.getAdductList().getMassDiffs();
        }
        
        // Existing rows are removed only after the new data has been fetched.
        this.setRowCount(0);
        
        if (adductList.length > 0) {
            for (Adduct ad : adductList) {
                Object[] obj = {ad.isActive(), ad, ad.getCharge(), ad.getOligoState(), ad.getAddedGroupString(), ad.getNeutralLossString(), null};
                super.addRow(obj);
            }
        }
        
        if (diffList.length > 0) {
            for (MassDifference md : diffList) {
                // Mass-difference rows always show charge 0 and oligomer 1, and put the absolute
                // mass correction in Difference.
                Object[] obj = {md.isEnabled(), md, 0, 1, md.getAddedGroup(), md.getRemovedGroup(), md.getAbsMassCorrection()};
                super.addRow(obj);
            }
        }
    }

    /**
     * Only stores the type. The rows do not change until refreshData or loadDataSubset runs.
     */
    public void setModType(ModificationType modType) {
        this.modType = modType;
    }
}
