/*
 * Builds the columns and rows of a Swing table from the project returned by
 * ClusterFinderCore.getCurrentProject. A single public refresh method chooses a path by project
 * type. Library projects get per-compound adduct and fragment counts, and targeted analysis
 * projects get one row per matched library entry with per-sample areas. Each path replaces
 * columnArray, then adds rows, then fires structure and data events. columnArray drives column
 * names, classes, count and editability, so a path must replace it before it adds any rows.
 */
package com.solleren.clusterfinder.desktop.datatable;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.io.csvexport.MsMlsExportFields;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

public class QuantDataTableModel extends DefaultTableModel {

    /**
     * Starting schema, shown until a refresh replaces it. Because getColumnCount reads this array,
     * DefaultTableModel.addRow pads or truncates every new row to its length.
     */
    private ColumnContext[] columnArray = {
        new ColumnContext("Data file", String.class, false)};

    /**
     * Set on each refresh and read by every helper, so the helpers only work after
     * setModelFromDiscoveryProject has assigned it.
     */
    private ClusterFinderProject currentProject;

    /**
     * These four overrides all read columnArray, so swapping the array changes the schema; an
     * index at or past its length throws ArrayIndexOutOfBoundsException.
     */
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
     * Project types other than the two handled here leave the table empty, with the previous
     * columns unchanged.
     */
    public void setModelFromDiscoveryProject() {
        // Old rows are dropped first so that rows from a previous project never sit under the new
        // header.
        super.setRowCount(0);
        currentProject = ClusterFinderCore.getCurrentProject();
        if (currentProject.getProjectType().equals(ProjectType.LIBRARY_PROJECT)) {
            createLibraryProjectHeader();
            populateLibraryProjectModel();
            // The structure event makes the JTable rebuild its columns from getColumnName and
            // getColumnClass; without it the old header would stay.
            fireTableStructureChanged();
            fireTableDataChanged();
            return;
        }
        if (currentProject.getProjectType().equals(ProjectType.TARGETED_ANALYSIS_PROJECT)) {
            createDiscoveryResultsHeader();
            populateDiscoveryResultsModel();
            fireTableStructureChanged();
            fireTableDataChanged();
        }
    }

    /**
     * Builds one column per MsMlsExportFields constant except FIELD_SEPARATOR, in enum order, then
     * one Double column per sample. Rows are positional, so the leading values in
     * populateDiscoveryResultsModel line up with these columns only by order.
     */
    private void createDiscoveryResultsHeader() {
        ArrayList<ColumnContext> headerFields = new ArrayList<>();
        ExperimentDesign currentDesign = currentProject.getExperimentDesign();

        for (MsMlsExportFields libField : MsMlsExportFields.values()) {
            if (libField.equals(MsMlsExportFields.FIELD_SEPARATOR)) {
                continue;
            }
            // Mass and retention time are typed Double so the table renders and sorts them as
            // numbers rather than text.
            if (libField.equals(MsMlsExportFields.MONOISOTOPIC_MASS)
                    || libField.equals(MsMlsExportFields.COMPOUND_RT)) {
                headerFields.add(new ColumnContext(libField.toString(),
                        Double.class, false));
                continue;
            }
            headerFields.add(new ColumnContext(libField.toString(),
                    String.class, false));
        }

        if (currentDesign.getAllSamples().length > 0) {
            for (ExperimentalSample es : currentDesign.getAllSamples()) {
                headerFields.add(new ColumnContext(es.toString(), Double.class,
                        false));
            }
        }

        columnArray = headerFields.toArray(
                new ColumnContext[headerFields.size()]);
    }

    /**
     * Walks each acquisition method and each feature in that method's compound library, and adds a
     * row only when at least one compound feature matches. After seven fixed values, it appends
     * one value per sample: the rounded base peak area of a matching feature whose data file the
     * sample holds, or 0.0. Example: with samples A, B and C, and matches only in A and C, the
     * tail is [areaA, 0.0, areaC].
     */
    private void populateDiscoveryResultsModel() {
        String adductName = "";
        // Reused for every row; addRow(Object[]) copies the values into a new Vector, so clearing
        // this list afterwards does not alter rows already added.
        ArrayList<Object> lineElements = new ArrayList<>();
        for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
            for (LibraryFeature lf : currentProject.getCompoundLibraryForMethod(am).
                    getFeatures()) {
                lineElements.clear();
                CompoundFeature[] foundFeatures = getFeaturesForLibraryEntry(
                        lf, am);
                if (foundFeatures.length > 0) {
                    lineElements.add(am.getMethodName());
                    lineElements.add(lf.getChemicalEntity().getIdForSource(
                            CompoundIdSource.PUBCHEM).getId());
                    String preferredName = lf.getChemicalEntity().
                            getPreferredName();
                    // Fragment-type entries are labelled with the fragment's name instead of the
                    // compound name.
                    if (lf.getFeatureType().equals(FeatureType.FRAGMENT)) {
                        preferredName = lf.getPrimaryFragment().getName();
                    }
                    lineElements.add(preferredName);
                    lineElements.add(lf.getChemicalEntity().getMolecularFormula());
                    // Reset for each row so that a previous entry's adduct cannot leak in. The
                    // primary adduct name is used first, then the fragment short name, otherwise
                    // the cell stays empty.
                    adductName = "";
                    if (lf.getPrimaryAdduct() != null) {
                        adductName = lf.getPrimaryAdduct().getName();
                    } else {
                        if (lf.getPrimaryFragment() != null) {
                            adductName = lf.getPrimaryFragment().getShortName();
                        }
                    }
                    lineElements.add(adductName);
                    lineElements.add(Double.valueOf(lf.getRetentionTime()));
                    lineElements.add(Double.valueOf(lf.getMonoisotopicMass()));

                    for (ExperimentalSample es : currentProject.getExperimentDesign().
                            getAllSamples()) {
                        boolean found = false;
                        // If several matched features fall in one sample, the first one in the
                        // HashSet's iteration order supplies the value.
                        for (CompoundFeature cf : foundFeatures) {
                            if (es.hasFile(cf.getDataFile())) {
                                // Math.round returns a long, so it is boxed as a Double to fit the
                                // column class; for example, 1234.6 becomes 1235.0.
                                lineElements.add(Double.valueOf(Math.round(cf.getBasePeak().
                                        getArea())));
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            lineElements.add(0.0);
                        }
                    }
                    super.addRow(lineElements.toArray(
                            new Object[lineElements.size()]));
                }
            }
        }

    }

    /**
     * Two independent passes over the method's compound features. The first matches on compound
     * preferred name plus adduct name, and the second matches on fragment name alone. The HashSet
     * merges both passes without duplicates; no match gives an empty array.
     */
    private CompoundFeature[] getFeaturesForLibraryEntry(LibraryFeature lf,
            AcquisitionMethod am) {
        HashSet<CompoundFeature> foundFeatures = new HashSet<>();
        if (lf.getPrimaryAdduct() != null) {
            String lfAdductName = lf.getPrimaryAdduct().getName();
            String lfCompoundName = lf.getChemicalEntity().getPreferredName();
            for (CompoundFeature cf : currentProject.getCompoundFeaturesForMethod(
                    am)) {
                if (cf.getPrimaryAdduct() != null) {
                    String cfCompoundName = cf.getChemicalEntity().getPreferredName();
                    String cfAdductName = cf.getPrimaryAdduct().getName();
                    // Both names must be exactly equal, and the comparison is case-sensitive.
                    if (cfCompoundName.equals(lfCompoundName) && cfAdductName.equals(lfAdductName)) {
                        foundFeatures.add(cf);
                    }
                }
            }
        }
        if (lf.getPrimaryFragment() != null) {
            String lfFragmentName = lf.getPrimaryFragment().getName();
            for (CompoundFeature cf : currentProject.getCompoundFeaturesForMethod(
                    am)) {
                if (cf.getPrimaryFragment() != null) {
                    String cfFragmentName = cf.getPrimaryFragment().getName();
                    if (cfFragmentName.equals(lfFragmentName)) {
                        foundFeatures.add(cf);
                    }
                }
            }
        }

        return foundFeatures.toArray(new CompoundFeature[foundFeatures.size()]);
    }

    /**
     * Six fixed columns whose order must match the Object[] built in populateLibraryProjectModel.
     */
    private void createLibraryProjectHeader() {
        columnArray = new ColumnContext[]{
            new ColumnContext("Compound", String.class, false),
            new ColumnContext("Formula", String.class, false),
            new ColumnContext("Adducts (Pos)", Integer.class, false),
            new ColumnContext("Fragments (Pos)", Integer.class, false),
            new ColumnContext("Adducts (Neg)", Integer.class, false),
            new ColumnContext("Fragments (Neg)", Integer.class, false)
        };
    }

    /**
     * Collects compounds from all samples keyed by preferred name. It sums adduct and fragment
     * counts from compound features per polarity, then adds one row per compound in sorted name
     * order.
     */
    private void populateLibraryProjectModel() {
        LinkedHashMap<String, ChemicalEntity> uniqueCompounds = new LinkedHashMap<>();

        for (ExperimentalSample es : currentProject.getExperimentDesign().
                getAllSamples()) {
            for (ChemicalEntity ce : es.getChemicalEntities()) {
                // With duplicate names, the first ChemicalEntity seen is kept for the formula.
                uniqueCompounds.putIfAbsent(ce.getPreferredName(), ce);
            }
        }

        // Count adducts & fragments per compound, per polarity
        Map<String, Integer> posAdducts = new HashMap<>();
        Map<String, Integer> posFragments = new HashMap<>();
        Map<String, Integer> negAdducts = new HashMap<>();
        Map<String, Integer> negFragments = new HashMap<>();
        // Zero-seeding means compounds without features still show 0 in all four count columns.
        for (String name : uniqueCompounds.keySet()) {
            posAdducts.put(name, 0);
            posFragments.put(name, 0);
            negAdducts.put(name, 0);
            negFragments.put(name, 0);
        }

        for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
            // Any polarity other than Positive, including null, is counted in the negative maps.
            boolean isPos = Polarity.Positive.equals(am.getMethodPolarity());
            Map<String, Integer> adductMap = isPos ? posAdducts : negAdducts;
            Map<String, Integer> fragmentMap = isPos ? posFragments : negFragments;
            for (CompoundFeature cf : currentProject.getCompoundFeaturesForMethod(am)) {
                String name = cf.getChemicalEntity().getPreferredName();
                // Counts accumulate across methods of the same polarity; for example, 3 adducts in
                // one positive method and 2 in another give 5. Names not found in any sample are
                // counted but never shown.
                adductMap.merge(name, cf.getAdducts().size(), Integer::sum);
                fragmentMap.merge(name, cf.getFragments().size(), Integer::sum);
            }
        }

        // Sort compound names alphabetically
        List<String> sortedNames = new ArrayList<>(uniqueCompounds.keySet());
        // Natural String order is case-sensitive, so "Zeatin" sorts before "adenine".
        Collections.sort(sortedNames);

        for (String name : sortedNames) {
            ChemicalEntity ce = uniqueCompounds.get(name);
            super.addRow(new Object[]{
                ce.getPreferredName(),
                ce.getMolecularFormula(),
                posAdducts.getOrDefault(name, 0),
                posFragments.getOrDefault(name, 0),
                negAdducts.getOrDefault(name, 0),
                negFragments.getOrDefault(name, 0)
            });
        }
    }
}
