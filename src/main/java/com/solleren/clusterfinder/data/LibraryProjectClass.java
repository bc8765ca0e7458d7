package com.solleren.clusterfinder.data;

/**
 * Purpose of a project; the first constant is the default choice of the project wizard.
 */
public enum LibraryProjectClass {
    /**
     * Order matters: the first constant is the wizard default, so add new ones after it.
     */
    LIBRARY_GENERATION("Library generation"), SAMPLE_ANALYSIS("Sample analysis");

    private final String name;

    LibraryProjectClass(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
