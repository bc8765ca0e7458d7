package com.solleren.clusterfinder.modules.msmls;

import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

import de.schlichtherle.io.FileOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.logging.Logger;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.inchi.InChIGenerator;
import org.openscience.cdk.inchi.InChIGeneratorFactory;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.silent.AtomContainerSet;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * Exports the compounds of a standards library to a Structure-Data File (SDF)
 * using CDK's {@link SDFWriter}. Each compound is parsed from its SMILES string
 * and written with SDF properties covering identifiers, formula, mass, InChI
 * and plate position.
 */
public class LibrarySDFExportTask extends AbstractTask {
    
    private Logger logger = Logger.getLogger(this.getClass().getName());

    private StandardLibrary library;
    private File exportFile;
    private AtomContainerSet libraryMolecules;

    /** CDK molecule builder, shared across all molecule constructions. */
    private static final IChemObjectBuilder builder = SilentChemObjectBuilder.getInstance();
    
    /** CDK SMILES parser, initialized once with the shared builder. */
    private static final SmilesParser smipar = new SmilesParser(builder);
    
    /** CDK factory for obtaining InChI generators. */
    private static InChIGeneratorFactory igfactory;
    
    /** InChI generator for the molecule currently being processed. */
    private static InChIGenerator inChIGenerator;
    
    /** Format for the molecular weight SDF property, up to four decimal places. */
    private static final DecimalFormat massFormat = new DecimalFormat("###.####");

    /**
     * SDF property names used in the export; the enum constant is used as the
     * property key of each molecule.
     */
    private enum SDFFields {
        StdInChI,
        StdInChIKey,
        Formula,
        Mw,
        SMILES,
        CSID,
        ID,
        DESCRIPTION,
        URL,
        /** Custom tag recording plate ID, well row letter, and well column number. */
        PlateAndPosition
    }

    /**
     * Creates a new SDF export task for the given standards library and output file.
     *
     * @param library    the StandardLibrary object identifying the dataset to export
     * @param exportFile the output {@link File} where the SDF will be written
     */
    public LibrarySDFExportTask(StandardLibrary library, File exportFile) {
        this.library = library;
        this.exportFile = exportFile;
    }

    /**
     * Executes the export: reads compounds from the database into a CDK
     * {@link AtomContainerSet}, writes the SDF file to disk and then marks the
     * task as finished, or as failed if an error occurred.
     */
    @Override
    public void run() {
        setStatus(TaskStatus.PROCESSING);
        getLibraryCompoundsFromDatabase();
        if (errorMessage == null) {
            writeOutputFile();
        }
        setStatus(errorMessage == null ? TaskStatus.FINISHED : TaskStatus.ERROR);
    }

    /**
     * Queries all compounds for the library's plate set from the database
     * and parses each SMILES string into a CDK molecule. Rows without SMILES
     * and SMILES strings that fail to parse are skipped.
     *
     * <p>The InChI, InChIKey and Mw properties are computed from the parsed
     * molecule; the formula is taken from the database.
     */
    private void getLibraryCompoundsFromDatabase() {
        libraryMolecules = new AtomContainerSet();

        // If the factory cannot be created, it stays null and the export continues without InChI
        // fields.
        igfactory = null;
        try {
            igfactory = InChIGeneratorFactory.getInstance();
        } catch (CDKException ex) {
            ex.printStackTrace();
        }
        
        // ORDER BY 1,2,3 sorts by the first three columns of MULTIPLEX_DATA, so the output order
        // follows the table's column layout.
        String query = "SELECT * FROM CLUSTERFINDER.MULTIPLEX_DATA M "
                + "WHERE PLATESET_ID = ?"
                + " ORDER BY 1,2,3";
        try {
            Connection conn = DatabaseManager.getConnection();
            PreparedStatement ps = conn.prepareStatement(query);
            // The dataset id is bound with setObject, so the JDBC driver chooses the SQL type from
            // the id's Java type.
            ps.setObject(1, library.getDatasetId());
            ResultSet rs = ps.executeQuery();

            // Rows without SMILES are skipped entirely, because every SDF entry is built from the
            // parsed molecule.
            while (rs.next()) {
                String smiles = rs.getString("SMILES");
                if (smiles == null || smiles.isEmpty()) {
                    continue;
                }
                String name = rs.getString("PRIMARY_NAME");
                IAtomContainer mol = null;
                String inchiKey = null;

                try {
                    mol = smipar.parseSmiles(smiles);
                } catch (Exception cde) {
                    // An invalid SMILES skips this compound instead of aborting the export.
                    cde.printStackTrace();
                }

                if (mol != null) {

                    mol.setProperty(SDFFields.ID, name);

                    mol.setProperty(SDFFields.DESCRIPTION, name);

                    mol.setProperty(SDFFields.SMILES, smiles);

                    // The formula is written as stored, trimmed, and is not derived from the
                    // SMILES. A blank value omits the field rather than writing an empty one.
                    String dbFormula = rs.getString("MOLECULAR_FORMULA");
                    if (dbFormula != null && !dbFormula.isBlank()) {
                        mol.setProperty(SDFFields.Formula, dbFormula.trim());
                    } else {
                        logger.warning("No molecular formula stored for \"" + name
                                + "\"; omitting the formula field from the SDF export.");
                    }

                    // Mw is computed from the parsed structure, so it can disagree with the stored
                    // formula.
                    IMolecularFormula molFormula = MolecularFormulaManipulator.getMolecularFormula(mol);
                    double smilesMass = MolecularFormulaManipulator.getMajorIsotopeMass(molFormula);

                    // For example, a mass of 180.06339 is written as "180.0634". Trailing zeros
                    // are dropped, so 100.0 is written as "100".
                    mol.setProperty(SDFFields.Mw, LibrarySDFExportTask.massFormat.format(smilesMass));

                    String hmdbId = rs.getString("HMDB_ID");
                    // An empty HMDB id still produces a URL, which is just the base address.
                    if (hmdbId != null) {
                        String url = CompoundIdSource.HMDB.getBaseUrl() + hmdbId;
                        mol.setProperty(SDFFields.URL, url);
                    }
                    if (igfactory != null) try {
                        inChIGenerator = igfactory.getInChIGenerator(mol);
                        inchiKey = inChIGenerator.getInchiKey();
                        // StdInChI is written only when a key was produced, so both fields are
                        // always present together or both absent.
                        if (inchiKey != null) {
                            mol.setProperty(SDFFields.StdInChIKey, inchiKey);
                            mol.setProperty(SDFFields.StdInChI, inChIGenerator.getInchi());
                        }
                    } catch (CDKException ex) {
                        ex.printStackTrace();
                    }
                    // Builds a label from the plate id, row letter and column number. For example,
                    // plate 3, row B, column 7 gives "Plate-3 B7".
                    mol.setProperty(SDFFields.PlateAndPosition, "Plate-"
                            + rs.getString("PLATE_ID")
                            + " " + rs.getString("PLATE_ROW")
                            + rs.getInt("PLATE_COLUMN"));

                    libraryMolecules.addAtomContainer(mol);
                }
            }
            rs.close();
            DatabaseManager.releaseConnection(conn);
        } catch (Exception e) {
            // Any database failure stops reading and marks the task as failed.
            // The export file is then not written.
            this.errorMessage = "Failed to export library from database!\n" + e.getMessage();
        }
    }

    /**
     * Writes the assembled {@link AtomContainerSet} to the export file using
     * CDK's {@link SDFWriter}.
     */
    private void writeOutputFile() {
        OutputStream os = null;
        try {
            os = new FileOutputStream(exportFile);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            this.errorMessage = "Failed to open SDF export file!\n" + ex.getMessage();
        }
        // If the file cannot be opened, nothing is written and the task reports an error.
        if (os != null) {
            SDFWriter sdfWriter = new SDFWriter(os);
            try {
                sdfWriter.write(libraryMolecules);
            } catch (CDKException ex) {
                ex.printStackTrace();
                this.errorMessage = "Failed to write SDF export file!\n" + ex.getMessage();
            }
            // Close is attempted even when the write fails, so the file handle is released.
            try {
                sdfWriter.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                if (this.errorMessage == null) {
                    this.errorMessage = "Failed to write SDF export file!\n" + ex.getMessage();
                }
            }
        }
    }

    /**
     * Returns a short human-readable description of this task for display in
     * the task management panel.
     *
     * @return description string containing the library (dataset) name
     */
    @Override
    public String getTaskDescription() {
        return "Writing SDF export for " + library.getDatasetName();
    }

    /**
     * Returns a fixed completion fraction, as the export does not track
     * incremental progress.
     *
     * @return a fixed value of 0.3
     */
    @Override
    public double getFinishedPercentage() {
        // This constant is shown for the whole run because no progress is tracked per molecule.
        return 0.3;
    }
}
