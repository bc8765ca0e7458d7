/*
 * Holds formula generator results as read-only table rows: formula, neutral mass, adduct mass and
 * signed and absolute ppm error against the measured m/z. The column names, classes and
 * editability come from a fixed ColumnContext array.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.text.DecimalFormat;

import javax.swing.table.DefaultTableModel;

import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.interfaces.IMolecularFormulaSet;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class FormulaResultsTableModel extends DefaultTableModel {

    private static final DecimalFormat ppmFormat = new DecimalFormat("#.00");

    private static final ColumnContext[] columnArray = {
            new ColumnContext("Formula", String.class, false),
            new ColumnContext("Neutral mass", Double.class, false),
            new ColumnContext("Adduct mass", Double.class, false),
            new ColumnContext("Error, ppm", Double.class, false),
            new ColumnContext("Abs. error, ppm", Double.class, false),};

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

    /**
     * Clears the table and then adds one row for each formula whose combination with the given
     * adduct is possible; other formulas are skipped. With null formulas the table stays empty.
     * The error is (adductMass - mz) / mz * 1e6; for example, adductMass 500.0025 against m/z
     * 500.0 gives 0.0025 / 500 * 1e6 = 5.0 ppm. The absolute column allows sorting by closeness
     * whatever the sign.
     */
    public void setFromFormulaGeneratorResults(
            IMolecularFormulaSet formulas,
            double mz,
            Adduct ad) {

        try {
            setRowCount(0);
        } catch (Exception e) {

        }

        if (formulas != null) {
            for (IMolecularFormula mf : formulas.molecularFormulas()) {
                String formula = MolecularFormulaManipulator.getString(mf);
                double mass = MolecularFormulaManipulator.getMajorIsotopeMass(mf);
                Adduct currentAdduct = new AdductImpl(formula, ad);
                if (!currentAdduct.isPossible()) {
                    continue;
                }

                double adductMass = currentAdduct.getExactMonoisotopicMass();
                double error = (adductMass - mz) / mz * 1e6;
                Object[] obj =
                        new Object[] {formula, mass, adductMass, error, Math.abs(error)};
                super.addRow(obj);
            }
        }
    }
}
