package com.solleren.clusterfinder.parameters.types;

/**
 * MS level of the scans to use, from 1.
 */
public class MSLevelParameter extends IntegerParameter {

    public MSLevelParameter() {
        super("MS level", "MS level of the scans to use", 1);
        // Levels count from 1, the same as the default passed above.
        minimum = 1;
    }
}
