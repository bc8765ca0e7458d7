/*
 * Seeds a Derby database with one user row, runs RestoreDerby in a child JVM that answers its
 * dialogs with a wrong password, and checks three things: the child exits with status 1, it prints
 * the refusal message, and the row is still there. The parent must shut its embedded database down
 * before starting the child, and may reopen it only after the child has exited. In the child,
 * Driver starts a daemon thread that walks all showing windows on the event thread every 200 ms,
 * then hands the main thread to RestoreDerby.
 */
package com.solleren.clusterfinder.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solleren.clusterfinder.database.DatabaseManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RestoreDerby ends the JVM and asks through dialogs, so it runs in its own JVM, in a working
 * directory holding etc/database/DSDB, driven by {@link Driver}.
 */
@Tag("display")
class RestoreDerbyTest {

    @TempDir
    Path dir;

    @Test
    void wrongPasswordLeavesUserDataAsItWas() throws Exception {
        String db = dir.resolve("etc/database/DSDB").toString();
        DatabaseManager.initDatabase(db, "cfuser", "<db-password>", true);
        DatabaseManager.update("INSERT INTO CLUSTERFINDER.USER_DATA (USER_EMAIL, VERSION_NUMBER) VALUES (?, ?)",
                ps -> { ps.setString(1, "somebody@example.org"); ps.setString(2, BuildInfo.versionNumber); });
        // only one JVM at a time may open an embedded database
        DatabaseManager.shutdown();
        // A Derby shutdown URL reports success by throwing SQLException, so the exception is the
        // expected outcome and is swallowed; afterwards the database files are free for the child
        // JVM.
        try {
            DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
        } catch (SQLException expected) {
        }

        // The child uses this JVM's Java binary and class path and runs in dir so RestoreDerby
        // finds etc/database/DSDB there; stderr is merged into out.txt so the assertions can show
        // everything it printed.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Driver.class.getName(), "not-the-password")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        // A hung dialog loop is killed after two minutes; a killed process does not exit with 1,
        // so the assertion below then fails with the captured output as its message.
        if (!p.waitFor(2, TimeUnit.MINUTES)) {
            p.destroyForcibly();
        }
        String out = Files.readString(dir.resolve("out.txt"));
        assertEquals(1, p.waitFor(), out);
        assertTrue(out.contains("The passeword was not correct."), out);

        // Reopened in this JVM only once the child is gone; the row inserted before the run must
        // have survived the refused restore.
        DatabaseManager.initDatabase(db, "cfuser", "<db-password>", false);
        assertTrue(DatabaseManager.exists("SELECT * FROM CLUSTERFINDER.USER_DATA WHERE USER_EMAIL = ?",
                ps -> ps.setString(1, "somebody@example.org")));
    }

    /** Runs RestoreDerby and answers its dialogs: types args[0] over "Response", prints each message, presses the button. */
    public static class Driver {

        public static void main(String[] args) {
            // Polls without end; any exception, such as an interrupt or a failure inside
            // invokeAndWait, ends the thread.
            Thread user = new Thread(() -> {
                while (true) {
                    try {
                        // Window traversal and clicks run on the event dispatch thread as Swing
                        // requires, and invokeAndWait keeps one pass from overlapping the next.
                        SwingUtilities.invokeAndWait(() -> {
                            for (Window w : Window.getWindows()) {
                                if (w.isShowing()) {
                                    answer(w, args[0]);
                                }
                            }
                        });
                        Thread.sleep(200);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // As a daemon the polling thread never keeps the JVM alive, so the exit status comes
            // from RestoreDerby.
            user.setDaemon(true);
            user.start();
            RestoreDerby.main(new String[0]);
        }

        /**
         * Walks the component tree depth first, acting on each component before descending into
         * its children.
         */
        private static void answer(Component c, String typed) {
            if (c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof String) {
                System.out.println(((JOptionPane) c).getMessage());
            }
            // Only a field still holding "Response" is overwritten, so a field already answered is
            // not retyped on later passes.
            if (c instanceof JTextField && "Response".equals(((JTextField) c).getText())) {
                ((JTextField) c).setText(typed);
            }
            // Every button found is clicked, not just a default one.
            if (c instanceof JButton) {
                ((JButton) c).doClick();
            }
            if (c instanceof Container) {
                for (Component child : ((Container) c).getComponents()) {
                    answer(child, typed);
                }
            }
        }
    }
}
