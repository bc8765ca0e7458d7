package com.solleren.clusterfinder.desktop.main;

import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.desktop.libeditor.CompoundLibraryEditorPanel;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.DataExaminerPanel;
import com.solleren.clusterfinder.desktop.msmls.platemap.PlateMapPanel;
import com.solleren.clusterfinder.desktop.msmls.plexdesigner.PlexDesignerPanel;
import com.solleren.clusterfinder.desktop.rawdataoverview.RawDataOverviewPanel;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The work tabs of the main window: multiplex designer (0), data examiner (1), raw data overview,
 * plate map and library editor.
 */
public class MainPanel extends JPanel {

	private final JTabbedPane workflowTabbedPane = new StyledTabbedPane();
	private final PlateMapPanel plateMapPanel = new PlateMapPanel();
	private final RawDataOverviewPanel rawDataOverviewPanel = new RawDataOverviewPanel();
	private final PlexDesignerPanel plexDesignerPanel = new PlexDesignerPanel();
	private final DataExaminerPanel dataExaminerPanel = new DataExaminerPanel();
	// the constructor does not use its library type
	private final CompoundLibraryEditorPanel libraryEditorPanel = new CompoundLibraryEditorPanel(null);

	public MainPanel() {
		super(new BorderLayout());
		// The order of addTab fixes the tab indices: 0 is the designer, 1 the data examiner, 4 the
		// library editor. Inserting a tab shifts the indices of every tab after it.
		workflowTabbedPane.addTab("Multiplex designer", plexDesignerPanel);
		workflowTabbedPane.addTab("Data examiner", dataExaminerPanel);
		workflowTabbedPane.addTab("Raw data overview", rawDataOverviewPanel);
		workflowTabbedPane.addTab("Plate map", plateMapPanel);
		workflowTabbedPane.addTab("Library editor", libraryEditorPanel);
		// the library editor shows the libraries of the project current when it is selected
		workflowTabbedPane.addChangeListener(e -> {
			// Compared by identity. The reload runs every time the tab becomes selected, not only
			// the first time.
			if (workflowTabbedPane.getSelectedComponent() == libraryEditorPanel)
				libraryEditorPanel.loadProjectData();
		});
		add(workflowTabbedPane, BorderLayout.CENTER);
	}

	public JTabbedPane getWorkflowTabbedPane() {
		return workflowTabbedPane;
	}

	/**
	 * Valid indices run from -1 to 4; -1 clears the selection and any other value throws
	 * IndexOutOfBoundsException.
	 */
	public void switchToTab(int index) {
		workflowTabbedPane.setSelectedIndex(index);
	}

	public PlexDesignerPanel getPlexDesignerPanel() {
		return plexDesignerPanel;
	}

	public DataExaminerPanel getDataExaminerPanel() {
		return dataExaminerPanel;
	}

	public RawDataOverviewPanel getRawDataOverviewPanel() {
		return rawDataOverviewPanel;
	}

	public PlateMapPanel getPlateMapPanel() {
		return plateMapPanel;
	}

	/** Shows changed acquisition methods in the designer and in the method selector. */
	public void refreshMethodData() {
		plexDesignerPanel.refreshMethodData();
		// The toolbar rebuilds its list without notifying its method listener.
		ClusterFinderCore.getMainWindow().getMainToolbar().populateMethodSelector();
	}

	/**
	 * Expects a current project to be set.
	 */
	public void refreshExperimentDesign() {
		// the sample tables exist only in the layout of library projects
		if (ClusterFinderCore.getCurrentProject().getProjectType() == ProjectType.LIBRARY_PROJECT)
			plexDesignerPanel.showCurrentDesign();
	}

	/**
	 * Both trees are rebuilt, so results stay the same in the data examiner and the raw data
	 * overview.
	 */
	public void reloadResults() {
		dataExaminerPanel.reloadTree();
		rawDataOverviewPanel.reloadTree();
	}
}
