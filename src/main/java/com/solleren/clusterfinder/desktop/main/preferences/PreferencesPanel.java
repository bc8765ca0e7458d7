/*
 * Builds the preferences editor: a toolbar on top and a tabbed pane whose first tab edits the
 * program-wide preferences and whose further tabs each edit one processing module's parameter set.
 * Editing components are created with this panel as their action listener. Once panelConstructed
 * is true, an action with a command not matched below, or any change, container or document event
 * from a source other than the tab pane, marks the configuration changed and lights the toolbar's
 * save warning. Applying changes checks every shown value on clones, copies the values into the
 * live parameter sets, saves the configuration to the active acquisition method's file or a
 * default file, then rebuilds every tab from the configuration. Loading, resetting and switching
 * between simple and expert mode also end in that rebuild, which clears panelConstructed while it
 * runs so its own events are not taken as edits.
 */
package com.solleren.clusterfinder.desktop.main.preferences;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModule;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.io.csvexport.IroaLibraryExportModule;
import com.solleren.clusterfinder.modules.msmls.search.TargetedMsSearchModule;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.UserParameter;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.gui.GUIUtils;
import com.solleren.clusterfinder.utils.gui.GridBagPanel;
import com.solleren.clusterfinder.utils.gui.HelpButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PreferencesPanel extends JPanel implements ActionListener, ChangeListener,
		ContainerListener, DocumentListener {

	private JPanel programPrefsPane; // program preferences

	/**
	 * Tab 0 is the general program preferences; the module tabs follow in the iteration order of
	 * modulePanels, which as a Hashtable is not the order in which the modules were listed.
	 */
	private JTabbedPane modulePreferencesTabbedPane;
	private PreferencesToolbar prefsToolbar;

    // This boolean is set to true after the construction has finished. Further
    // Container events are treated as changes in the configuration
    private boolean panelConstructed = false;

    // Parameter sets, editor panels and editing components per module
    private Map<ClusterFinderModule, ParameterSet> moduleParametersMap;
    /**
     * Scroll-wrapped editor panel per shown module; cleared and refilled together with
     * moduleParametersMap on every rebuild.
     */
    private Map<ClusterFinderModule, JScrollPane> modulePanels;
    /**
     * For each parameter set, maps a parameter name to the component editing it; the apply path
     * reads values back only through this map, so a parameter without an entry keeps its stored
     * value.
     */
    private Map<ParameterSet, Map<String, JComponent>> moduleComponentMaps;
    private Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Index of the selected tab, kept by stateChanged and restored after a rebuild.
     */
    private int currentTabIndex;

	
	/**
	 * These strings are both the action commands and the tooltips of the toolbar buttons;
	 * actionPerformed tells commands apart by exact string equality, so editing a text changes the
	 * command too.
	 */
	public static final String LOAD_PREFERENCES = "Load preferences";
	public static final String SAVE_PREFERENCES = "Save preferences";
	public static final String RESET_PREFERENCES = "Reset preferences to default";
	public static final String APPLY_CHANGES = "Save preferences to apply changes!";
	public static final String SWITCH_TO_SIMPLE_MODE = "Switch to simple preferences";
	public static final String SWITCH_TO_EXPERT_MODE = "Switch to expert preferences";
	
	/**
	 * Order matters: the general tab is added before the module tabs so it lands at index 0, and
	 * panelConstructed is set only at the end so events fired while components are built and
	 * filled are not counted as user edits.
	 */
	public PreferencesPanel() {
		
		setBorder(new TitledBorder(null, "Preferences", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		setAlignmentY(Component.TOP_ALIGNMENT);
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setLayout(new BorderLayout(0, 0));
		
		// create preference group toolbar
		prefsToolbar = new PreferencesToolbar(this);
		prefsToolbar.setAlignmentY(Component.TOP_ALIGNMENT);
		prefsToolbar.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(prefsToolbar, BorderLayout.NORTH);
		
		modulePreferencesTabbedPane = new StyledTabbedPane(JTabbedPane.TOP);
		modulePreferencesTabbedPane.setBorder(null);
		modulePreferencesTabbedPane.setMinimumSize(new Dimension(300, 200));
		modulePreferencesTabbedPane.setPreferredSize(new Dimension(300, 400));
		modulePreferencesTabbedPane.addChangeListener(this);

		// create tab panels
		moduleParametersMap = new Hashtable<ClusterFinderModule, ParameterSet>();
		modulePanels = new Hashtable<ClusterFinderModule, JScrollPane>();
		moduleComponentMaps = new Hashtable<ParameterSet, Map<String, JComponent>>();
		
		// create preference panels		
		addProgramPreferences(this);
		populatePreferencePanes(this);
		// Clears any save warning raised while the tabs were being built, leaving the save button
		// in its idle color.
		prefsToolbar.hideSaveWarning();
		add(modulePreferencesTabbedPane);
        currentTabIndex = 0;
        panelConstructed = true;
	}
	
	/**
	 * Fetches preference panes for all modules and fills the tabbed pane with them
	 */
	private void populatePreferencePanes(ActionListener listener) {
		
		// preference panes for all modules
		for (final ClusterFinderModule module :	ClusterFinderCore.getAllModules()) {

            // The shared instance is looked up by class, and the cast below assumes every listed
            // module is a processing module.
            final ClusterFinderModule moduleInstance = ClusterFinderCore.getModuleInstance(module.getClass());
            final ClusterFinderModuleCategory category = ((ClusterFinderProcessingModule)moduleInstance).getModuleCategory();
            // exclude I/O modules, peak picking module and custom modules
            if (category == ClusterFinderModuleCategory.PROJECTIO || category ==  ClusterFinderModuleCategory.RAWDATA || category == ClusterFinderModuleCategory.PEAKPICKING ||
                    moduleInstance instanceof IroaLibraryExportModule || moduleInstance instanceof TargetedMsSearchModule  )
                continue;
			ParameterSet moduleParameters = ClusterFinderCore.getConfiguration().getModuleParameters(
					moduleInstance.getClass());
			// Only parameter sets with at least one parameter get a tab; a set whose parameters
			// are all advanced still gets one in simple mode, showing just the glue and the button
			// row.
			if (moduleParameters.getParameters().length > 0) {
				moduleParametersMap.put(moduleInstance, moduleParameters);
                modulePanels.put(moduleInstance, ModulePreferencePanel(moduleParameters, listener));
			}
		}

        for (Map.Entry<ClusterFinderModule, JScrollPane> entry : modulePanels.entrySet()) {
            // A parameter set marked advanced as a whole is shown only in expert mode; other sets
            // are shown in both modes.
            if (moduleParametersMap.get(entry.getKey()).isAdvanced()) {
                if (ClusterFinderCore.expertModeEnabled()) modulePreferencesTabbedPane.addTab(entry.getKey().
                        getName(), null, entry.getValue(), null);
            } else modulePreferencesTabbedPane.addTab(entry.getKey().
                        getName(), null, entry.getValue(), null);
        }
	}

	/**
	 * Adds the tab editing the configuration's program-wide preferences set; it runs before
	 * populatePreferencePanes so this tab takes index 0.
	 */
	private void addProgramPreferences(ActionListener listener) {

		programPrefsPane = new JPanel();
		programPrefsPane.setMinimumSize(new Dimension(200, 100));
		programPrefsPane.setPreferredSize(new Dimension(300, 200));
        modulePreferencesTabbedPane.addTab("General program peferences", null, ModulePreferencePanel(ClusterFinderCore.getConfiguration().
                getPreferences(), listener), null);
		
	}


	/**
	 * Builds one editor panel: a label and an editing component per shown user parameter, one row
	 * each counted from row 0, then a button row, all wrapped in a scroll pane. As a side effect
	 * it records this set's name-to-component map in moduleComponentMaps, replacing any earlier
	 * map for the same set.
	 */
	protected JScrollPane ModulePreferencePanel(ParameterSet parameterSet, ActionListener listener)
	{

		String helpID = parameterSet.getHelpId();

        Map<String, JComponent> parametersAndComponents = new Hashtable<String, JComponent>();
        GridBagPanel mainPanel = new GridBagPanel();

        int rowCounter = 0;
        int vertWeightSum = 0;

		// Add the user parameters
		for (Parameter p : parameterSet.getParameters()) {
			
			if (p instanceof UserParameter) {
                // Advanced parameters get no component in simple mode, so they are neither shown
                // nor overwritten on apply.
                if (p.isAdvanced() && !ClusterFinderCore.expertModeEnabled()) continue;
				UserParameter up = (UserParameter) p;
				JComponent comp = up.createEditingComponent(listener);
                comp.setToolTipText(up.getDescription());

				// Set the value
				Object value = up.getValue();
				// A null value leaves the component in whatever state createEditingComponent gave
				// it.
				if (value != null) up.setValueToComponent(comp, value);
			    // Pinning the minimum size to the preferred size stops the grid layout from
			    // squeezing the component below its natural size when space is short.
			    comp.setMinimumSize(comp.getPreferredSize());
                comp.setToolTipText(up.getDescription());

				// Create the label
				JLabel label = new JLabel(p.getName());

				mainPanel.add(label, 0, rowCounter);
				label.setLabelFor(comp);

                parametersAndComponents.put(p.getName(), comp);

				JComboBox comboBox = new JComboBox(); // needed to obtain preferred height
				int comboh = comboBox.getPreferredSize().height;
				int comph = comp.getPreferredSize().height;
				// A component counts as tall, and gets vertical weight 1 so it absorbs extra
				// height, when it is more than twice a combo box's height; with a 24-pixel combo
				// box, a 60-pixel list gets weight 1 and a 30-pixel text field gets 0.
				int verticalWeight = comph > 2 * comboh ? 1 : 0;
				vertWeightSum += verticalWeight;

				// The component shares the label's row and takes the vertical weight computed
				// above.
				mainPanel.add(comp, 1, rowCounter, 1, 1, 1, verticalWeight, 3);

				rowCounter++;

			}
			
		}
        moduleComponentMaps.put(parameterSet, parametersAndComponents);

		// Add the button panel
		JPanel pnlButtons = new JPanel();

		// Show the help button only if help was defined for this parameter set
		if (helpID != null) {
			HelpButton btnHelp = new HelpButton(helpID, this);
			pnlButtons.add(btnHelp);
			// Disable help button
			btnHelp.setEnabled(false);
		}	
		
		

		// If there is no vertically growing element so far, add some glue
		// anyway otherwise the components do not appear in the center
		if (vertWeightSum == 0)
			mainPanel.add(Box.createGlue(), 0, 99, 3, 1, 1, 1);

		// The button row goes at row 100, after the glue at row 99 and the parameter rows counted
		// up from 0.
		mainPanel.addCenter(pnlButtons, 0, 100, 3, 1);
		GUIUtils.addMargin(mainPanel, 10);
		JScrollPane scrollPane = new JScrollPane(mainPanel);
		scrollPane.setPreferredSize(new Dimension(300, 300));
		scrollPane.setMinimumSize(new Dimension(200, 100));
		return scrollPane;
		
	}

    @Override
	public void actionPerformed(ActionEvent e)
    {

        // Toolbar commands are matched first; any other command comes from an editing component
        // and, once the panel is built, only marks the configuration changed and shows the save
        // warning without touching any parameter.
        final String command = e.getActionCommand();

        if (command.equals(LOAD_PREFERENCES)) {
            loadPreferences();
        }
        else if (command.equals(SAVE_PREFERENCES)) {
               savePreferences();
        } else if (command.equals(RESET_PREFERENCES)) {
            resetPreferences();
        }
         else if (command.equals(SWITCH_TO_EXPERT_MODE))
        {
            // The flag is set in the core before the rebuild, because both the tab filter and the
            // per-parameter filter read ClusterFinderCore.expertModeEnabled().
            ClusterFinderCore.setExpertMode(true);
            showExpertPreferences();
        }
        else if (command.equals(SWITCH_TO_SIMPLE_MODE))
        {
            // Same order for simple mode: the flag first, then the rebuild that reads it.
            ClusterFinderCore.setExpertMode(false);
            showSimplePreferences();
        }

        else if (command.equals(APPLY_CHANGES)) {
            // The warning is hidden whether or not the check passed, since the rebuild inside
            // updateCurrentConfigurationFromPanel replaces the edited components with ones showing
            // the stored values.
            updateCurrentConfigurationFromPanel();
            this.prefsToolbar.hideSaveWarning();
        }

        else if (command.equals("showContextHelp"))
        {

            // Get help ID using context manager
            ClusterFinderCore.getContextManager().showHelpForComponent
                    ((Component) e.getSource());

        }

        else if (panelConstructed){
            ClusterFinderCore.setConfigurationChanged(true);
            if (!(command.equals(SWITCH_TO_EXPERT_MODE))) this.prefsToolbar.showSaveWarning();
        }

    }

    /**
     * Reloads the default config file into the live configuration and rebuilds the tabs; if
     * loading throws, the exception is shown and the tabs are still rebuilt from whatever the
     * configuration then holds. Nothing is written here, so the reset reaches disk only on a later
     * apply or save.
     */
    private void resetPreferences() {
        File configFile = ClusterFinderCore.getDefaultConfigfile();
        try { ClusterFinderCore.getConfiguration().loadConfiguration(configFile); }
        catch (Exception ex) {
            ClusterFinderCore.getDesktop().displayException(ex);
        }
        updatePreferencesPanelFromConfiguration();
        this.prefsToolbar.hideSaveWarning();
    }

    /**
     * Lets the user pick one XML file, loads it into the live configuration and rebuilds the tabs;
     * a cancelled dialog changes nothing. The chooser starts in the working directory's
     * Preferences folder, or in the JVM's user.dir when that folder is not a directory.
     */
    private void loadPreferences() {

        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "XML Documents", "xml");
        chooser.setFileFilter(filter);

        File prefs = new File(ClusterFinderCore.getWorkingDirectory() + File.separator + "Preferences");
        if (!prefs.isDirectory()) prefs = new File(System.getProperty("user.dir"));

        if (prefs != null && prefs.exists()) chooser.setCurrentDirectory(prefs);
        int returnVal = chooser.showOpenDialog(ClusterFinderCore.getDesktop().getMainPanel());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File configFile = chooser.getSelectedFile();
            try { ClusterFinderCore.getConfiguration().loadConfiguration(configFile); }
            catch (Exception ex) {
                ClusterFinderCore.getDesktop().displayException(ex);
            }
            updatePreferencesPanelFromConfiguration();
            this.prefsToolbar.hideSaveWarning();
        }
        // Brings the preferences window back in front after the modal dialog closes.
        SwingUtilities.getWindowAncestor(this).toFront();

    }

    /**
     * Writes the live configuration to a chosen XML file; values typed into the tabs but not yet
     * applied are not in the configuration and so are not written.
     */
    private void savePreferences() {

        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "XML Documents", "xml");
        chooser.setFileFilter(filter);

        File prefs = new File(ClusterFinderCore.getWorkingDirectory() + File.separator + "Preferences");
        if (!prefs.isDirectory()) prefs = new File(System.getProperty("user.dir"));

        if (prefs != null && prefs.exists()) chooser.setCurrentDirectory(prefs);
        int returnVal = chooser.showSaveDialog(ClusterFinderCore.getDesktop().getMainPanel());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File configFile = chooser.getSelectedFile();
            String path = configFile.getAbsolutePath();
            FileFilter choosedFilter = chooser.getFileFilter();
            // A name not ending in xml gets the filter's first extension appended, so settings
            // becomes settings.xml; the cast holds because the accept-all filter is off and the
            // XML filter is the only one set.
            if (!(path.endsWith("xml"))) {
                configFile = new File(path + "." + ((FileNameExtensionFilter)choosedFilter).getExtensions()[0]);
            }

            try { ClusterFinderCore.getConfiguration().saveConfiguration(configFile); }
            catch (Exception ex) {
                ClusterFinderCore.getDesktop().displayException(ex);
            }
        }
        SwingUtilities.getWindowAncestor(this).toFront();

    }


    /**
     * Both mode switches rebuild the tabs, which then filter by the new mode, and flip the toolbar
     * button's icon and command.
     */
    private void showExpertPreferences() {
        updatePreferencesPanelFromConfiguration();
        this.prefsToolbar.setExpertModeButton(true);
    }

    private void showSimplePreferences() {
        updatePreferencesPanelFromConfiguration();
        this.prefsToolbar.setExpertModeButton(false);
    }

    /**
     * Copies one parameter set's component values into its parameters. Each value is first read
     * into a clone and checked; a null or failing value is reported and the real parameter keeps
     * its old value, while a passing value is read from the component again into the real
     * parameter. The messages list is shared across the loop, so a later report repeats earlier
     * messages as well.
     */
    protected void updateParameterSetFromComponents(ParameterSet parameterSet)
    {
        Map<String, JComponent> parametersAndComponents = moduleComponentMaps.get(parameterSet);
        ArrayList<String> messages = new ArrayList<String>();
        for (Parameter p : parameterSet.getParameters())
        {
            if (p instanceof UserParameter) {
                UserParameter up = (UserParameter) p, upClone = (UserParameter) p.cloneParameter();
                if (parametersAndComponents.containsKey(p.getName())) {
                    JComponent component = parametersAndComponents.get(p.getName());
                    upClone.setValueFromComponent(component);
                    if (upClone.getValue() == null || !(upClone.checkValue(messages))) {
                        StringBuilder message = new StringBuilder("Please check the parameter settings:\n\n");
                        for (String m : messages) {
                            message.append(m);
                            message.append("\n");
                        }
                        ClusterFinderCore.getDesktop().displayMessage(message.toString());
                    }
                    else up.setValueFromComponent(component);
                }
            }

        }

    }

    /**
     * Applies all tabs in two passes so one bad value blocks every change: the first pass only
     * reads values into clones and checks them, collecting messages from all sets, and only if all
     * pass does the second pass copy values into the live parameter sets. Either way the
     * configuration is then saved and the tabs rebuilt, so after a failed check the edits are
     * replaced by the stored values. Returns whether every value passed.
     */
    public boolean updateCurrentConfigurationFromPanel()
    {
        // check user preferences
        ArrayList<String> messages = new ArrayList<String>();
        boolean allParametersOK = true, moduleParametersOK = true;

        for (Map.Entry<ParameterSet, Map<String, JComponent>> entry: moduleComponentMaps.entrySet()) {
            moduleParametersOK = true;
            ParameterSet pSet = entry.getKey();
            Map<String, JComponent> parametersAndComponents = moduleComponentMaps.get(pSet);
            for (Parameter p : pSet.getParameters())
            {
                if (p instanceof UserParameter) {
                    UserParameter upClone = (UserParameter) p.cloneParameter();
                    if (parametersAndComponents.containsKey(p.getName())) {
                        JComponent component = parametersAndComponents.get(p.getName());
                        upClone.setValueFromComponent(component);
                        if (upClone.getValue() == null || !(upClone.checkValue(messages))){
                            moduleParametersOK = false;
                        }
                    }
                }

            }
            if (!moduleParametersOK) allParametersOK = false;
            }

        if (!allParametersOK) {
            StringBuilder message = new StringBuilder("Please check the parameter settings:\n\n");
            for (String m : messages) {
                message.append(m);
                message.append("\n");
            }
            ClusterFinderCore.getDesktop().displayMessage(message.toString());
        }
        else for (Map.Entry<ParameterSet, Map<String, JComponent>> entry: moduleComponentMaps.entrySet()) {
            if (moduleComponentMaps.containsKey(entry.getKey())) {
                updateParameterSetFromComponents(entry.getKey());
            }
        }
        saveCurrentConfiguration();
        updatePreferencesPanelFromConfiguration();
        return allParametersOK;

    }

    /**
     * Saves to the project path's Preferences folder under the active method's preferences file
     * name when a project with an active acquisition method is open, otherwise falls back to
     * saveDefaultConfiguration; an IOException is only printed.
     */
    public void saveCurrentConfiguration()
    {
        ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
        if(project != null) {
            AcquisitionMethod activeMethod = project.getActiveAcquisitionMethod();
            if (activeMethod != null) {
                File configFile = new File (ClusterFinderCore.getCurrentProject().getProjectInformation().
                        getProjectPath() + File.separator + "Preferences" + File.separator + activeMethod.getMethodPreferencesFile());
                try {
                    ClusterFinderCore.getConfiguration().saveConfiguration(configFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else saveDefaultConfiguration();
        } else saveDefaultConfiguration();

    }

    /**
     * Overwrites the user config file if it exists and is readable, else the default config file
     * under the same condition; when neither qualifies nothing is written and no message is shown.
     */
    private void saveDefaultConfiguration() {

        File configFile = new File(ClusterFinderCore.confName), defaultConfigFile = new File(ClusterFinderCore.confDefaultName);
        if (configFile.exists() && configFile.canRead()) {
            try
            {
                ClusterFinderCore.getConfiguration().saveConfiguration(configFile);
            }
            catch (Exception e)
            {
                new ErrorDialog("Could not load configuration file", e);
            }
        }
        else if (defaultConfigFile.exists() && defaultConfigFile.canRead()) {
            try
            {
                ClusterFinderCore.getConfiguration().saveConfiguration(defaultConfigFile);
            }
            catch (Exception e)
            {
                new ErrorDialog("Could not load default configuration file", e);
            }
        }

    }

    /**
     * Discards and rebuilds every tab from the live configuration, keeping the selected tab when
     * its index still exists, with panelConstructed false meanwhile so events from adding and
     * filling components are not counted as edits. The window ancestor is cast to JFrame to
     * retitle it after the active method when a project with one is open.
     */
    public void updatePreferencesPanelFromConfiguration()
    {

        final JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(this);
        final ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
        if (project != null && project.getActiveAcquisitionMethod() != null) {
            topFrame.setTitle("Preferences for " +
                    project.getActiveAcquisitionMethod().getMethodName() + " method");
        }
        // create new panels
        panelConstructed = false;
        // The index is read before removeAll, because removing tabs fires change events that
        // overwrite currentTabIndex through stateChanged.
        int currentTab = modulePreferencesTabbedPane.getSelectedIndex();
        modulePreferencesTabbedPane.removeAll();
        moduleParametersMap.clear();
        modulePanels.clear();
        addProgramPreferences(this);
        populatePreferencePanes(this);
        this.prefsToolbar.hideSaveWarning();
        // If the rebuild has fewer tabs, for example index 6 selected in expert mode but only 5
        // tabs after switching to simple mode, selection falls back to tab 0.
        if (modulePreferencesTabbedPane.getTabCount() > currentTab) currentTabIndex = currentTab;
        else currentTabIndex = 0;
        modulePreferencesTabbedPane.setSelectedIndex(currentTabIndex);
        panelConstructed = true;

    }

    /**
     * Tab switches only record the index; change events from any other source count as edits once
     * the panel is built.
     */
    @Override
    public void stateChanged(ChangeEvent e) {

        if (e.getSource().equals(modulePreferencesTabbedPane)) {
            currentTabIndex = modulePreferencesTabbedPane.getSelectedIndex();
        }

        else if (panelConstructed){
            ClusterFinderCore.setConfigurationChanged(true);
            this.prefsToolbar.showSaveWarning();
        }

    }

    // Container listener methods

    @Override
    public void componentAdded(ContainerEvent e) {

        // Every container and document event after construction is treated as an edit; the
        // listeners below repeat the same check.
        if (panelConstructed){
            ClusterFinderCore.setConfigurationChanged(true);
            this.prefsToolbar.showSaveWarning();
        }
    }

    @Override
    public void componentRemoved(ContainerEvent e) {

        if (panelConstructed){
            ClusterFinderCore.setConfigurationChanged(true);
            this.prefsToolbar.showSaveWarning();
        }

    }

    // Document listener methods

    @Override
    public void changedUpdate(DocumentEvent e) {

        if (panelConstructed){
            ClusterFinderCore.setConfigurationChanged(true);
            this.prefsToolbar.showSaveWarning();
        }

    }

    @Override
    public void insertUpdate(DocumentEvent e) {

        if (panelConstructed){
            ClusterFinderCore.setConfigurationChanged(true);
            this.prefsToolbar.showSaveWarning();
        }

    }

    @Override
    public void removeUpdate(DocumentEvent e) {

        if (panelConstructed){
            ClusterFinderCore.setConfigurationChanged(true);
            this.prefsToolbar.showSaveWarning();
        }
    }
}
