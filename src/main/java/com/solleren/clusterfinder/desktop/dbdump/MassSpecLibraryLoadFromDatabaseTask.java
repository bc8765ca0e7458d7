/*
 * A background task that fills an in-memory compound library from a database library. It first
 * fetches the library's feature ids, then loads each feature by id and adds it to the library that
 * getActiveLibrary returns. Progress is the fraction of ids loaded so far.
 */
package com.solleren.clusterfinder.desktop.dbdump;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.impl.CompoundLibraryImpl;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

public class MassSpecLibraryLoadFromDatabaseTask extends AbstractTask {
	
	// Task progress counters
	private int totalCompounds = 0, processedCompounds= 0;
	private DatabaseLibrary dblibrary;
	private String taskDescription;
	private String[] featureIdList;
	private CompoundLibrary activeLibrary;
	private AcquisitionMethod libraryMethod;

	public MassSpecLibraryLoadFromDatabaseTask(DatabaseLibrary dblib, AcquisitionMethod am) {
	}
	
	// Without explicit acquisition method assigned
	public MassSpecLibraryLoadFromDatabaseTask(DatabaseLibrary library) {
		this.dblibrary = library;
		// The library name both labels the task and names the new in-memory library; library must
		// not be null.
		this.taskDescription="Loading MS library from " + dblibrary.getLibraryName();
		this.activeLibrary = new CompoundLibraryImpl (dblibrary.getLibraryName());
		this.activeLibrary.setPolarity(dblibrary.getPolarity());
		this.activeLibrary.setLibraryId(dblibrary.getLibraryId());

	}	

	/**
	 * A failure while listing feature ids ends the task in ERROR. A failure while loading a
	 * feature stops the loop and also ends the task in ERROR.
	 */
	@Override
	public void run() {
		setStatus(TaskStatus.PROCESSING);

		// Check which features should be loaded for this library
		try {
			loadFeatureIdList();
		} catch (Exception e) {
			e.printStackTrace();
			setStatus(TaskStatus.ERROR);
			return;
		}
		
		// An empty id list skips loading and finishes with an empty library.
		if (this.featureIdList.length > 0) {
			this.totalCompounds = this.featureIdList.length;
			this.processedCompounds = 0;
			this.taskDescription = "Loading features from the database";
			try {
				for (String fid : this.featureIdList) {
					// Features load one at a time, and the counter rises after each add, so
					// progress reflects completed features only.
					LibraryFeature newFeature = DatabaseUtils.getLibraryFeatureFromDatabase(fid);
					activeLibrary.addLibraryFeature(newFeature);
					this.processedCompounds++;
				}
				setStatus(TaskStatus.FINISHED);

			} catch (Exception e) {
				e.printStackTrace();
				setStatus(TaskStatus.ERROR);
				return;
			}
		}
		setStatus(TaskStatus.FINISHED);

	}
	
	
	
	private void loadFeatureIdList() throws Exception  { 
		// The ids are fetched by this library's id; the loop in run then uses them in the returned
		// order.
		featureIdList = DatabaseUtils.getFeatureIdsForLibrary(dblibrary.getLibraryId());    
	  }
	
	@Override
	public double getFinishedPercentage() {
		// Guards against dividing by zero before ids are known. The result is a fraction, not a
		// percent: 30 of 120 loaded gives 0.25.
		if (totalCompounds == 0) return 0;
		return (double) processedCompounds / (double) totalCompounds;
	}
	
	@Override
	public String getTaskDescription() {
		return this.taskDescription;
	}
	
	public CompoundLibrary getActiveLibrary() {
		return this.activeLibrary;
	}

	public AcquisitionMethod getLibraryMethod() {
		return libraryMethod;
	}

	public void setLibraryMethod(AcquisitionMethod libraryMethod) {
		this.libraryMethod = libraryMethod;
	}

	public DatabaseLibrary getDblibrary() {
		return dblibrary;
	}




}
