/*
 * A value holder for a compound name. equals and hashCode both use only the name, so two bins with
 * the same name act as the same key in sets and maps, and toString returns the name for display.
 */
package com.solleren.clusterfinder.desktop.projecttree;

public class CompoundFeatureBin {

    private final String compoundName;

    public CompoundFeatureBin(String compoundName) {
        this.compoundName = compoundName;
    }

    public String getCompoundName() { return compoundName; }

    @Override
    public String toString() { return compoundName;  }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if (!(o instanceof CompoundFeatureBin)) {
            return false;
        }
        // A null compoundName would make this call, and hashCode, throw a NullPointerException.
        return compoundName.equals(((CompoundFeatureBin) o).compoundName);
    }

    @Override
    public int hashCode() {
        return compoundName.hashCode();
    }

}
