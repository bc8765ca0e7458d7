package com.solleren.clusterfinder.parameters.types;

/**
 * A directory path; the Browse button chooses directories.
 */
public class DirectoryParameter extends FileNameParameter {

    public DirectoryParameter(String name, String description) {
        super(name, description);
        // Only read when Browse is clicked, so setting it after super is enough.
        directories = true;
    }
}
