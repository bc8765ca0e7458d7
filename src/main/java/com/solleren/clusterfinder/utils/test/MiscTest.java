/*
 * Runs one-off maintenance on the CLUSTERFINDER.MULTIPLEX_DATA table through DatabaseManager. main
 * initialises the database from etc/database/DSDB before calling the SMILES update, which requests
 * a connection. Each method takes a connection, works through prepared statements and hands the
 * connection back with releaseConnection. The other methods reassign HMDB ids, strip whitespace
 * from formulas, or print a report of rows whose stored formula or charge disagrees with their
 * SMILES.
 */
package com.solleren.clusterfinder.utils.test;

import com.Ostermiller.util.CSVParser;
import com.solleren.clusterfinder.database.DatabaseManager;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class MiscTest {

    /**
     * Relative to the working directory, so the program must be started from the folder that
     * contains etc.
     */
    private static String home = "." + File.separator + "etc" + File.separator;
    private static String dbName = home + "database" + File.separator + "DSDB";
    private static String user = "cfuser";
    private static String password = "<password>";



    public static void main(String[] args) {

        try {
            // getCanonicalFile turns the relative path into an absolute one and can throw
            // IOException, which the catch below reports.
            File dbFile = new File(MiscTest.home + "database" + File.separator + "DSDB").getCanonicalFile();
            DatabaseManager.initDatabase(dbFile.getPath(), MiscTest.user, MiscTest.password, false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try{
            updateSMILESfromHMDB();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads a tab-separated file whose rows hold an HMDB id in column 0 and a SMILES string in
     * column 1, and writes that SMILES to every MULTIPLEX_DATA row with that HMDB_ID. A row with
     * fewer than two fields throws ArrayIndexOutOfBoundsException and ends the run; an id that
     * matches no row updates nothing.
     */
    private static void updateSMILESfromHMDB() throws Exception {
        File importFile = new File("E:\\Development\\CF\\Libraries\\MLS-Discovery\\hmdb_smiles.txt");
        String fieldSeparator = "\t";

        FileReader idFileReader = new FileReader(importFile);
        String[][] idListValues = CSVParser.parse(idFileReader, fieldSeparator.charAt(0));

        Connection conn = DatabaseManager.getConnection();
        String updsql = "UPDATE CLUSTERFINDER.MULTIPLEX_DATA SET SMILES = ? WHERE HMDB_ID = ?";
        PreparedStatement updps = conn.prepareStatement(updsql);

        // One executeUpdate per input row; a later row with the same id overwrites the SMILES
        // written by an earlier one.
        for(int i = 0; i < idListValues.length; i++){
            updps.setString(1, idListValues[i][1]);
            updps.setString(2, idListValues[i][0]);
            updps.executeUpdate();
        }

        updps.close();

        DatabaseManager.releaseConnection(conn);

    }

    /**
     * Same flow as the SMILES update, but sets HMDB_ID from column 1 on rows whose PRIMARY_NAME
     * equals column 0, so the name must match exactly.
     */
    private static void updateHMDBids() throws Exception {
        File importFile = new File("E:\\Development\\CF\\Libraries\\MLS-Discovery\\updateHMDB-20230723.txt");
        String fieldSeparator = "\t";

        FileReader idFileReader = new FileReader(importFile);
        String[][] idListValues = CSVParser.parse(idFileReader, fieldSeparator.charAt(0));

        Connection conn = DatabaseManager.getConnection();
        String updsql = "UPDATE CLUSTERFINDER.MULTIPLEX_DATA SET HMDB_ID = ? WHERE PRIMARY_NAME = ?";
        PreparedStatement updps = conn.prepareStatement(updsql);

        for(int i = 0; i < idListValues.length; i++){
            updps.setString(1, idListValues[i][1]);
            updps.setString(2, idListValues[i][0]);
            updps.executeUpdate();
        }

        updps.close();

        DatabaseManager.releaseConnection(conn);
    }

    /**
     * Walks the distinct formulas and rewrites every row that holds a padded one: ' C6H12O6 '
     * trims to 'C6H12O6', the two differ, and all rows with the padded value are updated; formulas
     * that are already trimmed are skipped.
     */
    private static void trimFormulas() throws Exception{
        Connection conn = DatabaseManager.getConnection();
        String sql = "SELECT DISTINCT MOLECULAR_FORMULA FROM CLUSTERFINDER.MULTIPLEX_DATA";
        PreparedStatement ps = conn.prepareStatement(sql);

        String updsql = "UPDATE CLUSTERFINDER.MULTIPLEX_DATA SET MOLECULAR_FORMULA = ? WHERE MOLECULAR_FORMULA = ?";
        PreparedStatement updps = conn.prepareStatement(updsql);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            String dbFormula = rs.getString("MOLECULAR_FORMULA");
            String trimmed = dbFormula.trim();

            if(!trimmed.equals(dbFormula)) {
                updps.setString(1, trimmed);
                updps.setString(2, dbFormula);
                updps.executeUpdate();
            }
        }

        rs.close();
        ps.close();
        updps.close();

        DatabaseManager.releaseConnection(conn);
    }

    /**
     * Parses each row's SMILES with CDK, derives its molecular formula and charge, and prints one
     * tab-separated line for each row where either disagrees with the stored values. Rows that
     * agree, or whose SMILES fails to parse, produce no report line.
     */
    private static void checkFormulasVsSmiles() throws Exception{
        IChemObjectBuilder bldr = SilentChemObjectBuilder.getInstance();

        SmilesParser sp = new SmilesParser(bldr);


        Connection conn = DatabaseManager.getConnection();
        // ORDER BY 1,2,3 sorts by PLATESET_ID, PLATE_ID and PLATE_ROW, the first three selected
        // columns.
        String sql = "SELECT PLATESET_ID, PLATE_ID, PLATE_ROW, PLATE_COLUMN, MOLECULAR_FORMULA, SMILES, " +
                "CHARGE, PRIMARY_NAME, PUBCHEM_COMPOUND_ID FROM CLUSTERFINDER.MULTIPLEX_DATA " +
                "ORDER BY 1,2,3";
        PreparedStatement ps = conn.prepareStatement(sql);

        ResultSet rs = ps.executeQuery();
        // The thirteen header columns match, in order, the thirteen values added to dataLine for
        // each reported row.
        List<String> header = Arrays.asList("Name", "Plateset","Plate","Row", "Column", "DB formula", "Formula from SMILES", "DB charge",
                "Charge from SMILES", "PubChem ID", "Formula missmatch", "Charge missmatch", "SMILES");
        System.out.print(StringUtils.join(header, "\t")+"\n");
        ArrayList<String> dataLine = new ArrayList<>();

        while (rs.next()) {
            boolean hasFormulaMismatch = false;
            boolean hasChargeMissmatch = false;

            dataLine.clear();
            //get data from database and trim the formula
            String dbFormula = rs.getString("MOLECULAR_FORMULA").trim();
            String smiles=  rs.getString("SMILES");
            // getInt returns 0 for a SQL NULL charge, so a missing charge compares as neutral.
            int dbCharge = rs.getInt("CHARGE");

            IAtomContainer m = null;
            try {
                m = sp.parseSmiles(smiles);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failed to parse SMILES " + smiles);
            }

            //if SMILES parsable, compare formulas of the SMILES and the one from the database
            if (m != null) {
                IMolecularFormula mfFromSmiles = MolecularFormulaManipulator.getMolecularFormula(m);
                String mfFromFStringFromSmiles = MolecularFormulaManipulator.getString(mfFromSmiles);
                // Exact string comparison against the trimmed database value, so any difference in
                // element order or counts is a mismatch.
                if(!mfFromFStringFromSmiles.equals(dbFormula)){
                    hasFormulaMismatch = true;
                }

                if((dbCharge != mfFromSmiles.getCharge().intValue())){
                    hasChargeMissmatch = true;
                }

                // Rows where both formula and charge agree are left out of the report.
                if(!hasFormulaMismatch && !hasChargeMissmatch){
                    continue;
                }

                dataLine.add(rs.getString("PRIMARY_NAME"));
                dataLine.add(Integer.toString(rs.getInt("PLATESET_ID")));
                dataLine.add(rs.getString("PLATE_ID"));
                dataLine.add(rs.getString("PLATE_ROW"));
                dataLine.add(Integer.toString(rs.getInt("PLATE_COLUMN")));
                dataLine.add(dbFormula);
                dataLine.add(mfFromFStringFromSmiles);
                dataLine.add(Integer.toString(dbCharge));
                dataLine.add(Integer.toString(mfFromSmiles.getCharge().intValue()));
                dataLine.add(rs.getString("PUBCHEM_COMPOUND_ID"));

                if(hasFormulaMismatch){
                    dataLine.add("X");
                } else {
                    dataLine.add("");
                }

                if(hasChargeMissmatch){
                    dataLine.add("X");
                } else {
                    dataLine.add("");
                }

                dataLine.add(smiles);

                System.out.print(StringUtils.join(dataLine, "\t")+"\n");

            }
        }

        rs.close();
        ps.close();

        DatabaseManager.releaseConnection(conn);

    }

}
