/*
 * Imports one compound library into the database: run() creates the library record from its id,
 * name, description and polarity, then loads each feature under the returned id, counting features
 * for progress. It reports FINISHED whether or not an id came back, and DatabaseUpgradeLoadTask
 * counts that as one imported library.
 */
package com.solleren.clusterfinder.modules.projectmethods.upgrade;

import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;

public class LibraryObjectImportTask extends AbstractTask {

	private CompoundLibrary library;
	private String taskDescription;
	private int total, processed;
	
	public LibraryObjectImportTask(CompoundLibrary library) {
		
		this.library = library;
		this.taskDescription = "Importing library "+ library.getLibraryName();
		
		// Progress is features loaded over feature count; a library with no features reports 0
		// throughout.
		this.total = library.getFeatures().length;
		this.processed = 0;
	}

	public void run() {
		setStatus(TaskStatus.PROCESSING);
		
		String libraryId = null;
		
		try {
			libraryId = DatabaseUtils.createLibrary(library.getLibraryId(), library.getLibraryName(), library.getLibraryDescription(), library.getPolarity());
		} catch (Exception e) {
			
			setStatus(TaskStatus.ERROR);
			e.printStackTrace();
			return;
		}
		
		if(libraryId!=null) {
			
			for(LibraryFeature lf : library.getFeatures()) {
				
				DatabaseUtils.loadLibraryFeature(lf, libraryId);
				
				processed++;
			}
			
		}
		
		setStatus(TaskStatus.FINISHED);
	}
	
	public String getTaskDescription() {
		return taskDescription;
	}

	public double getFinishedPercentage() {
		if (total == 0)
			return 0;
		return (double) processed / (double) total;
	}
}
