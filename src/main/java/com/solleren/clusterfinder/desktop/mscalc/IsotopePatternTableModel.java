/*
 * Lists the isotopes of a CDK isotope pattern as read-only rows: position, expected m/z, a ppm
 * window around it and relative intensity. The m/z values are preformatted strings built with the
 * configured m/z format.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.table.DefaultTableModel;

import org.openscience.cdk.formula.IsotopePattern;

public class IsotopePatternTableModel extends DefaultTableModel {

    private static final NumberFormat mzFormat =
            ClusterFinderCore.getConfiguration().getMZFormat();

    private static final DecimalFormat relIntFormat = new DecimalFormat("#.00");

    private Range mzRange;
    private double massAccuracyPpm;

    private static final ColumnContext[] columnArray = {
            new ColumnContext("##", Integer.class, false),
            new ColumnContext("MZ expected", String.class, false),
            new ColumnContext("MZ min", String.class, false),
            new ColumnContext("MZ max", String.class, false),
            new ColumnContext("Rel. intensity", String.class, false),};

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
     * Rows are cleared first, and the ppm tolerance is read from the configuration on each call,
     * so a changed setting applies to the next pattern shown. Rows are numbered from 1.
     */
    public void setTableModelFromIsotopePattern(IsotopePattern isoPattern) {

        setRowCount(0);
        massAccuracyPpm =
                ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();

        for (int i = 0; i < isoPattern.getNumberOfIsotopes(); i++) {
            double charge = Math.abs(isoPattern.getCharge());

            // A pattern charge of 0 is treated as 1, so the mass is shown as it is. Otherwise the
            // absolute charge divides it; for example, mass 1000.0 with charge -2 gives m/z 500.0.
            if (charge == 0)
                charge = 1;

            // The min and max columns come from a ppm range built around the expected m/z using
            // the configured tolerance.
            mzRange = MassSpectrumUtils.createPpmMassRange(
                    isoPattern.getIsotope(i).getMass() / charge, massAccuracyPpm);

            Object[] obj = new Object[] {i + 1,
                    mzFormat.format(isoPattern.getIsotope(i).getMass() / charge),
                    mzFormat.format(mzRange.getMin()),
                    mzFormat.format(mzRange.getMax()),
                    relIntFormat.format(isoPattern.getIsotope(i).getIntensity() * 100)};

            super.addRow(obj);
        }
    }

}
