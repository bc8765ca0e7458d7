package com.solleren.clusterfinder.desktop.libeditor;

/**
 * Renders a compound feature by its preferred name. The name column of the library table holds
 * compound and library features alike, so this is the library feature renderer, which handles
 * both (the unused msmls.export.CompoundFeatureNameRenderer did the same job).
 */
public class CompoundFeatureRenderer extends LibraryFeatureRenderer {
}
