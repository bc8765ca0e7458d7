/*
 * Helpers for compound libraries. One set reads plate ids and plate sets from the CLUSTERFINDER
 * schema and adds a new plate set under the next free id. Another maps an identification source
 * name to its enum value, and another turns a SMILES string into an MDL molfile with CDK. Each
 * database method takes a connection from DatabaseManager, runs its SQL and releases the
 * connection; any exception is reported through an ErrorDialog instead of being thrown to the
 * caller.
 */
package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.FeatureIdentificationSource;
import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.database.DatabaseManager;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class LibraryUtils {
	
	/**
	 * Returns one string per distinct plate in the plate set, read as an integer and sorted by the
	 * query. If the query fails, the result is empty or partial rather than null.
	 */
	public static String[] getPlateIdList(int libraryId){
		
		ArrayList<String> plateIds = new ArrayList<String>();
		
		String query = "SELECT DISTINCT M.PLATE_ID FROM CLUSTERFINDER.MULTIPLEX_DATA M WHERE M.PLATESET_ID =" + libraryId + " ORDER BY 1";
		
		try{
			Connection conn = DatabaseManager.getConnection();
			ResultSet rs = DatabaseManager.executeQueryNoParams(conn, query);
			while (rs.next()){
				plateIds.add(Integer.toString(rs.getInt("PLATE_ID")));
			}
			rs.close();
			DatabaseManager.releaseConnection(conn);
		} catch (Exception e){
			ErrorDialog errorDlg = new ErrorDialog("Failed to get plate ID list!", e);
		}
		
		return plateIds.toArray(new String[plateIds.size()]);
	}

	/**
	 * Each row becomes a StandardLibrary of id and name, ordered by id; a failure leaves the array
	 * empty or partial.
	 */
	public static StandardLibrary[] getLibraryList(){
		
		ArrayList<StandardLibrary> libraries = new ArrayList<StandardLibrary>();
		
		String query = "SELECT M.PLATESET_ID, M.PLATESET_NAME FROM CLUSTERFINDER.MSMLS_PLATESET M ORDER BY 1";
		
		try{
			Connection conn = DatabaseManager.getConnection();
			ResultSet rs = DatabaseManager.executeQueryNoParams(conn, query);
			while (rs.next()){
				StandardLibrary sl = new StandardLibrary(rs.getInt("PLATESET_ID"), rs.getString("PLATESET_NAME"));
				libraries.add(sl);
			}
			rs.close();
			DatabaseManager.releaseConnection(conn);
		} catch (Exception e){
			ErrorDialog errorDlg = new ErrorDialog("Failed to get library list!", e);
		}
		
		return libraries.toArray(new StandardLibrary[libraries.size()]);
	}
	
	/**
	 * The new id is the current maximum PLATESET_ID plus one, so 7 becomes 8. On an empty table
	 * MAX yields SQL NULL, getInt reads it as 0, and the new id is 1.
	 */
	public static int addNewCompoundLibrary(String libName){
		
		int newId = 0;
		String query = "SELECT MAX(PLATESET_ID) AS LAST_ID FROM CLUSTERFINDER.MSMLS_PLATESET";
		
		try{
			Connection conn = DatabaseManager.getConnection();
			ResultSet rs = DatabaseManager.executeQueryNoParams(conn, query);
			if (rs.next()){
				newId = rs.getInt("LAST_ID") + 1;
			}
			rs.close();
			DatabaseManager.releaseConnection(conn);
		} catch (Exception e){
			ErrorDialog errorDlg = new ErrorDialog("Failed to add compound to library!", e);
		}
		
		// newId stays 0 only when the max query failed or returned no row, and then no insert is
		// attempted.
		if (newId > 0){
			
			// The name keeps only ASCII letters, digits, parentheses and square brackets, so "Lib
			// A-1" is stored as "LibA1".
			query = "INSERT INTO CLUSTERFINDER.MSMLS_PLATESET (PLATESET_ID, PLATESET_NAME) VALUES (" + 
					newId + ", '" + libName.replaceAll("[^A-Za-z0-9()\\[\\]]", "") + "')";
			
			try {
				Connection conn = DatabaseManager.getConnection();
				Statement stmt = conn.createStatement();
				stmt.executeUpdate(query);
				stmt.close();
				DatabaseManager.releaseConnection(conn);
			} catch (Exception e){
				ErrorDialog errorDlg = new ErrorDialog("Failed to add compound to library!", e);
			}
		}
		
		return newId;
	}
	
	/**
	 * Falls back to EMBEDDED_DB when the name matches none of the four sources. The checks are
	 * independent ifs, so a later match overrides an earlier one.
	 */
	public static FeatureIdentificationSource getIdSourceByName(String idSource){
		
		FeatureIdentificationSource ids = FeatureIdentificationSource.EMBEDDED_DB;
		
		if (idSource.equals(FeatureIdentificationSource.EMBEDDED_DB.getName()))
			ids = FeatureIdentificationSource.EMBEDDED_DB;
		if (idSource.equals(FeatureIdentificationSource.CUSTOM_LIBRARY.getName()))
			ids = FeatureIdentificationSource.CUSTOM_LIBRARY;
		if (idSource.equals(FeatureIdentificationSource.GENERATED_NAME.getName()))
			ids = FeatureIdentificationSource.GENERATED_NAME;
		if (idSource.equals(FeatureIdentificationSource.PREDICTED_FORMULA.getName()))
			ids = FeatureIdentificationSource.PREDICTED_FORMULA;
		
		return ids;
	}

	/**
	 * Pipeline: parse SMILES, optionally make hydrogens explicit, lay out 2D coordinates, then
	 * write MDL V2000 text. Each stage catches and prints its own exceptions. The result stays the
	 * empty string unless the writer completes.
	 */
	public static String convertSmilesToMol(String smiles, boolean withH) {

		String molString = "";
		IAtomContainer mol = null;			
		SmilesParser sp;
		CDKHydrogenAdder ha;
		
		sp = new SmilesParser (DefaultChemObjectBuilder.getInstance());
		ha = CDKHydrogenAdder.getInstance(DefaultChemObjectBuilder.getInstance());
		StructureDiagramGenerator sdg = new StructureDiagramGenerator();
		StringWriter w = new StringWriter();
		MDLV2000Writer mw = new MDLV2000Writer(w);
		
		try {
			mol = sp.parseSmiles(smiles);
			
		} catch (InvalidSmilesException ise){
			ise.printStackTrace();
		}

		if (withH){
			try {
				// Implicit hydrogen counts must be assigned first; the conversion turns those
				// counts into explicit atoms.
				ha.addImplicitHydrogens(mol);	
				AtomContainerManipulator.convertImplicitToExplicitHydrogens(mol);	
			} catch (CDKException e){
				e.printStackTrace();
			} 
		}
		
		try {
			// Layout runs before writing so that the molfile carries 2D coordinates rather than
			// none.
			sdg.setMolecule(mol);
			sdg.generateCoordinates();
			mol = sdg.getMolecule();
		} catch (Exception exc){
			exc.printStackTrace();
		}
		
	    try {
			mw.write(mol);
		    // The buffer is read only after write returns, so it holds the complete molfile.
		    molString = w.toString();
		    mw.close();
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
		
		return molString;
	}
}
