package com.solleren.clusterfinder.modules.projectmethods.projectload;

import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Class to help with custom file selection.
 * 
 */
public class ProjectFileChooser extends JDialog {

	/**
	 * Name the file chooser we're going to use and home directory File object.
	 */
	private JFileChooser fileChooser;
	private File baseDirectory;
    private JCheckBox chckbxLoadAnalysisResults;
	
	/**
	 * Lets create the custom project file chooser.
	 * @param listener listener notified of file chooser actions.
	 */
	public ProjectFileChooser(ActionListener listener) {

		// getDesktop is cast to a Frame so it can act as the owner of this dialog.
		super((Frame) ClusterFinderCore.getDesktop());

		//Set the size and location of the file chooser.  Set the title and set modal.
		this.setPreferredSize(new Dimension(600,450));
		this.setSize(new Dimension(600,450));
		this.setModal(true);
		// A null argument centres the dialog on the screen rather than on a parent window.
		setLocationRelativeTo(null);
		setTitle("Select project file");

		// The starting folder is the home directory preference, if one is set.
		baseDirectory = ClusterFinderCore
                        .getConfiguration()
                        .getPreferences().getParameter(ClusterFinderPreferences.homeDirectory)
                        .getValue();

		if(baseDirectory != null) {
			if(!baseDirectory.exists()) {				
				// If the preferred folder is missing or unset, the user's home directory is used,
				// so the chooser never opens at a path that does not exist.
				baseDirectory = new File(System.getProperty("user.home"));				
			}
		}
		else {
			baseDirectory = new File(System.getProperty("user.home"));			
		}
		
		// Set up the custom JFileSelector
		fileChooser = new JFileChooser(baseDirectory);
		fileChooser.setMultiSelectionEnabled(false);
		// Only project files with the default extension can be seen; the all-files choice is
		// removed.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(new FileNameExtensionFilter(
                        ClusterFinderCore.getRunMode() + " Projects", ClusterFinderCore.getDefaultExtension()));
		// The caller's listener gets the chooser's approve and cancel actions; this dialog does
		// not close itself.
		fileChooser.addActionListener(listener);
		getContentPane().add(fileChooser, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel.setBorder(new EmptyBorder(5, 5, 5, 15));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		getContentPane().add(panel, BorderLayout.SOUTH);
		
		// The checkbox is only read through loadResults after a selection has been made.
		chckbxLoadAnalysisResults = new JCheckBox("Load analysis results");
		chckbxLoadAnalysisResults.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(chckbxLoadAnalysisResults);
	}	
	
	/**
	 * Returns whether analysis results should be loaded.
	 * @return true if the load analysis results box is checked
	 */
	public boolean loadResults() {
		if(chckbxLoadAnalysisResults.isSelected()) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Returns project file.
	 * @return File user has selected                    
	 */
	public File projectFile() {
		// Returns null if the user has made no selection.
		return fileChooser.getSelectedFile();		
	}	
}
