/*
 * Library editor panel that places a toolbar, built with this panel as its owner, along the top
 * and dispatches action commands to library export, the preferences and mass calculator windows,
 * context help and program exit. loadProjectData re-reads the core's current project and refills
 * the inherited library list table from it.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

public class CompoundLibraryEditorPanel extends LEPanel{
	private LibEditorToolbar leToolbar;
	private ClusterFinderProject currentProject;

	public CompoundLibraryEditorPanel(LibraryType type) {
		leToolbar = new LibEditorToolbar(this);
		add(leToolbar, BorderLayout.NORTH);
	}

	@Override
	public void statusChanged(TaskEvent e) {
		
	}

	@Override
	public void actionPerformed(ActionEvent event) {
        // Each command is tested by its own independent if; an unrecognised command matches none
        // of them and does nothing.
        String command = event.getActionCommand();
        
        if (command.equals("EXPORT_LIBRARY")) {
        	exportLibrary();
        }
        
        if (command.equals("EXPORT_LIBRARY_FILTERED")) {
        	exportFilteredLibrary();
        }
        
        if (command.equals("SHOW_PREFERENCES")) {
        	MainWindow.preferencesFrame.setVisible(true);
        }
        
        if (command.equals("SHOW_MS_CALC")) {
        	MainWindow.msCalculator.setVisible(true);
        }
        

        if (command.equals("SHOW_HELP")) {
            // Any exception from the help system, such as an unknown topic, becomes a warning
            // dialog instead of escaping the event handler.
            try {
                ClusterFinderCore.getContextManager().showTopic("libraryEditor");
            } catch (Exception e) {
                MessageBox.showWarningMsg("Help topic not available yet.");
            }
        }


        if (command.equals("EXIT_PROGRAM")) {
        	ClusterFinderCore.getDesktop().exitClusterFinder();
        }
	}
	
	public void loadProjectData()
	{
		// The project reference is fetched again and stored on each call, so the table reflects
		// whichever project is current at that moment.
		currentProject=ClusterFinderCore.getCurrentProject();
		libListTable.populateTableFromProject(currentProject);
	}
}
