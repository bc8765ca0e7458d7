package com.solleren.clusterfinder.data;

/**
 * Where a feature identity came from. The name is stored as an identity property and mapped back
 * by LibraryUtils.getIdSourceByName, so names are unique.
 */
public enum FeatureIdentificationSource {
    /**
     * The stored name is looked up again when read, so renaming a display name leaves earlier
     * identities without a source.
     */
    EMBEDDED_DB("Embedded database"), CUSTOM_LIBRARY("Custom library"), GENERATED_NAME("Generated name"),
    PREDICTED_FORMULA("Predicted formula");

    private final String name;

    FeatureIdentificationSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
