/*
 * Keeps the program-wide singletons in static fields and starts the desktop program. main runs in
 * a fixed order: locale and status-bar logging, opening the database, checking whether this
 * version has a recorded user, creating the configuration, registering modules, loading the
 * configuration, setting the working directory, then the task controller, adduct lists,
 * acquisition methods, project and help managers, a shutdown hook, and finally the main window on
 * the Swing event thread. The static getters return whatever main has set so far, so they return
 * null when called before the matching step. Failures while opening the database, checking the
 * user, registering the user or building the window go through fail, which logs, shows an error
 * and exits.
 */
package com.solleren.clusterfinder.main;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.main.ClusterFinderDesktop;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.modules.ClusterFinderModule;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.io.csvexport.IroaLibraryExportModule;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportModule;
import com.solleren.clusterfinder.modules.msmls.lib.LibraryCompoundSearchModule;
import com.solleren.clusterfinder.modules.msmls.lib.LibraryCompoundSearchParameters;
import com.solleren.clusterfinder.modules.msmls.search.TargetedMsSearchModule;
import com.solleren.clusterfinder.modules.projectmethods.projectload.ProjectLoadModule;
import com.solleren.clusterfinder.modules.projectmethods.projectload.StoredFileLoadModule;
import com.solleren.clusterfinder.modules.projectmethods.projectsave.ProjectSaveModule;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.MassDetectionModule;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.RawDataImportModule;
import com.solleren.clusterfinder.modules.visualization.xic.XICgenerationModule;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.ProjectManager;
import com.solleren.clusterfinder.project.impl.ProjectManagerImpl;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.logging.StatusBarHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static hub of the desktop program: configuration, task controller, project manager, desktop,
 * adduct lists, acquisition methods and the module registry. main() starts the program.
 */
public final class ClusterFinderCore {

	private static final Logger logger = Logger.getLogger(ClusterFinderCore.class.getName());

	/**
	 * Relative to the process's current directory, so every path built from it depends on where
	 * the program is started.
	 */
	private static final String home = "." + File.separator + "etc" + File.separator;

	/**
	 * Database location under the home directory; main passes it, with the account constants, to
	 * DatabaseManager.initDatabase.
	 */
	private static final String dbName = home + "database" + File.separator + "DSDB";
	private static final String dbUser = "cfuser";
	private static final String dbPassword = "<db-password>";

	/** Directory storing icons */
	public static final String iconDir = home + "icons";

	/** User configuration file, and the shipped default read when it does not exist yet */
	public static String confName = home + "conf" + File.separator + "config.xml";
	/**
	 * main reads this only when the user configuration file cannot be read. Both names are
	 * mutable, and getConfigfile and getDefaultConfigfile build a File from their current value on
	 * each call.
	 */
	public static String confDefaultName = home + "conf" + File.separator + "config-default.xml";

	/** Extension of database dump files (no dot) */
	public static String dbDumpExtension = "cfdump";

	/** Start directory for library exports */
	public static String library = home + "library";

	private static ClusterFinderConfiguration configuration;
	private static TaskControllerImpl taskController;
	private static ProjectManagerImpl projectManager;
	private static MainWindow desktop;
	private static HelpManager contextManager;
	private static AdductList adductList, minorAdductList;
	/**
	 * Starts empty and is replaced as a whole by loadAcquisitionMethodsFromDatabase; if loading
	 * fails, the previous set stays.
	 */
	private static TreeSet<AcquisitionMethod> availableAcquisitionMethods = new TreeSet<>();
	/**
	 * Registered module instances keyed by their concrete class; filled in main and read through
	 * getModuleInstance and getAllModules.
	 */
	private static final Map<Class<?>, ClusterFinderModule> modules = new LinkedHashMap<>();
	private static File workingDirectory;
	private static boolean expertMode = false;
	private static boolean configurationChanged = false;

	public static void main(String[] args) {

		// The English (US) default locale is set before anything formats numbers or text.
		Locale.setDefault(new Locale("en", "US"));
		// Added to the root logger, so records from every logger are also passed to the
		// StatusBarHandler.
		Logger.getLogger("").addHandler(new StatusBarHandler());

		// a missing database is created from the shipped schema, with an empty USER_DATA
		try {
			// On failure, fail exits the process, so nothing below runs without a database.
			DatabaseManager.initDatabase(dbName, dbUser, dbPassword, true);
		} catch (Exception e) {
			fail("Database opening failed\n" + e.getMessage(), e);
		}

		// first use of this version: no user has been recorded for it in USER_DATA
		final boolean firstUse;
		try {
			// An empty result means there is no USER_DATA row for this build's version number,
			// which later triggers the registration dialog. Any exception from the query ends the
			// program through fail with the message below.
			firstUse = !DatabaseManager.exists(
					"SELECT USER_EMAIL FROM CLUSTERFINDER.USER_DATA WHERE VERSION_NUMBER = ?",
					ps -> ps.setString(1, BuildInfo.versionNumber));
		} catch (Exception e) {
			fail("Your license has expired.", e);
			// Java's definite-assignment rule requires it, because that rule cannot see that fail
			// ends in System.exit.
			return;
		}

		// the configuration must exist before any parameter set class is loaded; the module
		// parameter sets are created by the configuration when first asked for
		configuration = new ClusterFinderConfiguration();
		for (ClusterFinderProcessingModule module : new ClusterFinderProcessingModule[] {
				new ProjectSaveModule(), new ProjectLoadModule(), new StoredFileLoadModule(),
				new RawDataImportModule(), new MassDetectionModule(), new MassSpecLibraryImportModule(),
				new IroaLibraryExportModule(), new LibraryCompoundSearchModule(),
				new TargetedMsSearchModule(), new XICgenerationModule() }) {
			// Modules are registered before loading, so getModuleParameters finds these instances
			// instead of creating extra ones.
			modules.put(module.getClass(), module);
		}
		// The user file is used when readable, otherwise the shipped default. If neither can be
		// read, the preferences keep the values they were created with.
		File confFile = getConfigfile().canRead() ? getConfigfile() : getDefaultConfigfile();
		if (confFile.canRead()) {
			try {
				configuration.loadConfiguration(confFile);
			} catch (IOException e) {
				// A bad configuration file is only logged, so startup continues with whatever
				// values were loaded before the error.
				logger.log(Level.WARNING, "Failed to load configuration " + confFile, e);
			}
		}

		File homeDir = configuration.getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();
		// A missing home directory preference, or one that is not a directory, falls back to the
		// process's current directory.
		workingDirectory = (homeDir != null && homeDir.isDirectory()) ? homeDir : new File(System.getProperty("user.dir"));

		taskController = new TaskControllerImpl();

		// Active adducts and mass differences fill one list, inactive adducts the minor list. The
		// search parameter's adduct choices come from the active list, so that list must be loaded
		// first.
		adductList = new AdductList();
		adductList.loadAdductListFromDatabase(AdductList.ACTIVE_ADDUCT);
		adductList.loadMassDiffListFromDatabase();
		minorAdductList = new AdductList();
		minorAdductList.loadAdductListFromDatabase(AdductList.INACTIVE_ADDUCT);
		LibraryCompoundSearchParameters.adductsParameter.setChoices(adductList.getAdducts());
		loadAcquisitionMethodsFromDatabase();

		projectManager = new ProjectManagerImpl();
		projectManager.initModule();
		contextManager = new HelpManager();
		// saves the configuration and closes the database when the program ends
		Runtime.getRuntime().addShutdownHook(new ShutDownHook());

		try {
			// invokeAndWait blocks main until the window is built, registration (on first use) has
			// finished and the window is shown. An exception inside is wrapped and ends the
			// program through fail.
			SwingUtilities.invokeAndWait(() -> {
				MainWindow mainWindow = new MainWindow();
				// windows built by initModule look the desktop up, so it is published first
				desktop = mainWindow;
				mainWindow.initModule();
				// Registration runs on the event thread before the window is made visible, and its
				// modal dialog blocks until the user has finished.
				if (firstUse) {
					registerUser(mainWindow);
				}
				mainWindow.setVisible(true);
			});
		} catch (Exception e) {
			fail("Failed to start the main window\n" + e, e);
		}
	}

	/**
	 * Shows the modal first-use dialog, which only closes after the user information has been
	 * saved, and then records the user for this version in USER_DATA.
	 */
	private static void registerUser(MainWindow owner) {
		// setVisible on a modal dialog blocks this call until the dialog closes, so the e-mail
		// read next is the value the dialog stored.
		new FirstUseEmailDialog(owner, true).setVisible(true);
		final String email = configuration.getPreferences().getParameter(ClusterFinderPreferences.userEmail).getValue();
		// A null or empty e-mail ends the program, so no USER_DATA row is written without one.
		if (email == null || email.isEmpty()) {
			fail("The user information is required to run " + getRunMode(), null);
		}
		try {
			// Recording the e-mail with this build's version number lets the first-use check in
			// main find a row on the next start.
			DatabaseManager.update(
					"INSERT INTO CLUSTERFINDER.USER_DATA (USER_EMAIL, VERSION_NUMBER) VALUES (?, ?)",
					ps -> {
						ps.setString(1, email);
						ps.setString(2, BuildInfo.versionNumber);
					});
		} catch (Exception e) {
			fail("Failed to record the user information", e);
		}
	}

	/**
	 * Logs at SEVERE, shows the message in an error dialog titled with the run mode, and exits
	 * with status 1. The dialog has no parent and blocks until it is dismissed.
	 */
	private static void fail(String message, Exception e) {
		logger.log(Level.SEVERE, message, e);
		JOptionPane.showMessageDialog(null, message, getRunMode(), JOptionPane.ERROR_MESSAGE);
		System.exit(1);
	}

	public static ClusterFinderConfiguration getConfiguration() {
		return configuration;
	}

	public static File getConfigfile() {
		return new File(confName);
	}

	public static File getDefaultConfigfile() {
		return new File(confDefaultName);
	}

	public static TaskControllerImpl getTaskController() {
		return taskController;
	}

	public static ProjectManager getProjectManager() {
		return projectManager;
	}

	public static ClusterFinderProject getCurrentProject() {
		// Returns null before the project manager exists, instead of throwing.
		return projectManager == null ? null : projectManager.getCurrentProject();
	}

	public static ExperimentDesign getExperimentDesign() {
		// Dereferences the current project directly, so it needs a project manager with a current
		// project.
		return getCurrentProject().getExperimentDesign();
	}

	public static ClusterFinderDesktop getDesktop() {
		return desktop;
	}

	public static MainWindow getMainWindow() {
		// Same object as getDesktop, typed as MainWindow for callers that need window methods.
		return desktop;
	}

	public static HelpManager getContextManager() {
		return contextManager;
	}

	public static AdductList getAdductList() {
		return adductList;
	}

	public static AdductList getMinorAdductList() {
		return minorAdductList;
	}

	public static TreeSet<AcquisitionMethod> getAvailableAcquisitionMethods() {
		return availableAcquisitionMethods;
	}

	public static void loadAcquisitionMethodsFromDatabase() {
		try {
			// Replaces the whole set, so references obtained earlier from
			// getAvailableAcquisitionMethods keep the old set.
			availableAcquisitionMethods = DatabaseUtils.loadAcquisitionMethodsFromDatabase();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to load acquisition methods from the database", e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends ClusterFinderModule> T getModuleInstance(Class<T> moduleClass) {
		// Lookup is by exact class: a superclass or interface key finds nothing, and any class not
		// registered in main returns null.
		return (T) modules.get(moduleClass);
	}

	public static Collection<ClusterFinderModule> getAllModules() {
		// Live view of the registry's values, in registration order.
		return modules.values();
	}

	public static String getRunMode() {
		return BuildInfo.runMode;
	}

	public static String getClusterFinderVersion() {
		return BuildInfo.revisionNumber;
	}

	/** Project file extension, without the dot */
	public static String getDefaultExtension() {
		return "cfp";
	}

	public static File getWorkingDirectory() {
		return workingDirectory;
	}

	public static void setWorkingDirectory(File dir) {
		workingDirectory = dir;
	}

	public static boolean expertModeEnabled() {
		return expertMode;
	}

	public static void setExpertMode(boolean enabled) {
		expertMode = enabled;
	}

	public static void setConfigurationChanged(boolean changed) {
		configurationChanged = changed;
	}

	/** Shows newly loaded preferences in the preferences window. */
	public static void refreshPreferences() {
		// Nothing is refreshed while the preferences window has not been created.
		if (MainWindow.preferencesFrame != null) {
			MainWindow.preferencesFrame.updatePreferencesPanelFromConfiguration();
		}
	}

	public static RawDataFileImpl createNewFile(String fileId, String name, String projectPath,
			AcquisitionMethod method) {
		return new RawDataFileImpl(fileId, name, projectPath, method);
	}

}
