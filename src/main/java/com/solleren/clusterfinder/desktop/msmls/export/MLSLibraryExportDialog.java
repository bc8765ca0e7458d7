/*
 * Swing dialog that exports compound and library features as one spectral library file per
 * acquisition method of the current project, in CEF, MSP or TSV format. Callers pass features
 * through one of the two setExportFeatures overloads, can point the embedded chooser at a folder
 * with setDefaultLibraryFolder or updateUiFromProject, and then show the dialog. The chooser only
 * supplies the target folder: saveLibrary reads its current directory, the text field gives the
 * file name prefix, and the combo box gives the format, whose item listener swaps the chooser's
 * filter. Export (or Enter) runs actionPerformed, then saveLibrary builds each method's feature
 * arrays and writeLibraryToFile hands them to LibraryWriter with the cutoff and missing-feature
 * setting.
 */
package com.solleren.clusterfinder.desktop.msmls.export;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.impl.LibraryFeatureImpl;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.LibraryWriter;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MLSLibraryExportDialog extends JDialog implements ActionListener, ItemListener 
{	
	private static final long serialVersionUID = -2030452360453491888L;
	
	/**
	 * Holds the file name prefix; saveLibrary falls back to "MS_library" when it is left empty.
	 */
	private JTextField fileTextField;
	
	JButton btnCancel;
	/**
	 * Default button of the dialog, and the only component that sends events to this class's
	 * actionPerformed.
	 */
	JButton exportLibButton;
	private Component verticalStrut;
	
	private Component horizontalStrut;
	private Component horizontalStrut_1;
	private Component verticalStrut_1;
	/**
	 * Features set as plain lists; saveLibrary adds them to every acquisition method's file, not
	 * just one.
	 */
	private ArrayList<CompoundFeature> compoundFeatures;	
	private ArrayList<LibraryFeature> libraryFeatures;
	
	/**
	 * These three values are passed unchanged to every LibraryWriter in writeLibraryToFile;
	 * libraryNameField is also the starting value of the prefix in saveLibrary.
	 */
	private String libraryNameField;
	private String libraryDescriptionField;
	private String libraryIdField;

	private JLabel lblMsmsCutoff;
	/**
	 * Integer percentage from 0 to 100, labelled as a share of the base peak and passed to
	 * LibraryWriter as the MS/MS cutoff.
	 */
	private JSpinner msmCutoffSpinner;
	private JLabel lblBasePeak;
	
	/**
	 * Read from the configuration once, when this dialog instance is constructed.
	 */
	double ppmMassAccuracy = ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();
	/**
	 * When ticked, saveLibrary adds placeholder features for undetected entities, and
	 * writeLibraryToFile stops asking LibraryWriter for detected features only.
	 */
	private JCheckBox includeMissingFeatures;
	private JFileChooser fileChooser;
	
	/**
	 * Features keyed by acquisition method; saveLibrary looks up each of the project's methods
	 * here and treats a missing key as no features.
	 */
	private Map<AcquisitionMethod, HashSet<CompoundFeature>> compoundFeatureMap;
	private Map<AcquisitionMethod, HashSet<LibraryFeature>> libraryFeatureMap;

	private FileNameExtensionFilter tsvFilter;
	private FileNameExtensionFilter cefFilter;
	private FileNameExtensionFilter mspFilter;
	private JComboBox<LibraryFormat> libFormatcomboBox;
	/**
	 * Action command on the export button, checked in actionPerformed before saving.
	 */
	private static final String EXPORT_LIB = "EXPORT_LIB";
	
	
	/**
	 * The lists and maps start empty, so an export before any setExportFeatures call writes files
	 * holding only missing-feature placeholders or nothing. setVisible(false) goes through the
	 * override below, which does nothing extra for false.
	 */
	public MLSLibraryExportDialog() 
	{		
		initPanel();
		
		compoundFeatures = new ArrayList<CompoundFeature>();
		libraryFeatures = new ArrayList<LibraryFeature>();
		compoundFeatureMap = new TreeMap<AcquisitionMethod, HashSet<CompoundFeature>>();
		libraryFeatureMap = new TreeMap<AcquisitionMethod, HashSet<LibraryFeature>>();
		
		setLocationRelativeTo(null);	
		setVisible(false);
	}
	
	/**
	 * Lays out rows 0 to 4 with the running nextLine counter; rows 5 to 7 use fixed gridy numbers,
	 * so inserting a row above them means updating those too.
	 */
	private void initPanel()
	{
		setSize(new Dimension(600, 650));
		int nextLine = 0;
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 131, 246, 0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Column 3 and row 1 are the only weighted cells, so extra width goes to column 3 and
		// extra height to the file chooser's row.
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		verticalStrut = Box.createVerticalStrut(20);
		GridBagConstraints gbc_verticalStrut = new GridBagConstraints();
		gbc_verticalStrut.insets = new Insets(0, 0, 5, 5);
		gbc_verticalStrut.gridx = 2;
		gbc_verticalStrut.gridy = nextLine;
		getContentPane().add(verticalStrut, gbc_verticalStrut);
		nextLine++;
		
		initFileChooser();
		fileChooser.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagConstraints gbc_fileChooser = new GridBagConstraints();
		gbc_fileChooser.fill = GridBagConstraints.BOTH;
		gbc_fileChooser.gridwidth = 3;
		gbc_fileChooser.insets = new Insets(0, 0, 5, 5);
		gbc_fileChooser.gridx = 1;
		gbc_fileChooser.gridy = nextLine;
		getContentPane().add(fileChooser, gbc_fileChooser);
		nextLine++;
		
		JLabel lblFileName = new JLabel("File name prefix");
		GridBagConstraints gbc_lblFileName = new GridBagConstraints();
		gbc_lblFileName.anchor = GridBagConstraints.EAST;
		gbc_lblFileName.insets = new Insets(0, 0, 5, 5);
		gbc_lblFileName.gridx = 1;
		gbc_lblFileName.gridy = nextLine;
		getContentPane().add(lblFileName, gbc_lblFileName);
		
		fileTextField = new JTextField();
		GridBagConstraints gbc_fileTextField = new GridBagConstraints();
		gbc_fileTextField.gridwidth = 2;
		gbc_fileTextField.insets = new Insets(0, 0, 5, 5);
		gbc_fileTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_fileTextField.gridx = 2;
		gbc_fileTextField.gridy = nextLine;
		getContentPane().add(fileTextField, gbc_fileTextField);
		fileTextField.setColumns(10);
		nextLine++;
		
		horizontalStrut = Box.createHorizontalStrut(20);
		GridBagConstraints gbc_horizontalStrut = new GridBagConstraints();
		gbc_horizontalStrut.insets = new Insets(0, 0, 5, 5);
		gbc_horizontalStrut.gridx = 0;
		gbc_horizontalStrut.gridy = nextLine;
		getContentPane().add(horizontalStrut, gbc_horizontalStrut);
		
		JLabel lblFormat = new JLabel("Export format");
		GridBagConstraints gbc_lblFormat = new GridBagConstraints();
		gbc_lblFormat.anchor = GridBagConstraints.EAST;
		gbc_lblFormat.insets = new Insets(0, 0, 5, 5);
		gbc_lblFormat.gridx = 1;
		gbc_lblFormat.gridy = nextLine;
		getContentPane().add(lblFormat, gbc_lblFormat);
		
		// CEF is the first item and so the initial selection; no ItemEvent fires for it, which is
		// why setVisible installs the CEF filter itself.
		LibraryFormat[] libFormats = {LibraryFormat.CEF, LibraryFormat.MSP, LibraryFormat.TSV};
		libFormatcomboBox = new JComboBox<LibraryFormat>(new DefaultComboBoxModel<LibraryFormat>(libFormats));
		libFormatcomboBox.addItemListener(this);
		GridBagConstraints gbc_libFormatcomboBox = new GridBagConstraints();
		gbc_libFormatcomboBox.gridwidth = 2;
		gbc_libFormatcomboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_libFormatcomboBox.insets = new Insets(0, 0, 5, 5);
		gbc_libFormatcomboBox.gridx = 2;
		gbc_libFormatcomboBox.gridy = nextLine;
		getContentPane().add(libFormatcomboBox, gbc_libFormatcomboBox);
		
		horizontalStrut_1 = Box.createHorizontalStrut(20);
		GridBagConstraints gbc_horizontalStrut_1 = new GridBagConstraints();
		gbc_horizontalStrut_1.insets = new Insets(0, 0, 5, 0);
		gbc_horizontalStrut_1.gridx = 4;
		gbc_horizontalStrut_1.gridy = nextLine;
		getContentPane().add(horizontalStrut_1, gbc_horizontalStrut_1);
		nextLine ++ ;
		
		lblMsmsCutoff = new JLabel("MSMS cutoff");
		GridBagConstraints gbc_lblMsmsCutoff = new GridBagConstraints();
		gbc_lblMsmsCutoff.anchor = GridBagConstraints.EAST;
		gbc_lblMsmsCutoff.insets = new Insets(0, 0, 5, 5);
		gbc_lblMsmsCutoff.gridx = 1;
		gbc_lblMsmsCutoff.gridy = nextLine;
		getContentPane().add(lblMsmsCutoff, gbc_lblMsmsCutoff);
		
		msmCutoffSpinner = new JSpinner();
		// Integer arguments make the model return Integer values, which the cast in
		// writeLibraryToFile relies on.
		msmCutoffSpinner.setModel(new SpinnerNumberModel(5, 0, 100, 1));
		GridBagConstraints gbc_msmCutoffSpinner = new GridBagConstraints();
		gbc_msmCutoffSpinner.fill = GridBagConstraints.HORIZONTAL;
		gbc_msmCutoffSpinner.insets = new Insets(0, 0, 5, 5);
		gbc_msmCutoffSpinner.gridx = 2;
		gbc_msmCutoffSpinner.gridy = nextLine;
		getContentPane().add(msmCutoffSpinner, gbc_msmCutoffSpinner);
		
		lblBasePeak = new JLabel("% base peak");
		GridBagConstraints gbc_lblBasePeak = new GridBagConstraints();
		gbc_lblBasePeak.anchor = GridBagConstraints.WEST;
		gbc_lblBasePeak.insets = new Insets(0, 0, 5, 5);
		gbc_lblBasePeak.gridx = 3;
		gbc_lblBasePeak.gridy = nextLine;
		getContentPane().add(lblBasePeak, gbc_lblBasePeak);
		nextLine ++;
		
		exportLibButton = new JButton("Export library");
		exportLibButton.addActionListener(this);
		
		includeMissingFeatures = new JCheckBox("Include missing features");
		GridBagConstraints gbc_includeMissingFeatures = new GridBagConstraints();
		gbc_includeMissingFeatures.anchor = GridBagConstraints.WEST;
		gbc_includeMissingFeatures.insets = new Insets(0, 0, 5, 5);
		gbc_includeMissingFeatures.gridx = 2;
		gbc_includeMissingFeatures.gridy = 5;
		getContentPane().add(includeMissingFeatures, gbc_includeMissingFeatures);
		
		btnCancel = new JButton("Cancel");
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.anchor = GridBagConstraints.EAST;
		gbc_btnCancel.insets = new Insets(0, 0, 5, 5);
		gbc_btnCancel.gridx = 2;
		gbc_btnCancel.gridy = 6;
		getContentPane().add(btnCancel, gbc_btnCancel);
		GridBagConstraints gbc_exportLibButton = new GridBagConstraints();
		gbc_exportLibButton.fill = GridBagConstraints.HORIZONTAL;
		gbc_exportLibButton.insets = new Insets(0, 0, 5, 5);
		gbc_exportLibButton.gridx = 3;
		gbc_exportLibButton.gridy = 6;
		getContentPane().add(exportLibButton, gbc_exportLibButton);
		exportLibButton.setActionCommand(EXPORT_LIB);
		nextLine ++;
		
		verticalStrut_1 = Box.createVerticalStrut(20);
		GridBagConstraints gbc_verticalStrut_1 = new GridBagConstraints();
		gbc_verticalStrut_1.insets = new Insets(0, 0, 0, 5);
		gbc_verticalStrut_1.gridx = 2;
		gbc_verticalStrut_1.gridy = 7;
		getContentPane().add(verticalStrut_1, gbc_verticalStrut_1);
		
		// The button is already in this dialog's content pane, so this is the dialog's own root
		// pane; Enter then triggers Export.
		JRootPane rootPane = SwingUtilities.getRootPane(exportLibButton);
		rootPane.setDefaultButton(exportLibButton);
		ActionListener escListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};

		// Esc and the Cancel button share one listener that only hides the dialog, leaving
		// features and settings in place for the next showing.
		rootPane.registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		btnCancel.addActionListener(escListener);
		
				
		// pack() resizes the dialog to the layout's preferred size, after the explicit setSize
		// above.
		pack();
	}
	


	/**
	 * The chooser's own buttons are hidden because the dialog's Export and Cancel act for it. The
	 * filters are only created here; setVisible and itemStateChanged install them.
	 */
	private void initFileChooser() 
	{
		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		fileChooser.setAcceptAllFileFilterUsed( false );
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setControlButtonsAreShown(false);
		
		// FileNameExtensionFilter compares extensions case-insensitively, so "TXT" also matches
		// ".txt".
		tsvFilter = new FileNameExtensionFilter(
		        "Tab-sepatated text files", "TXT", "TSV");
		cefFilter = new FileNameExtensionFilter(
		        "CEF files", "cef", "CEF");
		mspFilter = new FileNameExtensionFilter(
		        "NIST MSP files", "MSP");
		
	}
	
	/**
	 * Each showing resets the format to CEF and makes sure the CEF filter is available, whatever
	 * was selected the last time.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if(visible)
		{			
			// If CEF is already selected, this fires no item event, so the filter is added
			// explicitly on the next line.
			libFormatcomboBox.setSelectedItem(LibraryFormat.CEF);
			fileChooser.addChoosableFileFilter(cefFilter);
		}		
		super.setVisible(visible);
	}
	
	
	/**
	 * Reacts only to the SELECTED half of a selection change, and only for LibraryFormat items.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) 
	{
		if(event.getStateChange()== ItemEvent.SELECTED && event.getItem().getClass().equals(LibraryFormat.class))
		{
			LibraryFormat format = (LibraryFormat)event.getItem();
			// Filters from the previous format are removed, and accept-all is not re-added because
			// it was disabled. setFileFilter then adds and selects the one filter for the chosen
			// format.
			fileChooser.resetChoosableFileFilters();
			
			
			if(format.equals(LibraryFormat.TSV))
				fileChooser.setFileFilter(tsvFilter);
			
			if(format.equals(LibraryFormat.CEF))
				fileChooser.setFileFilter(cefFilter);
			
			if(format.equals(LibraryFormat.MSP))
				fileChooser.setFileFilter(mspFilter);
			
			
		}
		
	}

	/**
	 * Only the export button is registered here, so the command check below sees EXPORT_LIB for
	 * its clicks and for Enter.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		String command = e.getActionCommand();
		
		// Without a selected file, trigger the chooser's approve action so a typed name or folder gets committed
		if(fileChooser.getSelectedFile()==null )
		{
			for(ActionListener listener : fileChooser.getUI().getDefaultButton(fileChooser).getActionListeners())
			{
				listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ApproveSelection") { } );
			}
		}
		
		else if(fileChooser.getSelectedFile().getName().isEmpty())
		{
			for(ActionListener listener : fileChooser.getUI().getDefaultButton(fileChooser).getActionListeners())
			{
				listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ApproveSelection") { } );
			}
		}
		
		if(command.equals(EXPORT_LIB) )
		{
			saveLibrary();
		}		
	}
	
	/**
	 * The given features are written for every method of the project, and the maps set before are
	 * dropped.
	 */
	public void setExportFeatures(ArrayList<CompoundFeature> featuresToExport, ArrayList<LibraryFeature> libFeatures)
	{		
		// Replacing the maps with empty ones means per-method features from an earlier map-based
		// call are not exported with these lists.
		compoundFeatures.clear();
		libraryFeatures.clear();
		compoundFeatureMap = new TreeMap<AcquisitionMethod, HashSet<CompoundFeature>>();
		libraryFeatureMap = new TreeMap<AcquisitionMethod, HashSet<LibraryFeature>>();
	
		// featuresToExport must not be null, since addAll would throw; libFeatures may be null and
		// then adds nothing.
		compoundFeatures.addAll(featuresToExport);
		
		if(libFeatures!=null)
			libraryFeatures.addAll(libFeatures);
		
	}
	
	/**
	 * Clears the list-based features. A null map argument keeps the map from the previous call,
	 * and non-null maps are stored by reference, so changes the caller makes later show up in the
	 * export.
	 */
	public void setExportFeatures(Map<AcquisitionMethod, HashSet<CompoundFeature>> newCompoundFeatureMap, Map<AcquisitionMethod, HashSet<LibraryFeature>> newLibraryFeatureMap)
	{		
		compoundFeatures.clear();
		libraryFeatures.clear();
	
		if(newCompoundFeatureMap!=null)
			compoundFeatureMap = newCompoundFeatureMap;
		
		if(newLibraryFeatureMap!=null)
			libraryFeatureMap = newLibraryFeatureMap;
		
	}
	
	/**
	 * A path that does not exist or is not a directory is ignored without any message.
	 */
	public void setDefaultLibraryFolder(String libFolderPath)
	{
		File libFolder = new File(libFolderPath);
		if(libFolder.exists() && libFolder.isDirectory())
			fileChooser.setCurrentDirectory(libFolder);
	}
	
	/**
	 * Points the chooser at the project's "Libraries" folder when it exists; otherwise the chooser
	 * stays in its current directory.
	 */
	public void updateUiFromProject()
	{
		ClusterFinderProject currentProject = ClusterFinderCore.getCurrentProject();
		File projectLibDirectory = new File(currentProject.getProjectInformation().getProjectPath()+File.separator+"Libraries");
	
		if(projectLibDirectory.exists())
			fileChooser.setCurrentDirectory(projectLibDirectory);
		
		fileChooser.rescanCurrentDirectory();
		
		// Selecting an empty-path file clears any name left in the chooser from an earlier export.
		File f = new File("");
		File[] files = new File[]{f};
		
		fileChooser.setSelectedFile(f);
		fileChooser.setSelectedFiles(files);
		fileChooser.repaint();		
	}
	
	
	/**
	 * Writes every file and then hides the dialog; if the folder is invalid it warns and returns
	 * before writing anything.
	 */
	private void saveLibrary()
	{		
		File libDir = fileChooser.getCurrentDirectory();
		if(libDir==null)
		{
			// Fallback used only when the chooser has no current directory; it is still checked
			// for existence below.
			libDir = new File(ClusterFinderCore.getCurrentProject().getProjectInformation().getProjectPath()+File.separator+"Libraries");
		}

		if(!libDir.exists() || !libDir.isDirectory())
		{
			MessageBox.showWarningMsg("Directory "+ libDir+" doesn't exist!\nPlease select valid directory.");
			return;
		}
		
		String libFileName  = libraryNameField;
		if(fileTextField!=null)
			libFileName = fileTextField.getText();
		
		if(libFileName.isEmpty())
			libFileName = "MS_library";
		
		ClusterFinderProject currentProject = ClusterFinderCore.getProjectManager().getCurrentProject();

		ArrayList<CompoundFeature> cFeatures = new ArrayList<CompoundFeature>();
		ArrayList<LibraryFeature> lFeatures = new ArrayList<LibraryFeature>();

		// Both entity sets live outside the method loop. The detected set is cleared for each
		// method, so an entity counts as detected only under the methods where it was found.
		HashSet<ChemicalEntity> allEntities = new HashSet<ChemicalEntity>();

		HashSet<ChemicalEntity> detectedEntities = new HashSet<ChemicalEntity>();

		// One file is written per acquisition method of the current project. A method with no
		// entry in either map still gets a file, built from the features set as lists, from
		// missing-feature placeholders or from nothing.
		for(AcquisitionMethod am: currentProject.getAcquisitionMethods() ) 
		{
			cFeatures.clear();
			lFeatures.clear();
			detectedEntities.clear();

			if(compoundFeatureMap.get(am)!=null)
				cFeatures.addAll(compoundFeatureMap.get(am));


			if(libraryFeatureMap.get(am)!=null)
				lFeatures.addAll(libraryFeatureMap.get(am));
			// List-based features are appended after the map entries, so each method's file gets
			// its own map features plus all list features.
			cFeatures.addAll(compoundFeatures);
			lFeatures.addAll(libraryFeatures);

			for(CompoundFeature f : cFeatures)
			{
				// This changes the shared feature objects, so after the loop they carry the last
				// method. Each file is written inside its own iteration and therefore sees the
				// method it belongs to.
				f.setAcquisitionMethod(am);
				detectedEntities.add(f.getChemicalEntity());
			}

			for(LibraryFeature lf : lFeatures)
			{
				lf.setAcquisitionMethod(am);
				detectedEntities.add(lf.getChemicalEntity());
			}


			// allEntities collects every chemical entity named by any sample in the experiment
			// design; re-adding them for each method changes nothing because it is a set.
			if(includeMissingFeatures.isSelected())
			{
				for(ExperimentalSample es : ClusterFinderCore.getExperimentDesign().getAllSamples())
				{					
					allEntities.addAll(Arrays.asList(es.getChemicalEntities()));
				}

				for(ChemicalEntity ce : allEntities)
				{
					if(!detectedEntities.contains(ce))
					{
						// A placeholder built from the entity alone stands for an entity that has
						// no feature under this method.
						LibraryFeature nf = new LibraryFeatureImpl(ce);
						nf.setAcquisitionMethod(am);
						lFeatures.add(nf);
					}
						
				}

			}

			CompoundFeature[] methodFeatures  = cFeatures.toArray(new CompoundFeature[cFeatures.size()]);
			LibraryFeature[] methodLibraryFeatures = lFeatures.toArray(new LibraryFeature[lFeatures.size()]);

			// For example, prefix "MS_library" and a method named "HILIC" give "MS_library -
			// HILIC." followed by the selected format's extension in the chosen folder; a second
			// export with the same inputs targets the same path.
			File libFile = new File(libDir +File.separator+libFileName +" - "+am.getMethodName()+"."+((LibraryFormat)libFormatcomboBox.getSelectedItem()).getExtension());
			
			writeLibraryToFile(libFile, methodFeatures, methodLibraryFeatures);
		}
				
		// Hiding the dialog comes before the completion message.
		setVisible(false);
		MessageBox.showInfoMsg("Library export completed");

	}
	
	/**
	 * Reads the cutoff, detected-only flag and format from the controls again for each file; they
	 * cannot change during one save, so all files share the same settings.
	 */
	private void writeLibraryToFile(File libraryFile, CompoundFeature[] cpdFeatureList, LibraryFeature[] libFeatureList)
	{
		
		int msmsCutoff = (Integer) msmCutoffSpinner.getValue();
		// Unticked "Include missing features" means LibraryWriter is asked to write detected
		// features only.
		boolean writeDetectedOnly = !includeMissingFeatures.isSelected();
		
		LibraryWriter libWriter= new LibraryWriter(libraryFile, cpdFeatureList, libFeatureList, writeDetectedOnly, msmsCutoff, true);
		libWriter.setLibraryNameField(libraryNameField);
		libWriter.setLibraryIdField(libraryIdField);
		libWriter.setLibraryDescriptionField(libraryDescriptionField);
		
		libWriter.writeLibrary((LibraryFormat)libFormatcomboBox.getSelectedItem());	
		
	}	

}
