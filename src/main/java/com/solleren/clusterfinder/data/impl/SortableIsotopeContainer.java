package com.solleren.clusterfinder.data.impl;

import org.openscience.cdk.formula.IsotopeContainer;

/**
 * Wraps a CDK isotope container so an array of them can be sorted: by intensity (ascending)
 * unless sortByMass has been called, then by mass (ascending).
 */
public class SortableIsotopeContainer implements Comparable<SortableIsotopeContainer> {

    private final double mass, intensity;
    private boolean byMass = false;

    public SortableIsotopeContainer(IsotopeContainer container) {
        this.mass = container.getMass();
        this.intensity = container.getIntensity();
    }

    public double getMass() {
        return mass;
    }

    public double getIntensity() {
        return intensity;
    }

    /** Makes compareTo order by mass. */
    public void sortByMass() {
        byMass = true;
    }

    @Override
    public int compareTo(SortableIsotopeContainer other) {
        return byMass ? Double.compare(mass, other.mass) : Double.compare(intensity, other.intensity);
    }
}
