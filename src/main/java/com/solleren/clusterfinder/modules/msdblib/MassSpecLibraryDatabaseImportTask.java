package com.solleren.clusterfinder.modules.msdblib;

import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends the entries of a library file (CEF, or TSV) to a database library: each entry is
 * stored with its peaks and annotations and linked to the library. The entries read are kept as
 * a CompoundLibrary carrying the database library's name, id and polarity.
 */
public class MassSpecLibraryDatabaseImportTask extends AbstractTask {

	private final File libraryFile;
	private final DatabaseLibrary targetLibrary;
	private CompoundLibrary activeLibrary;
	private int totalFeatures = 0;
	private int processedFeatures = 0;

	public MassSpecLibraryDatabaseImportTask(File libraryFile, DatabaseLibrary targetLibrary) {
		this.libraryFile = libraryFile;
		this.targetLibrary = targetLibrary;
	}

	@Override
	public void run() {
		setStatus(TaskStatus.PROCESSING);
		try {
			List<String> skipped = new ArrayList<>();
			// The whole file is read before any entry is stored, so a file that fails to parse
			// stores nothing.
			activeLibrary = MassSpecLibraryImportTask.readLibraryFile(libraryFile, skipped);
			if (!skipped.isEmpty()) errorMessage = MassSpecLibraryImportTask.reportSkipped(libraryFile, skipped);
			// The file's own name, description, id and polarity are replaced, so the entries
			// belong to the database library, not to the file.
			activeLibrary.setLibraryName(targetLibrary.getLibraryName());
			activeLibrary.setLibraryDescription(targetLibrary.getLibraryDescription());
			activeLibrary.setLibraryId(targetLibrary.getLibraryId());
			activeLibrary.setPolarity(targetLibrary.getPolarity());
			LibraryFeature[] features = activeLibrary.getFeatures();
			totalFeatures = features.length;
			for (LibraryFeature lf : features) {
				// Cancelling stops between entries; entries already stored stay in the database.
				if (isCanceled()) return;
				// A failing entry aborts the remaining ones, unlike unreadable entries of the
				// file, which are only skipped and reported.
				DatabaseUtils.loadLibraryFeature(lf, targetLibrary.getLibraryId());
				processedFeatures++;
			}
		} catch (Exception e) {
			errorMessage = "Failed to import library " + libraryFile.getName() + ": " + e.getMessage();
			new ErrorDialog("Failed to import library " + libraryFile.getName() + "!", e);
			setStatus(TaskStatus.ERROR);
			return;
		}
		setStatus(TaskStatus.FINISHED);
	}

	@Override
	public String getTaskDescription() {
		return "Importing " + libraryFile.getName() + " into " + targetLibrary.getLibraryName();
	}

	@Override
	public double getFinishedPercentage() {
		// Stays 0 until the file is read, and for a library with no entries.
		return totalFeatures == 0 ? 0 : (double) processedFeatures / totalFeatures;
	}

	/**
	 * @return the imported entries, or null before the file was read
	 */
	public CompoundLibrary getActiveLibrary() {
		return activeLibrary;
	}

}
