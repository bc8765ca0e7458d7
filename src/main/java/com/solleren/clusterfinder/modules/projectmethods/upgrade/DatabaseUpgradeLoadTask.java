/*
 * Restores database contents from an upgrade bundle by reading the first entry of a zip file as
 * XML into an UpgradeContainer and clearing user-generated data. It then writes acquisition
 * methods and adducts to the database, reloads them, and hands each compound library to its own
 * LibraryObjectImportTask on the task controller. The task listens to those import tasks and
 * counts their FINISHED events, marking itself FINISHED only when all have reported; any import
 * task error marks it ERROR. Progress is processed/total, first on a 0-100 scale, then as a
 * per-library count.
 */
package com.solleren.clusterfinder.modules.projectmethods.upgrade;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.main.ChemicalModificationsManager;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.upgrade.UpgradeContainer;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.XStreamUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.SunLimitedUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DatabaseUpgradeLoadTask extends AbstractTask implements TaskListener {

	private File importFile;
	/**
	 * total and processed start as a percentage scale (10 of 100) and are later replaced by the
	 * library count and the number of libraries imported.
	 */
	private int total;
	private int processed;
	private String taskDescription;
	private UpgradeContainer upgradeContainer;
	
	public DatabaseUpgradeLoadTask(File importFile) {
		this.importFile = importFile;
		this.taskDescription = "Importing database contents";
		this.upgradeContainer = null;
		this.total = 100;
		this.processed = 10;
	}

	public void run() {
		setStatus(TaskStatus.PROCESSING);
		
		// A missing or unreadable file ends the task in ERROR at once.
		if(importFile.exists() && importFile.canRead()) {
	
			taskDescription ="Reading dump file";
			try {
				loadDumpFile();
			} catch (ZipException e) {
				
				setStatus(TaskStatus.ERROR);
				e.printStackTrace();
			} catch (IOException e) {
				setStatus(TaskStatus.ERROR);
				e.printStackTrace();
			}
			
			// The container stays null when the zip has no entries or reading failed, in which
			// case none of the import steps run.
			if(upgradeContainer!=null) {
				
				try {
					// A failure here returns immediately; failures in the later steps set ERROR
					// but let the remaining steps continue.
					DatabaseUtils.clearUserGeneratedData();
				} catch (Exception e) {
				
					setStatus(TaskStatus.ERROR);
					e.printStackTrace();
					return;
				}
				
				try {
					loadAcquisitionMethods();
				} catch (Exception e) {
					
					setStatus(TaskStatus.ERROR);
					e.printStackTrace();
				}
				
				try {
					loadAdducts();
				} catch (Exception e) {
					
					setStatus(TaskStatus.ERROR);
					e.printStackTrace();
				}
				
				try {
					ChemicalModificationsManager.populateDataLists();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// With libraries, progress switches to a per-library count, e.g. 4 libraries give
				// total 4 and each finished import adds 1 until 4/4; FINISHED is then set from
				// statusChanged, not here.
				if(!upgradeContainer.getLibraries().isEmpty()) {
					
					total=upgradeContainer.getLibraries().size();
					processed=0;
					
					loadLibraries();
				} else {
	
					setStatus(TaskStatus.FINISHED);
				}
			}
		}
		else {
			
			setStatus(TaskStatus.ERROR);
		}
	}
	
	private void loadAcquisitionMethods() throws Exception {
		
		taskDescription ="Loading acquisition methods";
		
		for (AcquisitionMethod newMethod : upgradeContainer.getAcquisitionMethods())
			DatabaseUtils.addAcquisitionMethodToDatabase(newMethod);
		
		ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
		
		processed= 35;
	}
	
	private void loadAdducts() throws Exception {
		
		taskDescription ="Loading adducts";
		
		for (ChemicalModification newAdduct : upgradeContainer.getChemModList())
			ChemicalModificationDatabaseUtils.addNewChemicalModification(newAdduct);
		
		ClusterFinderCore.getAdductList().loadAdductListFromDatabase(null);
		ClusterFinderCore.getAdductList().loadMassDiffListFromDatabase();
		MainWindow.chemModEditorDialog.loadModifications();
		processed= 40;
	}
	
	private void loadLosses() throws Exception {
		
		taskDescription ="Loading neutral losses";
		
		for (MassDifference newDiff : upgradeContainer.getMassDifferences())
			ChemicalModificationDatabaseUtils.addNewMassDiffToDatabase(newDiff);
		
		ClusterFinderCore.getAdductList().loadMassDiffListFromDatabase();
		processed= 45;
	}
	
	private void loadLibraries() {
		
		taskDescription = "Loading compound libraries";
		
		for(CompoundLibrary newLibrary : upgradeContainer.getLibraries()) {
			
			LibraryObjectImportTask task = new LibraryObjectImportTask(newLibrary);
			task.addTaskListener(this);
			
			ClusterFinderCore.getTaskController().addTask(task);
		}
	}

	private void loadDumpFile() throws ZipException, IOException {
		
		XStream dbdumpImport = new XStream( new SunLimitedUnsafeReflectionProvider(), new StaxDriver() );	// initialize XStream with no optimizations
        XStreamUtils.configureForJava25(dbdumpImport);
        // Elements in the dump that have no matching field in the target classes are skipped
        // instead of failing the read.
        dbdumpImport.ignoreUnknownElements();
		
		ZipFile zipFile = new ZipFile(importFile);
		
		if(zipFile.entries().hasMoreElements()) {
		
			// Only the first entry is read, whatever its name; entries() returns a fresh
			// enumeration, so nextElement() yields that first entry, which is then decoded as
			// UTF-8.
			ZipEntry dumpEntry = zipFile.entries().nextElement();
			
			InputStream input = zipFile.getInputStream(dumpEntry);
			BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			
			upgradeContainer = (UpgradeContainer) dbdumpImport.fromXML(br);
				
			br.close();
			input.close();
			zipFile.close();
		}
		
		processed=30;
	}
	
	public String getTaskDescription() {
		return taskDescription;
	}

	public double getFinishedPercentage() {
		if (total == 0)
			return 0;
		return (double) processed / (double) total;
	}

	public void statusChanged(TaskEvent e) {

		// Only events from instances of exactly LibraryObjectImportTask count; each FINISHED adds
		// one, and reaching total finishes this task.
		if (e.getStatus() == TaskStatus.FINISHED && e.getSource().getClass().equals(LibraryObjectImportTask.class)) {
			processed++;
			
			if(processed==total) {
				
				setStatus(TaskStatus.FINISHED);
			}
		}
		if (e.getStatus() == TaskStatus.ERROR && e.getSource().getClass().equals(LibraryObjectImportTask.class)) {
			setStatus(TaskStatus.ERROR);
		}
	}
	
	
}
