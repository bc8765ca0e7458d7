package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.io.IOException;

import javax.swing.table.DefaultTableModel;

import org.openscience.cdk.config.Isotopes;

/**
 * Elements allowed in generated formulas, with the mass of their major isotope and the editable
 * minimum and maximum atom counts.
 */
public class ElementSelectionTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 5370651846213532046L;

    /** Default elements and counts; elements with a maximum of 0 are offered but not used. */
    private static final Object[][] DEFAULT_LIMITS = {
            {"C", 0, 100}, {"H", 0, 200}, {"N", 0, 10}, {"O", 0, 30}, {"P", 0, 4}, {"S", 0, 4},
            {"F", 0, 0}, {"Cl", 0, 0}, {"Br", 0, 0}, {"I", 0, 0}, {"Na", 0, 0}, {"K", 0, 0}, {"Si", 0, 0}};

    public static final int ELEMENT_COLUMN = 0;
    /**
     * Column 1 is the mass.
     */
    public static final int MIN_COLUMN = 2;
    public static final int MAX_COLUMN = 3;

    /**
     * The order must match the row arrays: element, mass, min, max.
     */
    private static final ColumnContext[] columnArray = {
            new ColumnContext("Element", String.class, false),
            new ColumnContext("Mass", Double.class, false),
            new ColumnContext("Min", Integer.class, true),
            new ColumnContext("Max", Integer.class, true)};

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only Min and Max are editable.
        return columnArray[col].isEditable;
    }

    @Override
    public Class<?> getColumnClass(int modelIndex) {
        return columnArray[modelIndex].columnClass;
    }

    @Override
    public int getColumnCount() {
        // The columns come from columnArray rather than from the column names held by
        // DefaultTableModel.
        return columnArray.length;
    }

    @Override
    public String getColumnName(int modelIndex) {
        return columnArray[modelIndex].columnName;
    }

    public static int[] getDefaultLimits(String symbol) {
        for (Object[] limits : DEFAULT_LIMITS)
            if (limits[0].equals(symbol))
                return new int[] {(Integer) limits[1], (Integer) limits[2]};
        // A symbol not in the defaults gets {0, 0}; "C", for example, gives {0, 100}.
        return new int[] {0, 0};
    }

    /** Adds a row for every default element; the isotope table of CDK supplies the masses. */
    public void populateDefaultModel() throws IOException {
        // Throws IOException when the isotope data can not be read.
        Isotopes isotopes = Isotopes.getInstance();
        for (Object[] limits : DEFAULT_LIMITS)
            addRow(new Object[] {limits[0], isotopes.getMajorIsotope((String) limits[0]).getExactMass(), limits[1], limits[2]});
    }
}
