/*
 * Table model for linking files to samples: column 0 holds ExperimentalSample cells and every
 * later column holds RawDataFile cells. The identifiers of later columns are AcquisitionMethod
 * objects, which the lookup methods map to column indices and back.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.RawDataFile;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class PlexSampleAssignmentTableModel extends DefaultTableModel {

    public PlexSampleAssignmentTableModel() {
        addColumn("Sample name");                
    }

    public Vector getColumnIdentifiers() {
        return this.columnIdentifiers;
    }

    @Override
    public Class getColumnClass(int col) {
        if (col == 0) {
            return ExperimentalSample.class;
        } else {
            return RawDataFile.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
            return true;
    }
    
    /**
     * Returns 0 when no identifier equals am, which is also the index of the sample name column.
     */
    public int getColumnNumberForMethod(AcquisitionMethod am) {
        int colNumber = 0;
        for (int i = 0; i < this.columnIdentifiers.size(); i++) {
            if (this.columnIdentifiers.elementAt(i).equals(am)) {
                colNumber = i;
                break;
            }
        }
        return colNumber;
    }
    
    public AcquisitionMethod getMethodForColumn(int column) {
        return (AcquisitionMethod) this.columnIdentifiers.elementAt(column);
    }
    
    /**
     * Sorts indices in place, then deletes from the highest index down so that earlier removals
     * never shift rows still to go; for {1, 3}, row 3 goes first and row 1 is still row 1.
     */
    public void removeRows(int[] indices) {
        Arrays.sort(indices);
        for (int i = indices.length-1; i >= 0; i--) {
            this.dataVector.remove(indices[i]);
            super.fireTableRowsDeleted(indices[i], indices[i]);
        }
    }
}
