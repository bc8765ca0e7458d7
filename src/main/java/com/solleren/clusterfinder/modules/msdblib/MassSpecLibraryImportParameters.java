package com.solleren.clusterfinder.modules.msdblib;

import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.FileNamesParameter;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.BooleanParameter;

/**
 * Parameters for MassSpecLibraryImportTask: the library files (CEF or TSV) and whether each file
 * becomes a library of its own or all files are merged into one.
 */
public class MassSpecLibraryImportParameters extends SimpleParameterSet {

	public static final FileNamesParameter LibFiles = new FileNamesParameter();

	/**
	 * Defaults to true. When false, every later file's entries join the first file's library,
	 * which keeps that file's name and id.
	 */
	public static final BooleanParameter separateLibraries = new BooleanParameter(
			"Separate libraries", "Create one library per imported file", true);

	public MassSpecLibraryImportParameters() {
		super(new Parameter[] { LibFiles, separateLibraries });
	}

}
