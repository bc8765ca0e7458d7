package com.solleren.clusterfinder.parameters.types;

/**
 * Name of the mass list to use.
 */
public class MassListParameter extends StringParameter {

    public MassListParameter() {
        // No default; the value stays null until it is set or loaded.
        super("Mass list", "Please select a mass list");
    }
}
