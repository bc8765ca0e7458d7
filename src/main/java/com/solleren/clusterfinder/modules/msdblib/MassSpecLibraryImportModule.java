/*
 * Provides the PROJECTIO-category library import module. runModule builds one
 * MassSpecLibraryImportTask from the file list and the separate-libraries flag. It registers the
 * library importer frame of the main window's designer panel as the task's listener and adds the
 * task to the given collection for the caller to submit.
 */
package com.solleren.clusterfinder.modules.msdblib;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ExitCode;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * This module imports compound libraries from CEF or TSV files into memory.
 */
public class MassSpecLibraryImportModule implements ClusterFinderProcessingModule {

	private static final String MODULE_NAME = "Compound library import";
	private static final String MODULE_DESCRIPTION = "This module imports compound libraries from CEF or TSV files.";

	public @Nonnull
	String getName() {
		return MODULE_NAME;
	}

	public @Nonnull
	String getDescription() {
		return MODULE_DESCRIPTION;
	}

	@Override
	public @Nonnull
	ExitCode runModule(@Nonnull ParameterSet parameters,
			@Nonnull Collection<Task> tasks) {
		MassSpecLibraryImportTask newTask = new MassSpecLibraryImportTask(parameters);
		// the library import dialog sets each imported library for its method
		newTask.addTaskListener(ClusterFinderCore.getMainWindow().getMainPanel()
				.getPlexDesignerPanel().getLibImporterFrame());
		// The listener is attached before the task is queued, so it is in place before the task
		// can finish. runModule needs ClusterFinderCore.getMainWindow() and its panels to exist.
		tasks.add(newTask);
		return ExitCode.OK;
	}

	public @Nonnull
	ClusterFinderModuleCategory getModuleCategory() {
		return ClusterFinderModuleCategory.PROJECTIO;
	}

	public @Nonnull
	Class<? extends ParameterSet> getParameterSetClass() {
		return MassSpecLibraryImportParameters.class;
	}

}
