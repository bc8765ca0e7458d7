/*
 * Provides an IROA-category module that exports the current project's search results as a text
 * table. runModule reads the output file and export type from the given parameters and adds one
 * ExportTask to the caller's collection. The task fills a QuantDataTableModel from the project,
 * writes a header line of column names and then one line per row, with fields separated by the tab
 * in MsMlsExportFields.FIELD_SEPARATOR. It updates its progress fraction after each row.
 */
package com.solleren.clusterfinder.modules.io.csvexport;

import com.solleren.clusterfinder.desktop.datatable.QuantDataTableModel;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.ExitCode;

import java.io.File;
import java.io.PrintWriter;
import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * This module exports the results of the current project as a table file.
 */
public class IroaLibraryExportModule implements ClusterFinderProcessingModule {

	private static final String MODULE_NAME = "Library export";
	private static final String MODULE_DESCRIPTION = "This module exports the search results of the current project.";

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
		// The file and export type are read when the task is queued, and the task keeps no
		// reference to the parameter set.
		tasks.add(new ExportTask(parameters.getParameter(IroaLibraryExportParameters.LibFilename).getValue(),
				parameters.getParameter(IroaLibraryExportParameters.exportType).getValue()));
		return ExitCode.OK;
	}

	public @Nonnull
	ClusterFinderModuleCategory getModuleCategory() {
		return ClusterFinderModuleCategory.IROA;
	}

	public @Nonnull
	Class<? extends ParameterSet> getParameterSetClass() {
		return IroaLibraryExportParameters.class;
	}

	/**
	 * Writes the search results table of the current project (the data table's rows and columns)
	 * with MsMlsExportFields.FIELD_SEPARATOR between fields.
	 */
	private static class ExportTask extends AbstractTask {

		private final File exportFile;
		private final ExportType type;
		/**
		 * Fraction of data rows written, from 0 to 1, as returned by getFinishedPercentage.
		 */
		private double progress = 0;

		ExportTask(File exportFile, ExportType type) {
			this.exportFile = exportFile;
			this.type = type;
		}

		@Override
		public String getTaskDescription() {
			return "Exporting " + type + " to " + exportFile.getName();
		}

		@Override
		public double getFinishedPercentage() {
			return progress;
		}

		@Override
		public void run() {
			setStatus(TaskStatus.PROCESSING);
			// The separator is the toString of a constant that is not a column, a tab, so the
			// output is tab-separated to match the tsv extension of the file parameter.
			String separator = MsMlsExportFields.FIELD_SEPARATOR.toString();
			QuantDataTableModel model = new QuantDataTableModel();
			try (PrintWriter writer = new PrintWriter(exportFile, "UTF-8")) {
				// Loading the project inside the try means that a failure here is reported like a
				// write failure: an error dialog and ERROR status.
				model.setModelFromDiscoveryProject();
				StringBuilder line = new StringBuilder();
				for (int c = 0; c < model.getColumnCount(); c++) {
					line.append(c > 0 ? separator : "").append(model.getColumnName(c));
				}
				writer.println(line);
				for (int r = 0; r < model.getRowCount(); r++) {
					line.setLength(0);
					for (int c = 0; c < model.getColumnCount(); c++) {
						Object value = model.getValueAt(r, c);
						// Null cells become empty fields, so every line keeps the same number of
						// separators as the header.
						line.append(c > 0 ? separator : "").append(value == null ? "" : value);
					}
					writer.println(line);
					// For example, after row 3 of 4 progress is 0.75. With zero rows the loop
					// never runs and progress stays 0 even though the task finishes.
					progress = (double) (r + 1) / model.getRowCount();
				}
			} catch (Exception e) {
				// Any exception, such as an unwritable file, returns before FINISHED. The writer
				// is still closed by try-with-resources.
				errorMessage = e.getMessage();
				new ErrorDialog("Failed to export results to " + exportFile.getName() + "!", e);
				setStatus(TaskStatus.ERROR);
				return;
			}
			setStatus(TaskStatus.FINISHED);
		}
	}
}
