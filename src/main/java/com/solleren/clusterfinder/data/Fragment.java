package com.solleren.clusterfinder.data;

import java.awt.Color;

/**
 * An in-source fragment of a compound with its isotope pattern. Used as a map key, so
 * compared by identity.
 */
public interface Fragment {

    /**
     * Map keys compare by identity, so two fragments with equal name and mass remain separate
     * entries.
     */
    public String getName();

    public void setName(String name);

    public String getShortName();

    public void setShortName(String shortName);

    public int getCharge();

    public Polarity getPolarity();

    public double getExactMonoisotopicMass();

    public DataPoint[] getIsotopePattern();

    public Color getColor();

    public void setColor(Color color);
}
