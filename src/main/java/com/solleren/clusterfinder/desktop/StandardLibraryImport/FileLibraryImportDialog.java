/*
 * Builds a modal dialog that loads compound libraries from files into the current project, with
 * one of two layouts chosen by project type. For a library project, a name field and one source
 * file feed a tab-separated parse whose rows are inserted into the multiplex data table under a
 * newly created library id, and the plex designer is then initialized with that id. For a targeted
 * analysis project, each acquisition method gets a path field and a browse button, and the
 * collected paths are handed to the mass spec library import module as queued tasks. When such a
 * task finishes, statusChanged binds each imported library to its method by file name and may copy
 * the source files into the project's Libraries folder. The layout builders set the shared panel
 * and widget fields, so they must run before any handler.
 */
package com.solleren.clusterfinder.desktop.StandardLibraryImport;

import com.Ostermiller.util.CSVParser;
import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.libeditor.CompoundLibraryEditorPanel;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportModule;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportParameters;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportTask;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.LibraryUtils;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileLibraryImportDialog extends JDialog implements ActionListener,
		TaskListener {
	private JTextField libNametextField;
	private JTextField libSourceFileField;
	private JButton libBrowseButton;
	private JButton loadLibButton;
	private JLabel lblNewLabel;
	/**
	 * Source file for the database import; the browse chooser sets it, and the import overwrites
	 * it from the text field because the path may have been typed by hand.
	 */
	private File libraryFile;
	/**
	 * Only the first character is passed to the CSV parser, so rows are split on tabs.
	 */
	private String fieldSeparator = "\t";
	/**
	 * Project captured at construction; the layout choice and statusChanged use it, while
	 * updateUiFromCurrentProject reads the core's current project instead.
	 */
	private ClusterFinderProject currentProject;
	/**
	 * Holds every widget; the handlers find MethodField instances by scanning its direct children,
	 * so the fields must be added straight to it.
	 */
	private JPanel panel;
	/**
	 * Created only in the per-method layout and left null in the simple layout, which is why the
	 * edit chooser checks it before use.
	 */
	private JComboBox<LibraryFormat> libFormatcomboBox;
	/**
	 * Action commands that actionPerformed dispatches on; MethodButton sends the first, and the
	 * two import buttons send the last two.
	 */
	public static final String LIB_BROWSE_COMMAND = "BROWSE_FOR_LIBRARY";
	public static final String LIB_BROWSE_EDIT_COMMAND = "BROWSE_FOR_EDIT_LIBRARY";
	public static final String IMPORT_LIBRARY = "Import library from file";
	public static final String IMPORT_LIBRARY_INTO_DB = "Import library from file ito database";
	/**
	 * Start folder for the per-method chooser; it falls back to the user's home when missing and
	 * moves to the parent of each file chosen.
	 */
	private File projectLibDirectory;

	/**
	 * Create the dialog.
	 */
	public FileLibraryImportDialog(ClusterFinderProjectImpl project) {
		super(ClusterFinderCore.getMainWindow(), "Load libraries from file",
				true);
		this.currentProject = project;
		projectLibDirectory = new File(currentProject.getProjectInformation()
				.getProjectPath() + File.separator + "Libraries");
		// Neither branch runs for any other project type, which leaves the content pane empty and
		// panel null.
		if (currentProject.getProjectType().equals(
				ProjectType.LIBRARY_PROJECT)) {
			initSimpleLibraryImportUI();
		}
		if (currentProject.getProjectType().equals(
				ProjectType.TARGETED_ANALYSIS_PROJECT)) {
			initLibraryByMethodImportUI();
		}
		pack();
		setLocationRelativeTo(ClusterFinderCore.getMainWindow());
		// Built hidden; the caller decides when to show it.
		setVisible(false);

	}

	/**
	 * Lays out one row per acquisition method, each with the method name, a MethodField and a
	 * MethodButton, below a blank spacer label at row 0, then the format box and the load button
	 * beneath the method rows.
	 */
	private void initLibraryByMethodImportUI() {
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// Grows by 120 pixels per method plus one spare row: three methods give 4 × 120 = 480,
		// though the constructor's pack() then replaces this with the preferred size.
		int height = (currentProject.getAcquisitionMethods().size() + 1) * 120;
		setSize(600, height);
		{
			panel = new JPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[] { 20, 0, 239, 0, 0, 20 };
			panel.setLayout(gbl_panel);
			
			lblNewLabel = new JLabel(" ");
			GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
			gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
			gbc_lblNewLabel.gridx = 1;
			gbc_lblNewLabel.gridy = 0;
			panel.add(lblNewLabel, gbc_lblNewLabel);
			// After the loop rowCount is one past the last method row; with two methods it ends at
			// 3, so the format box sits at row 4 and the button at row 5, leaving row 3 empty as a
			// gap.
			int rowCount = 1;
			for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {

				panel.add(new JLabel(am.getMethodName()),
						createGbConstraints(1, rowCount));
				panel.add(new MethodField(am, 30),
						createGbConstraints(2, rowCount));
				panel.add(new MethodButton(am, this),
						createGbConstraints(3, rowCount));
				rowCount++;
			}
			JLabel libFormatLabel = new JLabel("Format: ");
			panel.add(libFormatLabel, createGbConstraints(1, rowCount + 1));
			libFormatcomboBox = new JComboBox<LibraryFormat>();
			// CEF is the only format offered, so the format check in loadSelectedLibraries always
			// sees CEF in this layout.
			libFormatcomboBox
					.setModel(new DefaultComboBoxModel<LibraryFormat>(
							new LibraryFormat[] { LibraryFormat.CEF }));
			GridBagConstraints gbc_libFormatcomboBox = new GridBagConstraints();
			gbc_libFormatcomboBox.fill = GridBagConstraints.HORIZONTAL;
			gbc_libFormatcomboBox.gridwidth = 2;
			gbc_libFormatcomboBox.insets = new Insets(0, 0, 5, 5);
			gbc_libFormatcomboBox.gridx = 2;
			gbc_libFormatcomboBox.gridy = rowCount + 1;
			panel.add(libFormatcomboBox, gbc_libFormatcomboBox);
			{
				loadLibButton = new JButton("Load selected libraries");
				GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
				gbc_btnNewButton.fill = GridBagConstraints.HORIZONTAL;
				gbc_btnNewButton.gridwidth = 2;
				gbc_btnNewButton.insets = new Insets(0, 0, 0, 5);
				gbc_btnNewButton.gridx = 2;
				gbc_btnNewButton.gridy = rowCount + 2;
				panel.add(loadLibButton, gbc_btnNewButton);
				loadLibButton.addActionListener(this);
				loadLibButton.setActionCommand(IMPORT_LIBRARY);
			}
		}

	}

	/**
	 * Shared constraints for the per-method rows: right-anchored, filled horizontally, with
	 * 5-pixel bottom and right gaps.
	 */
	private GridBagConstraints createGbConstraints(int column, int row) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 5);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = column;
		gbc.gridy = row;
		return gbc;
	}

	/**
	 * Lays out the single-library form: name at row 1, source file and browse button at row 2, and
	 * an import button spanning two columns at row 3; no format box is created here.
	 */
	private void initSimpleLibraryImportUI() {
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setSize(480, 300);
		{
			panel = new JPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[] { 0, 0, 239, 0, 0, 0 };
			gbl_panel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
			// Column 2, which holds the text fields, takes all extra width when the dialog is
			// resized.
			gbl_panel.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 0.0,
					Double.MIN_VALUE };
			gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
					Double.MIN_VALUE };
			panel.setLayout(gbl_panel);
		}

		lblNewLabel = new JLabel(" ");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel.gridx = 1;
		gbc_lblNewLabel.gridy = 0;
		panel.add(lblNewLabel, gbc_lblNewLabel);
		{
			JLabel lblLibraryName = new JLabel("Library name");
			GridBagConstraints gbc_lblLibraryName = new GridBagConstraints();
			gbc_lblLibraryName.insets = new Insets(0, 0, 5, 5);
			gbc_lblLibraryName.anchor = GridBagConstraints.EAST;
			gbc_lblLibraryName.gridx = 1;
			gbc_lblLibraryName.gridy = 1;
			panel.add(lblLibraryName, gbc_lblLibraryName);
		}
		{
			libNametextField = new JTextField();
			GridBagConstraints gbc_textField = new GridBagConstraints();
			gbc_textField.insets = new Insets(0, 0, 5, 5);
			gbc_textField.fill = GridBagConstraints.HORIZONTAL;
			gbc_textField.gridx = 2;
			gbc_textField.gridy = 1;
			panel.add(libNametextField, gbc_textField);
			libNametextField.setColumns(10);
		}
		{
			JLabel lblSourceFile = new JLabel("Source file");
			GridBagConstraints gbc_lblSourceFile = new GridBagConstraints();
			gbc_lblSourceFile.anchor = GridBagConstraints.EAST;
			gbc_lblSourceFile.insets = new Insets(0, 0, 5, 5);
			gbc_lblSourceFile.gridx = 1;
			gbc_lblSourceFile.gridy = 2;
			panel.add(lblSourceFile, gbc_lblSourceFile);
		}
		{
			libSourceFileField = new JTextField();
			GridBagConstraints gbc_textField_1 = new GridBagConstraints();
			gbc_textField_1.insets = new Insets(0, 0, 5, 5);
			gbc_textField_1.fill = GridBagConstraints.HORIZONTAL;
			gbc_textField_1.gridx = 2;
			gbc_textField_1.gridy = 2;
			panel.add(libSourceFileField, gbc_textField_1);
			libSourceFileField.setColumns(10);
		}
		{
			libBrowseButton = new JButton("Browse");
			GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
			gbc_btnBrowse.insets = new Insets(0, 0, 5, 5);
			gbc_btnBrowse.gridx = 3;
			gbc_btnBrowse.gridy = 2;
			panel.add(libBrowseButton, gbc_btnBrowse);
			libBrowseButton.addActionListener(this);
			// This browse button uses the edit chooser, which starts in the preferences home
			// directory rather than the project Libraries folder.
			libBrowseButton.setActionCommand(LIB_BROWSE_EDIT_COMMAND);
		}
		{
			loadLibButton = new JButton("Import library");
			GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
			gbc_btnNewButton.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnNewButton.gridwidth = 2;
			gbc_btnNewButton.insets = new Insets(0, 0, 0, 5);
			gbc_btnNewButton.gridx = 2;
			gbc_btnNewButton.gridy = 3;
			panel.add(loadLibButton, gbc_btnNewButton);
			loadLibButton.addActionListener(this);
			loadLibButton.setActionCommand(IMPORT_LIBRARY_INTO_DB);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Each button carries exactly one command, so only one of these checks matches per event.
		String command = event.getActionCommand();
		if (command.equals(LIB_BROWSE_COMMAND)) {
			showLibraryFileChooser(event);
		}
		if (command.equals(LIB_BROWSE_EDIT_COMMAND)) {
			showLibraryEditFileChooser();
		}
		if (command.equals(IMPORT_LIBRARY_INTO_DB)) {
			importStandardLibraryIntoDatabase();
		}
		if (command.equals(IMPORT_LIBRARY)) {
			loadSelectedLibraries();
		}
	}

	/**
	 * Refills each MethodField with the stored library path for its method; fields whose method
	 * has no library or no path keep their current text. It reads the core's current project
	 * rather than the one given to the constructor, and resets the chooser start folder to that
	 * project's Libraries folder.
	 */
	public void updateUiFromCurrentProject() {
		ClusterFinderProject currentProject = ClusterFinderCore
				.getCurrentProject();
		projectLibDirectory = new File(currentProject.getProjectInformation()
				.getProjectPath() + File.separator + "Libraries");

		for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
			CompoundLibrary lib = currentProject
					.getCompoundLibraryForMethod(am);
			if (lib != null && lib.getAbsolutePath() != null) {
				for (Component c : panel.getComponents()) {
					if (c instanceof MethodField
							&& ((MethodField) c).getAcqMethod().equals(am)) {
						((MethodField) c).setText(lib.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Gathers the path of every non-empty MethodField whose file exists, silently dropping missing
	 * ones, then sets the module to keep libraries separate and passes the files in as an array.
	 * The module fills the task list from a cloned parameter set, and the resulting tasks go to
	 * the task controller.
	 */
	private void loadSelectedLibraries() {

		ArrayList<File> libFiles = new ArrayList<File>();
		for (Component c : panel.getComponents()) {
			if (c instanceof MethodField
					&& !((MethodField) c).getText().isEmpty()) {
				File libf = new File(((MethodField) c).getText());
				if (libf.exists()) {
					libFiles.add(libf);
				}
			}
		}
		// launch import task
		ArrayList<Task> tasks = new ArrayList<Task>();
		// TSV is accepted here as well, though the per-method format box only offers CEF.
		if (libFormatcomboBox.getSelectedItem().equals(LibraryFormat.CEF)
				|| libFormatcomboBox.getSelectedItem().equals(LibraryFormat.TSV)) {
			ClusterFinderProcessingModule libImportModule = ClusterFinderCore
					.getModuleInstance(MassSpecLibraryImportModule.class);
			ParameterSet moduleParameters = ClusterFinderCore
					.getConfiguration().getModuleParameters(
							libImportModule.getClass());
			moduleParameters
					.getParameter(MassSpecLibraryImportParameters.separateLibraries)
					.setValue(true);
			moduleParameters
					.getParameter(MassSpecLibraryImportParameters.LibFiles)
					.setValue(libFiles.toArray(new File[libFiles.size()]));
			ParameterSet parametersCopy = moduleParameters.cloneParameter();
			libImportModule.runModule(parametersCopy, tasks);
			ClusterFinderCore.getTaskController().addTasks(
					tasks.toArray(new Task[0]));
		}
	}

	/**
	 * Acts only on finished MassSpecLibraryImportTask events and casts each created object to
	 * CompoundLibrary. A library is bound to every MethodField whose file name equals the
	 * library's file name, taking that field's method polarity; since only the name is compared,
	 * fields pointing at same-named files in different folders all receive the same library.
	 */
	@Override
	public void statusChanged(TaskEvent e) {
		if (e.getStatus() == TaskStatus.FINISHED && e.getSource().getClass().equals(MassSpecLibraryImportTask.class)) {
			
			for (Object o : e.getSource().getCreatedObjects()) {	
				CompoundLibrary importedLibrary = (CompoundLibrary)o;
				File libDir = new File(currentProject.getProjectInformation()
						.getProjectPath() + File.separator + "Libraries");
				for (Component c : panel.getComponents()) {
					if (c instanceof MethodField) {
						File libf = new File(((MethodField) c).getText());
						if (importedLibrary.getLibraryFileName().equals(libf.getName())){
							importedLibrary.setPolarity(((MethodField) c).getAcqMethod().getMethodPolarity());
							currentProject.setCompoundLibraryForMethod(importedLibrary, ((MethodField) c).getAcqMethod());
						}
						// Runs for every MethodField, matched or not: the source file is copied
						// into the project Libraries folder unless it already lives there or a
						// file of that name exists, and a failed copy is only printed.
						File newLib = new File(libDir + File.separator
								+ libf.getName());
						if (!newLib.getAbsolutePath().equals(
								libf.getAbsolutePath())) {
							try {
								if (!newLib.exists()) {
									Files.copy(libf.toPath(), newLib.toPath(),
											StandardCopyOption.REPLACE_EXISTING);
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							} 
						}
					}
				}
			}
			// Hides the dialog; in the run mode equal to that string it also shows the data load
			// panel and switches to the first workflow tab that holds a library editor.
			setVisible(false);
			if (ClusterFinderCore.getRunMode().equals("MLSDiscovery")){
				ClusterFinderCore.getDesktop().getMainPanel().getPlexDesignerPanel().showDataLoadPanel();
				for (int i = 0;i<ClusterFinderCore.getDesktop().getMainPanel().getWorkflowTabbedPane().getTabCount();i++){
					if (ClusterFinderCore.getDesktop().getMainPanel().getWorkflowTabbedPane().getComponentAt(i) instanceof CompoundLibraryEditorPanel){
						ClusterFinderCore.getDesktop().getMainPanel()
						.switchToTab(i);
						break;
					}
				}
			}
		}

	}

	/**
	 * Checks run in order (path given, file readable, name given), and each failure warns and
	 * returns before any library record is created.
	 */
	private void importStandardLibraryIntoDatabase() {

		if (libSourceFileField.getText().isEmpty()) {
			MessageBox.showWarningMsg("Library file to import not specified!");
			return;
		}
		// the path may have been typed in instead of chosen with the browser
		libraryFile = new File(libSourceFileField.getText());
		if (!libraryFile.exists() || !libraryFile.canRead()) {
			MessageBox.showWarningMsg("File " + libraryFile.toString()
					+ " does not exist or is not readable!");
			return;
		}
		if (libNametextField.getText().isEmpty()) {
			MessageBox.showWarningMsg("Library name not specified!");
			return;
		}
		importLibraryDataIntoDatabase();
		return;
	}

	/**
	 * Creates the library record first, so its id exists even if the file cannot be read; after
	 * the import, whether rows succeeded or not, the project's standard library id and the plex
	 * designer are pointed at that id.
	 */
	private void importLibraryDataIntoDatabase() {

		// add new library metadata into database
		int newLibId = LibraryUtils.addNewCompoundLibrary(libNametextField
				.getText());
		// Insert multiplex library data
		FileReader dbFileReader = null;
		try {

			// load table
			dbFileReader = new FileReader(libraryFile);
			// Each line becomes a string array; row 0 is treated as a header and skipped by the
			// loop starting at index 1.
			String[][] compoundDataValues = CSVParser.parse(dbFileReader,
					fieldSeparator.charAt(0));
			try {

				Connection conn = DatabaseManager.getConnection();
				String query = "INSERT INTO CLUSTERFINDER.MULTIPLEX_DATA "
						+ "(PLATE_ID, PLATE_ROW, PLATE_COLUMN, PRIMARY_NAME, SMILES, MOLECULAR_FORMULA, KEGG_ID, CAS_NUMBER, CHEBI_ID, HMDB_ID, PUBCHEM_COMPOUND_ID, PUBCHEM_SUBSTANCE_ID, SOLUBILITY, CHARGE, PLATESET_ID)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				PreparedStatement stmt = conn.prepareStatement(query);
				try {

				// Expected columns: 0 plate, 1 row letter, 2 column number, 3 name, 4 SMILES, 5
				// formula, 6 charge, 7 PubChem compound id, 8 optional substance id, then optional
				// KEGG, CAS, ChEBI, HMDB and solubility in 9 to 13. A parse error in columns 0 to
				// 8 is thrown outside the per-row try, so the outer handler ends the loop and the
				// remaining rows are not read.
				for (int i = 1; i < compoundDataValues.length; i++) {

					String plate = compoundDataValues[i][0];
					// Only the first character is kept, so a cell "B" stores "B" and a cell "AB"
					// stores "A".
					char row = compoundDataValues[i][1].charAt(0);
					int column = Integer.parseInt(compoundDataValues[i][2]);
					String name = compoundDataValues[i][3];
					String smiles = compoundDataValues[i][4];
					String formula = compoundDataValues[i][5];
					int charge = Integer.parseInt(compoundDataValues[i][6]);
					int pubChemCompound = Integer
							.parseInt(compoundDataValues[i][7]);
					// An empty substance cell is stored as 0.
					int pubChemSubstance = 0;
					if (!compoundDataValues[i][8].isEmpty()) {
						pubChemSubstance = Integer
								.parseInt(compoundDataValues[i][8]);
					}

					String keggId = "";
					// Trailing columns may be absent; the length checks avoid an index error,
					// leaving missing text as "" and a missing ChEBI id as 0.
					if (compoundDataValues[i].length > 9) {
						keggId = compoundDataValues[i][9];
					}

					String casNumber = "";
					if (compoundDataValues[i].length > 10) {
						casNumber = compoundDataValues[i][10];
					}

					int chebiId = 0;
					if (compoundDataValues[i].length > 11) {
						if (!compoundDataValues[i][11].isEmpty()) {
							chebiId = Integer.parseInt(compoundDataValues[i][11]);
						}
					}

					String hmdbId = "";
					if (compoundDataValues[i].length > 12) {
						hmdbId = compoundDataValues[i][12];
					}

					String solubility = "";
					if (compoundDataValues[i].length > 13) {
						solubility = compoundDataValues[i][13];
					}

					// Bind positions follow the INSERT column list, not the file order: charge
					// from cell 6 is bound at 14, and KEGG from cell 9 at 7. A failure here shows
					// an error dialog and the loop moves on to the next row.
					try {
						stmt.setString(1, plate);
						stmt.setString(2, String.valueOf(row));
						stmt.setInt(3, column);
						stmt.setString(4, name);
						stmt.setString(5, smiles);
						stmt.setString(6, formula);
						stmt.setString(7, keggId);
						stmt.setString(8, casNumber);
						stmt.setInt(9, chebiId);
						stmt.setString(10, hmdbId);
						stmt.setInt(11, pubChemCompound);
						stmt.setInt(12, pubChemSubstance);
						stmt.setString(13, solubility);
						stmt.setInt(14, charge);
						// Every row is tagged with the new library id in PLATESET_ID.
						stmt.setInt(15, newLibId);
						stmt.executeUpdate();
					} catch (Exception e) {
						new ErrorDialog("Failed to import multiplex library!",
								e);
					}
				}
				} finally {
					// Runs even if an earlier step throws, so the statement is closed and the
					// connection released.
					stmt.close();
					// Pairs with getConnection above; releasing the connection here keeps it from
					// being held after the loop.
					DatabaseManager.releaseConnection(conn);
				}

			} catch (Exception e) {
				new ErrorDialog("Failed to import multiplex library!", e);
			}
			dbFileReader.close();
		} catch (Exception e) {
			new ErrorDialog("Failed to import multiplex library!", e);
		}
		// Runs even when the import above failed, so the project always switches to the new
		// library id.
		ClusterFinderCore.getCurrentProject().setStandardLibraryId(newLibId);
		ClusterFinderCore.getDesktop().getMainPanel().getPlexDesignerPanel()
				.initMultiplexPlates(newLibId);
		setVisible(false);
	}

	/**
	 * Starts in the preferences home directory, falling back to the user's home when that is unset
	 * or missing. On approval it stores the file and shows its path in the source field.
	 */
	private void showLibraryEditFileChooser() {

		File projectDirectory = ClusterFinderCore.getConfiguration()
				.getPreferences()
				.getParameter(ClusterFinderPreferences.homeDirectory)
				.getValue();
		if (projectDirectory != null) {
			if (projectDirectory.exists() == false) {
				projectDirectory = new File(System.getProperty("user.home"));
			}
		} else {
			projectDirectory = new File(System.getProperty("user.home"));
		}
		JFileChooser chooser = new JFileChooser(projectDirectory);
		chooser.setMultiSelectionEnabled(false);
		// Without a format box in this layout, every file is offered.
		if (libFormatcomboBox != null) {
			LibraryFormat selectedFormat = (LibraryFormat) libFormatcomboBox
					.getSelectedItem();
			// The filter accepts the format's extension as given and in upper case, and the
			// all-files option is removed.
			chooser.setFileFilter(new FileNameExtensionFilter(selectedFormat
					.getName(), selectedFormat.getExtension(), selectedFormat
					.getExtension().toUpperCase()));
			chooser.setAcceptAllFileFilterUsed(false);
		}
		int returnVal = chooser.showOpenDialog(ClusterFinderCore.getDesktop()
				.getMainPanel());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			libraryFile = chooser.getSelectedFile();
			// Update GUI elements
			libSourceFileField.setText(libraryFile.toString());
		}
	}

	/**
	 * Acts only when the event comes from a MethodButton; on approval, the chosen path is written
	 * into each MethodField bound to that button's method.
	 */
	private void showLibraryFileChooser(ActionEvent event) {
		Class<? extends Object> eventSource = event.getSource().getClass();
		if (eventSource.equals(MethodButton.class)) {
			MethodButton mb = (MethodButton) event.getSource();
			mb.getAcqMethod();

			if (projectLibDirectory == null || !projectLibDirectory.exists()) {
				projectLibDirectory = new File(
						System.getProperty("user.home"));
			}

			JFileChooser chooser = new JFileChooser(projectLibDirectory);
			chooser.setMultiSelectionEnabled(false);
			LibraryFormat selectedFormat = (LibraryFormat) libFormatcomboBox
					.getSelectedItem();
			chooser.setFileFilter(new FileNameExtensionFilter(selectedFormat
					.getName(), selectedFormat.getExtension(), selectedFormat
					.getExtension().toUpperCase()));
			chooser.setAcceptAllFileFilterUsed(false);
			int returnVal = chooser.showOpenDialog(ClusterFinderCore
					.getDesktop().getMainPanel());
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Update GUI elements
				for (Component c : panel.getComponents()) {
					if (c instanceof MethodField
							&& ((MethodField) c).getAcqMethod().equals(
									mb.getAcqMethod())) {
						((MethodField) c).setText(chooser.getSelectedFile()
								.toString());
					}
				}
				// Remembers the folder so the next browse starts where this one ended.
				projectLibDirectory = chooser.getSelectedFile().getParentFile();
			}
		} else {
			return;
		}
	}
}
