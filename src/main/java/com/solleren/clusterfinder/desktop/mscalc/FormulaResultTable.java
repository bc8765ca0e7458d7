/*
 * Table of formula generator results: each call refills the model from a formula set, the measured
 * m/z and an adduct, then fits the column widths.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import org.openscience.cdk.interfaces.IMolecularFormulaSet;

/**
 * Results of the molecular formula generator, shown through FormulaResultsTableModel.
 */
public class FormulaResultTable extends CfTable {

    private static final long serialVersionUID = 2395402166237512318L;

    private final FormulaResultsTableModel model;

    public FormulaResultTable() {
        model = new FormulaResultsTableModel();
        setModel(model);
        // Both mass columns use the m/z renderer so that masses are shown in one format.
        columnModel.getColumnById("Neutral mass").setCellRenderer(mzRenderer);
        columnModel.getColumnById("Adduct mass").setCellRenderer(mzRenderer);
    }

    public void setTableModelFromFormulaGeneratorResults(IMolecularFormulaSet formulas, double mz, Adduct adduct) {
        model.setFromFormulaGeneratorResults(formulas, mz, adduct);
        tca.adjustColumns();
    }
}
