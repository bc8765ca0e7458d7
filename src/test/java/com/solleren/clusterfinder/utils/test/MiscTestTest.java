/*
 * Prepares a database and an input file under a temporary directory and runs MiscTest's main in a
 * child JVM with that directory as its working directory. It then reopens the database and checks
 * the stored SMILES. Three plate rows start with SMILES 'old': rows A and B carry an HMDB id the
 * file maps to a SMILES, and row C an id the file does not list. The database is shut down before
 * the child starts and reopened after the child exits, so the two JVMs never have it open at once.
 */
package com.solleren.clusterfinder.utils.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solleren.clusterfinder.database.DatabaseManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MiscTest reads ./etc/database/DSDB and its TSV relative to the working directory, so it runs in its own JVM. */
class MiscTestTest {

    @TempDir
    Path dir;

    @Test
    void smilesOfMatchingPlateRowsAreUpdated() throws Exception {
        String db = dir.resolve("etc/database/DSDB").toString();
        DatabaseManager.initDatabase(db, "cfuser", "<db-password>", true);
        for (String[] row : new String[][] { { "1", "A", "HMDB0000122" }, { "2", "B", "HMDB0000122" }, { "1", "C", "HMDB0000034" } }) {
            DatabaseManager.update("INSERT INTO CLUSTERFINDER.MULTIPLEX_DATA (PLATE_ID, PLATE_ROW, PLATE_COLUMN, SMILES, HMDB_ID, PLATESET_ID) "
                    + "VALUES (?, ?, 1, 'old', ?, 1)", ps -> { ps.setString(1, row[0]); ps.setString(2, row[1]); ps.setString(3, row[2]); });
        }
        DatabaseManager.shutdown();
        try {
            // Derby's shutdown URL closes the embedded database and reports a successful shutdown
            // by throwing SQLException, so that exception is expected.
            DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
        } catch (SQLException expected) {
        }
        // On this system the Windows path in MiscTest names a file in the working directory.
        Files.writeString(dir.resolve("E:\\Development\\CF\\Libraries\\MLS-Discovery\\hmdb_smiles.txt"),
                "HMDB0000122\tOCC1OC(O)C(O)C(O)C1O\nHMDB0000999\tC\n");

        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), MiscTest.class.getName()).directory(dir.toFile()).inheritIO().start();
        // A child still running after two minutes is killed; the following waitFor then returns
        // its nonzero exit code, so the test fails instead of hanging.
        if (!p.waitFor(2, TimeUnit.MINUTES)) {
            p.destroyForcibly();
        }
        assertEquals(0, p.waitFor());

        DatabaseManager.initDatabase(db, "cfuser", "<db-password>", false);
        // Ordering by PLATE_ROW fixes the string; C keeps 'old' because its id is absent from the
        // file.
        assertEquals("[A OCC1OC(O)C(O)C(O)C1O, B OCC1OC(O)C(O)C(O)C1O, C old]", DatabaseManager.queryList(
                "SELECT PLATE_ROW, SMILES FROM CLUSTERFINDER.MULTIPLEX_DATA ORDER BY PLATE_ROW", null,
                rs -> rs.getString(1) + " " + rs.getString(2)).toString());
    }
}
