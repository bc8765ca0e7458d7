/*
 * Runs a modal, step-by-step dialog that collects the details of a new project and then hands the
 * assembled project to the task controller for creation. The steps are user, project, acquisition
 * methods, design and library, and each has its own icon button in the top bar. The step panels
 * get the dialog as their ActionListener. Every command reaches actionPerformed, which does one of
 * three things: a stage name goes to loadDefinitionPanel, which swaps in that step's panel and
 * help text and points Back and Next at the neighbouring stages; the finish command goes to
 * createProject, which reads every panel into currentProject; the select-home command opens the
 * directory chooser, which updates the shared projectHome.
 */
package com.solleren.clusterfinder.desktop.projectwizard;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentalFactor;
import com.solleren.clusterfinder.data.ExperimentalLevel;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.data.User;
import com.solleren.clusterfinder.data.impl.ExperimentalFactorImpl;
import com.solleren.clusterfinder.data.impl.ExperimentalLevelImpl;
import com.solleren.clusterfinder.data.impl.ExperimentalSampleImpl;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleProjectInformation;
import com.solleren.clusterfinder.data.impl.SimpleUser;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.projectmethods.projectload.NewProjectTask;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class SetupWizardDialog extends JDialog implements WindowListener,
		ActionListener {
	
	/**
	 * Action command handled in actionPerformed to open the directory chooser; it is public so a
	 * component outside this class can carry it as its action command.
	 */
	public static final String SELECT_PROJECT_HOME_COMMAND = "Select project home directory";
	
	private static final Icon goNextIcon = new ImageIcon(ClusterFinderCore.iconDir+"/goNext_16.png");
	private static final Icon goBackIcon = new ImageIcon(ClusterFinderCore.iconDir+"/goBack_16.png");
	private static final Icon userIcon = new ImageIcon(ClusterFinderCore.iconDir+"/user.png");
	private static final Icon projectIcon = new ImageIcon(ClusterFinderCore.iconDir+"/projectfolder.png");
	private static final Icon methodIcon = new ImageIcon(ClusterFinderCore.iconDir+"/methods.png");
	private static final Icon designIcon = new ImageIcon(ClusterFinderCore.iconDir+"/edesign.png");
	private static final Icon libraryIcon = new ImageIcon(ClusterFinderCore.iconDir+"/LibraryAppend.png");
	
	/**
	 * Preferred size of each step icon button in the progress bar.
	 */
	private static final Dimension buttonDimension = new Dimension(40, 40);
			
	
	/**
	 * Name of the stage currently shown, matched against ProjectDefinitionStage names; it starts
	 * at the project-info stage and loadDefinitionPanel updates it.
	 */
	private String definitionStage;
	
	/**
	 * Fixed dialog size; the widths of the button bar, the help panel and the wrapped help labels
	 * are derived from it.
	 */
	private static final Dimension frameDimension = new Dimension(700, 600);
	private ActionListener listener;
	/**
	 * Project assembled by createProject; one instance is created per dialog and filled only when
	 * the user finishes.
	 */
	private ClusterFinderProjectImpl currentProject;
	private UserDefinitionPanel userDefinitionPanel;
	private ProjectDefinitionPanel projectDefinitionPanel;
	private MethodDefinitionPanel methodDefinitionPanel;
	private DesignDefinitionPanel designDefinitionPanel;
	private JPanel mainPanel;
	private JPanel stepPanel;
	private JSplitPane splitPane;
	private JPanel buttonPanel;
	private JPanel helpPanel;
	private JPanel progressPanel;
	private JPanel userButtonPanel;
	private JPanel projectButtonPanel;
	private JPanel methodButtonPanel;
	private JPanel designButtonPanel;
	private JPanel libraryButtonPanel;
	private JButton btnBack;
	private JButton btnSkip;
	private JButton btnNext;
	private JButton userButton;
	private JButton projectButton;
	private JButton methodButton;
	private JButton designButton;
	private JButton libraryButton;
	/**
	 * Border that marks the current step's icon panel; loadDefinitionPanel clears all five panels
	 * before setting it on one.
	 */
	private LineBorder stepButtonBorder;
	/**
	 * Parent folder in which the project folder is created; it starts as the preference home
	 * directory and only the chooser replaces it.
	 */
	private File projectHome;
	private MLSLibrarySelectionPanel mlsLibrarySelectionPanel;
	
	/**
	 * Builds the layout: step icons at the top, the current step panel in the centre, and at the
	 * bottom a split pane with the Back/Next bar above the help panel. The step panel stays empty
	 * until loadDefinitionPanel is called, so callers load a stage before showing the dialog.
	 */
	public SetupWizardDialog(ActionListener listenerComp)
	{
		super(ClusterFinderCore.getMainWindow(), true);
		setTitle("New project definition wizard");
		listener = listenerComp;
		currentProject = new ClusterFinderProjectImpl();
		definitionStage = ProjectDefinitionStage.EDIT_PROJECT_INFO_COMMAND.getName();
		addWindowListener(this);
		setSize(frameDimension);
		// The window's close button does nothing by itself, so windowClosing decides whether the
		// dialog is hidden.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		userDefinitionPanel = new UserDefinitionPanel(this);
		projectDefinitionPanel = new ProjectDefinitionPanel(this);
		methodDefinitionPanel = new MethodDefinitionPanel(this);
		designDefinitionPanel = new DesignDefinitionPanel(this);
		mlsLibrarySelectionPanel = new MLSLibrarySelectionPanel(this);
		mainPanel = new JPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));
		stepPanel = new JPanel();
		mainPanel.add(stepPanel, BorderLayout.CENTER);
		splitPane = new JSplitPane();
		splitPane.setBorder(null);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		mainPanel.add(splitPane, BorderLayout.SOUTH);
		buttonPanel = new JPanel();
		buttonPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		FlowLayout buttonFlowLayout = (FlowLayout) buttonPanel.getLayout();
		buttonFlowLayout.setAlignment(FlowLayout.RIGHT);
		buttonPanel.setMinimumSize(new Dimension((int)frameDimension.getWidth() - 10, 50));
		splitPane.setLeftComponent(buttonPanel);
		btnBack = new JButton("Back");
		btnBack.addActionListener(this);
		btnBack.setIcon(goBackIcon);
		btnBack.setActionCommand("PREVIOUS_STEP");
		buttonPanel.add(btnBack);
		btnNext = new JButton("Next");
		btnNext.addActionListener(this);
		btnNext.setIcon(goNextIcon);
		// Next first carries the current stage name; loadDefinitionPanel replaces it with the
		// following stage.
		btnNext.setActionCommand(""+definitionStage);
		buttonPanel.add(btnNext);
		helpPanel = new JPanel();
		helpPanel.setBorder(new TitledBorder(null, "Instructions for the current step", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		helpPanel.setPreferredSize(new Dimension((int)frameDimension.getWidth() - 10, 150));
		helpPanel.setMinimumSize(new Dimension((int)frameDimension.getWidth() - 10, 150));
		splitPane.setRightComponent(helpPanel);
		// Three-pixel line border used to highlight the active step.
		this.stepButtonBorder = new LineBorder(new Color(255, 99, 71), 3, false);
		progressPanel = new JPanel();
		progressPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		FlowLayout progressFlowLayout = (FlowLayout) progressPanel.getLayout();
		progressFlowLayout.setAlignment(FlowLayout.LEFT);
		initStepButtons();
		mainPanel.add(progressPanel, BorderLayout.NORTH);
		
		
		// Defaulting to the preference home directory lets a project be created without ever
		// opening the chooser.
		projectHome = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();

		// The dialog is built hidden; the caller shows it.
		setVisible(false);
	}

	/**
	 * Creates one icon button per step and wraps each in its own panel, so loadDefinitionPanel can
	 * highlight that panel's border. Each button's action command and tooltip is the stage name,
	 * so a click jumps straight to that stage through actionPerformed.
	 */
	private void initStepButtons() {
		userButtonPanel = new JPanel();
		userButton = new JButton(userIcon);
		userButton.addActionListener(this);
		userButton.setPreferredSize(buttonDimension);
		userButton.setActionCommand(ProjectDefinitionStage.EDIT_USER_INFO_COMMAND.getName());
		userButton.setToolTipText(ProjectDefinitionStage.EDIT_USER_INFO_COMMAND.getName());
		userButtonPanel.add(userButton, BorderLayout.CENTER);
		progressPanel.add(userButtonPanel);
		projectButtonPanel = new JPanel();
		projectButton = new JButton(projectIcon);
		projectButton.addActionListener(this);
		projectButton.setPreferredSize(buttonDimension);
		projectButton.setActionCommand(ProjectDefinitionStage.EDIT_PROJECT_INFO_COMMAND.getName());
		projectButton.setToolTipText(ProjectDefinitionStage.EDIT_PROJECT_INFO_COMMAND.getName());
		projectButtonPanel.add(projectButton, BorderLayout.CENTER);
		progressPanel.add(projectButtonPanel);
		methodButtonPanel = new JPanel();
		methodButton = new JButton(methodIcon);
		methodButton.addActionListener(this);
		methodButton.setPreferredSize(buttonDimension);
		methodButton.setActionCommand(ProjectDefinitionStage.EDIT_METHODS_COMMAND.getName());
		methodButton.setToolTipText(ProjectDefinitionStage.EDIT_METHODS_COMMAND.getName());
		methodButtonPanel.add(methodButton, BorderLayout.CENTER);
		progressPanel.add(methodButtonPanel);
		designButtonPanel = new JPanel();
		designButton = new JButton(designIcon);
		designButton.addActionListener(this);
		designButton.setPreferredSize(buttonDimension);
		designButton.setActionCommand(ProjectDefinitionStage.EDIT_DESIGN_COMMAND.getName());
		designButton.setToolTipText(ProjectDefinitionStage.EDIT_DESIGN_COMMAND.getName());
		designButtonPanel.add(designButton, BorderLayout.CENTER);
		progressPanel.add(designButtonPanel);
		libraryButtonPanel = new JPanel();
		libraryButton = new JButton(libraryIcon);
		libraryButton.addActionListener(this);
		libraryButton.setPreferredSize(buttonDimension);
		libraryButton.setActionCommand(ProjectDefinitionStage.EDIT_LIBRARIES_COMMAND.getName());
		libraryButton.setToolTipText(ProjectDefinitionStage.EDIT_LIBRARIES_COMMAND.getName());
		this.libraryButtonPanel.add(libraryButton, BorderLayout.CENTER);
		progressPanel.add(libraryButtonPanel);
	}
	
	/**
	 * Shows the named stage and rewires navigation. The stage's index in
	 * ProjectDefinitionStage.values() sets where Back and Next lead. For example, with 6 values,
	 * index 4 sets Next's command to values[5] and its label to the finish name, and Back's
	 * command to values[3].
	 */
	public void loadDefinitionPanel(String definitionStage)
	{
		this.definitionStage = definitionStage;
		// A name that matches no stage leaves the index at 0, so the buttons are wired as for the
		// first stage.
		int currentStage = 0;
		for (int i = 0; i < ProjectDefinitionStage.values().length; i++)
		{
			if (definitionStage.equals(ProjectDefinitionStage.values()[i].getName()) )
				{
					currentStage = i;
				}
		}
		if (currentStage == 0)
		{
			btnBack.setEnabled(false);
		} else 
		{
			btnBack.setEnabled(true);
			btnBack.setActionCommand(ProjectDefinitionStage.values()[currentStage-1].getName());
		}
		
		// Without this guard the last index would read past the end of the array; there, Next
		// keeps its previous command.
		if (currentStage <= ProjectDefinitionStage.values().length - 2)
		btnNext.setActionCommand(ProjectDefinitionStage.values()[currentStage+1].getName());
		
		// Only the second-to-last index gets the finish label; every other index resets the label
		// to Next.
		if (currentStage == ProjectDefinitionStage.values().length - 2)
		{
			btnNext.setText(ProjectDefinitionStage.FINISH_AND_EXIT_COMMAND.getName());
			
		}
		else 
		{
			btnNext.setText("Next");
		}
		// Clears the previous step's panel, help text and highlight; otherwise panels from earlier
		// steps would pile up.
		stepPanel.removeAll();
		helpPanel.removeAll();
		userButtonPanel.setBorder(null);
		projectButtonPanel.setBorder(null);
		methodButtonPanel.setBorder(null);
		designButtonPanel.setBorder(null);
		libraryButtonPanel.setBorder(null);
		if ( definitionStage.equals(ProjectDefinitionStage.EDIT_USER_INFO_COMMAND.getName()) )
		{	
			setTitle("Labcore web portal user credentials");
			stepPanel.add(userDefinitionPanel, BorderLayout.CENTER);;
			helpPanel.add(wrappedLabel(userDefinitionPanel.getStepInstructions()), BorderLayout.CENTER);
			userButtonPanel.setBorder(stepButtonBorder);
		}
		if ( definitionStage.equals(ProjectDefinitionStage.EDIT_PROJECT_INFO_COMMAND.getName()) )
		{	
			setTitle("Project details");
			stepPanel.add(projectDefinitionPanel, BorderLayout.CENTER);
			helpPanel.add(wrappedLabel(projectDefinitionPanel.getStepInstructions()), BorderLayout.CENTER);
			projectButtonPanel.setBorder(stepButtonBorder);
		}
		if ( definitionStage.equals(ProjectDefinitionStage.EDIT_METHODS_COMMAND.getName()) )
		{	
			setTitle("Raw data acquisition methods");
			stepPanel.add(methodDefinitionPanel, BorderLayout.CENTER);
			helpPanel.add(wrappedLabel(methodDefinitionPanel.getStepInstructions()), BorderLayout.CENTER);
			methodButtonPanel.setBorder(stepButtonBorder);
		}
		if ( definitionStage.equals(ProjectDefinitionStage.EDIT_DESIGN_COMMAND.getName() ))
		{	
			setTitle("Experiment design");
			stepPanel.add(designDefinitionPanel, BorderLayout.CENTER);
			helpPanel.add(wrappedLabel(designDefinitionPanel.getStepInstructions()), BorderLayout.CENTER);
			designButtonPanel.setBorder(stepButtonBorder);
			// The design step gets the project type implied by the project step's current class
			// choice, so the default sample prefix follows it; the type is null for any other
			// class.
			this.designDefinitionPanel.setDefaultSamplePrefix(determineProjectType());
		}
		if ( definitionStage.equals(
				ProjectDefinitionStage.EDIT_LIBRARIES_COMMAND.getName() ))
		{	
			setTitle("Compound library");
			stepPanel.add(mlsLibrarySelectionPanel, BorderLayout.CENTER);
			helpPanel.add(wrappedLabel(mlsLibrarySelectionPanel.getStepInstructions()), BorderLayout.CENTER);
			libraryButtonPanel.setBorder(stepButtonBorder);
		}
		
		repaint();
	}

	/**
	 * Maps the chosen library project class to a project type: LIBRARY_GENERATION gives
	 * LIBRARY_PROJECT, SAMPLE_ANALYSIS gives TARGETED_ANALYSIS_PROJECT, and anything else gives
	 * null.
	 */
	private ProjectType determineProjectType() {
		if (projectDefinitionPanel.getLibraryProjectClass().equals(LibraryProjectClass.LIBRARY_GENERATION))
		{
			return ProjectType.LIBRARY_PROJECT;
		} else if (projectDefinitionPanel.getLibraryProjectClass().equals(LibraryProjectClass.SAMPLE_ANALYSIS))
		{
			return ProjectType.TARGETED_ANALYSIS_PROJECT;
		}
		return null;
	}
	
	/**
	 * Wraps the text in an HTML div with a fixed width (700 - 80 = 620 px), so the JLabel wraps
	 * long instructions inside the help panel instead of widening it.
	 */
	private JLabel wrappedLabel(String stringToWrap)
	{
		int width = (int) frameDimension.getWidth() - 80;
		String labelText = String.format("<html><div WIDTH=%d>%s</div><html>", width, stringToWrap);
		JLabel label = new JLabel(labelText);
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		return label;
	}

	@Override
	public void windowOpened(WindowEvent e) {
	
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Only an unvalidated definition leads to the confirmation below; a validated one just
		// hides the dialog.
		boolean projectDefined = validateProjectDefinition();
		if (projectDefined)
		{
			setVisible(false);
		} else
		{
			String warning = "Definition is not complete.\nAre you sure you want to exit project setup?\n(You may complete the definition later)"; 
			// The confirmation is shown inside the dialog's content pane; any answer other than
			// YES keeps the wizard open.
			int selectedValue = JOptionPane.showInternalConfirmDialog(this.getContentPane(), 
					warning, 
					"Exiting...", JOptionPane.YES_NO_OPTION , JOptionPane.WARNING_MESSAGE);
			if (selectedValue != JOptionPane.YES_OPTION)
			{
				return;
			}
			// Hiding instead of disposing keeps the values already entered in the step panels.
			setVisible(false);
			return;
		}
		
	}

	private boolean validateProjectDefinition() {
		return false;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		
	}

	@Override
	public void windowIconified(WindowEvent e) {
		
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	
	}

	@Override
	public void windowActivated(WindowEvent e) {
	
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		
	}

	public String getDefinitionStage() {
		return definitionStage;
	}

	/**
	 * Only stores the name; it neither loads the panel nor rewires Back and Next, which
	 * loadDefinitionPanel does.
	 */
	public void setDefinitionStage(String definitionStage) {
		this.definitionStage = definitionStage;
	}

	/**
	 * Dispatches step navigation, project home selection and finish commands
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		
		// The three checks are independent. A stage name other than finish loads that stage, the
		// select-home command opens the chooser, and the finish command builds the project.
		String command = event.getActionCommand();
		for (ProjectDefinitionStage stage : ProjectDefinitionStage.values() )
		{
			if (command.equals(stage.getName()) 
					&& !command.equals(ProjectDefinitionStage.FINISH_AND_EXIT_COMMAND.getName()))
			{
				loadDefinitionPanel(command);
			}
		}
		
		if (command.equals(SetupWizardDialog.SELECT_PROJECT_HOME_COMMAND))
		{
			this.selectProjectHome();
		}
		
		if (command.equals(ProjectDefinitionStage.FINISH_AND_EXIT_COMMAND.getName()))
		{
			createProject();
		}
	}

	/**
	 * Builds the project in this order: user, path, type, duplicate check, project information,
	 * acquisition methods, multiplex design, message confirmation, library, and finally the
	 * creation task. An early return leaves the dialog open, and whatever was already set on
	 * currentProject stays set.
	 */
	private void createProject() {
		ArrayList<String> messages = new ArrayList<String>();
		
		StringBuilder warning = new StringBuilder();
		
		// The user is built from the e-mail alone, with an empty name.
		User newUser = new SimpleUser("",userDefinitionPanel.getEmail());
		currentProject.setUser(newUser);
			
		String projectName = projectDefinitionPanel.getProjectName();
				
		// For example, a home of /data and the name Study give the folder /data/Study and the file
		// /data/Study/Study.<default extension>.
		String projectPath = projectHome+File.separator+projectName;
		File projectFile = new File(projectPath+File.separator+projectName + "." + ClusterFinderCore.getDefaultExtension());
				
		if (projectDefinitionPanel.getLibraryProjectClass().equals(LibraryProjectClass.LIBRARY_GENERATION))
		{
			currentProject.setProjectType(ProjectType.LIBRARY_PROJECT);
			currentProject.setLibraryProjectClass(LibraryProjectClass.LIBRARY_GENERATION);
		}
		if (projectDefinitionPanel.getLibraryProjectClass().equals(LibraryProjectClass.SAMPLE_ANALYSIS))
		{
			currentProject.setProjectType(ProjectType.TARGETED_ANALYSIS_PROJECT);
			currentProject.setLibraryProjectClass(LibraryProjectClass.SAMPLE_ANALYSIS);
			
		}
		

		
		
		// the project name must be unique within the selected folder
		if ( projectFile.exists() )
		{	
			MessageBox.showWarningMsg("Project with this name already exists in this location. \nPlease select another name, or delete manually and try again.");
			return;
		}
		
		ProjectInformation projectInfo = new SimpleProjectInformation();
		
		projectInfo.setProjectName(projectName);
		projectInfo.setProjectDescription(projectDefinitionPanel.getProjectDescription());
		projectInfo.setProjectPath(projectPath);
		projectInfo.setProjectFile(projectFile);
		currentProject.setProjectInformation(projectInfo);
		
		// An empty method list gets one default SimpleAcquisitionMethod, so the project always has
		// at least one acquisition method.
		TreeSet<AcquisitionMethod> acqMethods = methodDefinitionPanel.getDefinedMethods();
	
		if ( acqMethods.isEmpty() )
		{
			acqMethods.add(new SimpleAcquisitionMethod());
		}
		for (AcquisitionMethod am : acqMethods)
			currentProject.addAcquisitionMethod(am);
		
		addMultiplexDesign(messages);
		// When messages were collected, YES returns to the wizard with nothing queued; NO
		// continues creating the project despite them.
		if ( messages.size() > 0 )
		{	
			warning.append("There are some mistakes in project definition:\n\n");
			for (String m : messages)
			{
				warning.append(m+"\n");
			}
			warning.append("\nDo you wish to return to wizard and correct errors?\n");
			int selectedValue = JOptionPane.showInternalConfirmDialog(ClusterFinderCore.getDesktop().getMainPanel(), 
					warning.toString(), 
					"Correct errors", JOptionPane.YES_NO_OPTION , JOptionPane.WARNING_MESSAGE);
			if (selectedValue == JOptionPane.YES_OPTION)
			{
				return;
			}
		}
		// The library step is optional; only the selected library's dataset id is stored on the
		// project.
		StandardLibrary library = this.mlsLibrarySelectionPanel.getSelectedLibrary();
		if (library!=null)
		currentProject.setStandardLibraryId( library.getDatasetId() );
		
		
		// Creation is handed to the task controller, and the designer panel of the main window is
		// registered to receive the task's events.
		NewProjectTask newProjectTask = new NewProjectTask(currentProject);
		newProjectTask.addTaskListener(ClusterFinderCore.getMainWindow().getMainPanel().getPlexDesignerPanel());
		ClusterFinderCore.getTaskController().addTask(newProjectTask);
		setVisible(false);
	}
	
	/**
	 * Adds a latent factor with one level, "Mixtures", and creates getPlexSampleNumber samples
	 * that each carry that level. Each sample is named with the prefix, " #" and a counter padded
	 * to three digits: prefix Plex and count 3 give Plex #001, Plex #002 and Plex #003. A count of
	 * zero or less adds no samples, and counts past 999 give four-digit numbers, because %03d only
	 * sets a minimum width.
	 */
	private void addMultiplexDesign(ArrayList<String> messages)
	{
		ExperimentalFactor newFactor = 
				new ExperimentalFactorImpl("Compound multiplex", "Compound multiplex");
		currentProject.getExperimentDesign().addLatentFactor(newFactor);
		ExperimentalLevel newLevel = new ExperimentalLevelImpl("Mixtures", "Mixtures");
		newLevel.setParentFactor(newFactor);
		newFactor.addLevel(newLevel);
		
	
		int sampleNumber = designDefinitionPanel.getPlexSampleNumber();
		String sampleNamePrefix = designDefinitionPanel.getPlexPrefix();
		
		int sampleCounter = 1;
		for (int i=0;i<sampleNumber;i++)
		{	
			String sampleName = sampleNamePrefix +" #"+String.format("%03d", sampleCounter);
			ExperimentalSample newSample = new ExperimentalSampleImpl(sampleName, sampleName);
			newSample.addLevel(newLevel);
			currentProject.getExperimentDesign().addSample(newSample);
			sampleCounter++;
		}
	}

	/**
	 * Delegates to the methods step, so the result reflects that panel's current contents.
	 */
	public TreeSet<AcquisitionMethod> getAcquisitionMethods() {
		
		return methodDefinitionPanel.getDefinedMethods();
	}
	
	/**
	 * The label is refreshed even if the chooser was cancelled, in which case it shows the
	 * unchanged projectHome.
	 */
	private void selectProjectHome() {
		showProjectDirectoryPrompt();			
		projectDefinitionPanel.setProjectDirLabel( projectHome.getPath() );
}

	/**
	 * Displays directory prompt
	 */
	private void showProjectDirectoryPrompt()
	{
		// The chooser always opens at the preference home directory, not at a previously chosen
		// projectHome.
		File userHome = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();
				
		JFileChooser chooser = new JFileChooser(userHome);
		chooser.setDialogTitle("Select directory for your project folder");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// a single directory only
		chooser.setMultiSelectionEnabled(false);
		// Only directories are listed, which matches the DIRECTORIES_ONLY selection mode.
		chooser.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}

			@Override
			public String getDescription() {
				
				return "Any folder";
			}
			
		});
		
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setApproveButtonText("Select");
		
		int returnVal = chooser.showSaveDialog(ClusterFinderCore.getMainWindow());
		// Only an approved choice replaces projectHome; cancelling or closing keeps the previous
		// folder.
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			projectHome = chooser.getSelectedFile();
		}
		
	}
}
