/*
 * Table for an isotope pattern that creates its own IsotopePatternTableModel and passes patterns
 * on to it.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.utils.gui.table.CfTable;

import org.openscience.cdk.formula.IsotopePattern;

public class IsotopePatternTable extends CfTable {

    private IsotopePatternTableModel model;

    public IsotopePatternTable() {
        model = new IsotopePatternTableModel();
        setModel(model);
    }

    /**
     * Replaces every row with the isotopes of the given pattern.
     */
    public void setTableModelFromIsotopePattern(IsotopePattern isoPattern) {
        model.setTableModelFromIsotopePattern(isoPattern);
    }
}
