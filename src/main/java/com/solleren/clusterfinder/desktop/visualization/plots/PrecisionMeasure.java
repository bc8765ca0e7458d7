package com.solleren.clusterfinder.desktop.visualization.plots;

/**
 * units of an m/z tolerance: parts per million or milli-Daltons
 */
public enum PrecisionMeasure {

    PPM("ppm"),
    MDA("mDa");

    private String label;

    private PrecisionMeasure(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Returns the unit symbol, "ppm" or "mDa", not the constant name.
        return this.label;
    }

}
