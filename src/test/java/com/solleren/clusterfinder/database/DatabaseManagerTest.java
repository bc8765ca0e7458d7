/*
 * Checks that DatabaseManager.initDatabase refuses a missing database unless it is told to create
 * one, that creating it fills CHEM_MOD with the enabled default adducts and leaves USER_DATA
 * empty, and that an existing database is opened again without error.
 */
package com.solleren.clusterfinder.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solleren.clusterfinder.data.ModificationTypeNew;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseManagerTest {

    @TempDir
    Path dir;

    @Test
    void firstStartCreatesTheDatabaseWithTheAdducts() throws Exception {
        String db = dir.resolve("etc/database/DSDB").toString();
        // With the create flag false, a missing database raises SQLException and leaves no
        // directory behind.
        assertThrows(SQLException.class, () -> DatabaseManager.initDatabase(db, "cfuser", "<db-password>", false));
        assertFalse(new File(db).exists());

        DatabaseManager.initDatabase(db, "cfuser", "<db-password>", true);
        DatabaseManager.initDatabase(db, "cfuser", "<db-password>", true); // a second start opens it as it is

        // the adduct filter of ChemicalModificationDatabaseUtils.loadAdductsFromDatabase
        assertEquals("[M 0 ALL 0.0, M+2H 2 POS 2.014553, M+3H 3 POS 3.021829, M+Cl -1 NEG 34.969401, "
                + "M+H 1 POS 1.007276, M+Na 1 POS 22.989221, M+e -1 NEG 5.49E-4, M-2H -2 NEG -2.014553, "
                + "M-3H -3 NEG -3.021829, M-H -1 NEG -1.007276, M-e 1 POS -5.49E-4]",
                DatabaseManager.queryList("SELECT MOD_NAME, CHARGE, POLARITY, MASS_CORRECTION FROM CLUSTERFINDER.CHEM_MOD "
                        + "WHERE CATEGORY IN (?, ?) AND ENABLED = 'Y' ORDER BY MOD_NAME",
                        ps -> { ps.setString(1, ModificationTypeNew.ADDUCT.getName()); ps.setString(2, ModificationTypeNew.COMPOSITE.getName()); },
                        rs -> rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getDouble(4)).toString());
        // USER_DATA starts empty, which is the state in which the program asks for first-use
        // registration.
        assertFalse(DatabaseManager.exists("SELECT * FROM CLUSTERFINDER.USER_DATA", null));
    }
}
