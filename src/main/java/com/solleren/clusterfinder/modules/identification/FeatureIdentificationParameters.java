/*
 * Defines the settings for feature identification: a compound-library choice and a file-name
 * parameter for an external library, created with the extension "cef".
 */
package com.solleren.clusterfinder.modules.identification;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.CompoundLibraryParameter;
import com.solleren.clusterfinder.parameters.types.FileNameParameter;

public class FeatureIdentificationParameters extends SimpleParameterSet {

    public static final FileNameParameter libraryFile
            = new FileNameParameter("Library file", "Path to external library file",
                    "ClusterFinder xml library files", "cef");

    public static final CompoundLibraryParameter cpdLibrary
            = new CompoundLibraryParameter();

    public FeatureIdentificationParameters() {
        // Both parameters are static fields, so every instance of this set shares the same two
        // parameter objects.
        super(new Parameter[]{ cpdLibrary, libraryFile});
        // The file parameter and the whole set are both marked as non-advanced.
        libraryFile.setAdvancedStatus(false);
        setAdvancedStatus(false);
        this.helpID = "FeatureId";
    }
}
