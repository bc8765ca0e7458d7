/*
 * Looks up candidate compounds for a mass-spectrometry feature in the embedded ClusterFinder
 * database and returns them as KeggCompound lists. Each static lookup first turns the observed m/z
 * into a neutral mass using the ion mode and the charge. It then builds a Range with
 * MassSpectrumUtils and runs one SQL query on a connection borrowed from DatabaseManager, which it
 * releases at the end. When both the 12C and the 13C peak are given, their neutral mass gap is
 * rounded to a carbon count, and that count narrows the hits. The two compound lookups fall back
 * to a single generated UNK entry when nothing matches.
 */
package com.solleren.clusterfinder.modules.identification;

import com.solleren.clusterfinder.data.FeatureIdentificationSource;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.types.MSModeParameter;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.utils.ExitCode;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * Instances hold no fields, and the lookups are static methods.
 */
public class DbFormulaLookupModule implements ClusterFinderProcessingModule, TaskListener {

    /**
     * This mass is subtracted from the observed m/z in positive mode, or added to it in negative
     * mode, before the result is scaled by the absolute charge to give a neutral mass.
     */
    public static double PROTON_MASS = 1.007276;
    /**
     * The value equals the 13C minus 12C mass difference and is added once per carbon when a hit's
     * labelled mass is predicted.
     */
    public static final double NEUTRON_MASS = 1.003354838;
    /**
     * These placeholder values fill the formula, CAS and SMILES slots of the generated UNK
     * entries.
     */
    public static final String NO_FORMULA_STRING = "noMF";
    public static final String NO_CAS_STRING = "noCAS";
    public static final String NO_SMILES_STRING = "noSmiles";


    /**
     * Finds peptides whose monoisotopic mass lies in the window around the neutral 12C mass and
     * whose formula has exactly as many carbons as the 12C/13C gap implies. Results come back in
     * PETIDE_SEQUENCE order, and an empty match yields an empty list with no UNK entry.
     */
    public static ArrayList<KeggCompound> getPeptideHits(double carbon12MZ,double carbon13MZ,  double ppmTolerance, String msMode,int charge) throws Exception {

        Connection conn = DatabaseManager.getConnection();

        ArrayList<KeggCompound> compoundList = new ArrayList<KeggCompound>();

        IChemObjectBuilder builder = DefaultChemObjectBuilder.getInstance();

        // carbon isotope used to count the C atoms of each formula
        IIsotope carbon =  Isotopes.getInstance().getMajorIsotope("C");

        int absCharge = Math.abs(charge);
        double c12neutral = 0;
        double c13neutral = 0;


        // In positive mode the neutral masses are computed only when both m/z values exceed the
        // proton mass. Otherwise, and also for a mode matching neither constant, they stay 0 and
        // the query searches around mass 0.
        if (msMode.equals(MSModeParameter.POSITIVE_MODE)) {

            if (carbon12MZ > PROTON_MASS && carbon13MZ > PROTON_MASS) {
                // For example, with charge 1, m/z 181.0707 and 187.0908 give neutral masses
                // 180.0634 and 186.0835.
                c12neutral = (carbon12MZ - PROTON_MASS) * absCharge;
                c13neutral = (carbon13MZ - PROTON_MASS) * absCharge;
            }

        }

        if (msMode.equals(MSModeParameter.NEGATIVE_MODE)) {

            c12neutral = (carbon12MZ + PROTON_MASS) * absCharge;
            c13neutral = (carbon13MZ + PROTON_MASS) * absCharge;
        }

        Range c12range = MassSpectrumUtils.createPpmMassRange(c12neutral, ppmTolerance);
        // The gap is rounded to whole daltons to give the carbon count: 186.0835 - 180.0634 =
        // 6.0201, which rounds to 6. A charge of 0 makes both neutral masses 0, so the count is
        // then 0.
        int numCarbons = (int)Math.round(c13neutral - c12neutral);

        // SQL filters only on the 12C mass here. The carbon count is checked row by row below by
        // parsing the FORMULA column.
        String query = "SELECT C.PETIDE_SEQUENCE, C.PETIDE_SEQUENCE_3L, C.MONOISOTOPIC_MASS, C.FORMULA "
                + " FROM CLUSTERFINDER.PEPTIDE_DATA C "
                + " WHERE C.MONOISOTOPIC_MASS >= " + c12range.getMin()
                + " AND C.MONOISOTOPIC_MASS <= " + c12range.getMax()
                + " ORDER BY C.PETIDE_SEQUENCE";

        ResultSet rs = DatabaseManager.executeQueryNoParams(conn, query);

        while (rs.next()) {

            String formulaString = rs.getString("FORMULA");

            // CDK builds the formula from major isotopes, so counting the major carbon isotope
            // counts every carbon atom in the formula.
            IMolecularFormula mf = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(rs.getString("FORMULA"), builder);

            int numberOfCarbon = mf.getIsotopeCount(carbon);

            // Rows with a different carbon count are dropped, for example a C5 peptide when the
            // gap rounded to 6.
            if (mf.getIsotopeCount(carbon) == numCarbons) {

                // The sequence becomes the id and the three-letter sequence becomes the name. This
                // constructor leaves SMILES empty, massct at 0 and cas null.
                KeggCompound compound = new KeggCompound(rs.getString("PETIDE_SEQUENCE"), rs.getString("PETIDE_SEQUENCE_3L"), rs.getDouble("MONOISOTOPIC_MASS"),rs.getString("FORMULA"), FeatureIdentificationSource.EMBEDDED_DB);

                compoundList.add(compound);

            }

        }

        // The result set is closed before the connection is handed back to DatabaseManager.
        rs.close();

        DatabaseManager.releaseConnection(conn);

        return compoundList;

    }



    /**
     * Searches AGGREGATED_COMPOUNDS for rows whose MASS lies in the neutral 12C window and whose
     * NUM_CARBONS equals the carbon count rounded from the 12C/13C neutral gap. Hits are sorted by
     * PREFERRED_ORDER and then by CID.
     */
    public static ArrayList<KeggCompound> getCompoundsByC12C13mass(double carbon12MZ, double carbon13MZ,Double errorPpm, String mode, double RT, int charge) throws Exception {

        Connection conn = DatabaseManager.getConnection();

        ArrayList<KeggCompound> compoundList = new ArrayList<KeggCompound>();

        Range c12range;

        int absCharge = Math.abs(charge);
        double c12neutral = 0;
        double c13neutral = 0;

        // Unlike getPeptideHits, positive mode here does not check that the m/z exceeds the proton
        // mass. An unknown mode leaves both neutral masses at 0.
        if (mode.equals(MSModeParameter.POSITIVE_MODE)) {

                c12neutral = (carbon12MZ - PROTON_MASS) * absCharge;
                c13neutral = (carbon13MZ - PROTON_MASS) * absCharge;

        }

        if (mode.equals(MSModeParameter.NEGATIVE_MODE)) {

            c12neutral = (carbon12MZ + PROTON_MASS) * absCharge;
            c13neutral = (carbon13MZ + PROTON_MASS) * absCharge;
        }


        c12range = MassSpectrumUtils.createPpmMassRange(c12neutral, errorPpm);
        int numCarbons = (int)Math.round (c13neutral - c12neutral);



        String query =   "SELECT C.CID, C.PRIMARY_NAME, C.SMILES, C.MASS, C.FORMULA, C.PREFERRED_ORDER "
                        +" FROM CLUSTERFINDER.AGGREGATED_COMPOUNDS C "
                        +" WHERE C.MASS >= " + c12range.getMin()
                        +" AND C.MASS <= " + c12range.getMax()
                        + " and C.NUM_CARBONS = " + numCarbons
                        + " ORDER BY C.PREFERRED_ORDER, C.CID";


        ResultSet  rs = DatabaseManager.executeQueryNoParams(conn, query);

        while (rs.next()) {
            // The predicted labelled mass is the database 12C mass plus one NEUTRON_MASS per
            // carbon, for example 180.0634 + 6 × 1.003354838 = 186.0835.
            double c13mass = rs.getDouble (4) + numCarbons * NEUTRON_MASS ;
            // Columns are read by position: 1 CID, 2 PRIMARY_NAME, 3 SMILES, 4 MASS, 5 FORMULA.
            // The CAS slot gets a single space.
            KeggCompound compound = new KeggCompound(rs.getString(1), rs.getString(2), rs.getString(3), rs.getDouble(4),c13mass, " ", rs.getString(5), FeatureIdentificationSource.EMBEDDED_DB);

            compoundList.add(compound);
        }

        rs.close();

        DatabaseManager.releaseConnection(conn);


        // When there is no hit, one GENERATED_NAME entry is built from the 13C m/z and the RT. It
        // carries the computed neutral masses and the NO_* placeholders. String.format uses the
        // default locale, so the decimal separator can vary.
        if (compoundList.isEmpty()) {

            // For example, m/z 187.0908 and RT 5.234 give the id "UNK 187.1 -5.2 " and the name
            // "UNK MZ 187.1  RT 5.2 ". The trailing space in each format stays in the text.
            String id = "UNK " + String.format("%4.1f ", carbon13MZ) + "-" + String.format("%3.1f ", RT);
            String name = "UNK MZ " + String.format("%4.1f ", carbon13MZ) + " RT " + String.format("%3.1f ", RT);

            KeggCompound compound = new KeggCompound(id, name, NO_SMILES_STRING, c12neutral, c13neutral, NO_CAS_STRING, NO_FORMULA_STRING, FeatureIdentificationSource.GENERATED_NAME);

            compoundList.add(compound);
        }

        return compoundList;

    }



    /**
     * Runs the same mass-window search as getCompoundsByC12C13mass but without the carbon-count
     * filter, for features that have only a 12C peak. Hits use the constructor without massct, so
     * their 13C mass stays 0.
     */
    public static ArrayList<KeggCompound> getCompoundsByC12mass( double carbon12MZ,Double errorPpm, String mode, double RT, int charge) throws Exception {

        Connection conn = DatabaseManager.getConnection();

        ArrayList<KeggCompound> compoundList = new ArrayList<KeggCompound>();

        int absCharge = Math.abs(charge);
        double c12neutral = 0;

        if (mode.equals(MSModeParameter.POSITIVE_MODE)) {
            c12neutral = (carbon12MZ - PROTON_MASS) * absCharge;
        }

        if (mode.equals(MSModeParameter.NEGATIVE_MODE)) {
            c12neutral = (carbon12MZ + PROTON_MASS) * absCharge;
        }

        Range massRange = MassSpectrumUtils.createPpmMassRange(c12neutral, errorPpm);

        String query = "";

        query = "SELECT C.CID, C.PRIMARY_NAME, C.SMILES, C.MASS, C.FORMULA, C.PREFERRED_ORDER "
                   + " FROM CLUSTERFINDER.AGGREGATED_COMPOUNDS C "
                   + " WHERE C.MASS >= " + massRange.getMin()
                   + " AND C.MASS <= " + massRange.getMax()
                   +" ORDER BY C.PREFERRED_ORDER, C.CID";


        ResultSet  rs = DatabaseManager.executeQueryNoParams(conn, query);

        while (rs.next()) {
            KeggCompound compound = new KeggCompound(rs.getString(1), rs.getString(2), rs.getString(3),rs.getDouble(4), " ", rs.getString(5), FeatureIdentificationSource.EMBEDDED_DB);
            compoundList.add(compound);
        }

        rs.close();

        DatabaseManager.releaseConnection(conn);

        // This UNK fallback is named from the 12C m/z, so m/z 181.0707 at RT 5.234 gives the id
        // "UNK 181.1 -5.2 ".
        if (compoundList.isEmpty()) {

            String id = "UNK " + String.format("%4.1f ", carbon12MZ) + "-" + String.format("%3.1f ", RT);
            String name = "UNK MZ " + String.format("%4.1f ", carbon12MZ) + " RT " + String.format("%3.1f ", RT);

            KeggCompound compound = new KeggCompound(id,name,NO_SMILES_STRING, c12neutral, NO_CAS_STRING,NO_FORMULA_STRING, FeatureIdentificationSource.GENERATED_NAME);
            compoundList.add(compound);
        }

        return compoundList;
    }



    /**
     * Returns the collection from getCompoundsByC12C13mass unchanged. The name argument is not
     * read, so the result holds the mass and carbon-count matches or the single UNK entry.
     */
    public static Collection<KeggCompound> getCompoundsByName(double c12MZ, double c13MZ, Double errorPpm, String mode, double RT, int charge, String name) throws Exception {
        Collection<KeggCompound> results = getCompoundsByC12C13mass(c12MZ,c13MZ, errorPpm,mode,RT,charge);
        for (int i=0;i <results.size();i++){
        }

        return results;
    }


    /**
     * The instance methods required by ClusterFinderProcessingModule and TaskListener return null
     * or have empty bodies here.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public Class<? extends ParameterSet> getParameterSetClass() {
        return null;

    }

    @Override
    public void statusChanged(TaskEvent e) {

    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public ExitCode runModule(ParameterSet parameters, Collection<Task> tasks) {
        return null;
    }

    @Override
    public ClusterFinderModuleCategory getModuleCategory() {
        return null;
    }

    /**
     * This overload returns null rather than a collection, so callers must check the result for
     * null.
     */
    public static Collection<KeggCompound> getCompoundsByName(String name) {
        return null;
    }
}
