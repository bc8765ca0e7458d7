package com.solleren.clusterfinder.modules.chemiinformatics;

/**
 * Placeholder type of the isotope pattern comparator field of the library search. The comparison
 * itself is MassSpectrumUtils.compareIsotopePatterns.
 */
public class IroaIsotopePatternComparator {
}
