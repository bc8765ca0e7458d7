/*
 * Exports database contents to an upgrade bundle: the UpgradeContainer fills its data lists, and
 * each database library is loaded by its own MassSpecLibraryLoadFromDatabaseTask. Once every
 * library has come back, the container is written as XML into a single-entry compressed zip. The
 * task listens to the loading tasks and collects their libraries; when the library list is null or
 * empty, the bundle is written straight away.
 */
package com.solleren.clusterfinder.modules.projectmethods.upgrade;

import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryLoadFromDatabaseTask;
import com.solleren.clusterfinder.project.upgrade.UpgradeContainer;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.XStreamUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.SunLimitedUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class DatabaseUpgradeSaveTask extends AbstractTask implements TaskListener {

	private File exportFile;
	private int total;
	private int processed;
	private int libCount;
	private String taskDescription;
	private UpgradeContainer upgradeContainer;
	
	public DatabaseUpgradeSaveTask(File exportFile) {
		this.exportFile = exportFile;
		this.taskDescription = "Exporting database contents";
		this.upgradeContainer = new UpgradeContainer();
		this.total = 100;
		this.processed = 10;
		this.libCount=0;
	}

	public void run() {
		setStatus(TaskStatus.PROCESSING);
		
		// The export file's parent folder must exist and be writable, otherwise the task ends in
		// ERROR.
		if(exportFile.getParentFile().exists() && exportFile.getParentFile().canWrite()) {
	
			try {
				upgradeContainer.populateDataLists();
			} catch (Exception e) {
				
				setStatus(TaskStatus.ERROR);
				ClusterFinderCore.getDesktop().displayException(e);
				return;
			}
			
			if(upgradeContainer.getLibList() != null) {
				
				// Progress switches to a per-library count, e.g. 5 libraries give total 5, with
				// processed rising from 0 as each load task finishes.
				total=upgradeContainer.getLibList().length;
				processed=0;
				
				libCount = upgradeContainer.getLibList().length;
				
				if(libCount==0) {
					
					saveUpgradeBundle();
				}
				else {
				
					for(DatabaseLibrary dbl : upgradeContainer.getLibList()) {
					
						MassSpecLibraryLoadFromDatabaseTask dblTask = new MassSpecLibraryLoadFromDatabaseTask(dbl);
						dblTask.addTaskListener(this);
						
						ClusterFinderCore.getTaskController().addTask(dblTask);
					}
				}
			}
			else {
				
				saveUpgradeBundle();
			}
		}
		else {
			
			setStatus(TaskStatus.ERROR);
		}
	}

	private void saveUpgradeBundle() {

		// Progress returns to a 0-100 scale for the write: 50 before serialising, 80 after, 100 on
		// FINISHED.
		total=100;
		processed=50;
		taskDescription="Saving upgrade bundle file...";
		
		try {

			XStream rawDump = new XStream( new SunLimitedUnsafeReflectionProvider(), new StaxDriver() );	// initialize XStream with no optimizations
	        XStreamUtils.configureForJava25(rawDump);
			
			String xmlString = rawDump.toXML(upgradeContainer);
			byte[] contentInBytes = xmlString.getBytes();

			processed=80;
            
			FileOutputStream fout = new FileOutputStream(exportFile);
			BufferedOutputStream bout = new BufferedOutputStream(fout);
			ZipOutputStream zout = new ZipOutputStream(bout);
			
			// Level 9 requests the strongest compression.
			zout.setLevel(9);
			
			// The single entry is named after the container; the load side reads the first entry
			// regardless of its name.
			ZipEntry cfdata = new ZipEntry(upgradeContainer.getName());
			zout.putNextEntry(cfdata);
			
			zout.write(contentInBytes);
			zout.closeEntry();
			
			zout.close();
			bout.close();
			fout.close();
			
			processed=100;
			setStatus(TaskStatus.FINISHED);
		}
		catch(Exception ex) {
			
			setStatus(TaskStatus.ERROR);
			ClusterFinderCore.getDesktop().displayException(ex);
		}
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

		if (e.getStatus() == TaskStatus.FINISHED && e.getSource().getClass().equals(MassSpecLibraryLoadFromDatabaseTask.class)) {
			
			MassSpecLibraryLoadFromDatabaseTask task = (MassSpecLibraryLoadFromDatabaseTask)e.getSource();
			// A library already in the container is neither added again nor counted, so processed
			// reaches libCount only through distinct libraries; the bundle is written on the event
			// that makes the two equal.
			if(!upgradeContainer.getLibraries().contains(task.getActiveLibrary())) {
				
				upgradeContainer.addLibrary(task.getActiveLibrary());
				processed++;
			}
			
			if(processed==libCount)
				saveUpgradeBundle();
		}
		// Any library load error marks this whole export ERROR.
		if (e.getStatus() == TaskStatus.ERROR && e.getSource().getClass().equals(MassSpecLibraryLoadFromDatabaseTask.class)) {
			setStatus(TaskStatus.ERROR);
		}
	}
	
	
}
