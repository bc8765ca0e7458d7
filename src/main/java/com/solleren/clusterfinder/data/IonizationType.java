package com.solleren.clusterfinder.data;

/**
 * Ion types by the mass they add to the neutral molecule.
 */
public enum IonizationType {
    /**
     * 1.007276 u is the proton mass, a hydrogen atom minus one electron. The negative type removes
     * it.
     */
    POSITIVE_HYDROGEN(1.007276), NEGATIVE_HYDROGEN(-1.007276);

    private final double addedMass;

    IonizationType(double addedMass) {
        this.addedMass = addedMass;
    }

    public double getAddedMass() {
        return addedMass;
    }
}
