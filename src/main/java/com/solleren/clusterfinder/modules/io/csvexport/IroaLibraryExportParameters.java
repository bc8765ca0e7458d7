/*
 * Declares the two static parameters of the library export, an output file name offered with the
 * tsv extension and a combo of every ExportType value. The constructor builds the parameter set
 * from them in that order.
 */
package com.solleren.clusterfinder.modules.io.csvexport;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.ComboParameter;
import com.solleren.clusterfinder.parameters.types.FileNameParameter;

/**
 * Parameters for the library export: the output file and the kind of table to write.
 */
public class IroaLibraryExportParameters extends SimpleParameterSet {

	public static final FileNameParameter LibFilename = new FileNameParameter("Export file",
			"Name of the exported file", "Data export files", "tsv");

	public static final ExportTypeParameter exportType = new ExportTypeParameter();

	public IroaLibraryExportParameters() {
		super(new Parameter[] { LibFilename, exportType });
	}

	/**
	 * The export type, chosen from ExportType.
	 */
	public static class ExportTypeParameter extends ComboParameter<ExportType> {

		public ExportTypeParameter() {
			super("Export type", "Kind of table to export", ExportType.values());
		}

		public void setType(ExportType type) {
			setValue(type);
		}

		@Override
		public ExportTypeParameter cloneParameter() {
			// Narrows the return type so clones stay ExportTypeParameter. The cast only holds if
			// the superclass clone keeps the runtime class; otherwise it throws
			// ClassCastException.
			return (ExportTypeParameter) super.cloneParameter();
		}
	}
}
