/*
 * Builds the plex designer's button bar on top of CommonToolbar. Every button is made through
 * IroaGUI.addButton with the inherited commandListener, so no click is handled in this class, and
 * separators split the bar into groups. Buttons appear in creation order, and the project-info,
 * switch-library and export-library buttons are created by field initializers, so they come first.
 * F1 is bound to a ShowHelpAction through the help button's window-wide input map. The public
 * methods only change the visibility, icons, tooltips or enabled state of buttons that already
 * exist, and they skip buttons this class never creates.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Toolbar whose constructor picks its button set from the active project type; only a targeted
 * analysis project gets an export-results button.
 */
@SuppressWarnings("serial")
public class PlexDesignerToolbar extends CommonToolbar{
	/**
	 * Manages the toolbar for the plex designer.
	 */
	
	private JButton editProjectInfoButton= IroaGUI.addButton(this, null, editProjectInfoIcon, commandListener, 
			"Edit project details", "Edit project details", buttonDimension);

	
	private JButton btnSimpleDesign;
	private JButton btnClearDesign;
	private JButton btnAddSample;
	private JButton btnAddMultipleSamples;
	private JButton btnRemoveSample;
	private JButton btnSwitchLibrary= IroaGUI.addButton(this, null, switchLibraryIcon, commandListener, 
			"Show \"Switch MLS library\" dialog", "Show \"Switch MLS library\" dialog", buttonDimension);
	private JButton btnExportLibrary= IroaGUI.addButton(this, null, exportLibraryIcon, commandListener, 
			"Export MLS library compounds in SDF format", "Export MLS library compounds in SDF format", buttonDimension);;
	private JButton btnDesignType;
	private JButton findCompoundsButton;
	private JButton exportLibraryButton;
	private JButton importLibraryButton;
	private JButton exportResultsButton;
	private JButton restoreDataButton;
	private JButton warningButton;
	private JButton toggleLibManagerButton;
	private JButton libraryMergerButton;
	private JButton helpButton;
	private JButton switchModeButton;
	

	// button icons
	private static final Icon editProjectInfoIcon = new ImageIcon(ClusterFinderCore.iconDir + "/edit.png");
	
	private static final Icon simpleDesignIcon = new ImageIcon(ClusterFinderCore.iconDir + "/one2oneTable.png");
	private static final Icon clearDesignIcon= new ImageIcon(ClusterFinderCore.iconDir + "/clear.png");
	private static final Icon addSampleIcon = new ImageIcon(ClusterFinderCore.iconDir + "/addSample.png");
	private static final Icon addMultipleSamplesIcon = new ImageIcon(ClusterFinderCore.iconDir + "/addMultSamples.png");
	private static final Icon removeSampleIcon= new ImageIcon(ClusterFinderCore.iconDir + "/removeSample.png");
	/**
	 * Package-visible, unlike the other icons, so other classes in this package can reuse it.
	 */
	static final Icon warningIcon= new ImageIcon(ClusterFinderCore.iconDir + "/warning.png");
	private static final Icon targetSearchIcon= new ImageIcon(ClusterFinderCore.iconDir + "/targetSearch32.png");
	private static final Icon exportLibraryIcon= new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExport.png");
	private static final Icon importLibraryIcon= new ImageIcon(ClusterFinderCore.iconDir + "/LibraryImport.png");
	private static final Icon restoreDataIcon= new ImageIcon(ClusterFinderCore.iconDir + "/data_restore32.png");
	private static final Icon exportRIcon= new ImageIcon(ClusterFinderCore.iconDir + "/Rexport.png");
	private static final Icon libManagerIcon= new ImageIcon(ClusterFinderCore.iconDir + "/LibraryManage.png");
	private static final Icon libMergerIcon= new ImageIcon(ClusterFinderCore.iconDir + "/libraryMerge.png");
	private static final Icon libManagerIconDimm = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryManageDimm.png");
	private static final Icon helpIcon= new ImageIcon(ClusterFinderCore.iconDir + "/help.png");
	private static final Icon libraryModeIcon= new ImageIcon(ClusterFinderCore.iconDir + "/createLibrary32.png");
	private static final Icon sampleAnalysisModeIcon= new ImageIcon(ClusterFinderCore.iconDir + "/analysisMode.png");
	private static final Icon switchLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/selectLibrary.png");
	
	/**
	 * Shared 35 by 35 size for the square buttons and the separators; the warning button uses its
	 * own wider size.
	 */
	private static final Dimension buttonDimension = new Dimension(35, 35);
	
	ShowHelpAction shAction;
	
	 
	public PlexDesignerToolbar(ActionListener listener, ProjectType activeProjectType) {
		super(listener);		
		addSeparator(buttonDimension);
				
		btnAddMultipleSamples = IroaGUI.addButton(this, null, addMultipleSamplesIcon, commandListener, 
				"Add multiple samples", "Add multiple samples", buttonDimension);
		
		btnAddSample = IroaGUI.addButton(this, null, addSampleIcon, commandListener, 
				"Add single sample", "Add single sample", buttonDimension);

		btnRemoveSample = IroaGUI.addButton(this, null, removeSampleIcon, commandListener, 
				"Delete selected samples", "Delete selected samples", buttonDimension);

                addSeparator(buttonDimension);
                
		
		findCompoundsButton=IroaGUI.addButton(this, null, targetSearchIcon, commandListener, 
				"Find library compounds", "Find library compounds", buttonDimension);
		

		// activeProjectType must not be null, since equals is called on it. For any other project
		// type exportResultsButton stays null, so code that uses it has to check for null.
		if(activeProjectType.equals(ProjectType.TARGETED_ANALYSIS_PROJECT)){		
			exportResultsButton=IroaGUI.addButton(this, null, exportRIcon, commandListener, 
					"Export results", "Export results", buttonDimension);
						
		}
		
		addSeparator(buttonDimension);
		helpButton=IroaGUI.addButton(this, null, helpIcon, commandListener, 
				"Show help window", "Show help window", buttonDimension);
		
        // The action's NAME value is the key that links the input map entry to the action map
        // entry. WHEN_IN_FOCUSED_WINDOW makes F1 open help while any component in the window has
        // focus, not only the button.
        shAction = new ShowHelpAction();
        helpButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), shAction.getValue(AbstractAction.NAME));
        helpButton.getActionMap().put(shAction.getValue(AbstractAction.NAME), shAction);
        
        addSeparator(buttonDimension);
        
        // The 250 by 35 size leaves room for the two-line HTML label set below. The button starts
        // hidden, and showSaveWarning and hideSaveWarning toggle it.
        warningButton=IroaGUI.addButton(this, null, warningIcon, commandListener, "Apply changes to file assignment",
    			"Apply changes to file assignment", new Dimension(250, 35));
        warningButton.setText("<html>File assignment modified,<br>click to apply the changes!</html>");
        warningButton.setVisible(false);
    }
    
	public void showSaveWarning(){
		warningButton.setVisible(true);
	}
	
	public void hideSaveWarning(){
		warningButton.setVisible(false);
	}
    
    public void setLibraryMode(){
   		// The constructor never creates this button, so it may be null here; the check then skips
   		// only the icon and tooltip change.
   		if(switchModeButton!=null){
   			switchModeButton.setIcon(sampleAnalysisModeIcon);
   			switchModeButton.setToolTipText("Switch to sample analysis mode");
   		}
   		// Library mode shows the sample-analysis icon because the switch button offers the other
   		// mode, and it enables the switch-library button, which setAnalysisMode disables again.
   		btnSwitchLibrary.setEnabled(true);
    }
    
    public void setAnalysisMode(){
    	if(switchModeButton!=null){
    		switchModeButton.setIcon(libraryModeIcon);
    		switchModeButton.setToolTipText("Switch to library generation mode");
    	}
    	btnSwitchLibrary.setEnabled(false);
    }
    
    public void setLibPanelActivated(){
    	// An active library panel gets the dimmed icon and an inactive one the normal icon; both
    	// setters do nothing while this button is null.
    	if(toggleLibManagerButton!=null){
    		toggleLibManagerButton.setIcon(libManagerIconDimm);
    	}
    }
    
    public void setLibPanelInactivated(){
    	if(toggleLibManagerButton!=null){
    		toggleLibManagerButton.setIcon(libManagerIcon);
    	}
    }
}
