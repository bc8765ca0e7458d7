package com.solleren.clusterfinder.parameters.types;

/**
 * Name of the compound library used for identification.
 */
public class CompoundLibraryParameter extends StringParameter {

    public CompoundLibraryParameter() {
        // The fixed name lets getParameter find this parameter from any instance.
        super("Compound library", "Name of the compound library used for identification");
    }
}
