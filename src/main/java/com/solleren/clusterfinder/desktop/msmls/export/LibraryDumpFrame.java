/*
 * Swing window that exports mass-spectral library files in one of three modes: the whole project,
 * a merged set of features, or a single library taken from the database. Callers fill it through
 * setExportFeatures, the name setters and updateUiFromProject or setDefaultLibraryFolder, then
 * show it; the layout is built once in initPanel, and the frame is hidden rather than disposed, so
 * it is reused. The Export button (or Enter) goes through actionPerformed to saveLibrary, which
 * picks the folder and base name and dispatches by mode to a save method that builds feature
 * arrays and hands them to LibraryWriter in the format chosen in the combo box. The format combo
 * drives the file chooser's extension filter through itemStateChanged.
 */
package com.solleren.clusterfinder.desktop.msmls.export;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibExportSplitHandling;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.Polarity;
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
import java.text.NumberFormat;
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Acts as its own listener for the Export button and the format combo; Cancel and Escape use a
 * separate listener built in initPanel.
 */
public class LibraryDumpFrame extends JFrame implements ActionListener, ItemListener {

    /**
     * Exists only in PROJECT mode and stays null in the others; saveLibrary and setLibraryName
     * test it for null to decide where the file name comes from.
     */
    private JTextField fileTextField;
    private LibraryExportMode libraryExportMode;
    JButton btnCancel;
    JButton exportLibButton;
    /**
     * Built only outside LIB_FROM_DATABASE mode, so it is null there; it is disabled with SPLIT
     * preselected, so the save methods read SPLIT unless other code changes it.
     */
    JComboBox methodSplitcomboBox;
    JComboBox libFormatcomboBox;
    private Component verticalStrut;
    private Component horizontalStrut;
    private Component horizontalStrut_1;
    private Component verticalStrut_1;
    /**
     * Flat feature lists used by MERGE and LIB_FROM_DATABASE; the non-split PROJECT path
     * overwrites them with the concatenation of the per-method maps.
     */
    private ArrayList<CompoundFeature> compoundFeatures;
    private ArrayList<LibraryFeature> libraryFeatures;
    /**
     * Used as the file name when there is no prefix field, and passed to LibraryWriter as the
     * library name on every export.
     */
    private String libraryNameField;
    private String libraryDescriptionField;
    private String libraryIdField;
    private JLabel lblMsmsCutoff;
    private JSpinner msmCutoffSpinner;
    private JLabel lblBasePeak;
    /**
     * Also null in LIB_FROM_DATABASE mode; writeLibraryToFile reads it, so that method is reached
     * only from the PROJECT and MERGE paths.
     */
    private JCheckBox includeMissingFeatures;

    /**
     * Read from the core configuration when the class loads, so that configuration must be
     * available before this class is first used.
     */
    private static final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    private static final NumberFormat retentionFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private static final NumberFormat intensityFormat = ClusterFinderCore.getConfiguration().getIntensityFormat();

    /**
     * Action command set on the Export button; actionPerformed saves only when the event carries
     * it.
     */
    private final static String EXPORT_LIB = "EXPORT_LIB"; //NOI18N
    private final static String BROWSE_TO_LIBDIR = "BROWSE_TO_LIBDIR"; //NOI18N

    private JFileChooser fileChooser;
    /**
     * TreeMap without a comparator, so keys must be mutually comparable; setExportFeatures may
     * replace it with the caller's own map.
     */
    private Map<AcquisitionMethod, HashSet<CompoundFeature>> compoundFeatureMap; // map containing assigned features for each acquisition method
    private Map<AcquisitionMethod, HashSet<LibraryFeature>> libraryFeatureMap;//map containing library features for each acquisition method
    /**
     * Kept as fields so itemStateChanged and setVisible can reinstall the same filter instances.
     */
    private FileNameExtensionFilter cflibFilter;
    private FileNameExtensionFilter cefFilter;
    private FileNameExtensionFilter mspFilter;

    /**
     * Creates new form LibraryDumpFrame
     */
    public LibraryDumpFrame(LibraryExportMode exportMode) {
        super();
        this.libraryExportMode = exportMode;
        // The layout depends on libraryExportMode, so the mode has to be stored before initPanel
        // runs.
        initPanel();
        compoundFeatures = new ArrayList<>();
        libraryFeatures = new ArrayList<>();
        compoundFeatureMap = new TreeMap<>();
        libraryFeatureMap = new TreeMap<>();
        setLocationRelativeTo(null);
        // Goes through the overridden setVisible, which acts only on true, so the frame starts
        // hidden with no format reset.
        this.setVisible(false);
    }

    /**
     * Lays out rows top to bottom with nextLine as the row counter, so rows skipped in a mode
     * leave no gaps in the grid.
     */
    private void initPanel() {
        this.setSize(new Dimension(600, 650));
        int nextLine = 0, col = 0;
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0, 131, 246, 0, 0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Column 3 carries the only horizontal weight and row 1, the file chooser row, the only
        // vertical weight, so extra space goes to the chooser; the trailing Double.MIN_VALUE
        // entries follow the GridBagLayout convention.
        gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        getContentPane().setLayout(gridBagLayout);
        verticalStrut = Box.createVerticalStrut(20);
        GridBagConstraints gbc_verticalStrut = new GridBagConstraints();
        gbc_verticalStrut.insets = new Insets(0, 0, 5, 5);
        gbc_verticalStrut.gridx = 2;
        gbc_verticalStrut.gridy = nextLine++;
        getContentPane().add(verticalStrut, gbc_verticalStrut);
        // The chooser must exist before its border is set and it is added to the grid.
        initFileChooser();    
        fileChooser.setBorder(new EmptyBorder(5, 5, 5, 5));
        GridBagConstraints gbc_fileChooser = new GridBagConstraints();
        gbc_fileChooser.fill = GridBagConstraints.BOTH;
        // Spans columns 1 to 3 so the embedded chooser stretches with the window.
        gbc_fileChooser.gridwidth = 3;
        gbc_fileChooser.insets = new Insets(0, 0, 5, 5);
        gbc_fileChooser.gridx = col + 1;
        gbc_fileChooser.gridy = nextLine++;
        getContentPane().add(fileChooser, gbc_fileChooser);
        
        // Only PROJECT mode asks for a prefix; saveLibrariesForProject builds the per-method or
        // single file names from it.
        if(libraryExportMode.equals(LibraryExportMode.PROJECT)){
            JLabel lblFileName = new JLabel("File name prefix");
            GridBagConstraints gbc_lblFileName = new GridBagConstraints();
            gbc_lblFileName.anchor = GridBagConstraints.EAST;
            gbc_lblFileName.insets = new Insets(0, 0, 5, 5);
            gbc_lblFileName.gridx = col + 1;
            gbc_lblFileName.gridy = nextLine;
            getContentPane().add(lblFileName, gbc_lblFileName);
            fileTextField = new JTextField();
            GridBagConstraints gbc_fileTextField = new GridBagConstraints();
            gbc_fileTextField.gridwidth = 2;
            gbc_fileTextField.insets = new Insets(0, 0, 5, 5);
            gbc_fileTextField.fill = GridBagConstraints.HORIZONTAL;
            gbc_fileTextField.gridx = col + 2;
            gbc_fileTextField.gridy = nextLine;
            getContentPane().add(fileTextField, gbc_fileTextField);
            fileTextField.setColumns(10);
            nextLine++;
        }
        
        horizontalStrut = Box.createHorizontalStrut(20);
        GridBagConstraints gbc_horizontalStrut = new GridBagConstraints();
        gbc_horizontalStrut.insets = new Insets(0, 0, 5, 5);
        gbc_horizontalStrut.gridx = col;
        gbc_horizontalStrut.gridy = nextLine;
        getContentPane().add(horizontalStrut, gbc_horizontalStrut);
        JLabel lblFormat = new JLabel("Export format");
        GridBagConstraints gbc_lblFormat = new GridBagConstraints();
        gbc_lblFormat.anchor = GridBagConstraints.EAST;
        gbc_lblFormat.insets = new Insets(0, 0, 5, 5);
        gbc_lblFormat.gridx = col + 1;
        gbc_lblFormat.gridy = nextLine;
        getContentPane().add(lblFormat, gbc_lblFormat);
        // The model selects CEF, its first item, before the item listener is attached, so no
        // selection event fires for it; TSV is handled in itemStateChanged but not listed here.
        LibraryFormat[] libFormats = {LibraryFormat.CEF, LibraryFormat.MSP};
        libFormatcomboBox = new JComboBox();
        libFormatcomboBox.setModel(new DefaultComboBoxModel(libFormats));
        libFormatcomboBox.addItemListener(this);

        GridBagConstraints gbc_libFormatcomboBox = new GridBagConstraints();
        gbc_libFormatcomboBox.gridwidth = 2;
        gbc_libFormatcomboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_libFormatcomboBox.insets = new Insets(0, 0, 5, 5);
        gbc_libFormatcomboBox.gridx = col + 2;
        gbc_libFormatcomboBox.gridy = nextLine;
        getContentPane().add(libFormatcomboBox, gbc_libFormatcomboBox);
        horizontalStrut_1 = Box.createHorizontalStrut(20);
        GridBagConstraints gbc_horizontalStrut_1 = new GridBagConstraints();
        gbc_horizontalStrut_1.insets = new Insets(0, 0, 5, 0);
        gbc_horizontalStrut_1.gridx = col + 4;
        gbc_horizontalStrut_1.gridy = nextLine;
        getContentPane().add(horizontalStrut_1, gbc_horizontalStrut_1);
        
        nextLine++;
        if(!libraryExportMode.equals(LibraryExportMode.LIB_FROM_DATABASE)){//no methods handling for libs exported from db
            JLabel lblMethodsHandling = new JLabel("Methods handling");
            GridBagConstraints gbc_lblMethodsHandling = new GridBagConstraints();
            gbc_lblMethodsHandling.insets = new Insets(0, 0, 5, 5);
            gbc_lblMethodsHandling.anchor = GridBagConstraints.EAST;
            gbc_lblMethodsHandling.gridx = col + 1;
            gbc_lblMethodsHandling.gridy = nextLine;
            getContentPane().add(lblMethodsHandling, gbc_lblMethodsHandling);
            methodSplitcomboBox = new JComboBox();
            methodSplitcomboBox.setModel(new DefaultComboBoxModel(LibExportSplitHandling.values()));
            methodSplitcomboBox.setSelectedItem(LibExportSplitHandling.SPLIT);
            // Disabled so the user cannot switch away from SPLIT in this window.
            methodSplitcomboBox.setEnabled(false);
            GridBagConstraints gbc_methodSplitcomboBox = new GridBagConstraints();
            gbc_methodSplitcomboBox.gridwidth = 2;
            gbc_methodSplitcomboBox.insets = new Insets(0, 0, 5, 5);
            gbc_methodSplitcomboBox.fill = GridBagConstraints.HORIZONTAL;
            gbc_methodSplitcomboBox.gridx = col + 2;
            gbc_methodSplitcomboBox.gridy = nextLine;
            getContentPane().add(methodSplitcomboBox, gbc_methodSplitcomboBox);

            nextLine++;

            includeMissingFeatures = new JCheckBox("Include undetected compounds (text format ony)");
            GridBagConstraints gbc_cbIncludeMissing = new GridBagConstraints();
            gbc_cbIncludeMissing.gridwidth = 2;
            gbc_cbIncludeMissing.insets = new Insets(0, 0, 5, 5);
            gbc_cbIncludeMissing.anchor = GridBagConstraints.EAST;
            gbc_cbIncludeMissing.gridx = col + 1;
            gbc_cbIncludeMissing.gridy = nextLine;
            getContentPane().add(includeMissingFeatures, gbc_cbIncludeMissing);
            
            nextLine++;
        }
        lblMsmsCutoff = new JLabel("MSMS cutoff");
        GridBagConstraints gbc_lblMsmsCutoff = new GridBagConstraints();
        gbc_lblMsmsCutoff.anchor = GridBagConstraints.EAST;
        gbc_lblMsmsCutoff.insets = new Insets(0, 0, 5, 5);
        gbc_lblMsmsCutoff.gridx = col + 1;
        gbc_lblMsmsCutoff.gridy = nextLine;
        getContentPane().add(lblMsmsCutoff, gbc_lblMsmsCutoff);

        msmCutoffSpinner = new JSpinner();
        // Starts at 5 and is limited to 0 through 100 in steps of 1; the label beside it presents
        // the value as a percentage of the base peak, and it is passed unchanged to LibraryWriter
        // as the MSMS cutoff.
        msmCutoffSpinner.setModel(new SpinnerNumberModel(5, 0, 100, 1));
        GridBagConstraints gbc_msmCutoffSpinner = new GridBagConstraints();
        gbc_msmCutoffSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_msmCutoffSpinner.insets = new Insets(0, 0, 5, 5);
        gbc_msmCutoffSpinner.gridx = col + 2;
        gbc_msmCutoffSpinner.gridy = nextLine;
        getContentPane().add(msmCutoffSpinner, gbc_msmCutoffSpinner);

        lblBasePeak = new JLabel("% base peak");
        GridBagConstraints gbc_lblBasePeak = new GridBagConstraints();
        gbc_lblBasePeak.anchor = GridBagConstraints.WEST;
        gbc_lblBasePeak.insets = new Insets(0, 0, 5, 5);
        gbc_lblBasePeak.gridx = col + 3;
        gbc_lblBasePeak.gridy = nextLine;
        getContentPane().add(lblBasePeak, gbc_lblBasePeak);
        nextLine++;

        // Created before Cancel but placed to its right, in column 3 of the same row.
        exportLibButton = new JButton("Export library");
        exportLibButton.addActionListener(this);

        btnCancel = new JButton("Cancel");
        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.anchor = GridBagConstraints.EAST;
        gbc_btnCancel.insets = new Insets(0, 0, 5, 5);
        gbc_btnCancel.gridx = col + 2;
        gbc_btnCancel.gridy = nextLine;
        getContentPane().add(btnCancel, gbc_btnCancel);
        GridBagConstraints gbc_exportLibButton = new GridBagConstraints();
        gbc_exportLibButton.fill = GridBagConstraints.HORIZONTAL;
        gbc_exportLibButton.insets = new Insets(0, 0, 5, 5);
        gbc_exportLibButton.gridx = col + 3;
        gbc_exportLibButton.gridy = nextLine;
        getContentPane().add(exportLibButton, gbc_exportLibButton);
        exportLibButton.setActionCommand(EXPORT_LIB);
        
        nextLine++;
        
        verticalStrut_1 = Box.createVerticalStrut(20);
        GridBagConstraints gbc_verticalStrut_1 = new GridBagConstraints();
        gbc_verticalStrut_1.insets = new Insets(0, 0, 5, 5);
        gbc_verticalStrut_1.gridx = col + 2;
        gbc_verticalStrut_1.gridy = nextLine;
        getContentPane().add(verticalStrut_1, gbc_verticalStrut_1);
        
        // Looked up through the button, which works only because the button was already added to
        // the content pane; before that it would have no root pane.
        JRootPane rootPane = SwingUtilities.getRootPane(exportLibButton);
        rootPane.setDefaultButton(exportLibButton);
        // Shared by Escape and Cancel; it only hides the frame, keeping the entered state and the
        // chooser's folder for the next showing.
        ActionListener escListener = new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                LibraryDumpFrame.this.setVisible(false);
            }
        };
        rootPane.registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        btnCancel.addActionListener(escListener);
        
        // pack resizes the window to the layout's preferred size, replacing the 600 by 650 set at
        // the start.
        pack();
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // A combo change also fires DESELECTED for the old item; reacting only to SELECTED keeps
        // the filters from being reset twice.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            // The class check keeps the handler to format items.
            if (event.getItem().getClass().equals(LibraryFormat.class)) {
                LibraryFormat format = (LibraryFormat) event.getItem();
                // Clearing first leaves exactly one filter, the new format's, because the
                // all-files filter is switched off in initFileChooser.
                fileChooser.resetChoosableFileFilters();
                if(format.equals(LibraryFormat.TSV)){
                    fileChooser.setFileFilter(cflibFilter);
                }
                if (format.equals(LibraryFormat.CEF)) {
                    fileChooser.setFileFilter(cefFilter);
                }
                if (format.equals(LibraryFormat.MSP)) {
                    fileChooser.setFileFilter(mspFilter);
                }
            }
        }
    }
    
    private void initFileChooser(){
        fileChooser = new JFileChooser();
        if(!libraryExportMode.equals(LibraryExportMode.PROJECT)){//for single library files library name can be changed via filechooser interface
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        // With the all-files filter off and the chooser's own buttons hidden, the listing is
        // narrowed to the current format's filter and saving starts only from this frame's Export
        // button or Enter.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setControlButtonsAreShown(false);
        cflibFilter = new FileNameExtensionFilter("IROA library files", "cflib");
        cefFilter = new FileNameExtensionFilter("CEF files", "cef", "CEF");
        // FileNameExtensionFilter compares extensions without regard to case, so this filter also
        // lists lower-case .msp files.
        mspFilter = new FileNameExtensionFilter("NIST MSP files", "MSP");
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Each showing resets the format to CEF. If CEF is already selected, as at first
            // showing, no item event fires and itemStateChanged installs nothing, so the CEF
            // filter is added directly; when an event did fire, the chooser already holds that
            // filter and does not add it twice.
            libFormatcomboBox.setSelectedItem(LibraryFormat.CEF);
            
            fileChooser.addChoosableFileFilter(cefFilter);
        }
        super.setVisible(visible);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {//NOTE: when this method is called as a result of Enter beeing pressed
                                                //the 2 actionPerformed methods are called: one for the component which has focus
                                                //and one for default button (in this case - exportlibbutton)
                                                //see: this.rootPane.setDefaultButton method comments
                                                //when the dialog is used to enter library name (single library export)
                                                //fileChooser.getSelectedFile will return a file with no path and empty name
                                                //and fileChooser.getSelectedFile().getName().isEmpty() check is used for the default button to fire
        String command = e.getActionCommand();
        
        // Runs the chooser's own approve action through the listeners on its hidden default
        // button, so a name typed into the chooser's file-name field becomes the selected file
        // before saveLibrary reads it; this happens when nothing is selected or when the selection
        // is the empty File that updateUiFromProject installs.
        if(fileChooser.getSelectedFile() == null) {
            for (ActionListener a : fileChooser.getUI().getDefaultButton(fileChooser).getActionListeners()) {
                a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ApproveSelection") {
                });
            }
        }else if(fileChooser.getSelectedFile().getName().isEmpty()){
            for (ActionListener a : fileChooser.getUI().getDefaultButton(fileChooser).getActionListeners()) {
                a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ApproveSelection") {
                });
            }
        }
        // Only the Export command saves; other events reaching this method only commit the
        // chooser's selection.
        if (command.equals(EXPORT_LIB)) {
            saveLibrary();
        }
    }
    
    public void setDefaultLibraryFolder(String libFolderPath){
        File libFolder = new File(libFolderPath);
        // A path that is missing or not a folder is ignored and the chooser keeps its current
        // folder.
        if(libFolder.exists() && libFolder.isDirectory()){
            fileChooser.setCurrentDirectory(libFolder);
        }
    }
    
    public void setExportFeatures(ArrayList<CompoundFeature> featuresToExport, ArrayList<LibraryFeature> libFeatures) {
        // Clears both lists before copying, so each call replaces the previous set; a null library
        // list leaves libraryFeatures empty, while featuresToExport must not be null because
        // ArrayList.addAll rejects null.
        compoundFeatures.clear();
        libraryFeatures.clear();
        compoundFeatures.addAll(featuresToExport);
        if (libFeatures != null) {
            libraryFeatures.addAll(libFeatures);
        }
    }
    
    public void setExportFeatures(Map<AcquisitionMethod, HashSet<CompoundFeature>> newCompoundFeatureMap,
            Map<AcquisitionMethod, HashSet<LibraryFeature>> newLibraryFeatureMap){
        // Clears the flat lists but stores the caller's maps themselves rather than copies, and a
        // null argument leaves the earlier map in place; saveLibrariesForProject later changes the
        // acquisition method on the features inside them.
        compoundFeatures.clear();
        libraryFeatures.clear();
        if(newCompoundFeatureMap != null){
            this.compoundFeatureMap = newCompoundFeatureMap;
        }
        if(newLibraryFeatureMap != null){
            this.libraryFeatureMap = newLibraryFeatureMap;
        }
    }
    
    private void saveLibrary() {
        // Exports into the folder the chooser is showing; a selected file only matters for its
        // name in database mode.
        File libDir = fileChooser.getCurrentDirectory();

        // Falls back to the project's Libraries folder when the chooser reports no folder.
        if (libDir == null) {
            libDir = new File(ClusterFinderCore.getCurrentProject().getProjectInformation().getProjectPath() + File.separator + "Libraries"); //NOI18N
        }
        // A missing folder, including the fallback, stops the export with a warning and leaves the
        // frame open.
        if (libDir.exists() && libDir.isDirectory()) {
            // Name priority: the PROJECT prefix field when it exists, otherwise libraryNameField,
            // otherwise MS_library when the chosen value is null or empty.
            String libFileName = libraryNameField;
            if(fileTextField != null){
                libFileName = fileTextField.getText();
            }
            if (libFileName == null || libFileName.isEmpty()) {
                libFileName = "MS_library"; //NOI18N
            }
            if (libraryExportMode.equals(LibraryExportMode.PROJECT)) {
                saveLibrariesForProject(libDir, libFileName);
            }
            if (libraryExportMode.equals(LibraryExportMode.MERGE)) {
                saveMergedLibraries(libDir, libFileName);
            }
            // This mode replaces the name worked out above with the selected file's name, or
            // libraryNameField when nothing is selected, so the MS_library default does not carry
            // over here.
            if (libraryExportMode.equals(LibraryExportMode.LIB_FROM_DATABASE)) {
                if(fileChooser.getSelectedFile() != null){
                    libFileName = fileChooser.getSelectedFile().getName();
                }else{
                    libFileName = libraryNameField;
                }
                writeDatabaseLibraryToFile(libDir, libFileName);
            }
            // Reached after whichever mode ran; the frame hides before the completion message
            // appears.
            setVisible(false);
            MessageBox.showInfoMsg("Library export completed");
        } else {
            MessageBox.showWarningMsg("Directory " + libDir + " doesn't exist!\nPlease select valid directory.");
        }
    }
    
    private void writeDatabaseLibraryToFile(File libDir, String libFileName){
        String extension = ((LibraryFormat) libFormatcomboBox.getSelectedItem()).getExtension();
        // Adds the format's extension unless the name already carries it; the comparison is
        // case-sensitive, so if the extension is cef the name lib.CEF becomes lib.CEF.cef while
        // lib.cef is kept as is.
        if(!FilenameUtils.getExtension(libFileName).equals(extension)){
            libFileName += "." + extension;//NOI18N
        }
        File libFile = new File(libDir + File.separator + libFileName); //NOI18N
        // No compound features are exported in this mode; only the library features from
        // setExportFeatures are written, with the detected-only flag fixed to true.
        CompoundFeature[] cpdFeatureList = {};
        LibraryFeature[] libFeatures = libraryFeatures.toArray(new LibraryFeature[libraryFeatures.size()]);
        int msmsCutoff = (Integer) msmCutoffSpinner.getValue();
        LibraryWriter libWriter = new LibraryWriter(libFile, cpdFeatureList, libFeatures, true, msmsCutoff, false);
        libWriter.setLibraryNameField(libraryNameField);
        libWriter.setLibraryIdField(libraryIdField);
        libWriter.setLibraryDescriptionField(libraryDescriptionField);
        libWriter.writeLibrary((LibraryFormat) libFormatcomboBox.getSelectedItem());
    }

    private void saveMergedLibraries(File libDir, String libFileName) {
        ArrayList<CompoundFeature> cFeatures = new ArrayList<>();
        ArrayList<LibraryFeature> lFeatures = new ArrayList<>();
        // Collects each distinct polarity found in either list; in SPLIT mode one file is written
        // per polarity, so with both lists empty no file is written at all.
        HashSet<Polarity> polarities = new HashSet<>();
        for (CompoundFeature cf : compoundFeatures) {
            polarities.add(cf.getAcquisitionMethod().getMethodPolarity());
        }
        for (LibraryFeature lf : libraryFeatures) {
            polarities.add(lf.getPolarity());
        }
        // Reads methodSplitcomboBox, so this path is only valid in MERGE mode, where that combo is
        // built.
        if (methodSplitcomboBox.getSelectedItem().equals(LibExportSplitHandling.SPLIT)) {
            for (Polarity pol : polarities) {
                // The buffers are reused and cleared for each polarity so a file never receives
                // another polarity's features.
                cFeatures.clear();
                lFeatures.clear();
                for (CompoundFeature f : compoundFeatures) {
                    if (f.getAcquisitionMethod().getMethodPolarity().equals(pol)) {
                        cFeatures.add(f);
                    }
                }
                for (LibraryFeature lf : libraryFeatures) {
                    if (lf.getPolarity().equals(pol)) {
                        lFeatures.add(lf);
                    }
                }
                CompoundFeature[] methodFeatures = cFeatures.toArray(new CompoundFeature[cFeatures.size()]);
                LibraryFeature[] methodLibraryFeatures = lFeatures.toArray(new LibraryFeature[lFeatures.size()]);
                // Named prefix, a dash, the polarity constant's name, then the extension; for
                // example prefix mix and a polarity constant P give mix - P plus the format's
                // extension.
                File libFile = new File(libDir + File.separator + libFileName + " - " + pol.name() + "." + ((LibraryFormat) libFormatcomboBox.getSelectedItem()).getExtension()); //NOI18N
                
                writeLibraryToFile(libFile, methodFeatures, methodLibraryFeatures);
            }
        } else {
            // Otherwise every feature goes into one file named by the prefix plus the extension.
            CompoundFeature[] methodFeatures = compoundFeatures.toArray(new CompoundFeature[compoundFeatures.size()]);
            LibraryFeature[] libFeatures = libraryFeatures.toArray(new LibraryFeature[libraryFeatures.size()]);
            File libFile = new File(libDir + File.separator + libFileName + "." + ((LibraryFormat) libFormatcomboBox.getSelectedItem()).getExtension()); //NOI18N
            
            writeLibraryToFile(libFile, methodFeatures, libFeatures);
        }
    }

    private void saveLibrariesForProject(File libDir, String libFileName) {
        ClusterFinderProject currentProject = ClusterFinderCore.getProjectManager().getCurrentProject();
        ArrayList<CompoundFeature> cFeatures = new ArrayList<>();
        ArrayList<LibraryFeature> lFeatures = new ArrayList<>();
        ArrayList<File> expFiles = new ArrayList<>();
        HashSet<ChemicalEntity> allEntities = new HashSet<>();
        HashSet<ChemicalEntity> detectedEntities = new HashSet<>();
        // In SPLIT mode each acquisition method of the current project gets its own file built
        // from that method's entries in the two maps; a method missing from both maps still gets a
        // file, holding only placeholders or nothing.
        if (methodSplitcomboBox.getSelectedItem().equals(LibExportSplitHandling.SPLIT)) {
            for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
                cFeatures.clear();
                lFeatures.clear();
                detectedEntities.clear();
                // A method with no map entry returns null here and contributes no features.
                if (compoundFeatureMap.get(am) != null) {
                    cFeatures.addAll(compoundFeatureMap.get(am));
                }
                if (libraryFeatureMap.get(am) != null) {
                    lFeatures.addAll(libraryFeatureMap.get(am));
                }
                // Stamps each feature with the method it is exported under; these are the caller's
                // shared objects, so the change remains after the export.
                for (CompoundFeature f : cFeatures) {
                    f.setAcquisitionMethod(am);
                    detectedEntities.add(f.getChemicalEntity());
                }
                for (LibraryFeature lf: lFeatures) {
                    lf.setAcquisitionMethod(am);
                    detectedEntities.add(lf.getChemicalEntity());
                }
                // detectedEntities is cleared for each method, so an entity counts as detected only
                // under the methods where it was found.
                if (includeMissingFeatures.isSelected()) {//create a "null" feature for each chemical entity 
                                                          //that is present in the experimental samples
                                                          //but does not have an assigned feature from any imported library
                    for (ExperimentalSample es : ClusterFinderCore.getExperimentDesign().getAllSamples()) {
                        // allEntities is filled once per method from all samples and never
                        // cleared; being a set, it stores each entity once.
                        allEntities.addAll(Arrays.asList(es.getChemicalEntities()));
                    }
                    // Example: if the samples hold entities A, B and C and this method's features
                    // cover A and B, one placeholder LibraryFeatureImpl for C is added, tagged
                    // with this method.
                    for (ChemicalEntity ce : allEntities) {
                        if (!detectedEntities.contains(ce)) {
                            LibraryFeature nf = new LibraryFeatureImpl(ce);
                            nf.setAcquisitionMethod(am);
                            lFeatures.add(nf);
                        }
                    }
                }
                CompoundFeature[] methodFeatures = cFeatures.toArray(new CompoundFeature[cFeatures.size()]);
                LibraryFeature[] methodLibraryFeatures = lFeatures.toArray(new LibraryFeature[lFeatures.size()]);
                // Named prefix, a dash, the method name, then the extension; for example prefix
                // MS_library and a method named M give MS_library - M plus the format's extension.
                File libFile = new File(libDir + File.separator + libFileName + " - " + am.getMethodName() + "." + ((LibraryFormat) libFormatcomboBox.getSelectedItem()).getExtension()); //NOI18N
                
                writeLibraryToFile(libFile, methodFeatures, methodLibraryFeatures);
            }
        } else {
            // The non-split path overwrites the flat lists with the union of every method's
            // features, so their earlier contents are lost.
            compoundFeatures.clear();
            libraryFeatures.clear();
            for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
                // The map entries are iterated directly, so every project method must have an
                // entry in both maps on this path.
                HashSet<CompoundFeature> methodFeatures = compoundFeatureMap.get(am);
                for (CompoundFeature f : methodFeatures) {
                    f.setAcquisitionMethod(am);
                    detectedEntities.add(f.getChemicalEntity());
                }
                compoundFeatures.addAll(methodFeatures);
                HashSet<LibraryFeature> libFeatures = libraryFeatureMap.get(am);
                for (LibraryFeature lf: libFeatures) {
                    lf.setAcquisitionMethod(am);
                    detectedEntities.add(lf.getChemicalEntity());
                }
                libraryFeatures.addAll(libFeatures);
            }
            // Here an entity counts as detected if any method found it, and the placeholders get
            // no acquisition method.
            if (includeMissingFeatures.isSelected()) {
                for (ExperimentalSample es : ClusterFinderCore.getExperimentDesign().getAllSamples()) {
                    allEntities.addAll(Arrays.asList(es.getChemicalEntities()));
                }
                for (ChemicalEntity ce : allEntities) {
                    if (!detectedEntities.contains(ce)) {
                        LibraryFeature nf = new LibraryFeatureImpl(ce);
                        libraryFeatures.add(nf);
                    }
                }
            }

            CompoundFeature[] methodFeatures = compoundFeatures.toArray(new CompoundFeature[compoundFeatures.size()]);
            LibraryFeature[] libFeatures = libraryFeatures.toArray(new LibraryFeature[libraryFeatures.size()]);
            // A single file named by the prefix plus the extension.
            File libFile = new File(libDir + File.separator + libFileName + "." + ((LibraryFormat) libFormatcomboBox.getSelectedItem()).getExtension()); //NOI18N
            writeLibraryToFile(libFile, methodFeatures, libFeatures);
        }
    }

    private void writeLibraryToFile(File libraryFile, CompoundFeature[] cpdFeatureList, LibraryFeature[] libFeatureList) {
        int msmsCutoff = (Integer) msmCutoffSpinner.getValue();
        // The detected-only flag is the inverse of the checkbox, matching the save methods, which
        // add placeholder features only when it is ticked.
        boolean writeDetectedOnly = !includeMissingFeatures.isSelected();
        LibraryWriter libWriter = new LibraryWriter(libraryFile, cpdFeatureList, libFeatureList, writeDetectedOnly, msmsCutoff, true);
        // The same name, ID and description go onto every file written in one export.
        libWriter.setLibraryNameField(libraryNameField);
        libWriter.setLibraryIdField(libraryIdField);
        libWriter.setLibraryDescriptionField(libraryDescriptionField);
        libWriter.writeLibrary((LibraryFormat) libFormatcomboBox.getSelectedItem());
    }

    public void setLibraryName(String libraryName) {
        // In PROJECT mode the name goes into the prefix field and libraryNameField is left as it
        // was; in the other modes it becomes libraryNameField, which is also the name
        // LibraryWriter receives.
        if(fileTextField != null){
            fileTextField.setText(libraryName);
        }else{
            libraryNameField = libraryName;
        }
        // For database export the name is also preselected in the chooser, so saveLibrary reads it
        // back as the file name.
        if(libraryExportMode.equals(LibraryExportMode.LIB_FROM_DATABASE)){
            fileChooser.setSelectedFile(new File(libraryName));
        }
    }
    
    public void updateUiFromProject(){
        ClusterFinderProject currentProject = ClusterFinderCore.getCurrentProject();
        // Points the chooser at the project's Libraries folder when it exists; otherwise the
        // folder is left unchanged.
        File projectLibDirectory = new File(currentProject.getProjectInformation().getProjectPath() + File.separator + "Libraries"); //NOI18N
        if(projectLibDirectory.exists()){
            fileChooser.setCurrentDirectory(projectLibDirectory);
        }
        fileChooser.rescanCurrentDirectory();
        // Selecting a File with an empty path clears any earlier selection; actionPerformed treats
        // this empty name like no selection and commits whatever is typed.
        File f = new File("");//NOI18N
        File[] files = new File[]{f};
        fileChooser.setSelectedFile(f);
        fileChooser.setSelectedFiles(files);
        fileChooser.repaint();
    }

    public void setLibraryNameField(String libraryNameField) {
        // Unlike setLibraryName, always sets the field, even in PROJECT mode, and touches neither
        // the prefix field nor the chooser.
        this.libraryNameField = libraryNameField;
    }

    public void setLibraryIdField(String libraryIdField) {
        // Passed to LibraryWriter on every export; stays null if never set.
        this.libraryIdField = libraryIdField;
    }

    public void setLibraryDescriptionField(String libraryDescriptionField) {
        // Passed to LibraryWriter on every export alongside the name and ID; stays null if never
        // set.
        this.libraryDescriptionField = libraryDescriptionField;
    }
}
