/*
 * Stores and reads a mass-spectrometry feature library in the CLUSTERFINDER schema: libraries,
 * features with their peaks and annotations, acquisition methods, adducts and mass differences
 * (the MS_LOSS table). Every method is static and hands SQL plus a parameter-binding lambda to
 * DatabaseManager, with rows mapped back through result-set lambdas or constructors.
 * loadLibraryFeature writes one feature row, then all its peaks in one batch, then parent-peak
 * flags, then annotations, and last the LIBRARY_KEY link. getLibraryFeatureFromDatabase rebuilds a
 * feature by grouping peak rows by adduct name and MS level. Libraries store polarity as "P"/"N",
 * while acquisition methods and peaks use "POS"/"NEG".
 */
package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.IsotopicPattern;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.data.impl.ChemicalEntityImpl;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.data.impl.LibraryFeatureImpl;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleIsotopicPattern;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Holds no per-instance state; the logger is shared by the existence checks, which log failures
 * rather than throw them.
 */
public class DatabaseUtils {

    /**
     * Used by the isXInDatabase checks and by loadLibraryFeature; each logs at SEVERE before
     * returning false or rethrowing.
     */
    private static final Logger logger = Logger.getLogger(DatabaseUtils.class.getName());

    /**
     * The seven placeholders are bound in this order by bindPeak. PEAK_ID and IS_PARENT are not
     * listed, so new rows get whatever the table supplies for them; IS_PARENT is set later through
     * SET_PARENT_PEAK.
     */
    private static final String INSERT_PEAK =
        "INSERT INTO CLUSTERFINDER.LIBRARY_FEATURE_PEAKS (FEATURE_ID, ADDUCT, MS_LEVEL, POLARITY, MZ, INTENSITY, CHARGE) " +
        "VALUES (?, ?, ?, ?, ?, ?, ?)";

    /**
     * Parameters are feature id, adduct name, MS level and m/z, in that order. Every row matching
     * all four gets IS_PARENT = 'Y', so rows with identical m/z under the same adduct and level
     * are all flagged.
     */
    private static final String SET_PARENT_PEAK =
        "UPDATE CLUSTERFINDER.LIBRARY_FEATURE_PEAKS P SET P.IS_PARENT = 'Y' " +
        "WHERE P.FEATURE_ID = ? AND ADDUCT = ? AND MS_LEVEL = ? AND MZ = ?";

    /**
     * One pending INSERT_PEAK row; the components follow the statement's column order so bindPeak
     * can set them by position 1 to 7.
     */
    private record PeakRow(String featureId, String adduct, int msLevel, String polarity,
                           double mz, double intensity, int charge) { }

    /**
     * Binder passed to DatabaseManager.batch for each PeakRow. A SQLException from any setter is
     * rethrown as a RuntimeException, so the batch call reports it unchecked.
     */
    private static void bindPeak(PreparedStatement ps, PeakRow p) {
        try {
            ps.setString(1, p.featureId());
            ps.setString(2, p.adduct());
            ps.setInt(3, p.msLevel());
            ps.setString(4, p.polarity());
            ps.setDouble(5, p.mz());
            ps.setDouble(6, p.intensity());
            ps.setInt(7, p.charge());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes features, custom libraries, CHEM_MOD, MS_LOSS and acquisition methods, in that
     * order; MS_ADDUCT rows are left in place. Each delete is a separate call, so a failure
     * partway leaves the earlier tables emptied.
     */
    public static void clearUserGeneratedData() throws Exception {

        DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES");
        DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.CUSTOM_LIBRARIES ");
        DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.CHEM_MOD");
        DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.MS_LOSS");
        DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.ACQUISITION_METHOD");
    }

    /**
     * Joins LIBRARY_KEY to LIBRARY_FEATURES, so a key row whose feature no longer exists is not
     * returned. Ids come back sorted by feature id; an unknown library gives an empty array.
     */
    public static String[] getFeatureIdsForLibrary(String libraryId) throws Exception {

        List<String> featureIdList = DatabaseManager.queryList(
                "SELECT A.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_FEATURES A, CLUSTERFINDER.LIBRARY_KEY K " +
                "WHERE K.LIBRARY_ID = ? AND K.FEATURE_ID = A.FEATURE_ID ORDER BY 1",
                ps -> ps.setString(1, libraryId), rs -> rs.getString(1));

        return featureIdList.toArray(new String[featureIdList.size()]);
    }

    /**
     * Any database error is logged and reported as false, so callers cannot tell "absent" from
     * "check failed"; loadLibraryFeature treats both as absent and tries an insert.
     */
    public static boolean isFeatureInDatabase(String featureId) {

        try {
            return DatabaseManager.exists(
                    "SELECT F.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_FEATURES F WHERE F.FEATURE_ID = ?",
                    ps -> ps.setString(1, featureId));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to check feature " + featureId, e);
            return false;
        }
    }

    /**
     * Looks only at LIBRARY_KEY, so it does not check that the feature row itself exists. Errors
     * are logged and reported as false.
     */
    public static boolean isFeatureInLibrary(String featureId, String libraryId) {

        try {
            return DatabaseManager.exists(
                    "SELECT K.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_KEY K WHERE K.FEATURE_ID = ? AND K.LIBRARY_ID = ?",
                    ps -> { ps.setString(1, featureId); ps.setString(2, libraryId); });
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to check feature " + featureId, e);
            return false;
        }
    }

    /**
     * Matches the exact LIBRARY_ID; errors are logged and reported as false.
     */
    public static boolean isLibraryInDatabase(String libraryId) {

        try {
            return DatabaseManager.exists(
                    "SELECT L.LIBRARY_ID FROM CLUSTERFINDER.CUSTOM_LIBRARIES L WHERE L.LIBRARY_ID = ?",
                    ps -> ps.setString(1, libraryId));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to check library " + libraryId, e);
            return false;
        }
    }

    /**
     * Matches LIBRARY_NAME exactly as SQL equality on that column compares it; errors are logged
     * and reported as false.
     */
    public static boolean isLibraryNameInDatabase(String libraryName) {

        try {
            return DatabaseManager.exists(
                    "SELECT L.LIBRARY_ID FROM CLUSTERFINDER.CUSTOM_LIBRARIES L WHERE L.LIBRARY_NAME = ?",
                    ps -> ps.setString(1, libraryName));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to check library " + libraryName, e);
            return false;
        }
    }

    /**
     * Calls ClusterFinderCore.loadAcquisitionMethodsFromDatabase before scanning, so every check
     * queries the method list afresh, then does a linear, case-sensitive String.equals search over
     * the available methods.
     */
    public static boolean isAcquisitionMethodIdInDatabase(String methodId) {
        boolean isInDatabase = false;
        ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
        for (AcquisitionMethod am : ClusterFinderCore.getAvailableAcquisitionMethods()) {
            if (am.getMethodId().equals(methodId)) {
                isInDatabase = true;
                break;
            }
        }
        return isInDatabase;
    }

    /**
     * Same pattern as the id check, but compares method names with case-sensitive equals; the
     * first match stops the scan.
     */
    public static boolean isAcquisitionMethodNameInDatabase(String methodName) {
        boolean isInDatabase = false;
        ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
        for (AcquisitionMethod am : ClusterFinderCore.getAvailableAcquisitionMethods()) {
            if (am.getMethodName().equals(methodName)) {
                isInDatabase = true;
                break;
            }
        }
        return isInDatabase;
    }

    /**
     * Stores a library feature with its peaks and annotations and links it to the library libId. A
     * feature already in the database is not rewritten; it is only linked to the library if not
     * linked already. Any failure is logged and thrown on as a RuntimeException, so the caller's
     * task fails; a failure partway through leaves the rows written before it in place.
     */
    public static void loadLibraryFeature(LibraryFeature lf, String libId) {

        try {
            // True means the feature's rows must be written; false means only the library link may
            // be missing.
            boolean load = true;

            // An empty id marks a new feature: it receives "LF_" plus a random UUID, written back
            // onto lf so the caller sees it, and the existence lookup is skipped. A null id throws
            // here and surfaces through the catch below.
            if (lf.getFeatureId().isEmpty()) {
                lf.setFeatureId("LF_" + UUID.randomUUID().toString());
            } else {
                // A failed existence check also yields false from isFeatureInDatabase, so load
                // becomes true and the insert is attempted.
                load = !isFeatureInDatabase(lf.getFeatureId());
            }

            if (load) {
                double neutralMass = lf.getChemicalEntity().getExactMass();
                double rt = lf.getRetentionTime();
                String name = lf.getChemicalEntity().getPreferredName();

                // Overwritten with the first MS1 m/z of each adduct in the loop below;
                // parentMzByAdduct keeps the per-adduct values.
                double parentMz = 0;
                // Defaults used only for fragment peaks: M+H with charge 1 and "POS", switched to
                // M-H, -1 and "NEG" for Negative. Any polarity other than Negative is written as
                // positive.
                Adduct defaultAdduct = ClusterFinderCore.getAdductList().getAdductByName("M+H");
                String polarityString = "POS";
                int defaultCharge = 1;
                if (lf.getPolarity().equals(Polarity.Negative)) {
                    defaultAdduct = ClusterFinderCore.getAdductList().getAdductByName("M-H");
                    polarityString = "NEG";
                    defaultCharge = -1;
                }

                // The suffix is what makes the type survive a round trip:
                // getLibraryFeatureFromDatabase marks a feature FRAGMENT when its stored name
                // contains "fragment" in any case, e.g. "Citrate (Fragment)".
                if (lf.getFeatureType().equals(FeatureType.FRAGMENT)) {
                    name += " (Fragment)";
                }

                String formula = lf.getChemicalEntity().getMolecularFormula();
                String smiles = lf.getChemicalEntity().getSmiles();
                // Sources with no id are written as empty strings; on reading, setIdIfPresent
                // skips empty values, so such a source comes back unset.
                String pubchemId = idForSource(lf, CompoundIdSource.PUBCHEM);
                String keggId    = idForSource(lf, CompoundIdSource.KEGG);
                String casId     = idForSource(lf, CompoundIdSource.CAS);
                String hmdbId    = idForSource(lf, CompoundIdSource.HMDB);
                // Stored as "Y" or "N"; on reading, only "N" makes a feature inactive.
                String enabled = lf.isActive() ? "Y" : "N";

                // name is reassigned above when the suffix is added, so it is copied into a final
                // variable that the binding lambda can capture.
                final String fName = name;
                // The feature row is written first; the peak, annotation and key rows that follow
                // all carry this FEATURE_ID.
                DatabaseManager.update(
                        "INSERT INTO CLUSTERFINDER.LIBRARY_FEATURES (FEATURE_ID, NEUTRAL_MASS, RETENTION, NAME, " +
                        "FORMULA, SMILES, PUBCHEM_ID, KEGG_ID, CAS_ID, HMDB_ID, ENABLED) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        ps -> {
                            ps.setString(1, lf.getFeatureId());
                            ps.setDouble(2, neutralMass);
                            ps.setDouble(3, rt);
                            ps.setString(4, fName);
                            ps.setString(5, formula);
                            ps.setString(6, smiles);
                            ps.setString(7, pubchemId);
                            ps.setString(8, keggId);
                            ps.setString(9, casId);
                            ps.setString(10, hmdbId);
                            ps.setString(11, enabled);
                        });

                // Peaks
                List<PeakRow> peaks = new ArrayList<>();
                Map<Adduct, Double> parentMzByAdduct = new HashMap<>();
                // Each adduct's MS1 points become level-1 rows carrying that adduct's name and
                // charge. The first point's m/z is recorded as the adduct's parent m/z; an adduct
                // whose pattern has no points throws at index 0, which aborts the load after the
                // feature row is written.
                for (Adduct ad : lf.getAdducts()) {
                    parentMz = lf.getMsForAdduct(ad).getDataPoints()[0].getMZ();
                    parentMzByAdduct.put(ad, parentMz);
                    for (DataPoint dp : lf.getMsForAdduct(ad).getDataPoints()) {
                        peaks.add(new PeakRow(lf.getFeatureId(), ad.getName(), 1, polarityString,
                                dp.getMZ(), dp.getIntensity(), ad.getCharge()));
                    }
                }
                // Keys of the MS/MS map decide which adducts get level-2 rows; the points come
                // from getMsMsForAdduct rather than from the entry's value.
                for (Map.Entry<Adduct, IsotopicPattern> entry : lf.getMsmsMap().entrySet()) {
                    for (DataPoint dp : lf.getMsMsForAdduct(entry.getKey()).getDataPoints()) {
                        peaks.add(new PeakRow(lf.getFeatureId(), entry.getKey().getName(), 2, polarityString,
                                dp.getMZ(), dp.getIntensity(), entry.getKey().getCharge()));
                    }
                }
                // Fragment peaks are filed under the default adduct name and charge, so when read
                // back they are merged into the same M+H or M-H pattern as any adduct peaks of
                // that name and level.
                for (Fragment fr : lf.getFragments()) {
                    for (DataPoint dp : lf.getMsForFragment(fr).getDataPoints()) {
                        peaks.add(new PeakRow(lf.getFeatureId(), defaultAdduct.getName(), 1, polarityString,
                                dp.getMZ(), dp.getIntensity(), defaultCharge));
                    }
                    if (lf.getMsMsForFragment(fr) != null) {
                        for (DataPoint dp : lf.getMsMsForFragment(fr).getDataPoints()) {
                            // Fragment MS/MS points are written with MS level 2, so they stay
                            // apart from the fragment's MS1 points once stored.
                            peaks.add(new PeakRow(lf.getFeatureId(), defaultAdduct.getName(), 2, polarityString,
                                    dp.getMZ(), dp.getIntensity(), defaultCharge));
                        }
                    }
                }

                // All peaks for the feature go in one batch; the call is skipped when nothing was
                // collected, e.g. a feature with no adducts and no fragments.
                if (!peaks.isEmpty()) {
                    DatabaseManager.batch(INSERT_PEAK, peaks, DatabaseUtils::bindPeak);
                }

                // Each parent-flag update below uses the first MS1 m/z of the adduct or fragment
                // it targets; where none was stored it is 0 and no peak row will match.
                for (Map.Entry<Adduct, IsotopicPattern> entry : lf.getMsmsMap().entrySet()) {
                    // An adduct with MS/MS but no MS1 entry falls back to 0.0, which matches no
                    // stored peak, so nothing is flagged for it.
                    final double adductMz = parentMzByAdduct.getOrDefault(entry.getKey(), 0.0);
                    // The update matches on feature, adduct name, MS level 1 and an exact double
                    // m/z, so it flags a row only when the stored MZ is bit-for-bit equal to
                    // adductMz.
                    DatabaseManager.update(SET_PARENT_PEAK,
                            ps -> { ps.setString(1, lf.getFeatureId()); ps.setString(2, entry.getKey().getName());
                                    ps.setInt(3, 1); ps.setDouble(4, adductMz); });
                }
                // Copied into a final local so the lambda below can capture it.
                final String fragmentAdductName = defaultAdduct.getName();
                // Only fragments that have an MS/MS pattern get a parent flag; fragments with MS1
                // only are left unflagged.
                for (Fragment fr : lf.getFragments()) {
                    if (lf.getMsMsForFragment(fr) != null) {
                        // The adduct column is matched against the default adduct name, under
                        // which fragment peaks were stored.
                        DataPoint[] frPoints = lf.getMsForFragment(fr).getDataPoints();
                        // A fragment with an empty MS1 pattern uses 0, so the update flags no row.
                        final double fragmentMz = frPoints.length > 0 ? frPoints[0].getMZ() : 0;
                        DatabaseManager.update(SET_PARENT_PEAK,
                                ps -> { ps.setString(1, lf.getFeatureId()); ps.setString(2, fragmentAdductName);
                                        ps.setInt(3, 1); ps.setDouble(4, fragmentMz); });
                    }
                }

                // Annotations
                for (LibraryFeatureAnnotation lfa : lf.getAnnotations()) {
                    // Creation and modification times are bound as SQL DATE values built from the
                    // annotations' millisecond times.
                    java.sql.Date sqlCreated = new java.sql.Date(lfa.getDateCreared().getTime());
                    java.sql.Date sqlModified = new java.sql.Date(lfa.getDateModified().getTime());
                    DatabaseManager.update(
                            "INSERT INTO CLUSTERFINDER.FEATURE_ANNOTATION " +
                            "(ANNOTATION_ID, FEATURE_ID, ANNOTATION_BODY, DATE_CREATED, DATE_MODIFIED) " +
                            "VALUES (?, ?, ?, ?, ?)",
                            ps -> { ps.setString(1, lfa.getAnnotationId());
                                    // FEATURE_ID is taken from the annotation's own parent
                                    // feature, not from lf.
                                    ps.setString(2, lfa.getParentFeature().getFeatureId());
                                    ps.setString(3, lfa.getAnnotationBody());
                                    ps.setDate(4, sqlCreated);
                                    ps.setDate(5, sqlModified); });
                }

                // The library link is written last, after all the feature's rows.
                addLibraryKeyRow(libId, lf.getFeatureId());
            } else { // feature was already in db
                // An existing feature keeps its stored rows unchanged; it is only linked, and only
                // when no link row is found. If that check fails with an error it reports false,
                // and a link insert is attempted.
                if (!isFeatureInLibrary(lf.getFeatureId(), libId)) {
                    addLibraryKeyRow(libId, lf.getFeatureId());
                }
            }

        } catch (Exception e) {
            // Rows inserted before the failure are not removed; rethrowing unchecked lets the
            // caller's task fail with this message and cause.
            logger.log(Level.SEVERE, "Failed to load library feature " + lf.getFeatureId(), e);
            throw new RuntimeException("Failed to load library feature " + lf.getFeatureId(), e);
        }
    }

    /**
     * Returns "" when the chemical entity has no id for the source, so the database column
     * receives an empty string rather than null.
     */
    private static String idForSource(LibraryFeature lf, CompoundIdSource s) {
        return lf.getChemicalEntity().getIdForSource(s) != null
                ? lf.getChemicalEntity().getIdForSource(s).getId() : "";
    }

    /**
     * Inserts without checking for an existing link; whether a duplicate pair is accepted depends
     * on the table's constraints.
     */
    private static void addLibraryKeyRow(String libId, String featureId) throws Exception {
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.LIBRARY_KEY (LIBRARY_ID, FEATURE_ID) VALUES (?, ?)",
                ps -> { ps.setString(1, libId); ps.setString(2, featureId); });
    }

    /**
     * Takes feature id first and library id second, the reverse of addLibraryKeyRow, and swaps
     * them when delegating.
     */
    public static void addLibraryKey(String featureId, String libId) throws Exception {
        addLibraryKeyRow(libId, featureId);
    }

    /**
     * MAX over an empty table yields SQL NULL, which getInt reads as 0; orElse(0) covers the case
     * of no row at all, so an empty table gives 0.
     */
    public static int getMaxPeakId() throws Exception {

        return DatabaseManager.queryOne("SELECT MAX(A.PEAK_ID) AS MAXID FROM CLUSTERFINDER.LIBRARY_FEATURE_PEAKS A ",
            null, rs -> rs.getInt(1)).orElse(0);
    }

    /**
     * Create a new library of features in the local database
     * @param libraryName the name of the library (user supplied)
     * @param libraryDescription (optional) a descriptive string
     * @param method the method used to generate data for the library
     * @return the ID of the new library, to be used for adding new members
     */
    public static String createLibrary (String libraryName, String libraryDescription, AcquisitionMethod method) throws Exception {
        // The id is "LIB_" plus a random UUID; only the method's polarity is stored, as "N" for
        // Negative and "P" for anything else.
        String libId = "LIB_" + UUID.randomUUID().toString();
        String polarity = method.getMethodPolarity().equals(Polarity.Negative) ? "N" : "P";
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.CUSTOM_LIBRARIES " +
                "(LIBRARY_ID, LIBRARY_NAME, DESCRIPTION, POLARITY) VALUES (?, ?, ?, ?)",
                ps -> { ps.setString(1, libId); ps.setString(2, libraryName);
                        ps.setString(3, libraryDescription); ps.setString(4, polarity); });
        return libId;
    }

    /**
     * Same insert as the method-based overload, with the polarity passed directly.
     */
    public static String createLibrary (String libraryName, String libraryDescription, Polarity polarity) throws Exception {
        String libId = "LIB_" + UUID.randomUUID().toString();
        String polString = polarity.equals(Polarity.Negative) ? "N" : "P";
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.CUSTOM_LIBRARIES " +
                "(LIBRARY_ID, LIBRARY_NAME, DESCRIPTION, POLARITY) VALUES (?, ?, ?, ?)",
                ps -> { ps.setString(1, libId); ps.setString(2, libraryName);
                        ps.setString(3, libraryDescription); ps.setString(4, polString); });
        return libId;
    }

    /**
     * Create a new library of features in the local database
     * @param libraryId The pre-computed ID code for the library
     * @param libraryName the name of the library (user supplied)
     * @param libraryDescription (optional) a descriptive string
     * @param polarity the polarity of the acquisition method used to generate the library data
     * @return the ID of the new library, to be used for adding new members
     */
    public static String createLibrary (String libraryId, String libraryName,
                                        String libraryDescription, Polarity polarity) throws Exception {
        // Unlike the other overloads, the caller supplies the id, which is neither generated nor
        // checked for existence here.
        String polString = polarity.equals(Polarity.Negative) ? "N" : "P";
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.CUSTOM_LIBRARIES " +
                "(LIBRARY_ID, LIBRARY_NAME, DESCRIPTION, POLARITY) VALUES (?, ?, ?, ?)",
                ps -> { ps.setString(1, libraryId); ps.setString(2, libraryName);
                        ps.setString(3, libraryDescription); ps.setString(4, polString); });
        return libraryId;
    }

    /**
     * Rewrites name, description and polarity of the row with the library's id; polarity maps to
     * "N" or "P" as on insert.
     */
    public static void updateLibrary (DatabaseLibrary library) throws Exception {
        String polarity = library.getPolarity().equals(Polarity.Negative) ? "N" : "P";
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.CUSTOM_LIBRARIES SET LIBRARY_NAME = ?, DESCRIPTION = ?, POLARITY = ? " +
                "WHERE LIBRARY_ID = ? ",
                ps -> { ps.setString(1, library.getLibraryName()); ps.setString(2, library.getLibraryDescription());
                        ps.setString(3, polarity); ps.setString(4, library.getLibraryId()); });
    }

    /**
     * Removes every feature linked to the library through LIBRARY_KEY, including features also
     * linked to other libraries, then the library row. The features go first, because the subquery
     * needs the library's key rows to find them.
     */
    public static void deleteLibrary (String libraryId) throws Exception {
        DatabaseManager.update(
                "DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES L WHERE L.FEATURE_ID IN (" +
                "SELECT DISTINCT F.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_KEY F " +
                "WHERE F.LIBRARY_ID = ?)",
                ps -> ps.setString(1, libraryId));
        DatabaseManager.update("DELETE FROM CLUSTERFINDER.CUSTOM_LIBRARIES L WHERE L.LIBRARY_ID = ?",
                ps -> ps.setString(1, libraryId));
    }

    /**
     * Filters on ACQUISITION_METHOD_ID and orders by name; each row is turned into a
     * DatabaseLibrary by its result-set constructor.
     */
    public static DatabaseLibrary[] loadLibrariesForMethodFromDatabase (AcquisitionMethod method) throws Exception {
        List<DatabaseLibrary> libraryList = DatabaseManager.queryList(
                "SELECT A.LIBRARY_ID, A.LIBRARY_NAME, A.DESCRIPTION,  A.ACQUISITION_METHOD_ID " +
                "FROM CLUSTERFINDER.CUSTOM_LIBRARIES A WHERE A.ACQUISITION_METHOD_ID = ? " +
                "ORDER BY A.LIBRARY_NAME",
                ps -> ps.setString(1, method.getMethodId()), DatabaseLibrary::new);
        return libraryList.toArray(new DatabaseLibrary[libraryList.size()]);
    }

    public static DatabaseLibrary[] loadLibrariesForPolarity (Polarity pol) throws Exception {
        // Libraries are filtered by the same "N"/"P" codes that createLibrary writes.
        String polarity = pol.equals(Polarity.Negative) ? "N" : "P";
        List<DatabaseLibrary> libraryList = DatabaseManager.queryList(
                "SELECT A.LIBRARY_ID, A.LIBRARY_NAME, A.DESCRIPTION,  A.POLARITY " +
                "FROM CLUSTERFINDER.CUSTOM_LIBRARIES A WHERE A.POLARITY = ? " +
                "ORDER BY A.LIBRARY_NAME",
                ps -> ps.setString(1, polarity), DatabaseLibrary::new);
        return libraryList.toArray(new DatabaseLibrary[libraryList.size()]);
    }

    /**
     * All libraries, ordered by name; an empty table gives an empty array.
     */
    public static DatabaseLibrary[] getCompleteLibraryList () throws Exception {
        List<DatabaseLibrary> libraryList = DatabaseManager.queryList(
                "SELECT A.LIBRARY_ID, A.LIBRARY_NAME, A.DESCRIPTION,  A.POLARITY " +
                "FROM CLUSTERFINDER.CUSTOM_LIBRARIES A ORDER BY A.LIBRARY_NAME",
                null, DatabaseLibrary::new);
        return libraryList.toArray(new DatabaseLibrary[libraryList.size()]);
    }

    /**
     * Returns null rather than throwing when no library has the id.
     */
    public static DatabaseLibrary getLibraryFromDatabaseById(String libraryId) throws Exception {
        return DatabaseManager.queryOne(
                "SELECT A.LIBRARY_ID, A.LIBRARY_NAME, A.DESCRIPTION,  A.POLARITY " +
                "FROM CLUSTERFINDER.CUSTOM_LIBRARIES A WHERE A.LIBRARY_ID = ?",
                ps -> ps.setString(1, libraryId), DatabaseLibrary::new).orElse(null);
    }

    public static TreeSet<AcquisitionMethod> loadAcquisitionMethodsFromDatabase () throws Exception {

        // A TreeSet orders methods by their own compareTo, so the SQL ORDER BY does not decide the
        // final order, and methods that compare equal are kept only once.
        TreeSet<AcquisitionMethod> methodList = new TreeSet<>();
        methodList.addAll(DatabaseManager.queryList(
                "SELECT A.ACQUISITION_METHOD_ID, A.METHOD_NAME, A.METHOD_DESCRIPTION, A.MS_LEVEL, A.POLARITY " +
                "FROM CLUSTERFINDER.ACQUISITION_METHOD A ORDER BY A.POLARITY, A.METHOD_NAME",
                null, rs -> new SimpleAcquisitionMethod(rs)));
        return methodList;
    }

    /**
     * Returns null when no method has the id.
     */
    public static AcquisitionMethod getAcquisitionMethodFromDatabaseById(String methodId) throws Exception {
        return DatabaseManager.queryOne(
                "SELECT A.ACQUISITION_METHOD_ID, A.METHOD_NAME, A.METHOD_DESCRIPTION, A.MS_LEVEL, A.POLARITY " +
                "FROM CLUSTERFINDER.ACQUISITION_METHOD A WHERE A.ACQUISITION_METHOD_ID = ?",
                ps -> ps.setString(1, methodId), rs -> new SimpleAcquisitionMethod(rs)).orElse(null);
    }

    public static void addAcquisitionMethodToDatabase(AcquisitionMethod newMethod) throws Exception {
        // Stays "" for a polarity that is neither Positive nor Negative.
        String polarityString = "";
        if (newMethod.getMethodPolarity().equals(Polarity.Positive)) {
            polarityString = "POS";
        }
        if (newMethod.getMethodPolarity().equals(Polarity.Negative)) {
            polarityString = "NEG";
        }
        // Copied into a final local so the binding lambda can capture it.
        final String pol = polarityString;
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.ACQUISITION_METHOD " +
                "(ACQUISITION_METHOD_ID, METHOD_NAME, METHOD_DESCRIPTION, MS_LEVEL, POLARITY) " +
                "VALUES (?, ?, ?, ?, ?)",
                ps -> { ps.setString(1, newMethod.getMethodId()); ps.setString(2, newMethod.getMethodName());
                        ps.setString(3, newMethod.getMethodDescription()); ps.setInt(4, newMethod.getMsLevel());
                        ps.setString(5, pol); });
    }

    /**
     * Deletes only the method row, keyed by its id.
     */
    public static void deleteAcquisitionMethod(AcquisitionMethod methodToDelete) throws Exception {
        DatabaseManager.update("DELETE FROM CLUSTERFINDER.ACQUISITION_METHOD M WHERE M.ACQUISITION_METHOD_ID = ?",
                ps -> ps.setString(1, methodToDelete.getMethodId()));
    }

    /**
     * Keyed by method id, so every other column, including the name, can be changed; polarity maps
     * to "POS", "NEG" or "".
     */
    public static void updateAcquisitionMethodData(AcquisitionMethod methodToUpdate) throws Exception {
        String polarityString = "";
        if (methodToUpdate.getMethodPolarity().equals(Polarity.Positive)) {
            polarityString = "POS";
        }
        if (methodToUpdate.getMethodPolarity().equals(Polarity.Negative)) {
            polarityString = "NEG";
        }
        final String pol = polarityString;
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.ACQUISITION_METHOD M " +
                "SET M.METHOD_NAME = ?, M.METHOD_DESCRIPTION = ?, M.MS_LEVEL = ?, M.POLARITY = ? " +
                "WHERE M.ACQUISITION_METHOD_ID = ?",
                ps -> { ps.setString(1, methodToUpdate.getMethodName()); ps.setString(2, methodToUpdate.getMethodDescription());
                        ps.setInt(3, methodToUpdate.getMsLevel()); ps.setString(4, pol);
                        ps.setString(5, methodToUpdate.getMethodId()); });
    }

    public static Adduct[] loadAdductListFromDatabase (String activeAdduct) throws Exception {
        String limits = "";
        boolean filtered = false;
        // Only "COMMON" or "RARE" add the category filter; null or any other value loads every
        // adduct.
        if (activeAdduct!= null) {
            if (activeAdduct.equals("COMMON") || activeAdduct.equals("RARE")) {
                limits = "WHERE A.CATEGORY = ? ";
                filtered = true;
            }
        }

        // The binder is passed only when the WHERE clause has a placeholder; otherwise null is
        // passed. limits ends with a space so it joins cleanly with ORDER BY.
        final boolean f = filtered;
        List<Adduct> adductList = DatabaseManager.queryList(
                "SELECT A.ADDUCT_ID, A.ADDUCT_NAME, A.CHARGE, A.XM, A.ADDED_GROUP, A.REMOVED_GROUP, A.CATEGORY " +
                "FROM CLUSTERFINDER.MS_ADDUCT A " + limits + "ORDER BY A.ADDUCT_NAME",
                f ? ps -> ps.setString(1, activeAdduct) : null,
                AdductImpl::new);
        return adductList.toArray(new Adduct[adductList.size()]);
    }

    /**
     * Gives 0 for an empty table, as getMaxPeakId does, so the first new adduct gets id 1.
     */
    public static int getMaxAdductId() throws Exception {
        return DatabaseManager.queryOne(
                "SELECT MAX(A.ADDUCT_ID) AS MAXID FROM CLUSTERFINDER.MS_ADDUCT A ",
                null, rs -> rs.getInt(1)).orElse(0);
    }

    public static void updateAdductActiveState(Adduct selectedAdduct) throws Exception {
        // The active flag is stored as the category: active means "COMMON" and inactive means
        // "RARE", which is what the COMMON filter in loadAdductListFromDatabase selects.
        String category = selectedAdduct.isActive() ? "COMMON" : "RARE";
        // The row is found by adduct name, not by ADDUCT_ID.
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.MS_ADDUCT A SET A.CATEGORY = ? WHERE A.ADDUCT_NAME = ?",
                ps -> { ps.setString(1, category); ps.setString(2, selectedAdduct.getName()); });
    }

    /**
     * Deletes by name, so every row with that name is removed.
     */
    public static void deleteAdduct(Adduct selectedAdduct) throws Exception {
        DatabaseManager.update("DELETE FROM CLUSTERFINDER.MS_ADDUCT A WHERE A.ADDUCT_NAME = ?",
                ps -> ps.setString(1, selectedAdduct.getName()));
    }

    public static void addNewAdductToDatabase(Adduct newAdduct) throws Exception {
        String category = "COMMON";
        // The id is one more than the current maximum, e.g. 41 after a maximum of 40, and 1 for an
        // empty table.
        int newId = getMaxAdductId() + 1;
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.MS_ADDUCT " +
                "(ADDUCT_ID, ADDUCT_NAME, CHARGE, XM, ADDED_GROUP, REMOVED_GROUP, CATEGORY) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)",
                ps -> { ps.setInt(1, newId); ps.setString(2, newAdduct.getName());
                        // The XM column receives getOligoState; new adducts always start in the
                        // "COMMON" category, so they load as active.
                        ps.setInt(3, newAdduct.getCharge()); ps.setInt(4, newAdduct.getOligoState());
                        ps.setString(5, newAdduct.getAddedGroupString()); ps.setString(6, newAdduct.getNeutralLossString());
                        ps.setString(7, category); });
    }

    /**
     * Keyed by the adduct's database id, so a rename is possible; CATEGORY is left unchanged.
     */
    public static void updateAdductData(Adduct adductToUpdate) throws Exception {
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.MS_ADDUCT " +
                "SET ADDUCT_NAME = ?, ADDED_GROUP = ?, REMOVED_GROUP = ?, CHARGE = ?, XM = ? " +
                "WHERE ADDUCT_ID = ?",
                ps -> { ps.setString(1, adductToUpdate.getName()); ps.setString(2, adductToUpdate.getAddedGroupString());
                        ps.setString(3, adductToUpdate.getNeutralLossString()); ps.setInt(4, adductToUpdate.getCharge());
                        ps.setInt(5, adductToUpdate.getOligoState()); ps.setInt(6, adductToUpdate.getDatabaseId()); });
    }

    public static LibraryFeature getLibraryFeatureFromDatabase(String fid) throws Exception {
        // Quoted, so "fragment" is matched literally, ignoring case, anywhere in the name.
        Pattern fragmentPattern = Pattern.compile(Pattern.quote("fragment"), Pattern.CASE_INSENSITIVE);

        LibraryFeature lf = DatabaseManager.queryOne(
                "SELECT NEUTRAL_MASS, RETENTION, NAME, FORMULA, SMILES, PUBCHEM_ID, KEGG_ID, " +
                "CAS_ID, HMDB_ID, ENABLED " +
                "FROM CLUSTERFINDER.LIBRARY_FEATURES WHERE FEATURE_ID = ?",
                ps -> ps.setString(1, fid),
                rs -> {
                    // The entity is rebuilt from formula, name and SMILES; the last constructor
                    // argument is null.
                    ChemicalEntity ce = new ChemicalEntityImpl(rs.getString("FORMULA"), rs.getString("NAME"),
                            rs.getString("SMILES"), null);
                    // Each non-empty stored id is passed to setPrimaryId in the order CAS, KEGG,
                    // HMDB, PubChem.
                    setIdIfPresent(ce, rs.getString("CAS_ID"), CompoundIdSource.CAS);
                    setIdIfPresent(ce, rs.getString("KEGG_ID"), CompoundIdSource.KEGG);
                    setIdIfPresent(ce, rs.getString("HMDB_ID"), CompoundIdSource.HMDB);
                    setIdIfPresent(ce, rs.getString("PUBCHEM_ID"), CompoundIdSource.PUBCHEM);

                    LibraryFeature feature = new LibraryFeatureImpl(ce);
                    feature.setFeatureId(fid);
                    feature.setRetention(rs.getDouble("RETENTION"));
                    // Any stored name containing "fragment" makes the feature FRAGMENT, whether or
                    // not it came from the suffix added on save.
                    if (fragmentPattern.matcher(ce.getPreferredName()).find()) {
                        feature.setFeatureType(FeatureType.FRAGMENT);
                    } else {
                        feature.setFeatureType(FeatureType.ADDUCT);
                    }
                    // Only "N" disables the feature; "Y", null or any other value leaves it
                    // active.
                    feature.setActive(!"N".equals(rs.getString("ENABLED")));
                    return feature;
                }
        ).orElse(null);

        // With no feature row, no peak or annotation query is made.
        if (lf == null) return null;

        // Peaks
        HashMap<String, ArrayList<DataPoint>> msMap = new HashMap<>();
        HashMap<String, ArrayList<DataPoint>> msmsMap = new HashMap<>();

        // Peaks come back in ascending m/z, so each rebuilt pattern is sorted by m/z, and its
        // first point is the lowest m/z rather than the first point stored. Each row is packed as
        // adduct name, data point and MS level.
        List<Object[]> peakRows = DatabaseManager.queryList(
                "SELECT ADDUCT, MZ, INTENSITY, MS_LEVEL FROM CLUSTERFINDER.LIBRARY_FEATURE_PEAKS " +
                "WHERE FEATURE_ID = ? ORDER BY MZ",
                ps -> ps.setString(1, fid),
                rs -> new Object[]{rs.getString(1), new SimpleDataPoint(rs.getDouble(2), rs.getDouble(3)),
                        rs.getInt(4)});
        for (Object[] row : peakRows) {
            String adductName = (String) row[0];
            DataPoint dp = (DataPoint) row[1];
            int msLevel = (Integer) row[2];
            // Rows with an MS level other than 1 or 2 are skipped.
            if (msLevel == 1) {
                msMap.computeIfAbsent(adductName, k -> new ArrayList<>()).add(dp);
            } else if (msLevel == 2) {
                msmsMap.computeIfAbsent(adductName, k -> new ArrayList<>()).add(dp);
            }
        }

        // Each adduct name is resolved through ClusterFinderCore's adduct list, so a name missing
        // from that list is passed on as whatever getAdductByName returns for it. Every pattern is
        // marked PREDICTED with an empty third argument.
        for (Map.Entry<String, ArrayList<DataPoint>> entry : msMap.entrySet()) {
            IsotopicPattern ip = new SimpleIsotopicPattern(
                    entry.getValue().toArray(new DataPoint[entry.getValue().size()]),
                    IsotopePatternStatus.PREDICTED, "");
            lf.setMsForAdduct(ip, ClusterFinderCore.getAdductList().getAdductByName(entry.getKey()));
        }
        // Fragment MS/MS peaks, stored under the default adduct name, come back here as part of
        // that adduct's MS/MS pattern; no Fragment objects are rebuilt.
        for (Map.Entry<String, ArrayList<DataPoint>> entry : msmsMap.entrySet()) {
            IsotopicPattern ip = new SimpleIsotopicPattern(
                    entry.getValue().toArray(new DataPoint[entry.getValue().size()]),
                    IsotopePatternStatus.PREDICTED, "");
            lf.setMsMsForAdduct(ip, ClusterFinderCore.getAdductList().getAdductByName(entry.getKey()));
        }

        // Annotations
        LibraryFeature parent = lf;
        // Each annotation is built from its row with this feature as parent, then added to it.
        List<LibraryFeatureAnnotation> annotations = DatabaseManager.queryList(
                "SELECT ANNOTATION_ID, ANNOTATION_BODY, DATE_CREATED, DATE_MODIFIED  " +
                "FROM CLUSTERFINDER.FEATURE_ANNOTATION WHERE FEATURE_ID = ?",
                ps -> ps.setString(1, fid),
                rs -> new LibraryFeatureAnnotation(parent, rs));
        for (LibraryFeatureAnnotation annotation : annotations) {
            lf.addAnnotation(annotation);
        }

        return lf;
    }

    /**
     * Skips null and empty values, so the "" written by idForSource for a missing id is not turned
     * into a CompoundId.
     */
    private static void setIdIfPresent(ChemicalEntity ce, String id, CompoundIdSource source) {
        if (id != null && !id.isEmpty()) {
            ce.setPrimaryId(new CompoundId(id, source));
        }
    }

    /**
     * One batched update per feature, setting ENABLED to "Y" or "N"; peaks and other columns are
     * untouched.
     */
    public static void updateLibraryFeaturesActiveState(Collection<LibraryFeature> featuresToUpdate) throws Exception {
        DatabaseManager.batch(
                "UPDATE CLUSTERFINDER.LIBRARY_FEATURES F SET F.ENABLED = ? WHERE F.FEATURE_ID = ?",
                featuresToUpdate,
                (ps, lf) -> { try { ps.setString(1, lf.isActive() ? "Y" : "N"); ps.setString(2, lf.getFeatureId()); }
                              catch (SQLException e) { throw new RuntimeException(e); } });
    }

    /**
     * Rewrites the descriptive columns only; peaks, annotations and NEUTRAL_MASS stay as stored.
     * The name is written as given, with no " (Fragment)" suffix added, so the type seen on the
     * next read follows whatever the new name contains.
     */
    public static void updateLibraryFeatureData(LibraryFeature featureToUpdate) throws Exception {
        ChemicalEntity ce = featureToUpdate.getChemicalEntity();
        String pubchemId = idForSource(featureToUpdate, CompoundIdSource.PUBCHEM);
        String keggId    = idForSource(featureToUpdate, CompoundIdSource.KEGG);
        String casId     = idForSource(featureToUpdate, CompoundIdSource.CAS);
        String hmdbId    = idForSource(featureToUpdate, CompoundIdSource.HMDB);
        String enabled = featureToUpdate.isActive() ? "Y" : "N";
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.LIBRARY_FEATURES F " +
                "SET F.NAME = ?, F.FORMULA = ?, F.SMILES = ?, F.RETENTION = ?, F.PUBCHEM_ID = ?, " +
                "F.KEGG_ID = ?, F.CAS_ID = ?, F.HMDB_ID = ?, "
                + " F.ENABLED = ? WHERE F.FEATURE_ID = ?",
                ps -> { ps.setString(1, ce.getPreferredName()); ps.setString(2, ce.getMolecularFormula());
                        ps.setString(3, ce.getSmiles()); ps.setDouble(4, featureToUpdate.getRetentionTime());
                        ps.setString(5, pubchemId); ps.setString(6, keggId); ps.setString(7, casId);
                        ps.setString(8, hmdbId); ps.setString(9, enabled); ps.setString(10, featureToUpdate.getFeatureId()); });
    }

    /**
     * Deletes the features linked to the library, as deleteLibrary does, but keeps the library row
     * itself.
     */
    public static void clearLibrary(String libraryId) throws Exception {
        DatabaseManager.update(
                "DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES A WHERE A.FEATURE_ID IN (" +
                "SELECT DISTINCT F.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_KEY F WHERE F.LIBRARY_ID = ?)",
                ps -> ps.setString(1, libraryId));
    }

    /**
     * Deletes the feature row by id only; it does not touch library keys or peaks here.
     */
    public static void deleteFeature(LibraryFeature selected) throws Exception {
        DatabaseManager.update("DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES F WHERE F.FEATURE_ID = ?",
                ps -> ps.setString(1, selected.getFeatureId()));
    }

    /**
     * Same delete as deleteFeature, batched once per feature in the collection.
     */
    public static void deleteFeatures(Collection<LibraryFeature> selected) throws Exception {
        DatabaseManager.batch("DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES F WHERE F.FEATURE_ID = ?",
                selected,
                (ps, lf) -> { try { ps.setString(1, lf.getFeatureId()); }
                              catch (SQLException e) { throw new RuntimeException(e); } });
    }

    public static TreeMap<String, Double> loadCommonLossesFromDatabase() throws Exception {
        // Keyed by loss name, so names come out sorted and a repeated name keeps the last row's
        // mass correction.
        TreeMap<String, Double> commonLosses = new TreeMap<>();
        for (Object[] row : DatabaseManager.queryList(
                "SELECT P.LOSS_NAME, P.MASS_CORRECTION FROM CLUSTERFINDER.MS_LOSS P ORDER BY LOSS_NAME",
                null, rs -> new Object[]{rs.getString(1), rs.getDouble(2)})) {
            commonLosses.put((String) row[0], (Double) row[1]);
        }
        return commonLosses;
    }

    /**
     * Deletes one annotation by its id.
     */
    public static void deleteAnnotation(LibraryFeatureAnnotation aToDelete) throws Exception {
        DatabaseManager.update("DELETE FROM CLUSTERFINDER.FEATURE_ANNOTATION A WHERE A.ANNOTATION_ID = ?",
                ps -> ps.setString(1, aToDelete.getAnnotationId()));
    }

    /**
     * Same insert as the one in loadLibraryFeature; the feature id comes from the annotation's
     * parent.
     */
    public static void addAnnotation(LibraryFeatureAnnotation annotationToSave) throws Exception {
        java.sql.Date sqlCreated = new java.sql.Date(annotationToSave.getDateCreared().getTime());
        java.sql.Date sqlModified = new java.sql.Date(annotationToSave.getDateModified().getTime());
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.FEATURE_ANNOTATION " +
                "(ANNOTATION_ID, FEATURE_ID, ANNOTATION_BODY, DATE_CREATED, DATE_MODIFIED) " +
                "VALUES (?, ?, ?, ?, ?)",
                ps -> { ps.setString(1, annotationToSave.getAnnotationId());
                        ps.setString(2, annotationToSave.getParentFeature().getFeatureId());
                        ps.setString(3, annotationToSave.getAnnotationBody());
                        ps.setDate(4, sqlCreated); ps.setDate(5, sqlModified); });
    }

    /**
     * Only the body and modification date change; the creation date and feature link are kept.
     */
    public static void updateAnnotation(LibraryFeatureAnnotation annotationToSave) throws Exception {
        java.sql.Date sqlModified = new java.sql.Date(annotationToSave.getDateModified().getTime());
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.FEATURE_ANNOTATION " +
                "SET ANNOTATION_BODY = ?, DATE_MODIFIED = ? WHERE ANNOTATION_ID = ?",
                ps -> { ps.setString(1, annotationToSave.getAnnotationBody());
                        ps.setDate(2, sqlModified); ps.setString(3, annotationToSave.getAnnotationId()); });
    }

    /**
     * Each MS_LOSS row, ordered by name, becomes a MassDifference through its result-set
     * constructor.
     */
    public static MassDifference[] loadMassDiffListFromDatabase() throws Exception {
        List<MassDifference> diffList = DatabaseManager.queryList(
                "SELECT A.LOSS_NAME, A.ADDED_GROUP, A.REMOVED_GROUP, A.MASS_CORRECTION, A.ENABLED " +
                "FROM CLUSTERFINDER.MS_LOSS A ORDER BY A.LOSS_NAME",
                null, MassDifference::new);
        return diffList.toArray(new MassDifference[diffList.size()]);
    }

    /**
     * The row is found by loss name; the enabled flag is stored as "Y" or "N".
     */
    public static void updateMassDiffActiveState(MassDifference delectedDiff) throws Exception {
        String enabled = delectedDiff.isEnabled() ? "Y" : "N";
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.MS_LOSS A SET A.ENABLED = ? WHERE A.LOSS_NAME = ?",
                ps -> { ps.setString(1, enabled); ps.setString(2, delectedDiff.getName()); });
    }

    /**
     * Deletes every MS_LOSS row with that name.
     */
    public static void deleteMassDiff(MassDifference massDiff) throws Exception {
        DatabaseManager.update("DELETE FROM CLUSTERFINDER.MS_LOSS A WHERE A.LOSS_NAME = ?",
                ps -> ps.setString(1, massDiff.getName()));
    }

    /**
     * The row is found by the current name, and that same name is written back, so this call
     * changes only the added and removed groups; MASS_CORRECTION and ENABLED are left as stored.
     */
    public static void updateMassDiffData(MassDifference mdToUpdate) throws Exception {
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.MS_LOSS SET LOSS_NAME = ?, ADDED_GROUP = ?, REMOVED_GROUP = ? " +
                "WHERE LOSS_NAME = ?",
                ps -> { ps.setString(1, mdToUpdate.getName()); ps.setString(2, mdToUpdate.getAddedGroup());
                        ps.setString(3, mdToUpdate.getRemovedGroup()); ps.setString(4, mdToUpdate.getName()); });
    }

    /**
     * New mass differences are always stored as enabled ("Y"), whatever the object's own flag
     * says.
     */
    public static void addNewMassDiffToDatabase(MassDifference newDiff) throws Exception {
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.MS_LOSS " +
                "(LOSS_NAME, ADDED_GROUP, REMOVED_GROUP, MASS_CORRECTION, ENABLED) " +
                "VALUES (?, ?, ?, ?, ?)",
                ps -> { ps.setString(1, newDiff.getName()); ps.setString(2, newDiff.getAddedGroup());
                        ps.setString(3, newDiff.getRemovedGroup()); ps.setDouble(4, newDiff.getMassCorrection());
                        ps.setString(5, "Y"); });
    }

}
