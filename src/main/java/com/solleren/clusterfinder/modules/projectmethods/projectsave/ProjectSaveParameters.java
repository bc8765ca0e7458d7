/*
 * Parameter set for project saving with an empty parameter array, so the module offers no options
 * to set.
 */
package com.solleren.clusterfinder.modules.projectmethods.projectsave;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;

/**
 * Parameters for ProjectSaveTask
 * 
 */
public class ProjectSaveParameters extends SimpleParameterSet {

	public ProjectSaveParameters() {
		super(new Parameter[] {});
	}

}
