package com.solleren.clusterfinder.parameters.types;

/**
 * Ionisation mode of the mass spectrometer, positive or negative.
 */
public class MSModeParameter extends ComboParameter<String> {

    /**
     * The two choices, offered in this order; the texts are the values themselves.
     */
    public static final String POSITIVE_MODE = "Positive";
    public static final String NEGATIVE_MODE = "Negative";

    public MSModeParameter() {
        super("MS mode", "Ionisation mode of the mass spectrometer", new String[] { POSITIVE_MODE, NEGATIVE_MODE });
    }
}
