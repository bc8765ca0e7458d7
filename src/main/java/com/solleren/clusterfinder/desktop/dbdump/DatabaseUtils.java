/*
 * Reads and writes the CLUSTERFINDER schema through DatabaseManager: custom libraries, the
 * library-to-feature key table, library features with their peaks and annotations, acquisition
 * methods, adducts and mass differences (MS_LOSS rows). Each method builds one SQL statement or a
 * short sequence of them, binds parameters in a lambda, and maps result rows into domain objects
 * or arrays. loadLibraryFeature and getLibraryFeatureFromDatabase form the main round trip: a
 * feature is split into a LIBRARY_FEATURES row, one peak row per data point and annotation rows,
 * then rebuilt by grouping peaks per adduct name and MS level. Adducts are resolved by name
 * through the shared DatabaseDumpFrame.adductList, so stored adduct names must be in that list to
 * attach on reload. Polarity is stored as N/P for libraries and as POS/NEG for acquisition methods
 * and peak rows.
 */
package com.solleren.clusterfinder.desktop.dbdump;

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
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleIsotopicPattern;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.database.DatabaseManager;

import java.sql.Date;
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
 * Static methods to support ClusterFinder database transactions.
 */
public class DatabaseUtils {

 /**
  * Shared logger; the existence checks and loadLibraryFeature report failures here instead of
  * throwing them to the caller.
  */
 private static final Logger logger = Logger.getLogger(DatabaseUtils.class.getName());

 // Peak table row staged for batch insert: one row per MS / MS-MS / fragment data point.
 private record PeakRow(String featureId, String adduct, int msLevel,
   String polarity, double mz, double intensity, int charge) {
 }

 /**
  * The seven placeholders are bound in PeakRow component order by bindPeak. PEAK_ID and IS_PARENT
  * are not written by this insert; IS_PARENT is set afterwards by separate updates in
  * loadLibraryFeature.
  */
 private static final String INSERT_PEAK =
   "INSERT INTO CLUSTERFINDER.LIBRARY_FEATURE_PEAKS "
   + "(FEATURE_ID, ADDUCT, MS_LEVEL, POLARITY, MZ, INTENSITY, CHARGE) "
   + "VALUES (?, ?, ?, ?, ?, ?, ?)";

 /**
  * Binder handed to DatabaseManager.batch: maps one PeakRow onto INSERT_PEAK's parameters in
  * column order and rethrows any SQLException unchecked, so a failed binding surfaces as a
  * RuntimeException.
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

 // Clear all user generated data
 public static void clearUserGeneratedData() throws Exception {
  // Features are deleted first, then libraries, adducts, mass differences and acquisition methods.
  // Any exception propagates to the caller and the remaining deletes in this sequence are skipped.
  DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES");
  DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.CUSTOM_LIBRARIES ");
  DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.MS_ADDUCT");
  DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.MS_LOSS");
  DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.ACQUISITION_METHOD");

 }

 // Returns a string array of the feature ids in a library from the database where
 // the libraryId is linked in the library key table.
 // This will not return meta information for the library feature, just the id strings;
 // they must be passed to getLibraryFeatureFromDatabase() to get the complete data.
 public static String[] getFeatureIdsForLibrary(String libraryId) throws Exception {
  // The join returns only ids that are linked to libraryId and still present in LIBRARY_FEATURES,
  // sorted ascending by id; an unknown library gives a zero-length array.
  List<String> featureIdList = DatabaseManager.queryList(
    "SELECT A.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_FEATURES A, CLUSTERFINDER.LIBRARY_KEY K "
    + "WHERE K.LIBRARY_ID = ? AND K.FEATURE_ID = A.FEATURE_ID ORDER BY 1",
    ps -> ps.setString(1, libraryId), rs -> rs.getString(1));
  return featureIdList.toArray(new String[featureIdList.size()]);
 }

 /**
  * True when a LIBRARY_FEATURES row has this id. Any exception is logged and reported as false, so
  * callers cannot tell a failed query from an absent feature; loadLibraryFeature then takes the
  * full-insert path.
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
  * Looks only at LIBRARY_KEY for the pair (featureId, libraryId) and does not check that the
  * feature row exists. A failure is logged and returns false, which makes loadLibraryFeature add a
  * key row.
  */
 public static boolean isFeatureInLibrary(String featureId, String libraryId) {
  try {
   return DatabaseManager.exists(
     "SELECT K.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_KEY K WHERE K.FEATURE_ID = ? AND K.LIBRARY_ID = ?",
     ps -> {
      ps.setString(1, featureId);
      ps.setString(2, libraryId);
     });
  } catch (Exception e) {
   logger.log(Level.SEVERE, "Failed to check feature " + featureId, e);
   return false;
  }
 }

 /**
  * Same pattern keyed on LIBRARY_ID: false on both a missing row and a failed query.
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
  * Matches LIBRARY_NAME exactly as stored; createLibrary writes names without this check, so
  * callers use it first to avoid duplicate names.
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

 // Stores a feature in a library. Features already in the database are not rewritten,
 // only linked to the library if not yet linked.
 public static void loadLibraryFeature(LibraryFeature lf, String libId) {
  try {
   // Chooses between a full insert of the feature and only linking an existing feature to libId.
   boolean load = true;
   // Generate feature ID
   if (lf.getFeatureId().isEmpty()) {
    // An empty id marks a new feature: it gets "LF_" plus a random UUID, written back onto lf so
    // the caller sees the stored id, and the existence check is skipped.
    lf.setFeatureId("LF_" + UUID.randomUUID().toString());
   } else {
    // skip the insert if the feature is already present
    load = !isFeatureInDatabase(lf.getFeatureId());
   }
   if (load) {
    // NEUTRAL_MASS is the chemical entity's exact mass; it is not derived from the peaks.
    double neutralMass = lf.getChemicalEntity().getExactMass();
    double rt = lf.getRetentionTime();
    String name = lf.getChemicalEntity().getPreferredName();
    double basePeak = 0.0;

    // Default adduct used for fragment peaks
    Adduct defaultAdduct = DatabaseDumpFrame.adductList.getAdductByName("M+H");
    // Positive is the fallback: any polarity other than Negative uses M+H, POS and charge +1.
    // Negative switches all three, so a negative-mode feature writes its fragment peaks as M-H
    // with charge -1.
    String polarityString = "POS";
    int defaultCharge = 1;
    if (lf.getPolarity().equals(Polarity.Negative)) {
     defaultAdduct = DatabaseDumpFrame.adductList.getAdductByName("M-H");
     polarityString = "NEG";
     defaultCharge = -1;
    }

    if (lf.getFeatureType().equals(FeatureType.FRAGMENT)) {
     // getLibraryFeatureFromDatabase matches "fragment" case-insensitively in the name to restore
     // FeatureType.FRAGMENT, so this suffix is what carries the type through a reload.
     name += " (Fragment)";
    }

    String formula = lf.getChemicalEntity().getMolecularFormula();
    String smiles = lf.getChemicalEntity().getSmiles();
    // Absent ids become empty strings via idForSource, and setIdIfPresent skips empty strings on
    // reload, so a missing id stays missing after a round trip.
    String pubchemId = idForSource(lf, CompoundIdSource.PUBCHEM);
    String keggId = idForSource(lf, CompoundIdSource.KEGG);
    String casId = idForSource(lf, CompoundIdSource.CAS);
    String hmdbId = idForSource(lf, CompoundIdSource.HMDB);
    // ENABLED
    String enabled = lf.isActive() ? "Y" : "N";

    // Load feature
    final String fName = name;
    // The feature row is written before any peak, annotation or key row that refers to its
    // FEATURE_ID.
    DatabaseManager.update(
      "INSERT INTO CLUSTERFINDER.LIBRARY_FEATURES "
      + "(FEATURE_ID, NEUTRAL_MASS, RETENTION, NAME, FORMULA, SMILES, PUBCHEM_ID, "
      + "KEGG_ID, CAS_ID, HMDB_ID, ENABLED) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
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

    // Load peaks, MS and MSMS
    List<PeakRow> peaks = new ArrayList<>();
    // Keeps the m/z of each adduct's first MS data point; the IS_PARENT updates below reuse
    // exactly these doubles.
    Map<Adduct, Double> parentMzByAdduct = new HashMap<>();
    // Determine base peak as we iterate the MS data points
    for (Adduct ad : lf.getAdducts()) {
     // The first data point of each adduct's MS pattern is taken as its parent peak. An adduct
     // whose pattern has no points throws here, and the catch at the end logs it after the feature
     // row has already been inserted.
     basePeak = lf.getMsForAdduct(ad).getDataPoints()[0].getMZ();
     parentMzByAdduct.put(ad, basePeak);
     // Load MS
     for (DataPoint dp : lf.getMsForAdduct(ad).getDataPoints()) {
      // Each MS data point becomes one level-1 row carrying this adduct's name and charge.
      peaks.add(new PeakRow(lf.getFeatureId(), ad.getName(), 1, polarityString,
        dp.getMZ(), dp.getIntensity(), ad.getCharge()));
     }
    }

    // Load MSMS
    for (Map.Entry<Adduct, IsotopicPattern> entry : lf.getMsmsMap().entrySet()) {
    	// MS/MS rows use the map's adduct keys, read through getMsMsForAdduct rather than the
    	// entry value, and are stored at MS level 2 with that adduct's charge.
    	for (DataPoint dp : lf.getMsMsForAdduct(entry.getKey()).getDataPoints()) {
    		peaks.add(new PeakRow(lf.getFeatureId(), entry.getKey().getName(), 2, polarityString,
    				dp.getMZ(), dp.getIntensity(), entry.getKey().getCharge()));
    }
    }

    // Load Fragment data
    for (Fragment fr : lf.getFragments()) {
    	// Fragment peaks have no adduct of their own, so they are stored under the default adduct
    	// name and charge; on reload they merge into the same MS list as any regular peaks of that
    	// adduct.
    	for (DataPoint dp : lf.getMsForFragment(fr).getDataPoints()) {
    		peaks.add(new PeakRow(lf.getFeatureId(), defaultAdduct.getName(), 1, polarityString,
    				dp.getMZ(), dp.getIntensity(), defaultCharge));
    }
    	// MS/MS for a fragment is optional; a null pattern adds no level-2 rows.
    	if (lf.getMsMsForFragment(fr) != null) {
    		for (DataPoint dp : lf.getMsMsForFragment(fr).getDataPoints()) {
    			peaks.add(new PeakRow(lf.getFeatureId(), defaultAdduct.getName(), 2, polarityString,
    					dp.getMZ(), dp.getIntensity(), defaultCharge));
    		}
    	}
    }

    // Skips the batch call when the feature has no peaks of any kind.
    if (!peaks.isEmpty()) {
     DatabaseManager.batch(INSERT_PEAK, peaks, DatabaseUtils::bindPeak);
    }

    // set parent peaks in the peak list
    // MZ is compared with exact double equality. This works because adductMz is the same double
    // that was written for an MS level-1 row.
    for (Map.Entry<Adduct, IsotopicPattern> entry : lf.getMsmsMap().entrySet()) {
     // An MS/MS adduct with no MS pattern has no entry here and falls back to 0.0, which only
     // flags a level-1 row whose m/z is exactly zero.
     final double adductMz = parentMzByAdduct.getOrDefault(entry.getKey(), 0.0);
     // Flags the precursor of each MS/MS adduct: with M+H MS points at m/z 301.14 then 302.14,
     // only the 301.14 row gets IS_PARENT = 'Y'. Every row of this feature with that adduct name,
     // level 1 and that exact m/z is flagged.
     DatabaseManager.update(
       "UPDATE CLUSTERFINDER.LIBRARY_FEATURE_PEAKS P SET P.IS_PARENT = 'Y' "
       + "WHERE P.FEATURE_ID = ? AND ADDUCT = ? AND MS_LEVEL = ? AND MZ = ?",
       ps -> {
        ps.setString(1, lf.getFeatureId());
        ps.setString(2, entry.getKey().getName());
        ps.setInt(3, 1);
        ps.setDouble(4, adductMz);
       });
    }
    // All fragments share the default adduct name, so their parent flags land in the same row set
    // as that adduct's regular MS peaks.
    final String fragmentAdductName = defaultAdduct.getName();
    for (Fragment fr : lf.getFragments()) {
     // Only fragments that have an MS/MS pattern get a parent flag.
     if (lf.getMsMsForFragment(fr) != null) {
      DataPoint[] frPoints = lf.getMsForFragment(fr).getDataPoints();
      // Parent m/z is the fragment's first MS point, or 0 when its pattern has no points.
      final double fragmentMz = frPoints.length > 0 ? frPoints[0].getMZ() : 0;
      DatabaseManager.update(
        "UPDATE CLUSTERFINDER.LIBRARY_FEATURE_PEAKS P SET P.IS_PARENT = 'Y' "
        + "WHERE P.FEATURE_ID = ? AND ADDUCT = ? AND MS_LEVEL = ? AND MZ = ?",
        ps -> {
         ps.setString(1, lf.getFeatureId());
         ps.setString(2, fragmentAdductName);
         ps.setInt(3, 1);
         ps.setDouble(4, fragmentMz);
        });
     }
    }

    // Load Annotations
    for (LibraryFeatureAnnotation lfa : lf.getAnnotations()) {
     // Annotation timestamps are converted to java.sql.Date from their millisecond values for
     // setDate.
     Date sqlCreated = new Date(lfa.getDateCreared().getTime());
     Date sqlModified = new Date(lfa.getDateModified().getTime());
     DatabaseManager.update(
       "INSERT INTO CLUSTERFINDER.FEATURE_ANNOTATION "
       + "(ANNOTATION_ID, FEATURE_ID, ANNOTATION_BODY, DATE_CREATED, DATE_MODIFIED) VALUES (?, ?, ?, ?, ?)",
       ps -> {
        ps.setString(1, lfa.getAnnotationId());
        // FEATURE_ID comes from the annotation's parent feature rather than from lf.
        ps.setString(2, lfa.getParentFeature().getFeatureId());
        ps.setString(3, lfa.getAnnotationBody());
        ps.setDate(4, sqlCreated);
        ps.setDate(5, sqlModified);
       });
    }

    // update key table
    addLibraryKeyRow(libId, lf.getFeatureId());

   } else if (!isFeatureInLibrary(lf.getFeatureId(), libId)) {
    // Update library key table, but not feature table
    addLibraryKeyRow(libId, lf.getFeatureId());
   }

  } catch (Exception e) {
   // Any failure in the steps above is logged, not rethrown; rows written by earlier statements
   // are not removed by this method.
   logger.log(Level.SEVERE, "Failed to load library feature " + lf.getFeatureId(), e);
  }
 }

 /**
  * Returns the id string for one source, or an empty string when the entity has none, so the
  * feature columns receive "" instead of null.
  */
 private static String idForSource(LibraryFeature lf, CompoundIdSource source) {
  if (lf.getChemicalEntity().getIdForSource(source) != null) {
   return (lf.getChemicalEntity().getIdForSource(source).getId());
  }
  return "";
 }

 // associate a library with a featureId in the library key table
 private static void addLibraryKeyRow(String libId, String featureId) throws Exception {
  // Plain insert with no existence check; loadLibraryFeature calls isFeatureInLibrary before
  // reaching here for existing features.
  DatabaseManager.update(
    "INSERT INTO CLUSTERFINDER.LIBRARY_KEY (LIBRARY_ID, FEATURE_ID) VALUES (?, ?)",
    ps -> {
     ps.setString(1, libId);
     ps.setString(2, featureId);
    });
 }

 // associate a library with a featureId in the library key table
 public static void addLibraryKey(String featureId, String libId) throws Exception {
  // Public wrapper taking (featureId, libId), the reverse argument order of addLibraryKeyRow.
  addLibraryKeyRow(libId, featureId);
 }

 // return highest peak id key used in database
 public static int getMaxPeakId() throws Exception {
  // MAX over an empty table yields SQL NULL, which getInt reads as 0, and orElse(0) covers the
  // no-row case, so an empty table gives 0.
  return DatabaseManager.queryOne(
    "SELECT MAX(A.PEAK_ID) AS MAXID FROM CLUSTERFINDER.LIBRARY_FEATURE_PEAKS A ",
    null, rs -> rs.getInt(1)).orElse(0);
 }

 // create the library in the database and return the library ID
 public static String createLibrary(String libraryName, String libraryDescription, AcquisitionMethod method) throws Exception {
  // Each call mints a new "LIB_" plus random UUID id, so two calls with the same name create two
  // separate libraries.
  String libId = "LIB_" + UUID.randomUUID().toString();
  String polarity;
  // Only Negative maps to "N"; every other polarity is stored as "P".
  if (method.getMethodPolarity().equals(Polarity.Negative)) {
   polarity = "N";
  } else {
   polarity = "P";
  }
  DatabaseManager.update(
    "INSERT INTO CLUSTERFINDER.CUSTOM_LIBRARIES "
    + "(LIBRARY_ID, LIBRARY_NAME, DESCRIPTION, POLARITY) VALUES (?, ?, ?, ?)",
    ps -> {
     ps.setString(1, libId);
     ps.setString(2, libraryName);
     ps.setString(3, libraryDescription);
     ps.setString(4, polarity);
    });
  return libId;
 }

 /**
  * Same insert as the method-based overload, with the polarity passed directly.
  */
 public static String createLibrary(String libraryName, String libraryDescription, Polarity polarity) throws Exception {
  String libId = "LIB_" + UUID.randomUUID().toString();
  String polString;
  if (polarity.equals(Polarity.Negative)) {
   polString = "N";
  } else {
   polString = "P";
  }
  DatabaseManager.update(
    "INSERT INTO CLUSTERFINDER.CUSTOM_LIBRARIES "
    + "(LIBRARY_ID, LIBRARY_NAME, DESCRIPTION, POLARITY) VALUES (?, ?, ?, ?)",
    ps -> {
     ps.setString(1, libId);
     ps.setString(2, libraryName);
     ps.setString(3, libraryDescription);
     ps.setString(4, polString);
    });
  return libId;
 }

 // create a library in the database with a predefined library ID and return the Id
 public static String createLibrary(String libraryId, String libraryName, String libraryDescription, Polarity polarity) throws Exception {
  // Uses the caller's id unchanged and returns it; the polarity mapping matches the other
  // overloads.
  String polString;
  if (polarity.equals(Polarity.Negative)) {
   polString = "N";
  } else {
   polString = "P";
  }
  DatabaseManager.update(
    "INSERT INTO CLUSTERFINDER.CUSTOM_LIBRARIES "
    + "(LIBRARY_ID, LIBRARY_NAME, DESCRIPTION, POLARITY) VALUES (?, ?, ?, ?)",
    ps -> {
     ps.setString(1, libraryId);
     ps.setString(2, libraryName);
     ps.setString(3, libraryDescription);
     ps.setString(4, polString);
    });
  return libraryId;
 }

 // update info on a library with ID
 public static void updateLibrary(DatabaseLibrary library) throws Exception {
  String polarity;
  if (library.getPolarity().equals(Polarity.Negative)) {
   polarity = "N";
  } else {
   polarity = "P";
  }
  // Rewrites name, description and polarity for the row with the library's id; an unknown id
  // matches no rows.
  DatabaseManager.update(
    "UPDATE CLUSTERFINDER.CUSTOM_LIBRARIES SET LIBRARY_NAME = ?, "
    + "DESCRIPTION = ?, POLARITY = ? WHERE LIBRARY_ID = ? ",
    ps -> {
     ps.setString(1, library.getLibraryName());
     ps.setString(2, library.getLibraryDescription());
     ps.setString(3, polarity);
     ps.setString(4, library.getLibraryId());
    });
 }

 public static void deleteLibrary(String libraryId) throws Exception {
  // Linked feature rows are deleted before the library row. The subquery selects by key alone, so
  // a feature also linked to other libraries is deleted as well.
  DatabaseManager.update(
    "DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES L WHERE L.FEATURE_ID IN "
    + "(SELECT DISTINCT F.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_KEY F WHERE F.LIBRARY_ID = ?)",
    ps -> ps.setString(1, libraryId));
  DatabaseManager.update(
    "DELETE FROM CLUSTERFINDER.CUSTOM_LIBRARIES L WHERE L.LIBRARY_ID = ?",
    ps -> ps.setString(1, libraryId));
 }

 // return all libraries which are associated with the acquisition method
 public static DatabaseLibrary[] loadLibrariesForMethodFromDatabase(AcquisitionMethod method) throws Exception {
  // The fourth selected column here is ACQUISITION_METHOD_ID, where the other library queries
  // select POLARITY; DatabaseLibrary::new reads each row.
  List<DatabaseLibrary> libraryList = DatabaseManager.queryList(
    "SELECT A.LIBRARY_ID, A.LIBRARY_NAME, A.DESCRIPTION,  A.ACQUISITION_METHOD_ID "
    + "FROM CLUSTERFINDER.CUSTOM_LIBRARIES A "
    + "WHERE A.ACQUISITION_METHOD_ID = ? ORDER BY A.LIBRARY_NAME",
    ps -> ps.setString(1, method.getMethodId()), DatabaseLibrary::new);
  return libraryList.toArray(new DatabaseLibrary[libraryList.size()]);
 }

 // return all libraries with the given polarity
 public static DatabaseLibrary[] loadLibrariesForPolarity(Polarity pol) throws Exception {
  // Same N/P mapping used when libraries are written.
  String polarity = pol.equals(Polarity.Negative) ? "N" : "P";
  List<DatabaseLibrary> libraryList = DatabaseManager.queryList(
    "SELECT A.LIBRARY_ID, A.LIBRARY_NAME, A.DESCRIPTION,  A.POLARITY "
    + "FROM CLUSTERFINDER.CUSTOM_LIBRARIES A "
    + "WHERE A.POLARITY = ? ORDER BY A.LIBRARY_NAME",
    ps -> ps.setString(1, polarity), DatabaseLibrary::new);
  return libraryList.toArray(new DatabaseLibrary[libraryList.size()]);
 }

 // get all libraries regardless of method ID
 public static DatabaseLibrary[] getCompleteLibraryList() throws Exception {
  List<DatabaseLibrary> libraryList = DatabaseManager.queryList(
    "SELECT A.LIBRARY_ID, A.LIBRARY_NAME, A.DESCRIPTION,  A.POLARITY "
    + "FROM CLUSTERFINDER.CUSTOM_LIBRARIES A "
    + "ORDER BY A.LIBRARY_NAME", null, DatabaseLibrary::new);
  // An empty table gives a zero-length array.
  return libraryList.toArray(new DatabaseLibrary[libraryList.size()]);

 }

 // Return a library object from the database using the ID
 public static DatabaseLibrary getLibraryFromDatabaseById(String libraryId) throws Exception {
  // Returns null when no library has this id.
  return DatabaseManager.queryOne(
    "SELECT A.LIBRARY_ID, A.LIBRARY_NAME, A.DESCRIPTION,  A.POLARITY "
    + "FROM CLUSTERFINDER.CUSTOM_LIBRARIES A "
    + "WHERE A.LIBRARY_ID = ?",
    ps -> ps.setString(1, libraryId), DatabaseLibrary::new).orElse(null);
 }

 // return a list of all acquisition methods in database
 public static TreeSet<AcquisitionMethod> loadAcquisitionMethodsFromDatabase() throws Exception {
  // The TreeSet reorders by AcquisitionMethod's natural ordering, so the SQL ORDER BY does not fix
  // the final order, and methods that compare equal are kept once.
  TreeSet<AcquisitionMethod> methodList = new TreeSet<>();
  methodList.addAll(DatabaseManager.queryList(
    "SELECT A.ACQUISITION_METHOD_ID, A.METHOD_NAME, A.METHOD_DESCRIPTION, A.MS_LEVEL, A.POLARITY "
    + "FROM CLUSTERFINDER.ACQUISITION_METHOD A ORDER BY A.POLARITY, A.METHOD_NAME",
    null, rs -> new SimpleAcquisitionMethod(rs)));
  return methodList;
 }

 // return an acquisition method object in database
 public static AcquisitionMethod getAcquisitionMethodFromDatabaseById(String methodId) throws Exception {
  // Returns null when no method has this id.
  return DatabaseManager.queryOne(
    "SELECT A.ACQUISITION_METHOD_ID, A.METHOD_NAME, A.METHOD_DESCRIPTION, A.MS_LEVEL, A.POLARITY "
    + "FROM CLUSTERFINDER.ACQUISITION_METHOD A WHERE A.ACQUISITION_METHOD_ID = ?",
    ps -> ps.setString(1, methodId), rs -> new SimpleAcquisitionMethod(rs)).orElse(null);
 }

 // add a new acquisition method to the database
 public static void addAcquisitionMethodToDatabase(AcquisitionMethod newMethod) throws Exception {
  // Positive maps to "POS" and Negative to "NEG"; any other polarity is stored as an empty string.
  String polarityString = "";
  if (newMethod.getMethodPolarity().equals(Polarity.Positive)) {
   polarityString = "POS";
  }
  if (newMethod.getMethodPolarity().equals(Polarity.Negative)) {
   polarityString = "NEG";
  }
  final String pol = polarityString;
  DatabaseManager.update(
    "INSERT INTO CLUSTERFINDER.ACQUISITION_METHOD "
    + "(ACQUISITION_METHOD_ID, METHOD_NAME, METHOD_DESCRIPTION, MS_LEVEL, POLARITY) "
    + "VALUES (?, ?, ?, ?, ?)",
    ps -> {
     ps.setString(1, newMethod.getMethodId());
     ps.setString(2, newMethod.getMethodName());
     ps.setString(3, newMethod.getMethodDescription());
     ps.setInt(4, newMethod.getMsLevel());
     ps.setString(5, pol);
    });
 }

 // delete an acquisition method from the database
 public static void deleteAcquisitionMethod(AcquisitionMethod methodToDelete) throws Exception {
  // Deletes by method id only; libraries that reference the id are not touched here.
  DatabaseManager.update(
    "DELETE FROM CLUSTERFINDER.ACQUISITION_METHOD M WHERE M.ACQUISITION_METHOD_ID = ?",
    ps -> ps.setString(1, methodToDelete.getMethodId()));
 }

 // update an acquisition method in the database
 public static void updateAcquisitionMethodData(AcquisitionMethod methodToUpdate) throws Exception {
  // Same POS/NEG/empty mapping as addAcquisitionMethodToDatabase; the row is located by method id,
  // which this update does not change.
  String polarityString = "";
  if (methodToUpdate.getMethodPolarity().equals(Polarity.Positive)) {
   polarityString = "POS";
  }
  if (methodToUpdate.getMethodPolarity().equals(Polarity.Negative)) {
   polarityString = "NEG";
  }
  final String pol = polarityString;
  DatabaseManager.update(
    "UPDATE CLUSTERFINDER.ACQUISITION_METHOD M SET M.METHOD_NAME = ?, M.METHOD_DESCRIPTION = ?, "
    + "M.MS_LEVEL = ?, M.POLARITY = ? WHERE M.ACQUISITION_METHOD_ID = ?",
    ps -> {
     ps.setString(1, methodToUpdate.getMethodName());
     ps.setString(2, methodToUpdate.getMethodDescription());
     ps.setInt(3, methodToUpdate.getMsLevel());
     ps.setString(4, pol);
     ps.setString(5, methodToUpdate.getMethodId());
    });
 }

 // return a list of adducts matching a particular type (common, rare) from the database
 public static Adduct[] loadAdductListFromDatabase(String activeAdduct) throws Exception {
  String limits = "";
  // Only "COMMON" and "RARE" add a WHERE clause; null or any other value, such as "ALL", returns
  // every adduct.
  final boolean filtered = activeAdduct != null && (activeAdduct.equals("COMMON") || activeAdduct.equals("RARE"));
  if (filtered) {
   limits = "WHERE A.CATEGORY = ? ";
  }
  // A binder is passed only when the SQL has a placeholder; with no filter null is passed,
  // matching the unparameterized statement.
  List<Adduct> adductList = DatabaseManager.queryList(
    "SELECT A.ADDUCT_ID, A.ADDUCT_NAME, A.CHARGE, A.XM, A.ADDED_GROUP, A.REMOVED_GROUP, "
    + "A.CATEGORY FROM CLUSTERFINDER.MS_ADDUCT A "
    + limits + "ORDER BY A.ADDUCT_NAME",
    filtered ? ps -> ps.setString(1, activeAdduct) : null, rs -> new AdductImpl(rs));
  return adductList.toArray(new Adduct[adductList.size()]);
 }

 // return highest adduct Id used in database
 public static int getMaxAdductId() throws Exception {
  // Same empty-table behaviour as getMaxPeakId: returns 0, so the first adduct added gets id 1.
  return DatabaseManager.queryOne(
    "SELECT MAX(A.ADDUCT_ID) AS MAXID FROM CLUSTERFINDER.MS_ADDUCT A ",
    null, rs -> rs.getInt(1)).orElse(0);
 }

 // update active/inactive state of an adduct in the database
 public static void updateAdductActiveState(Adduct selectedAdduct) throws Exception {
  // Active adducts are stored as COMMON and inactive ones as RARE, the categories
  // loadAdductListFromDatabase filters on.
  final String category = selectedAdduct.isActive() ? "COMMON" : "RARE";
  // Matched by name, not id, so every adduct row with this name changes.
  DatabaseManager.update(
    "UPDATE CLUSTERFINDER.MS_ADDUCT A SET A.CATEGORY = ? WHERE A.ADDUCT_NAME = ?",
    ps -> {
     ps.setString(1, category);
     ps.setString(2, selectedAdduct.getName());
    });
 }

 // delete an adduct from the database
 public static void deleteAdduct(Adduct selectedAdduct) throws Exception {
  // Also matched by name; all rows sharing the name are deleted.
  DatabaseManager.update(
    "DELETE FROM CLUSTERFINDER.MS_ADDUCT A WHERE A.ADDUCT_NAME = ?",
    ps -> ps.setString(1, selectedAdduct.getName()));
 }

 // add a new adduct to the database
 public static void addNewAdductToDatabase(Adduct newAdduct) throws Exception {

  // New adducts start in the COMMON category. The id is the largest ADDUCT_ID plus one, e.g. a
  // maximum of 12 gives 13.
  String category = "COMMON"; // new adducts are common by default
  // find the next highest ID
  final int newId = getMaxAdductId() + 1;
  DatabaseManager.update(
    "INSERT INTO CLUSTERFINDER.MS_ADDUCT "
    + "(ADDUCT_ID, ADDUCT_NAME, CHARGE, XM, ADDED_GROUP, REMOVED_GROUP, CATEGORY) "
    + "VALUES (?, ?, ?, ?, ?, ?, ?)",
    ps -> {
     ps.setInt(1, newId);
     ps.setString(2, newAdduct.getName());
     ps.setInt(3, newAdduct.getCharge());
     // The XM column is filled from getOligoState().
     ps.setInt(4, newAdduct.getOligoState());
     ps.setString(5, newAdduct.getAddedGroupString());
     ps.setString(6, newAdduct.getNeutralLossString());
     ps.setString(7, category);
    });
 }

 // get a LibraryFeature object from the database, or null if it isn't found.
 // Peaks are grouped per adduct into MS and MSMS IsotopicPatterns.
 // Features whose name contains "fragment" are typed as fragments.
 public static LibraryFeature getLibraryFeatureFromDatabase(String fid) throws Exception {
  // Pattern.quote makes "fragment" a literal, and CASE_INSENSITIVE lets it match the " (Fragment)"
  // suffix that loadLibraryFeature appends.
  final java.util.regex.Pattern fragmentPattern = Pattern.compile(Pattern.quote("fragment"), Pattern.CASE_INSENSITIVE);
  // Load the chemical entity first, then build the library feature around it
  LibraryFeature lf = DatabaseManager.queryOne(
    "SELECT NEUTRAL_MASS, RETENTION, NAME, FORMULA, SMILES, PUBCHEM_ID, KEGG_ID, CAS_ID, HMDB_ID, ENABLED "
    + "FROM CLUSTERFINDER.LIBRARY_FEATURES WHERE FEATURE_ID = ?",
    ps -> ps.setString(1, fid),
    rs -> {
     // The entity is built from formula, name and SMILES, with null as the fourth argument.
     ChemicalEntity ce = new ChemicalEntityImpl(rs.getString("FORMULA"),
       rs.getString("NAME"),
       rs.getString("SMILES"), null);
     // Ids are applied in CAS, KEGG, HMDB, PubChem order, each only when the column is non-empty.
     setIdIfPresent(ce, rs.getString("CAS_ID"), CompoundIdSource.CAS);
     setIdIfPresent(ce, rs.getString("KEGG_ID"), CompoundIdSource.KEGG);
     setIdIfPresent(ce, rs.getString("HMDB_ID"), CompoundIdSource.HMDB);
     setIdIfPresent(ce, rs.getString("PUBCHEM_ID"), CompoundIdSource.PUBCHEM);

     LibraryFeature feature = new LibraryFeatureImpl(ce);
     feature.setFeatureId(fid);
     feature.setRetention(rs.getDouble("RETENTION"));
     // A name containing "fragment" anywhere, e.g. "Citrate (Fragment)", becomes FRAGMENT; all
     // other names become ADDUCT.
     if (fragmentPattern.matcher(ce.getPreferredName()).find()) {
      feature.setFeatureType(FeatureType.FRAGMENT);
     } else {
      feature.setFeatureType(FeatureType.ADDUCT);
     }
     // 'N' means disabled; anything else means enabled
     feature.setActive(!"N".equals(rs.getString("ENABLED")));
     return feature;
    }).orElse(null);

  // With no feature row, no peak or annotation queries are run.
  if (lf == null) {
   return null;
  }

  // Load peaks (MS, MSMS, fragments)
  HashMap<String, ArrayList<DataPoint>> msMap = new HashMap<>();
  HashMap<String, ArrayList<DataPoint>> msmsMap = new HashMap<>();

  // Each row is carried as {adduct name, data point, MS level}. ORDER BY MZ means each adduct's
  // list below fills in ascending m/z order.
  List<Object[]> peakRows = DatabaseManager.queryList(
    "SELECT ADDUCT, MZ, INTENSITY, MS_LEVEL FROM CLUSTERFINDER.LIBRARY_FEATURE_PEAKS "
    + "WHERE FEATURE_ID = ? ORDER BY MZ",
    ps -> ps.setString(1, fid),
    rs -> new Object[]{rs.getString(1), new SimpleDataPoint(rs.getDouble(2), rs.getDouble(3)), rs.getInt(4)});
  for (Object[] row : peakRows) {
   String adductName = (String) row[0];
   DataPoint dp = (DataPoint) row[1];
   int msLevel = (Integer) row[2];
   // Level 1 goes to the MS map and level 2 to the MS/MS map; any other level is dropped.
   if (msLevel == 1) {
    msMap.computeIfAbsent(adductName, k -> new ArrayList<>()).add(dp);
   } else if (msLevel == 2) {
    msmsMap.computeIfAbsent(adductName, k -> new ArrayList<>()).add(dp);
   }
  }

  // build the isotopepatterns and add adducts from each hashmap
  for (Map.Entry<String, ArrayList<DataPoint>> entry : msMap.entrySet()) {
   // Every rebuilt pattern is marked PREDICTED with an empty string third argument, whatever it
   // was when stored.
   IsotopicPattern ip =
     new SimpleIsotopicPattern(entry.getValue().toArray(new DataPoint[entry.getValue().size()]),
       IsotopePatternStatus.PREDICTED, "");
   // The stored ADDUCT name must be present in DatabaseDumpFrame.adductList for the pattern to
   // attach to a known adduct.
   lf.setMsForAdduct(ip, DatabaseDumpFrame.adductList.getAdductByName(entry.getKey()));
  }

  for (Map.Entry<String, ArrayList<DataPoint>> entry : msmsMap.entrySet()) {
   IsotopicPattern ip =
     new SimpleIsotopicPattern(entry.getValue().toArray(new DataPoint[entry.getValue().size()]),
       IsotopePatternStatus.PREDICTED, "");
   // MS/MS patterns use the same name lookup against the shared adduct list.
   lf.setMsMsForAdduct(ip, DatabaseDumpFrame.adductList.getAdductByName(entry.getKey()));
  }

  // Annotations
  final LibraryFeature parent = lf;
  // Each row becomes an annotation bound to the feature through parent, an effectively final alias
  // the lambda can capture.
  List<LibraryFeatureAnnotation> annotations = DatabaseManager.queryList(
    "SELECT ANNOTATION_ID, ANNOTATION_BODY, DATE_CREATED, DATE_MODIFIED  FROM CLUSTERFINDER.FEATURE_ANNOTATION "
    + "WHERE FEATURE_ID = ?",
    ps -> ps.setString(1, fid),
    rs -> new LibraryFeatureAnnotation(parent, rs));
  for (LibraryFeatureAnnotation annotation : annotations) {
   lf.addAnnotation(annotation);
  }

  return lf;
 }

 // Sets an id on the chemical entity only if a non-empty value was provided.
 private static void setIdIfPresent(ChemicalEntity ce, String id, CompoundIdSource source) {
  // Skips null and empty values, the empty ones being what idForSource writes for missing ids.
  if (id != null && !id.isEmpty()) {
   ce.setPrimaryId(new CompoundId(id, source));
  }
 }

 // Updates the active state for features
 public static void updateLibraryFeaturesActiveState(Collection<LibraryFeature> featuresToUpdate) throws Exception {
  // One parameter set per feature in a single batch; ids not in the table match no rows.
  DatabaseManager.batch(
    "UPDATE CLUSTERFINDER.LIBRARY_FEATURES F SET F.ENABLED = ? WHERE F.FEATURE_ID = ?",
    featuresToUpdate,
    (ps, lf) -> {
     // SQLException is rethrown unchecked, as in bindPeak.
     try {
      ps.setString(1, lf.isActive() ? "Y" : "N");
      ps.setString(2, lf.getFeatureId());
     } catch (SQLException e) {
      throw new RuntimeException(e);
     }
    });
 }

 // Update the mutable fields of an LF in the database
 public static void updateLibraryFeatureData(LibraryFeature featureToUpdate) throws Exception {
  // get chemical ID's
  ChemicalEntity ce = featureToUpdate.getChemicalEntity();
  // Missing ids are written as empty strings, so an id removed from the entity is cleared in the
  // row.
  String pubchemId = idForSource(featureToUpdate, CompoundIdSource.PUBCHEM);
  String keggId = idForSource(featureToUpdate, CompoundIdSource.KEGG);
  String casId = idForSource(featureToUpdate, CompoundIdSource.CAS);
  String hmdbId = idForSource(featureToUpdate, CompoundIdSource.HMDB);
  String enabled = featureToUpdate.isActive() ? "Y" : "N";

  // NEUTRAL_MASS, peaks and annotations stay as stored; only the columns listed here are
  // rewritten.
  DatabaseManager.update(
    "UPDATE CLUSTERFINDER.LIBRARY_FEATURES F SET F.NAME = ?, F.FORMULA = ?, F.SMILES = ?, "
    + "F.RETENTION = ?, F.PUBCHEM_ID = ?, F.KEGG_ID = ?, F.CAS_ID = ?, F.HMDB_ID = ?,  F.ENABLED = ? "
    + "WHERE F.FEATURE_ID = ?",
    ps -> {
     ps.setString(1, ce.getPreferredName());
     ps.setString(2, ce.getMolecularFormula());
     ps.setString(3, ce.getSmiles());
     ps.setDouble(4, featureToUpdate.getRetentionTime());
     ps.setString(5, pubchemId);
     ps.setString(6, keggId);
     ps.setString(7, casId);
     ps.setString(8, hmdbId);
     ps.setString(9, enabled);
     ps.setString(10, featureToUpdate.getFeatureId());
    });
 }

 // Delete features associated with a library ID
 public static void clearLibrary(String libraryId) throws Exception {
  // Deletes the features linked to this library but keeps its CUSTOM_LIBRARIES row, unlike
  // deleteLibrary.
  DatabaseManager.update(
    "DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES A WHERE A.FEATURE_ID IN "
    + "(SELECT DISTINCT F.FEATURE_ID FROM CLUSTERFINDER.LIBRARY_KEY F WHERE F.LIBRARY_ID = ?)",
    ps -> ps.setString(1, libraryId));
 }

 // Delete a single library feature from the database
 public static void deleteFeature(LibraryFeature selected) throws Exception {
  // Removes one feature row by id; the key table is not touched here.
  DatabaseManager.update(
    "DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES F WHERE F.FEATURE_ID = ?",
    ps -> ps.setString(1, selected.getFeatureId()));
 }

 // delete multiple features at once
 public static void deleteFeatures(Collection<LibraryFeature> selected) throws Exception {
  // Batch form of deleteFeature, with one parameter set per feature.
  DatabaseManager.batch(
    "DELETE FROM CLUSTERFINDER.LIBRARY_FEATURES F WHERE F.FEATURE_ID = ?",
    selected,
    (ps, lf) -> {
     try {
      ps.setString(1, lf.getFeatureId());
     } catch (SQLException e) {
      throw new RuntimeException(e);
     }
    });
 }

 public static TreeMap<String, Double> loadCommonLossesFromDatabase() throws Exception {
  // Maps loss name to MASS_CORRECTION sorted by name; a duplicated name keeps the value of the
  // last row read.
  TreeMap<String, Double> commonLosses = new TreeMap<>();
  for (Object[] row : DatabaseManager.queryList(
    "SELECT P.LOSS_NAME, P.MASS_CORRECTION FROM CLUSTERFINDER.MS_LOSS P ORDER BY LOSS_NAME",
    null, rs -> new Object[]{rs.getString(1), rs.getDouble(2)})) {
   commonLosses.put((String) row[0], (Double) row[1]);
  }
  return commonLosses;

 }

 // delete an annotation from the database
 public static void deleteAnnotation(LibraryFeatureAnnotation aToDelete) throws Exception {
  // Deletes by annotation id only.
  DatabaseManager.update(
    "DELETE FROM CLUSTERFINDER.FEATURE_ANNOTATION A WHERE A.ANNOTATION_ID = ?",
    ps -> ps.setString(1, aToDelete.getAnnotationId()));
 }

 // commit an annotation to the database
 public static void addAnnotation(LibraryFeatureAnnotation annotationToSave) throws Exception {
  // Same insert as the annotation step in loadLibraryFeature, with FEATURE_ID taken from the
  // parent feature.
  Date sqlCreated = new Date(annotationToSave.getDateCreared().getTime());
  Date sqlModified = new Date(annotationToSave.getDateModified().getTime());
  DatabaseManager.update(
    "INSERT INTO CLUSTERFINDER.FEATURE_ANNOTATION "
    + "(ANNOTATION_ID, FEATURE_ID, ANNOTATION_BODY, DATE_CREATED, DATE_MODIFIED) "
    + "VALUES (?, ?, ?, ?, ?)",
    ps -> {
     ps.setString(1, annotationToSave.getAnnotationId());
     ps.setString(2, annotationToSave.getParentFeature().getFeatureId());
     ps.setString(3, annotationToSave.getAnnotationBody());
     ps.setDate(4, sqlCreated);
     ps.setDate(5, sqlModified);
    });
 }

 // Update an annotation's body and modification date in the database
 public static void updateAnnotation(LibraryFeatureAnnotation annotationToSave) throws Exception {
  // Only body and modification date change; DATE_CREATED keeps its stored value.
  Date sqlModified = new Date(annotationToSave.getDateModified().getTime());
  DatabaseManager.update(
    "UPDATE CLUSTERFINDER.FEATURE_ANNOTATION "
    + "SET ANNOTATION_BODY = ?, DATE_MODIFIED = ? WHERE ANNOTATION_ID = ?",
    ps -> {
     ps.setString(1, annotationToSave.getAnnotationBody());
     ps.setDate(2, sqlModified);
     ps.setString(3, annotationToSave.getAnnotationId());
    });
 }

 // Update the mutable fields of an adduct in the database
 public static void updateAdductData(Adduct adductToUpdate) throws Exception {
  // Matched by database id, so unlike updateAdductActiveState this can rename an adduct; XM again
  // comes from getOligoState().
  DatabaseManager.update(
    "UPDATE CLUSTERFINDER.MS_ADDUCT "
    + "SET ADDUCT_NAME = ?, ADDED_GROUP = ?, REMOVED_GROUP = ?, CHARGE = ?, XM = ? "
    + "WHERE ADDUCT_ID = ?",
    ps -> {
     ps.setString(1, adductToUpdate.getName());
     ps.setString(2, adductToUpdate.getAddedGroupString());
     ps.setString(3, adductToUpdate.getNeutralLossString());
     ps.setInt(4, adductToUpdate.getCharge());
     ps.setInt(5, adductToUpdate.getOligoState());
     ps.setInt(6, adductToUpdate.getDatabaseId());
    });
 }

 public static MassDifference[] loadMassDiffListFromDatabase() throws Exception {
  // Reads every MS_LOSS row, enabled or not; MassDifference::new reads the five selected columns.
  List<MassDifference> diffList = DatabaseManager.queryList(
    "SELECT A.LOSS_NAME, A.ADDED_GROUP, A.REMOVED_GROUP, A.MASS_CORRECTION, A.ENABLED "
    + "FROM CLUSTERFINDER.MS_LOSS A ORDER BY A.LOSS_NAME",
    null, MassDifference::new);
  return diffList.toArray(new MassDifference[diffList.size()]);

 }

 // update active/inactive state of a mass difference in the database
 public static void updateMassDiffActiveState(MassDifference delectedDiff) throws Exception {
  // The database stores: Y = enabled, N = disabled
  final String enabled = delectedDiff.isEnabled() ? "Y" : "N";
  // Matched by LOSS_NAME.
  DatabaseManager.update(
    "UPDATE CLUSTERFINDER.MS_LOSS A SET A.ENABLED = ? WHERE A.LOSS_NAME = ?",
    ps -> {
     ps.setString(1, enabled);
     ps.setString(2, delectedDiff.getName());
    });
 }

 // delete a mass diff from the database
 public static void deleteMassDiff(MassDifference massDiff) throws Exception {
  // Deletes every MS_LOSS row with this name.
  DatabaseManager.update(
    "DELETE FROM CLUSTERFINDER.MS_LOSS A WHERE A.LOSS_NAME = ?",
    ps -> ps.setString(1, massDiff.getName()));
 }

 // update a mass difference in the database; the mass correction is not updated
 public static void updateMassDiffData(MassDifference mdToUpdate) throws Exception {
  // SET and WHERE both bind getName(), so the row is found by its current name and in effect only
  // the added and removed groups change.
  DatabaseManager.update(
    "UPDATE CLUSTERFINDER.MS_LOSS "
    + "SET LOSS_NAME = ?, ADDED_GROUP = ?, REMOVED_GROUP = ? WHERE LOSS_NAME = ?",
    ps -> {
     ps.setString(1, mdToUpdate.getName());
     ps.setString(2, mdToUpdate.getAddedGroup());
     ps.setString(3, mdToUpdate.getRemovedGroup());
     ps.setString(4, mdToUpdate.getName());
    });
 }

 // add a mass difference with its mass correction to the database and enable it
 public static void addNewMassDiffToDatabase(MassDifference newDiff) throws Exception {
  // Stores the mass correction as given by the object.
  DatabaseManager.update(
    "INSERT INTO CLUSTERFINDER.MS_LOSS "
    + "(LOSS_NAME, ADDED_GROUP, REMOVED_GROUP, MASS_CORRECTION, ENABLED) "
    + "VALUES (?, ?, ?, ?, ?)",
    ps -> {
     ps.setString(1, newDiff.getName());
     ps.setString(2, newDiff.getAddedGroup());
     ps.setString(3, newDiff.getRemovedGroup());
     ps.setDouble(4, newDiff.getMassCorrection());
     ps.setString(5, "Y"); // defaults enabled
    });
 }
}
