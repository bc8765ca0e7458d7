/*
 * Loads one database library's features into an in-memory compound library, which callers read
 * through getActiveLibrary once the task ends. run opens one pooled connection, counts the
 * library's keyed features to scale progress, then calls loadFeatureData. That method walks each
 * feature row and, for each, builds a chemical entity and a library feature with its retention,
 * type and active flag. It then attaches per-adduct MS and centroided MS/MS patterns and the
 * feature's annotations, using further queries on the same connection. The conn and featureCount
 * fields must be set before loadFeatureData runs, and progress is read from the two counters while
 * that loop advances.
 */
package com.solleren.clusterfinder.modules.msdblib;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.IsotopicPattern;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.data.impl.ChemicalEntityImpl;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.data.impl.CompoundLibraryImpl;
import com.solleren.clusterfinder.data.impl.LibraryFeatureImpl;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleIsotopicPattern;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.SpectrumCentroidingUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MassSpecLibraryLoadFromDatabaseTask extends AbstractTask {

    /**
     * Progress counters read by getFinishedPercentage; totalCompounds is copied from featureCount
     * when loading starts, and processedCompounds grows by one per stored feature.
     */
    private int totalCompounds = 0;
    private int processedCompounds = 0;
    private DatabaseLibrary dblibrary;
    private String taskDescription;
    private String[] featureIdList;
    private CompoundLibrary activeLibrary;
    private AcquisitionMethod libraryMethod;
    /**
     * Single connection shared by getFeatureCount and every per-feature query in loadFeatureData;
     * it is only set inside run.
     */
    private Connection conn;
    /**
     * Number of LIBRARY_KEY rows for this library; it stays 0 if counting fails, which makes
     * progress report 0 for the whole load.
     */
    private int featureCount;
    private static final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    private static final NumberFormat retentionFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private static final NumberFormat intensityFormat = ClusterFinderCore.getConfiguration().getIntensityFormat();

    /**
     * Creates the empty target library up front, copying name, polarity and id from the database
     * library; features are only added to it during run.
     */
    public MassSpecLibraryLoadFromDatabaseTask(DatabaseLibrary library) {
        dblibrary = library;
        taskDescription = "Loading MS library from " + dblibrary.getLibraryName();
        activeLibrary = new CompoundLibraryImpl(dblibrary.getLibraryName());
        activeLibrary.setPolarity(dblibrary.getPolarity());
        activeLibrary.setLibraryId(dblibrary.getLibraryId());
    }

    public MassSpecLibraryLoadFromDatabaseTask(ParameterSet parameters) {
    }

    public MassSpecLibraryLoadFromDatabaseTask(DatabaseLibrary dblib, AcquisitionMethod am) {
    }

    @Override
    public void run() {
        setStatus(TaskStatus.PROCESSING);
        try {
            // If getConnection throws, conn stays null and the status becomes ERROR, so the
            // guarded block below is skipped.
            conn = DatabaseManager.getConnection();
        } catch (Exception ex) {
            new ErrorDialog("Failed to load library from database!", ex);
            ex.printStackTrace();
            setStatus(TaskStatus.ERROR);
        }
        if (conn != null) {
            try {
                // A failure here sets ERROR but does not stop the loading attempt that follows.
                featureCount = getFeatureCount();
            } catch (Exception ex) {
                new ErrorDialog("Failed to load library from database!", ex);
                ex.printStackTrace();
                setStatus(TaskStatus.ERROR);
            }
            try {
                loadFeatureData();
                DatabaseManager.releaseConnection(conn);
                setStatus(TaskStatus.FINISHED);
            } catch (Exception ex) {
                new ErrorDialog("Failed to load library from database!", ex);
                ex.printStackTrace();
                setStatus(TaskStatus.ERROR);
            }
        }
        // Covers a getConnection that returns null without throwing: nothing is loaded and the
        // task ends FINISHED with an empty library.
        if (getStatus() == TaskStatus.PROCESSING) {
            setStatus(TaskStatus.FINISHED);
        }
    }
    
    /**
     * COUNT returns a single row, so the loop reads it once; a library with no keyed features
     * yields 0.
     */
    private int getFeatureCount() throws Exception {
        int fcount = 0;
        String query = "SELECT COUNT(FEATURE_ID) AS NUM_FEATURES FROM CLUSTERFINDER.LIBRARY_KEY WHERE LIBRARY_ID = ?";
        PreparedStatement ps = conn.prepareStatement(query);
        ps.setString(1, dblibrary.getLibraryId());
        ResultSet result = ps.executeQuery();
        while (result.next()) {
            fcount = result.getInt("NUM_FEATURES");
        }
        if (result != null) {
            result.close();
        }
        return fcount;
    }

    private void getFeatureList() throws Exception {
        featureIdList = DatabaseUtils.getFeatureIdsForLibrary(dblibrary.getLibraryId());
    }

    /**
     * Issues one feature query, then for every feature row a peaks query and an annotation query,
     * closing each per-feature statement before moving on.
     */
    private void loadFeatureData() throws SQLException {
        // Overwrites the description set in the constructor, so getTaskDescription reports this
        // text while features load.
        this.taskDescription = "Loading features from the database";
        totalCompounds = featureCount;
        processedCompounds = 0;

        // Quoting makes "fragment" a literal, and the case-insensitive flag lets names such as
        // "Glucose Fragment 2" or "FRAGMENT ion" match anywhere in the string.
        Pattern fragmentPattern = Pattern.compile(Pattern.quote("fragment"), Pattern.CASE_INSENSITIVE);

        // Joining through LIBRARY_KEY keeps only features keyed to this library; ORDER BY 1 sorts
        // by FEATURE_ID, so features are added in id order.
        String query = "SELECT A.FEATURE_ID, A.NEUTRAL_MASS, A.RETENTION, A.NAME, A.FORMULA, A.SMILES, "
                + "A.PUBCHEM_ID, A.KEGG_ID, A.CAS_ID, A.HMDB_ID, A.ENABLED "
                + "FROM CLUSTERFINDER.LIBRARY_FEATURES A, CLUSTERFINDER.LIBRARY_KEY K "
                + "WHERE K.LIBRARY_ID = ? AND K.FEATURE_ID = A.FEATURE_ID "
                + "ORDER BY 1";

        PreparedStatement ps = conn.prepareStatement(query);
        ps.setString(1, dblibrary.getLibraryId());
        ResultSet result = ps.executeQuery();
        while (result.next()) {
            String fid = result.getString("FEATURE_ID");
            ChemicalEntity ce = new ChemicalEntityImpl(result.getString("FORMULA"),
                    result.getString("NAME"), result.getString("SMILES"), null);

            // Each non-empty id replaces the one set before it, so the last present wins in the
            // order CAS, KEGG, HMDB, PubChem; a row with CAS and KEGG ids ends up with the KEGG id
            // as primary.
            if (result.getString("CAS_ID") != null && !result.getString("CAS_ID").isEmpty()) {
                CompoundId id = new CompoundId(result.getString("CAS_ID"), CompoundIdSource.CAS);
                ce.setPrimaryId(id);
            }
            if (result.getString("KEGG_ID") != null && !result.getString("KEGG_ID").isEmpty()) {
                CompoundId id = new CompoundId(result.getString("KEGG_ID"), CompoundIdSource.KEGG);
                ce.setPrimaryId(id);
            }
            if (result.getString("HMDB_ID") != null && !result.getString("HMDB_ID").isEmpty()) {
                CompoundId id = new CompoundId(result.getString("HMDB_ID"), CompoundIdSource.HMDB);
                ce.setPrimaryId(id);
            }
            if (result.getString("PUBCHEM_ID") != null && !result.getString("PUBCHEM_ID").isEmpty()) {
                CompoundId id = new CompoundId(result.getString("PUBCHEM_ID"), CompoundIdSource.PUBCHEM);
                ce.setPrimaryId(id);
            }

            LibraryFeatureImpl lf = new LibraryFeatureImpl(ce);
            lf.setFeatureId(fid);
            lf.setRetention(result.getDouble("RETENTION"));

            // Any entity whose preferred name contains the word becomes a FRAGMENT feature; every
            // other feature is typed ADDUCT.
            if (fragmentPattern.matcher(ce.getPreferredName()).find()) {
                lf.setFeatureType(FeatureType.FRAGMENT);
            } else {
                lf.setFeatureType(FeatureType.ADDUCT);
            }

            // Only the exact uppercase value "N" disables a feature; any other stored value,
            // including "n", leaves it active.
            boolean active = true;
            if (result.getString("ENABLED").equals("N")) {
                active = false;
            }
            lf.setActive(active);

            // Ordering by MZ keeps each adduct's point list in ascending m/z, because points are
            // appended in row order below.
            String msQuery = "SELECT ADDUCT, MZ, INTENSITY, MS_LEVEL FROM CLUSTERFINDER.LIBRARY_FEATURE_PEAKS WHERE FEATURE_ID = ? ORDER BY MZ";
            PreparedStatement msPs = conn.prepareStatement(msQuery);
            msPs.setString(1, fid);
            ResultSet msRs = msPs.executeQuery();

            // Peaks are grouped by adduct name, with MS level 1 and level 2 kept apart; rows at
            // any other level are dropped.
            HashMap<String, ArrayList<DataPoint>> msMap = new HashMap<>();
            HashMap<String, ArrayList<DataPoint>> msmsMap = new HashMap<>();

            while (msRs.next()) {
                DataPoint dp = new SimpleDataPoint(msRs.getDouble("MZ"), msRs.getDouble("INTENSITY"));
                String adductName = msRs.getString("ADDUCT");

                if (msRs.getInt("MS_LEVEL") == 1) {
                    if (!msMap.containsKey(adductName)) {
                        msMap.put(adductName, new ArrayList<>());
                    }
                    msMap.get(adductName).add(dp);
                }
                if (msRs.getInt("MS_LEVEL") == 2) {
                    if (!msmsMap.containsKey(adductName)) {
                        msmsMap.put(adductName, new ArrayList<>());
                    }
                    msmsMap.get(adductName).add(dp);
                }
            }

            // MS1 points are stored as read, one predicted pattern per adduct, with the adduct
            // looked up by name in the global adduct list.
            for (Map.Entry<String, ArrayList<DataPoint>> entry : msMap.entrySet()) {
                IsotopicPattern ip = new SimpleIsotopicPattern(
                        entry.getValue().toArray(new DataPoint[entry.getValue().size()]),
                        IsotopePatternStatus.PREDICTED, "");
                Adduct ad = ClusterFinderCore.getAdductList().getAdductByName(entry.getKey());
                lf.setMsForAdduct(ip, ad);
            }
            for (Map.Entry<String, ArrayList<DataPoint>> entry : msmsMap.entrySet()) {

                DataPoint[] rawPoints = entry.getValue().toArray(new DataPoint[entry.getValue().size()]);

                // Unlike MS1 points, MS/MS peaks are centroided with default settings before the
                // pattern is built.
                DataPoint[] centroidedPoints = SpectrumCentroidingUtils.centroidWithDefaults(rawPoints);
                
                IsotopicPattern ip = new SimpleIsotopicPattern(
                        centroidedPoints, IsotopePatternStatus.PREDICTED, "");
                
                Adduct ad = ClusterFinderCore.getAdductList().getAdductByName(entry.getKey());
                lf.setMsMsForAdduct(ip, ad);
            }

            // Closing here, before the next feature row, stops per-feature statements from piling
            // up on the shared connection.
            msRs.close();
            msPs.close();

            String annotationQuery = "SELECT ANNOTATION_ID, ANNOTATION_BODY, DATE_CREATED, DATE_MODIFIED  "
                    + "FROM CLUSTERFINDER.FEATURE_ANNOTATION WHERE FEATURE_ID = ?";
            PreparedStatement annotationPs = conn.prepareStatement(annotationQuery);
            annotationPs.setString(1, fid);
            ResultSet annotationResult = annotationPs.executeQuery();

            // Every annotation row becomes an annotation bound to this feature, with its created
            // and modified dates read as SQL dates.
            while (annotationResult.next()) {
                LibraryFeatureAnnotation annotation = new LibraryFeatureAnnotation(lf,
                        annotationResult.getString("ANNOTATION_ID"),
                        annotationResult.getString("ANNOTATION_BODY"),
                        annotationResult.getDate("DATE_CREATED"),
                        annotationResult.getDate("DATE_MODIFIED"));
                lf.addAnnotation(annotation);
            }
            annotationResult.close();
            annotationPs.close();

            // The counter is bumped only after the feature is stored, so progress never counts a
            // half-built feature.
            activeLibrary.addLibraryFeature(lf);
            processedCompounds++;
        }
        if (ps != null) {
            ps.close();
        }
        if (result != null) {
            result.close();
        }
    }

    @Override
    public double getFinishedPercentage() {
        // Guards the division while the count is still 0, either before loading starts or after a
        // failed count.
        if (totalCompounds == 0) {
            return 0;
        }
        // Yields a fraction from 0 to 1 when the count matches the rows loaded; for example, 50 of
        // 200 features gives 0.25.
        return (double) processedCompounds / (double) totalCompounds;
    }

    @Override
    public String getTaskDescription() {
        return taskDescription;
    }

    /**
     * @return the activeLibrary
     */
    public CompoundLibrary getActiveLibrary() {
        return activeLibrary;
    }

    /**
     * @return the libraryMethod
     */
    public AcquisitionMethod getLibraryMethod() {
        return libraryMethod;
    }

    /**
     * @param libraryMethod the libraryMethod to set
     */
    public void setLibraryMethod(AcquisitionMethod libraryMethod) {
        this.libraryMethod = libraryMethod;
    }

    /**
     * @return the dblibrary
     */
    public DatabaseLibrary getDblibrary() {
        return dblibrary;
    }

}
