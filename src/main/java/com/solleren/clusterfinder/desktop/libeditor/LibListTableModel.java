/*
 * Builds the rows of the library editor table from compound features or library features, one row
 * per feature, in the fixed column order given by columnArray. Each populate method clears the
 * rows and then sends every feature through addChemicalEntity, which derives the display values
 * (plate location, database links, carbon count, adduct and m/z) from the feature and its chemical
 * entity. appendLibrary adds rows without clearing. Column name, class and editability all come
 * from columnArray, so the row arrays built in addChemicalEntity must keep the same order and
 * length. The feature object itself sits in column 2, where other code reads it back.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.TextUtils;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;
import com.solleren.clusterfinder.utils.gui.table.TableCellURLObject;

import java.net.URL;
import java.text.NumberFormat;

import javax.swing.table.DefaultTableModel;

import org.openscience.cdk.Atom;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class LibListTableModel extends DefaultTableModel {

    /* Use text in config file for table content formatting */
    private final NumberFormat rtFormat;
    private final NumberFormat mzFormat;
    /* Set column context - adapt related methods for table */
    private ColumnContext[] columnArray = {
        new ColumnContext("Enabled", Boolean.class, true),
        new ColumnContext("Source", String.class, true),
        new ColumnContext("Name", CompoundFeature.class, false),
        new ColumnContext("Formula", String.class, false),
        new ColumnContext("Adduct", String.class, false),
        new ColumnContext("#C", Integer.class, false),
        new ColumnContext("Neutral mass", Double.class, false),
        new ColumnContext("Observed M/Z", Double.class, false),
        new ColumnContext("RT", Double.class, false),
        new ColumnContext("Method", String.class, false),
        new ColumnContext("Polarity", String.class, false),
        new ColumnContext("KEGG", URL.class, true),
        new ColumnContext("PubChem", URL.class, true),};

    /**
     * Both formats are read from the global configuration once, so later configuration changes do
     * not reach an existing model.
     */
    public LibListTableModel() {
        rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
        mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();

    }

    public void addCompoundFeature(CompoundFeature cf) {
        ChemicalEntity ce = cf.getChemicalEntity();
        addChemicalEntity(ce, cf);
    }

    public void addLibraryFeature(LibraryFeature lf) {
        ChemicalEntity ce = lf.getChemicalEntity();
        addChemicalEntity(ce, lf);
    }

    /**
     * Builds one row for a feature, and parentObject decides which branch runs; an object that is
     * neither a CompoundFeature nor a LibraryFeature adds no row.
     */
    private void addChemicalEntity(ChemicalEntity ce, Object parentObject) {

        String plateLocation = "";

        // The Source column stays empty unless both plate id and location are set. Otherwise, for
        // plate 3 at location {1, 5}, it reads "P3-", then TextUtils.getCapitalForNumber(1), then
        // "5".
        if (ce.getPlateId() != null && ce.getPlateLocation() != null) {
            plateLocation = "P" + ce.getPlateId() + "-" + TextUtils.getCapitalForNumber(ce.getPlateLocation()[0]) + ce.getPlateLocation()[1];
        }

        TableCellURLObject keggLink = null;
        TableCellURLObject pubchemLink = null;

        // A link cell is created only for an id that is present and non-empty; otherwise the KEGG
        // column holds null. The PubChem block below follows the same rule.
        if (ce.getIdForSource(CompoundIdSource.KEGG) != null) {
            if (!ce.getIdForSource(CompoundIdSource.KEGG).getId().isEmpty()) {
                keggLink = new TableCellURLObject(ce.getUrlForSource(CompoundIdSource.KEGG), ce.getIdForSource(CompoundIdSource.KEGG).getId());
            }
        }

        if (ce.getIdForSource(CompoundIdSource.PUBCHEM) != null) {
            if (!ce.getIdForSource(CompoundIdSource.PUBCHEM).getId().isEmpty()) {
                pubchemLink = new TableCellURLObject(ce.getUrlForSource(CompoundIdSource.PUBCHEM), ce.getIdForSource(CompoundIdSource.PUBCHEM).getId());
            }
        }

        // CDK parses the formula string and counts its carbon atoms, so "C6H12O6" gives 6 in the
        // #C column.
        IMolecularFormula compoundFormula = MolecularFormulaManipulator.getMolecularFormula(ce.getMolecularFormula(), DefaultChemObjectBuilder.getInstance());
        int carbonNumber = compoundFormula.getIsotopeCount(new Atom("C"));
        double rt = 0.0;
        double mz = 0.0;
        String methodName = "";
        String polarity = "";
        String casId = "";
        String adduct = "";

        if (ce.getIdForSource(CompoundIdSource.CAS) != null) {
            casId = ce.getIdForSource(CompoundIdSource.CAS).getId();
        }

        if (parentObject instanceof CompoundFeature) {

            rt = ((CompoundFeature) parentObject).getRetentionTime();
            methodName = ((CompoundFeature) parentObject).getAcquisitionMethod().getMethodName();
            polarity = ((CompoundFeature) parentObject).getAcquisitionMethod().getMethodPolarity().toString();
            CompoundFeature cf = (CompoundFeature) parentObject;
            // The primary adduct takes precedence: its name and exact mass fill Adduct and
            // Observed M/Z. The primary fragment is used only when there is no adduct, and with
            // neither, Adduct stays empty and m/z stays 0.0.
            if (cf.getPrimaryAdduct() != null) {
                adduct = cf.getPrimaryAdduct().getName();
                mz = cf.getPrimaryAdduct().getExactMonoisotopicMass();
            }

            if (cf.getPrimaryAdduct() == null && cf.getPrimaryFragment() != null) {
                adduct = cf.getPrimaryFragment().getShortName();
                mz = cf.getPrimaryFragment().getExactMonoisotopicMass();
            }

            // The order must match columnArray: Enabled, Source, Name (the feature itself),
            // Formula, Adduct, #C, Neutral mass, Observed M/Z, RT, Method, Polarity, KEGG,
            // PubChem.
            Object obj[] = {
                cf.isActive(),
                plateLocation,
                cf,
                ce.getMolecularFormula(),
                adduct,
                carbonNumber,
                ce.getExactMass(),
                mz,
                rt,
                methodName,
                polarity,
                keggLink,
                pubchemLink
            };

            super.addRow(obj);

        }

        if (parentObject instanceof LibraryFeature) {

            rt = ((LibraryFeature) parentObject).getRetentionTime();
            // Rows for library features always show a blank Method column.
            methodName = "";
            polarity = ((LibraryFeature) parentObject).getPolarity().toString();

            LibraryFeature lf = (LibraryFeature) parentObject;

            // Adduct is filled only for ADDUCT features that have a primary adduct, FRAGMENT
            // features show the literal "Fragment", and any other feature type leaves it empty.
            // Observed M/Z comes from the feature's own monoisotopic mass whatever the type.
            if (lf.getFeatureType().equals(FeatureType.ADDUCT)) {
                if (lf.getPrimaryAdduct() != null) {
                    adduct = lf.getPrimaryAdduct().getName();
                }
            }

            if (lf.getFeatureType().equals(FeatureType.FRAGMENT)) {
                adduct = "Fragment";
            }

            mz = lf.getMonoisotopicMass();

            Object obj[] = {
                lf.isActive(),
                plateLocation,
                lf,
                ce.getMolecularFormula(),
                adduct,
                carbonNumber,
                ce.getExactMass(),
                mz,
                rt,
                methodName,
                polarity,
                keggLink,
                pubchemLink
            };

            super.addRow(obj);

        }

    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only Enabled, Source, KEGG and PubChem are editable, per the flags in columnArray.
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

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Any Boolean written to the Enabled column makes that row the only enabled one. Every row
        // is rewritten with true for rowIndex and false elsewhere, so with three rows an edit on
        // row 1 leaves false, true, false, even when the edited value was false. Only the table
        // cells change here; the features' own active flags are not touched.
        if (columnIndex == 0 && aValue instanceof Boolean) {
            for (int i = 0; i < this.getRowCount(); i++) {
                super.setValueAt(i == rowIndex, i, columnIndex);
            }
        } else {
            super.setValueAt(aValue, rowIndex, columnIndex);
        }
    }

    public void populateModelFromProject(ClusterFinderProject currentProject) {

        // Clearing first makes this a full replacement. Library projects contribute compound
        // features, and targeted-analysis projects contribute the library features of each method
        // that has a library; any other project type leaves the table empty.
        this.setRowCount(0);

        for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {

            if (currentProject.getProjectType().equals(ProjectType.LIBRARY_PROJECT)) {
                for (CompoundFeature cf : currentProject.getCompoundFeaturesForMethod(am)) {
                    addCompoundFeature(cf);
                }
            }

            if (currentProject.getProjectType().equals(ProjectType.TARGETED_ANALYSIS_PROJECT) && currentProject.getCompoundLibraryForMethod(am) != null) {
                for (LibraryFeature lf : currentProject.getCompoundLibraryForMethod(am).getFeatures()) {
                    addLibraryFeature(lf);
                }
            }

        }
    }

    public void populateModelFromExternalLibrary(CompoundLibrary extLib) {

        // Replaces all rows with the external library's features, whereas appendLibrary below
        // keeps existing rows and adds after them.
        this.setRowCount(0);

        for (LibraryFeature lf : extLib.getFeatures()) {
            addLibraryFeature(lf);
        }

    }

    public void appendLibrary(CompoundLibrary newLib) {

        for (LibraryFeature lf : newLib.getFeatures()) {
            addLibraryFeature(lf);
        }

    }

}
