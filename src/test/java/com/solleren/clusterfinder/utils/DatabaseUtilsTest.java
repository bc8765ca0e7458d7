/*
 * Builds one database for the whole class in @BeforeAll. It holds the loaded adducts, a
 * configuration, a positive acquisition method, a "Standards" library and a glucose feature with
 * two M+H peaks. The tests read that library back, provoke a duplicate library key, delete a
 * library with its feature and peaks, and store a fragment with MS1 and MS/MS peaks. Every test
 * shares the database, so each one works in its own library under a different name. The Standards
 * library must keep its single glucose feature, because the delete test checks that it does.
 */
package com.solleren.clusterfinder.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.solleren.clusterfinder.modules.msmls.MsMlsTestData.setInCore;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.ChemicalEntityImpl;
import com.solleren.clusterfinder.data.impl.FragmentImpl;
import com.solleren.clusterfinder.data.impl.LibraryFeatureImpl;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleIsotopicPattern;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseUtilsTest {

    @TempDir
    static Path dir;

    /**
     * The three static fields below are set once in storeLibrary and read by the tests.
     */
    private static Adduct mPlusH;
    private static String libId;
    private static LibraryFeature glucose;

    /** A database from the shipped schema, its adducts loaded as at start-up, one library with one feature. */
    @BeforeAll
    static void storeLibrary() throws Exception {
        DatabaseManager.initDatabase(dir.resolve("DSDB").toString(), "cfuser", "<db-password>", true);
        AdductList adducts = new AdductList();
        adducts.loadAdductListFromDatabase(null);
        setInCore("adductList", adducts);
        setInCore("configuration", new ClusterFinderConfiguration()); // features read their tolerances from it
        // M+H is taken from the list loaded from the database, so the same adduct object is used
        // to store and to read peaks.
        mPlusH = adducts.getAdductByName("M+H");

        AcquisitionMethod method = new SimpleAcquisitionMethod("LC-POS", "C18", Polarity.Positive, 1);
        DatabaseUtils.addAcquisitionMethodToDatabase(method);
        AcquisitionMethod read = DatabaseUtils.getAcquisitionMethodFromDatabaseById(method.getMethodId());
        // Checks name, description and polarity in one comparison, so a mismatch shows all three
        // together.
        assertEquals("LC-POS C18 Positive", read.getMethodName() + " " + read.getMethodDescription() + " " + read.getMethodPolarity());

        // The library is created from the method; libraryAndFeatureAreReadBack expects it to carry
        // the method's Positive polarity.
        libId = DatabaseUtils.createLibrary("Standards", "test", method);
        glucose = new LibraryFeatureImpl(new ChemicalEntityImpl("C6H12O6", "Glucose", "OCC1OC(O)C(O)C(O)C1O", null));
        glucose.setMsForAdduct(new SimpleIsotopicPattern(new DataPoint[] {
                new SimpleDataPoint(181.0707, 100), new SimpleDataPoint(182.0741, 6.5) }, IsotopePatternStatus.PREDICTED, ""), mPlusH);
        // Stores glucose in Standards; the feature id it then has is the one the later tests look
        // for.
        DatabaseUtils.loadLibraryFeature(glucose, libId);
    }

    @Test
    void libraryAndFeatureAreReadBack() throws Exception {
        assertEquals("Standards Positive", DatabaseUtils.getLibraryFromDatabaseById(libId).getLibraryName()
                + " " + DatabaseUtils.getLibraryFromDatabaseById(libId).getPolarity());
        // Standards must hold exactly the glucose feature and nothing else.
        assertArrayEquals(new String[] { glucose.getFeatureId() }, DatabaseUtils.getFeatureIdsForLibrary(libId));

        LibraryFeature read = DatabaseUtils.getLibraryFeatureFromDatabase(glucose.getFeatureId());
        assertEquals("Glucose C6H12O6", read.getChemicalEntity().getPreferredName() + " " + read.getChemicalEntity().getMolecularFormula());
        DataPoint[] peaks = read.getMsForAdduct(mPlusH).getDataPoints();
        // Intensities read back as doubles, so 100 prints as 100.0.
        assertEquals("181.0707/100.0 182.0741/6.5", peaks[0].getMZ() + "/" + peaks[0].getIntensity()
                + " " + peaks[1].getMZ() + "/" + peaks[1].getIntensity());
    }

    @Test
    void failingStatementReportsItsError() throws Exception {
        String id = DatabaseUtils.createLibrary("Twice", "", Polarity.Negative);
        // The four-argument form is given the id just created, so it inserts a library key that
        // already exists.
        SQLException e = assertThrows(SQLException.class, () -> DatabaseUtils.createLibrary(id, "Twice", "", Polarity.Negative));
        // SQLState 23505 is the state for a duplicate key.
        assertEquals("23505", e.getSQLState());
        assertTrue(DatabaseUtils.isLibraryInDatabase(id)); // the connection went back to the pool
        // a feature that cannot be linked to its library fails the load rather than passing as stored
        assertThrows(RuntimeException.class, () -> DatabaseUtils.loadLibraryFeature(glucose, "no such library"));
    }

    @Test
    void deletingALibraryRemovesItsKeysAndPeaks() throws Exception {
        String id = DatabaseUtils.createLibrary("Doomed", "", Polarity.Positive);
        LibraryFeature lf = new LibraryFeatureImpl(new ChemicalEntityImpl("C5H5N5", "Adenine", "Nc1ncnc2[nH]cnc12", null));
        lf.setMsForAdduct(new SimpleIsotopicPattern(new DataPoint[] { new SimpleDataPoint(136.0618, 100) },
                IsotopePatternStatus.PREDICTED, ""), mPlusH);
        DatabaseUtils.loadLibraryFeature(lf, id);
        assertTrue(DatabaseUtils.isFeatureInLibrary(lf.getFeatureId(), id));

        // Deleting the library must take its feature links and the feature's peak rows with it.
        DatabaseUtils.deleteLibrary(id);
        assertFalse(DatabaseUtils.isLibraryInDatabase(id));
        assertFalse(DatabaseUtils.isFeatureInLibrary(lf.getFeatureId(), id));
        // exists binds the feature id through the lambda; false means no peak row for that feature
        // is left.
        assertFalse(DatabaseManager.exists("SELECT MZ FROM CLUSTERFINDER.LIBRARY_FEATURE_PEAKS WHERE FEATURE_ID = ?",
                ps -> ps.setString(1, lf.getFeatureId())));
        // The delete touches only Doomed; Standards still lists glucose alone.
        assertArrayEquals(new String[] { glucose.getFeatureId() }, DatabaseUtils.getFeatureIdsForLibrary(libId));
    }

    /** A fragment's MS/MS peaks are read back as MS/MS, apart from the MS1 peaks stored beside them. */
    @Test
    void fragmentMsMsIsReadBackApartFromItsMs1() throws Exception {
        String id = DatabaseUtils.createLibrary("Fragments", "", Polarity.Positive);
        DataPoint[] ms1 = { new SimpleDataPoint(136.0618, 100) };
        // The fragment and the feature share one MS1 array, so the stored MS1 peaks and the
        // fragment's own points are the same.
        Fragment fr = new FragmentImpl("Adenine", ms1, Polarity.Positive);
        LibraryFeature lf = new LibraryFeatureImpl(new ChemicalEntityImpl("C5H5N5", "Adenine", "Nc1ncnc2[nH]cnc12", null));
        lf.setMsForFragment(new SimpleIsotopicPattern(ms1, IsotopePatternStatus.PREDICTED, ""), fr);
        lf.setMsMsForFragment(new SimpleIsotopicPattern(new DataPoint[] { new SimpleDataPoint(119.0352, 40) },
                IsotopePatternStatus.PREDICTED, ""), fr);
        DatabaseUtils.loadLibraryFeature(lf, id);

        // The stored fragment is read back under M+H: one MS1 peak, with the MS/MS peak 119.0352
        // kept apart from it.
        LibraryFeature read = DatabaseUtils.getLibraryFeatureFromDatabase(lf.getFeatureId());
        assertEquals(1, read.getMsForAdduct(mPlusH).getDataPoints().length);
        assertEquals(119.0352, read.getMsMsForAdduct(mPlusH).getDataPoints()[0].getMZ());
    }
}
