/*
 * Runs the program in child JVMs that share one temporary working directory, so the database
 * created by one start persists into the next. The test copies the default configuration and icons
 * there, then starts Driver with the phases register, registered and reset in that order, each
 * relying on the database left by the one before. Driver starts ClusterFinderCore.main on a
 * thread, polls the showing windows and answers the first-use dialog. It reports through its exit
 * code: 0 passed, 1 a failed check, 2 an exception; start returns -1 for a run longer than five
 * minutes.
 */
package com.solleren.clusterfinder.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.main.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program three times in one fresh working directory, each in its own JVM driven by
 * {@link Driver}: the first start asks for the e-mail, the second does not, and after USER_DATA has
 * been emptied the third asks again.
 */
@Tag("display")
class ClusterFinderCoreTest {

	@TempDir
	Path dir;

	@Test
	void firstUseRegistrationIsAskedUntilTheUserIsRecorded() throws Exception {
		// ClusterFinderCore's configuration and icon paths are relative, so the files are copied
		// from the current directory into the new working directory.
		Files.createDirectories(dir.resolve("etc/conf"));
		Files.copy(Path.of(ClusterFinderCore.confDefaultName), dir.resolve(ClusterFinderCore.confDefaultName));
		Files.createDirectories(dir.resolve(ClusterFinderCore.iconDir));
		for (File icon : new File(ClusterFinderCore.iconDir).listFiles())
			Files.copy(icon.toPath(), dir.resolve(ClusterFinderCore.iconDir).resolve(icon.getName()));
		assertEquals(0, start("register"));
		assertEquals(0, start("registered"));
		assertEquals(0, start("reset"));
	}

	private int start(String phase) throws Exception {
		// Uses the running JVM's executable and class path so the child loads the same classes,
		// falling back to java on the PATH.
		String java = ProcessHandle.current().info().command().orElse("java");
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Driver.class.getName(), phase)
				.directory(dir.toFile()).inheritIO().start();
		if (!p.waitFor(5, TimeUnit.MINUTES)) {
			p.destroyForcibly();
			return -1;
		}
		return p.exitValue();
	}

	/** Runs the program in the working directory and answers its windows like a user. */
	public static class Driver {

		public static void main(String[] args) {
			try {
				// Any throwable, including the AssertionError from await, ends the JVM with code
				// 2.
				run(args[0]);
			} catch (Throwable t) {
				t.printStackTrace();
				System.exit(2);
			}
		}

		private static void run(String phase) throws Exception {
			// main runs on its own thread so that this thread can watch and answer the windows it
			// opens.
			new Thread(() -> ClusterFinderCore.main(new String[0])).start();
			// Whichever window shows first, the first-use dialog or the main window, tells whether
			// a user is already recorded.
			Window first = await(w -> w instanceof FirstUseEmailDialog || w instanceof MainWindow);
			if (phase.equals("registered")) {
				check(first instanceof MainWindow, "the main window comes without the first-use dialog");
				// what RestoreDerby does to reset the licence to first use
				DatabaseManager.executeUpdate("DELETE FROM CLUSTERFINDER.USER_DATA");
				// Exits right after emptying the table, so the reset phase starts with no user
				// recorded.
				System.exit(0);
			}
			// The main window may already exist but must not be showing while the dialog is.
			check(first instanceof FirstUseEmailDialog && !ClusterFinderCore.getMainWindow().isShowing(),
					"the first-use dialog comes before the main window");
			// The reset phase only checks that the dialog comes back after USER_DATA was emptied.
			if (phase.equals("reset"))
				System.exit(0);

			// An address without @ gets a message starting "Please check" and the dialog stays
			// open.
			check(save(first, "nobody.example.org").startsWith("Please check") && first.isShowing(),
					"an e-mail without @ is refused");
			check(save(first, "somebody@example.org").startsWith("User information"), "a valid e-mail is saved");
			await(w -> w instanceof MainWindow);
			check(!first.isShowing(), "the dialog is closed after a valid e-mail");
			check(DatabaseManager.exists("SELECT * FROM CLUSTERFINDER.USER_DATA WHERE USER_EMAIL = ?",
					ps -> ps.setString(1, "somebody@example.org")), "the user is recorded in USER_DATA");
			System.exit(0);
		}

		/** Types the e-mail, presses Save and closes the message box it shows; returns its text. */
		private static String save(Window dialog, String email) throws Exception {
			List<Component> all = components(dialog);
			SwingUtilities.invokeLater(() -> {
				all.stream().filter(c -> c instanceof JTextField).map(c -> (JTextField) c).findFirst().get().setText(email);
				all.stream().filter(c -> c instanceof AbstractButton && "Save".equals(((AbstractButton) c).getText()))
						.map(c -> (AbstractButton) c).findFirst().get().doClick();
			});
			// The message box is found as a showing JDialog whose content pane holds a
			// JOptionPane.
			JDialog box = (JDialog) await(w -> w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane);
			String text = String.valueOf(((JOptionPane) box.getContentPane().getComponent(0)).getMessage());
			// Disposing the box on the event thread closes the modal message, so the Save handler
			// that opened it can go on.
			SwingUtilities.invokeAndWait(box::dispose);
			return text;
		}

		private static Window await(java.util.function.Predicate<Window> p) throws Exception {
			// Polls every 100 ms up to 1200 times, about two minutes, and returns the first
			// showing window that matches.
			for (int i = 0; i < 1200; i++) {
				for (Window w : Window.getWindows())
					if (w.isShowing() && p.test(w))
						return w;
				Thread.sleep(100);
			}
			throw new AssertionError("window not shown");
		}

		/**
		 * Depth-first list of all nested components, so the text field and the Save button are
		 * found however deep they sit.
		 */
		private static List<Component> components(Container c) {
			List<Component> list = new ArrayList<>();
			for (Component child : c.getComponents()) {
				list.add(child);
				if (child instanceof Container)
					list.addAll(components((Container) child));
			}
			return list;
		}

		/**
		 * Reports a failed check and exits with 1, distinct from the 2 used for an exception.
		 */
		private static void check(boolean ok, String what) {
			if (!ok) {
				System.err.println("FAILED: " + what);
				System.exit(1);
			}
		}
	}
}
