package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.CompoundMultiplexPlate;
import com.solleren.clusterfinder.data.PlateFormat;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.TextUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Logger;

public class CompoundMultiplexPlateImpl implements CompoundMultiplexPlate {

    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * List of compounds on the plate
     */
    private ArrayList<ChemicalEntity> compoundList;

    /**
     * Plate format to be used
     */
    private PlateFormat plateFormat;

    private String name;


    /**
     * Plate constructor with a pre-ordered compound list
     *
     * @param compoundList Compounds on the plate
     * @param plateFormat  Plate format
     */
    public CompoundMultiplexPlateImpl(ArrayList<ChemicalEntity> compoundList, PlateFormat plateFormat) {
        // The caller's list is stored as is, so later changes through either reference affect the
        // plate.
        this.compoundList = compoundList;
        this.plateFormat = plateFormat;
    }

    /**
     * Plate constructor with empty compound list
     *
     * @param plateFormat Plate format
     */
    public CompoundMultiplexPlateImpl(PlateFormat plateFormat) {
        this.plateFormat = plateFormat;
        this.compoundList = new ArrayList<>();
    }

    /**
     * Plate class instantiation without format description
     */

    public CompoundMultiplexPlateImpl() {
        this.compoundList = new ArrayList<>();
    }

    /**
     * Add a chemical entity to the plate by designating its row and column index
     *
     * @param row Row index of the well
     * @param column Column index of the well
     * @param ce Chemical entity object
     */
    @Override
    public void addChemicalEntityToWell(int row, int column, ChemicalEntity ce) {
        // The entity's own location is overwritten before it is added; duplicates at the same well
        // are not rejected.
        ce.setPlateLocation(row,column);
        this.compoundList.add(ce);
    }

    /**
     * Add a chemical entity to the list
     *
     * @param ce Chemical entity object
     */
    @Override
    public void addChemicalEntity(ChemicalEntity ce) {
        this.compoundList.add(ce);
    }

    /**
     * Get chemical entity from a well giving a specific row and column
     *
     * @param row    Row index of the well
     * @param column Column index of the well
     * @return Chemical entity object
     */
    @Override
    public ChemicalEntity getChemicalEntity(int row, int column) {
        ChemicalEntity ce = null;
        for(ChemicalEntity e : this.compoundList){
            // Returns the first entity found at the given well; null when the well is empty.
            if (e.getPlateLocation()[0] == row && e.getPlateLocation()[1] == column) return e;
        }
        return ce;
    }

    /**
     * Get chemical entities assuming the row is fixed and scrolling through columns
     *
     * @param row Row index
     * @return Chemical entities in the row
     */
    @Override
    public ChemicalEntity[] getChemicalEntitiesForRow(int row) {
        ArrayList<ChemicalEntity> rowEntities = new ArrayList<>();
        for(ChemicalEntity e : this.compoundList){
            // Index 0 of the plate location is the row and index 1 is the column.
            if (e.getPlateLocation()[0] == row) rowEntities.add(e);
        }
        return rowEntities.toArray(new ChemicalEntity[rowEntities.size()]);
    }

    /**
     * Get chemical entities assuming the column is fixed and scrolling through rows
     *
     * @param column Column index
     * @return Chemical entities in the column
     */
    @Override
    public ChemicalEntity[] getChemicalEntitiesForColumn(int column) {
        ArrayList<ChemicalEntity> columnEntities = new ArrayList<>();
        for(ChemicalEntity e : this.compoundList){
            if (e.getPlateLocation()[1] == column) columnEntities.add(e);
        }
        return columnEntities.toArray(new ChemicalEntity[columnEntities.size()]);
    }
    /**
     * Retrieves all the compounds
     * @return all compounds
     */
    @Override
    public ChemicalEntity[] getAllChemicalEntities(){
        return this.compoundList.toArray(new ChemicalEntity[this.compoundList.size()]);
    }

    /**
     * Set the plate format to be used
     *
     * @param pf Plate format object
     */
    @Override
    public void setPlateFormat(PlateFormat pf) {
        this.plateFormat=pf;
    }

    /**
     * Retrieves plate format object
     *
     * @return Plate format
     */
    @Override
    public PlateFormat getPlateFormat() {
        return this.plateFormat;
    }

    /**
     * Retrieves plate name/identifier
     *
     * @return Plate name
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Populates plate with chemical entities from the database
     *
     * @param libraryId Multiplex library identifier
     * @param plateId   Internal plate identifier
     */
    @Override
    public void populatePlateFromDatabase(int libraryId, String plateId) {
        this.name = plateId;
        // The format is worked out from the database only when the constructor left it unset.
        if (this.plateFormat == null) getPlateFormat(plateId);
        String query = "";
        // Results are ordered by the second and third columns of the table.
        query = "SELECT * FROM CLUSTERFINDER.MULTIPLEX_DATA M WHERE M.PLATE_ID = ? AND PLATESET_ID = ? ORDER BY 2,3";
        try {
            Connection conn = DatabaseManager.getConnection();
            PreparedStatement ps = conn.prepareStatement(query);
            ps.setString(1, plateId);
            ps.setInt(2, libraryId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String formula = rs.getString("MOLECULAR_FORMULA");
                String plateRow = rs.getString("PLATE_ROW");
                // Wells with no formula or row are logged and skipped, because the row letter and
                // formula are needed to place and build the compound.
                if (formula == null || formula.isBlank() || plateRow == null || plateRow.isBlank()) {
                    this.logger.warning("Skipping unusable well on plate " + plateId + " of plateset " + libraryId
                            + ": formula=" + formula + ", row=" + plateRow
                            + ", column=" + rs.getInt("PLATE_COLUMN"));
                    continue;
                }
                CompoundId pid = new CompoundId(rs.getString("PUBCHEM_COMPOUND_ID"), CompoundIdSource.PUBCHEM);
                ChemicalEntity compound= new ChemicalEntityImpl(formula.trim(), rs.getString("PRIMARY_NAME"), rs.getString("SMILES"), pid);
                compound.addId(new CompoundId(rs.getString("KEGG_ID"), CompoundIdSource.KEGG));
                compound.addId(new CompoundId(rs.getString("CAS_NUMBER"), CompoundIdSource.CAS));
                compound.addId(new CompoundId(rs.getString("METLIN_ID"), CompoundIdSource.METLIN));
                compound.addId(new CompoundId(rs.getString("HMDB_ID"), CompoundIdSource.HMDB));
                compound.addId(new CompoundId(rs.getString("CHEMSPIDER_ID"), CompoundIdSource.CHEMSPIDER));
                compound.addId(new CompoundId(rs.getString("CHEBI_ID"), CompoundIdSource.CHEBI));
                compound.setCharge(rs.getInt("CHARGE"));
                // Only the first character of the row text is turned into a row index.
                compound.setPlateLocation(TextUtils.letterToNumber(plateRow.charAt(0)), rs.getInt("PLATE_COLUMN"));
                compound.setPlateId(plateId);
                String sigma=rs.getString("SIGMA_CATNUM");
                String vendor=rs.getString("VENDOR_CAT_NO");
                String catNo=null;
                if(sigma!=null && !sigma.isEmpty()){
                    catNo=sigma;
                }
                // The Sigma catalogue number takes precedence; the vendor number is used only when
                // Sigma's is null or empty.
                if(catNo==null && (vendor!=null && !vendor.isEmpty())){
                    catNo=vendor;
                }
                compound.setReagentCatalogueNumber(catNo);
                compound.setReagentCatalogueUrl(rs.getString("SIGMA_URL"));
                this.compoundList.add(compound);
            }
            rs.close();
            ps.close();
            DatabaseManager.releaseConnection(conn);
        }catch(Exception e){
            new ErrorDialog("Failed to load plate from database!", e);
        }
    }

    /**
     * Determination of the plate configuration
     *
     * @param plateId Internal plate identifier
     */
    private void getPlateFormat(String plateId) {
        int numRows=0;
        int numCols=0;
        String queryrow = "SELECT COUNT(DISTINCT PLATE_ROW) AS NUMROWS FROM CLUSTERFINDER.MULTIPLEX_DATA M WHERE M.PLATE_ID = ?";
        String querycol = "SELECT COUNT(DISTINCT PLATE_COLUMN) AS NUMCOLS FROM CLUSTERFINDER.MULTIPLEX_DATA M WHERE M.PLATE_ID = ?";
        try {
            Connection conn = DatabaseManager.getConnection();
            PreparedStatement psrow = conn.prepareStatement(queryrow);
            psrow.setString(1, plateId);
            PreparedStatement pscol = conn.prepareStatement(querycol);
            pscol.setString(1, plateId);
            ResultSet rsrow = psrow.executeQuery();
            ResultSet rscol = pscol.executeQuery();
            while(rsrow.next()){
                numRows = rsrow.getInt("NUMROWS");
            }
            while(rscol.next()){
                numCols = rscol.getInt("NUMCOLS");
            }
            rsrow.close();
            rscol.close();
            psrow.close();
            pscol.close();
            DatabaseManager.releaseConnection(conn);
        }catch(Exception e){
            new ErrorDialog("Failed to obtain plate format!", e);
        }
        // Each format matches on either row count or column count; the checks run in ascending
        // size, so the last match wins, and if nothing matches the format stays null.
        if(numRows==PlateFormat.WELL_54.getNumberOfRows() || numCols==PlateFormat.WELL_54.getNumberOfColumns()){
            this.plateFormat=PlateFormat.WELL_54;
        }
        if(numRows==PlateFormat.WELL_96.getNumberOfRows() || numCols==PlateFormat.WELL_96.getNumberOfColumns()){
            this.plateFormat=PlateFormat.WELL_96;
        }
        if(numRows==PlateFormat.WELL_384.getNumberOfRows() || numCols==PlateFormat.WELL_384.getNumberOfColumns()){
            this.plateFormat=PlateFormat.WELL_384;
        }
    }
}
