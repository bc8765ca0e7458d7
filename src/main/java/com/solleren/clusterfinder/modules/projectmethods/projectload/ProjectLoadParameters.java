package com.solleren.clusterfinder.modules.projectmethods.projectload;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.FileNameParameter;

/**
 * Parameters for ProjectLoadTask: the project file to open. StoredFileLoadModule uses the same
 * set, with the parameter holding a raw data file to re-read.
 */
public class ProjectLoadParameters extends SimpleParameterSet {

    public static final FileNameParameter projectFile = new FileNameParameter("Project file",
            "File of the project to open");

    public ProjectLoadParameters() {
        // This one file parameter is the only setting. ProjectLoadModule reads it directly only
        // after setLoadResults.
        super(new Parameter[] { projectFile });
    }

}
