/*
 * Table of per-element atom count limits for the formula generator, backed by
 * ElementSelectionTableModel and filled with the default elements at construction.
 * getElementLimits turns the edited rows into a CDK ElementRule that holds a
 * MolecularFormulaRange. The carbon methods read or write the carbon row and insert it at the top
 * if it is missing. getElementLimits and setCarbonLimits first commit any cell still being edited.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.utils.gui.table.CfTable;

import java.io.IOException;

import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.formula.MolecularFormulaRange;
import org.openscience.cdk.formula.rules.ElementRule;

/**
 * Editable element limits of the molecular formula generator.
 */
public class ElementSelectionTable extends CfTable {

    private static final long serialVersionUID = -7346829152380917425L;

    private final ElementSelectionTableModel model;

    public ElementSelectionTable() {
        model = new ElementSelectionTableModel();
        setModel(model);
        try {
            // On failure the stack trace is printed, and rows added before the failure stay in the
            // table.
            model.populateDefaultModel();
        } catch (IOException e) {
            e.printStackTrace();
        }
        tca.adjustColumns();
    }

    /**
     * Element rule over the rows with a maximum above 0; min and max are ordered if typed the wrong
     * way round. A rule that can not be built is printed and returned without limits.
     */
    public ElementRule getElementLimits() {
        // Commits a value still in the cell editor so that it is read below.
        stopEditing();
        ElementRule rule = new ElementRule();
        try {
            MolecularFormulaRange range = new MolecularFormulaRange();
            for (int row = 0; row < model.getRowCount(); row++) {
                int min = count(row, ElementSelectionTableModel.MIN_COLUMN);
                int max = count(row, ElementSelectionTableModel.MAX_COLUMN);
                // Rows with both counts 0 are left out; min 5 and max 2 give the range 2 to 5, and
                // min 3 and max 0 give 0 to 3.
                if (Math.max(min, max) > 0)
                    range.addIsotope(Isotopes.getInstance().getMajorIsotope(
                            (String) model.getValueAt(row, ElementSelectionTableModel.ELEMENT_COLUMN)),
                            Math.min(min, max), Math.max(min, max));
            }
            // The range is the rule's only parameter; FormulaGeneratorTask reads it back as
            // parameter 0.
            rule.setParameters(new Object[] {range});
        } catch (IOException | CDKException e) {
            e.printStackTrace();
        }
        return rule;
    }

    public int[] getCarbonLimits() {
        int row = carbonRow();
        // Returns {min, max} as stored, not reordered as in getElementLimits, with empty cells
        // read as 0; carbonRow may insert a row first.
        return new int[] {count(row, ElementSelectionTableModel.MIN_COLUMN), count(row, ElementSelectionTableModel.MAX_COLUMN)};
    }

    public int[] getDefaultCarbonLimits() {
        return ElementSelectionTableModel.getDefaultLimits("C");
    }

    public void setCarbonLimits(int min, int max) {
        stopEditing();
        int row = carbonRow();
        model.setValueAt(min, row, ElementSelectionTableModel.MIN_COLUMN);
        model.setValueAt(max, row, ElementSelectionTableModel.MAX_COLUMN);
    }

    /** The carbon row, added with limits 0 if the user removed it. */
    private int carbonRow() {
        for (int row = 0; row < model.getRowCount(); row++)
            if ("C".equals(model.getValueAt(row, ElementSelectionTableModel.ELEMENT_COLUMN)))
                return row;
        // Inserted at the top with the carbon-12 mass of exactly 12 and both limits 0, so it adds
        // nothing to getElementLimits until edited.
        model.insertRow(0, new Object[] {"C", 12.0, 0, 0});
        return 0;
    }

    private int count(int row, int column) {
        Object value = model.getValueAt(row, column);
        // An empty cell counts as 0; otherwise the value must be an Integer, as the column class
        // declares.
        return value == null ? 0 : (Integer) value;
    }

    private void stopEditing() {
        // While a cell is being edited, getCellEditor returns that editor, so the call is only
        // made then.
        if (isEditing())
            getCellEditor().stopCellEditing();
    }
}
