/*
 * A panel for one acquisition method: method details on top and the method's loaded raw files in a
 * table below. Files dropped on the table, its scroll pane or the panel go to loadFiles. loadFiles
 * drops names already loaded for the method, starts the raw data import module on a copy of the
 * configured parameters and registers the panel with the task controller. When all tasks finish
 * while listenToTasks is set, the project's files for the method go into the table. If the method
 * is the project's active one, the overview, examiner and plex designer panels are refreshed as
 * well. Any change to the table model updates the sample count in the info panel.
 */
package com.solleren.clusterfinder.desktop.rawdataimport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.FileNamesParameter;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.RawDataImportModule;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.RawDataImportParameters;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.gui.FileDrop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

@SuppressWarnings("serial")
public class RawDataLoaderPanel extends JPanel implements TaskControlListener, TableModelListener {

	/**
	 * The method whose files this panel lists and into which dropped files are imported.
	 */
	private AcquisitionMethod panelMethod;
	
	private MethodInfoPanel methodInfoPanel;
	private JScrollPane filePane;
	
	/**
	 * A fresh parameter instance used as the key to find the file-names entry in the cloned
	 * parameter set.
	 */
	private FileNamesParameter fileNames;
	
	private RawFilesTable fileTable;
	private ClusterFinderProject curentProject;
	
	/**
	 * Set to true just before an import is queued and cleared at the first report that all tasks
	 * are done. Without it, later task runs started elsewhere would also reload this table.
	 */
	private boolean listenToTasks = false;
	private JPanel panel;
	
	public RawDataLoaderPanel(AcquisitionMethod newMethod, TableModelListener modelListener ){
		
		super(new BorderLayout());
		setAlignmentY(Component.TOP_ALIGNMENT);
		setAlignmentX(Component.LEFT_ALIGNMENT);
		
		panelMethod = newMethod;
		
		panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(panel, BorderLayout.NORTH);	
		
		methodInfoPanel = new MethodInfoPanel();
		panel.add(methodInfoPanel);
		methodInfoPanel.setSize(new Dimension(300, 150));	
		methodInfoPanel.setBorder(null);
		methodInfoPanel.showMethodInfo(newMethod);

		// The caller's listener is attached to the table model together with this panel.
		fileTable = new RawFilesTable(panelMethod, modelListener);
		// This panel listens as well, so every added or removed row updates the sample count.
		fileTable.getModel().addTableModelListener(this);
		
		filePane = new JScrollPane(fileTable);
		filePane.setViewportView(fileTable);
		add(filePane, BorderLayout.CENTER);
		
		curentProject = ClusterFinderCore.getCurrentProject();
    	
    	fileNames = new FileNamesParameter();
    	
   
    	// Dropped files are handled on the Swing event thread, because loadFiles touches
    	// components and dialogs. When the drop arrives on another thread, the call is posted with
    	// invokeLater.
    	FileDrop.Listener dropListener = new FileDrop.Listener() {
            public void filesDropped(java.io.File[] files) {
                if (SwingUtilities.isEventDispatchThread())
                    loadFiles(files);
                else
                    SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        loadFiles(files);
                    }
                    
                });
            }
        };
        // Three drop targets, so a drop anywhere over the table, its scroll area or the
        // surrounding panel is accepted.
        new FileDrop(fileTable, dropListener);
        new FileDrop(filePane, dropListener);
        new FileDrop(this, dropListener);
	}
	
public void loadFiles( File[] files){
		
		if ( files.length == 0)
		{
			//nothing to import
		}
		else {System.out.println("[DnD] loadFiles called with " + files.length + " file(s):");
			for (File f : files) System.out.println("[DnD]   " + f.getAbsolutePath() + " exists=" + f.exists() + " canRead=" + f.canRead());
			// The flag and the listener are set before tasks are queued, so a quick finish is not
			// missed.
			listenToTasks = true;
			
	    	ClusterFinderCore.getTaskController().addTaskControlListener(this);
	    	
	    	ArrayList<File> toImport = new ArrayList<File>();
	    	
	    	boolean addFile = true;
	    	// A dropped file is skipped when any file already in the project for this method has
	    	// the same name, even if the paths differ. For example, dropping a.raw and b.raw when
	    	// a.raw is loaded imports only b.raw.
	    	for (File newFile : files)
	    	{
	    		addFile = true;
	    		//skip already imported files
	    		for (RawDataFile df : ClusterFinderCore.getCurrentProject().getFilesForMethod(panelMethod))
	    		{
	    			if (df.getName().equals(newFile.getName()))
	    				addFile = false;
	    		}
	    		
	    		if (addFile)
	    			toImport.add(newFile);
	    	}
	    	
	    	if (toImport.size() > 0)
	    	{
	    		System.out.println("[DnD] Importing " + toImport.size() + " new file(s)");
	    		
	    		File[] filesToImport = toImport.toArray( new File[toImport.size()]);
		    	
	    		// Create a module specific parameters and set properties
				RawDataImportModule importModule = ClusterFinderCore.getModuleInstance(RawDataImportModule.class);
				ParameterSet importParameters = ClusterFinderCore.getConfiguration().getModuleParameters(RawDataImportModule.class);
				// The import works on a clone, so this import's file list and method are not
				// written into the shared configuration.
				ParameterSet parametersCopy = importParameters.cloneParameter();
				
				parametersCopy.getParameter(fileNames).setValue(filesToImport);
				parametersCopy.getParameter(RawDataImportParameters.acquisitionMethod).setValue( panelMethod );
				 
				//Run raw data import module
				ArrayList<Task> tasks = new ArrayList<Task>();
				// runModule fills the list with the tasks it creates; only then are they handed to
				// the task controller.
				importModule.runModule(parametersCopy, tasks);
				ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[0]));
				
	    	}else{
	    		MessageBox.showWarningMsg("All selected files are already loaded");
	    	}
		 }
	}
	
	public AcquisitionMethod getPanelMethod() {
		return panelMethod;
	}

	/**
	 * Only the info panel is refreshed; the file table keeps the method it was given at
	 * construction.
	 */
	public void setPanelMethod(AcquisitionMethod Method) {
		
		this.panelMethod = Method;
		methodInfoPanel.showMethodInfo( Method );
		
	}

	@Override
	public void numberOfWaitingTasksChanged(int numOfTasks) {

	}

	@Override
	public void allTasksFinished(boolean atf) {
		
		// Acts only on a true report, and only once per import because listenToTasks is reset
		// straight away.
		if(atf){
			
			if(listenToTasks){
				
				listenToTasks = false;
				ClusterFinderProject activeProject = ClusterFinderCore.getCurrentProject();
				RawDataFile[] dflist = activeProject.getFilesForMethod(panelMethod);
				
				for(RawDataFile df:dflist)
					fileTable.addRawDataFile(df);
				
				// A TreeSet without a comparator needs AcquisitionMethod to be Comparable.
				Set<AcquisitionMethod> methods = new TreeSet<AcquisitionMethod>();
				methods.add(panelMethod);
				
				// The other main panels are refreshed only when this panel's method is the
				// project's active one.
				if(panelMethod.equals(activeProject.getActiveAcquisitionMethod())){
					
					ClusterFinderCore.getDesktop().getMainPanel().getRawDataOverviewPanel().populateXicExtractor(methods);
					ClusterFinderCore.getDesktop().getMainPanel().getRawDataOverviewPanel().refreshFilesFromProject();
					
					
					//Update dataExaminer tree
					ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().populateXicExtractor(methods);
					ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().reloadTree();
					
					//Show data load panel in plexDesigner
				    ClusterFinderCore.getDesktop().getMainPanel().getPlexDesignerPanel().showDataLoadPanel();
				}
			}
			
		}
	}

	public RawFilesTable getFileTable() {  return fileTable;  }

	@Override
	public void tableChanged(TableModelEvent e) {
		
		methodInfoPanel.updateSampleNumber( fileTable.getModel().getRowCount());
		
	}

	/**
	 * A null library is ignored here, so the shown name stays; MethodInfoPanel.showLibrary would
	 * clear it instead.
	 */
	public void showLibrary(DatabaseLibrary lib) {
		
		if(lib!=null){
			methodInfoPanel.showLibrary(lib);
		}
		
	}

}
