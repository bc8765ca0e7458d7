/*
 * Models an adduct of a compound: an optional compound formula, scaled by an oligomeric state,
 * plus an added group and minus a neutral loss, with a charge. Each constructor fills the defining
 * strings and then calls finalizeAdduct. That step parses the strings into CDK formulas, sets
 * polarity from the charge sign, builds the complete formula and checks that the loss can be taken
 * away. It then generates an isotope pattern when the loss fits and computes the net mass shift of
 * the groups. The formula setters and setCharge rerun it, and identity, ordering and hashing rest
 * on the name alone.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;

import java.awt.Color;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;
import org.w3c.dom.Element;

public class AdductImpl implements Adduct, Comparable<Adduct> {

    /**
     * The four strings define the adduct; the formula fields below are derived from them by
     * finalizeAdduct.
     */
    private String adductName;
    private String compoundFormulaString;
    private String addedGroupString;
    private String neutralLossString;
    /**
     * Parsed compound formula, left unscaled because the complete formula is parsed as a separate
     * object.
     */
    private IMolecularFormula compoundFormula;
    private IMolecularFormula addedGroup;
    private IMolecularFormula neutralLoss;
    /**
     * Compound formula scaled by the oligomeric state, with the added group added and the neutral
     * loss removed; finalizeAdduct leaves it null when the compound string is empty.
     */
    private IMolecularFormula adductCompleteFormula;
    private int charge;
    private int oligomericState;
    private Polarity polarity;
    private boolean selected;
    /**
     * Set to true only by calculateCompleteFormula, and cleared again if some neutral-loss isotope
     * exceeds the count present.
     */
    private boolean isPossible;
    private boolean active;
    private IsotopePattern isoPattern;
    private String uniqueId;
    private Color adductColor;
    private final int LESS_THAN = -1;
    private final int EQUAL_TO = 0;
    private final int GREATER_THAN = 1;
    /**
     * Major carbon isotope, used as the key when counting carbons; it stays null if the isotope
     * table cannot be loaded.
     */
    private IIsotope carbon;
    private int databaseId;
    /**
     * Monoisotopic mass of the uncharged added group minus that of the uncharged neutral loss.
     */
    private double massCorrection;

    public AdductImpl(
            String adductName,
            String compoundFormulaString,
            String addedGroupString,
            String neutralLossString,
            int charge,
            int oligomericState)
    {
        initVars();
        this.adductName = adductName;
        this.compoundFormulaString = compoundFormulaString;
        this.addedGroupString = addedGroupString;
        this.neutralLossString = neutralLossString;
        this.charge = charge;
        this.oligomericState = oligomericState;
        finalizeAdduct();
    }

    /**
     * Resets derived state and draws a new random id. Every constructor calls it first, so an
     * adduct built from a parent gets its own id.
     */
    private void initVars()
    {
        uniqueId = "ADDUCT_" + UUID.randomUUID().toString();
        addedGroup = null;
        neutralLoss = null;
        compoundFormula = null;
        adductCompleteFormula = null;

        massCorrection = 0;

        carbon = null;
        try {
            carbon = Isotopes.getInstance().getMajorIsotope("C");
        }
        catch (IOException e) {
            new ErrorDialog("Failed to create carbon isotope!", e);
        }
    }

    /**
     * Group-only adduct with no compound formula; it starts active, while the six-argument and
     * Element constructors leave active false.
     */
    public AdductImpl(
            String adductName,
            String addedGroupString,
            String neutralLossString,
            int charge,
            int oligomericState)
    {
        initVars();
        this.adductName = adductName;
        this.addedGroupString = addedGroupString;
        this.neutralLossString = neutralLossString;
        this.charge = charge;
        this.oligomericState = oligomericState;
        compoundFormulaString = "";
        this.active = true;
        finalizeAdduct();
    }

    public AdductImpl(
            Element adductElement)
    {
        initVars();
        adductName = adductElement.getAttribute("NAME");
        addedGroupString = adductElement.getAttribute("ADDED_GROUP");
        neutralLossString = adductElement.getAttribute("REMOVED_GROUP");
        // A missing CHARGE or UNITS attribute comes back as an empty string, and parseInt then
        // throws NumberFormatException.
        charge = Integer.parseInt(adductElement.getAttribute("CHARGE"));
        oligomericState = Integer.parseInt(adductElement.getAttribute("UNITS"));
        compoundFormulaString = "";
        finalizeAdduct();
    }

    /**
     * Applies a parent adduct's name, groups, charge, units and active flag to a concrete compound
     * formula.
     */
    public AdductImpl(
            String compoundFormulaString,
            Adduct parentAdduct)
    {
        initVars();
        adductName = parentAdduct.getName();
        addedGroupString = parentAdduct.getAddedGroupString();
        neutralLossString = parentAdduct.getNeutralLossString();
        charge = parentAdduct.getCharge();
        oligomericState = parentAdduct.getOligoState();
        this.compoundFormulaString = compoundFormulaString;
        this.active = parentAdduct.isActive();
        finalizeAdduct();
    }

    public AdductImpl(
            final ResultSet rs)
            throws SQLException
    {
        initVars();
        adductName = rs.getString("MOD_NAME");
        addedGroupString = rs.getString("ADDED_GROUP");
        neutralLossString = rs.getString("REMOVED_GROUP");
        charge = rs.getInt("CHARGE");
        oligomericState = rs.getInt("XM");
        compoundFormulaString = "";
        // Null columns become empty strings because calculateMassDifference calls isEmpty on both
        // group strings.
        if (addedGroupString == null) {
            addedGroupString = "";
        }
        if (neutralLossString == null) {
            neutralLossString = "";
        }
        // Only the exact value Y enables the adduct; a null ENABLED column throws
        // NullPointerException here.
        active = rs.getString("ENABLED").equals("Y");
        finalizeAdduct();
    }

    private void finalizeAdduct()
    {
        // A string that fails to parse is skipped silently, leaving the formula field with
        // whatever value it held before.
        if (addedGroupString != null && !addedGroupString.isEmpty()) {
            try {
                addedGroup = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(addedGroupString, DefaultChemObjectBuilder.getInstance());
            }
            catch (final Exception e) {
            }
        }
        else {
            addedGroup = null;
        }
        if (neutralLossString != null && !neutralLossString.isEmpty()) {
            try {
                neutralLoss = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(neutralLossString, DefaultChemObjectBuilder.getInstance());
            }
            catch (final Exception e) {
            }
        }
        else {
            neutralLoss = null;
        }
        if (compoundFormulaString != null && !compoundFormulaString.isEmpty()) {
            try {
                compoundFormula = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(compoundFormulaString, DefaultChemObjectBuilder.getInstance());
            }
            catch (final Exception e) {
            }
            try {
                // The same string is parsed a second time so the complete formula, which
                // calculateCompleteFormula edits in place, is its own object and compoundFormula
                // stays unscaled.
                adductCompleteFormula = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(compoundFormulaString, DefaultChemObjectBuilder.getInstance());
            }
            catch (final Exception e) {
            }
        }
        else {
            compoundFormula = null;
            adductCompleteFormula = null;
        }

        // Polarity follows the sign of the charge: +1 gives Positive, -2 gives Negative, and 0
        // gives Neutral.
        if (charge > 0) {
            polarity = Polarity.Positive;
        }
        if (charge < 0) {
            polarity = Polarity.Negative;
        }
        if (charge == 0) {
            polarity = Polarity.Neutral;
        }
        selected = false;

        // isPossible is cleared on every run; only calculateCompleteFormula can set it back to
        // true.
        isPossible = false;
        if (compoundFormula != null) {
            // calculateCompleteFormula needs adductCompleteFormula to be non-null; it comes from
            // the same string as compoundFormula.
            calculateCompleteFormula();
        }
        else {
            isoPattern = null;
        }
        // The pattern is built with a relative abundance cutoff of 0.001 and then passed through
        // collapseCloseMasses. Impossible adducts get no pattern, so getExactMonoisotopicMass
        // falls back to massCorrection.
        if (adductCompleteFormula != null && isPossible) {
            isoPattern =
                    MassSpectrumUtils.collapseCloseMasses(
                            MassSpectrumUtils.generateNaturalIsotopicPattern(
                                    adductCompleteFormula,
                                    0.001),
                            100);
        }
        else {
            isoPattern = null;
        }

        // The mass shift depends only on the groups, so it is set even when there is no compound
        // formula.
        calculateMassDifference();

    }

    /**
     * Reparses both group strings instead of reusing addedGroup and neutralLoss, and sets each
     * copy's charge to 0 so that only neutral masses enter. Both strings must be non-null. A group
     * that fails to parse counts as mass 0. Example: added group Na with an empty loss gives
     * massCorrection of about 22.98977.
     */
    private void calculateMassDifference()
    {
        double addedMass = 0;
        double removedMass = 0;
        if (!addedGroupString.isEmpty()) {
            IMolecularFormula addedGroupMf = null;
            try {
                addedGroupMf = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(addedGroupString, DefaultChemObjectBuilder.getInstance());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (addedGroupMf != null) {
                addedGroupMf.setCharge(0);
                IsotopePattern addedPattern = MassSpectrumUtils.generateNaturalIsotopicPattern(addedGroupMf, 0.001);
                addedMass = addedPattern.getMonoIsotope().getMass();
            }
        }
        if (!neutralLossString.isEmpty()) {
            IMolecularFormula removedGroupMf = null;
            try {
                removedGroupMf = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(neutralLossString, DefaultChemObjectBuilder.getInstance());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (removedGroupMf != null) {
                removedGroupMf.setCharge(0);
                IsotopePattern removedPattern = MassSpectrumUtils.generateNaturalIsotopicPattern(removedGroupMf, 0.001);
                removedMass = removedPattern.getMonoIsotope().getMass();
            }
        }
        massCorrection = (addedMass - removedMass);
    }

    /**
     * Builds a complete formula from the groups alone, subtracting the loss isotope by isotope as
     * calculateCompleteFormula does. adductCompleteFormula refers to the addedGroup object itself,
     * so the subtraction also changes addedGroup. With no added group, the loss formula itself
     * becomes the complete formula.
     */
    private void calculateMassCorrectionFormula()
    {
        isPossible = true;
        if (addedGroup != null) {
            adductCompleteFormula = addedGroup;
            if (neutralLoss != null) {
                for (final IIsotope iso : neutralLoss.isotopes()) {
                    if (adductCompleteFormula.getIsotopeCount(iso) > neutralLoss.getIsotopeCount(iso)) {
                        final int count = adductCompleteFormula.getIsotopeCount(iso) - neutralLoss.getIsotopeCount(iso);
                        adductCompleteFormula.removeIsotope(iso);
                        adductCompleteFormula.addIsotope(iso, count);
                    }
                    else if (adductCompleteFormula.getIsotopeCount(iso) == neutralLoss.getIsotopeCount(iso)) {
                        adductCompleteFormula.removeIsotope(iso);
                    }
                    else {
                        isPossible = false;
                    }
                }
            }
        }
        else if (neutralLoss != null) {
            adductCompleteFormula = neutralLoss;
        }

        if (adductCompleteFormula != null) {
            adductCompleteFormula.setCharge(charge);
        }
    }

    /**
     * Edits adductCompleteFormula in place, so it must hold a freshly parsed copy of the compound
     * formula when this is called.
     */
    private void calculateCompleteFormula()
    {
        // CDK addIsotope adds to an existing count, so each count becomes count times the state:
        // C6H12O6 with state 2 gains C6H12O6 and becomes C12H24O12.
        if (oligomericState > 1) {
            for (final IIsotope iso : adductCompleteFormula.isotopes()) {
                adductCompleteFormula.addIsotope(iso, adductCompleteFormula.getIsotopeCount(iso) * (oligomericState - 1));
            }
        }

        if (addedGroup != null) {
            for (final IIsotope iso : addedGroup.isotopes()) {
                adductCompleteFormula.addIsotope(iso, addedGroup.getIsotopeCount(iso));
            }
        }

        isPossible = true;
        // Example: C6H12O6 with loss H2O keeps C6 and drops H from 12 to 10 and O from 6 to 5.
        if (neutralLoss != null) {
            for (final IIsotope iso : neutralLoss.isotopes()) {
                if (adductCompleteFormula.getIsotopeCount(iso) > neutralLoss.getIsotopeCount(iso)) {
                    final int count = adductCompleteFormula.getIsotopeCount(iso) - neutralLoss.getIsotopeCount(iso);
                    adductCompleteFormula.removeIsotope(iso);
                    adductCompleteFormula.addIsotope(iso, count);
                }
                else if (adductCompleteFormula.getIsotopeCount(iso) == neutralLoss.getIsotopeCount(iso)) {
                    adductCompleteFormula.removeIsotope(iso);
                }
                else {
                    // An isotope absent from the formula counts as zero, so any loss element not
                    // present lands here. The count is left unchanged, and the loop goes on.
                    isPossible = false;
                }
            }
        }

        // The charge is applied last, after all isotope counts are final.
        adductCompleteFormula.setCharge(charge);
    }

    @Override
    public void setName(
            final String name)
    {
        adductName = name;
    }

    @Override
    public String getName()
    {
        return adductName;
    }

    @Override
    public void setCharge(
            final int newCharge)
    {
        // Like the formula setters, this calls finalizeAdduct, so polarity, the formula's charge
        // and the isotope pattern follow the new charge.
        charge = newCharge;
        finalizeAdduct();
    }

    @Override
    public int getCharge()
    {
        return charge;
    }

    @Override
    public void setCompoundFormula(
            final String newCompoundFormula)
    {
        compoundFormulaString = newCompoundFormula;
        finalizeAdduct();
    }

    @Override
    public IMolecularFormula getCompoundFormula()
    {
        return compoundFormula;
    }

    @Override
    public void setOligoState(
            final int oligoState)
    {
        // Unlike setCharge, this does not recompute; the new state applies only at the next
        // finalizeAdduct call.
        oligomericState = oligoState;
    }

    @Override
    public int getOligoState()
    {
        return oligomericState;
    }

    @Override
    public void setAddedGroup(
            final String newAddedGroup)
    {
        // A null string passes the parse step of finalizeAdduct but makes calculateMassDifference
        // throw NullPointerException on isEmpty.
        addedGroupString = newAddedGroup;

        finalizeAdduct();
    }

    @Override
    public IMolecularFormula getAddedGroup()
    {
        return addedGroup;
    }

    @Override
    public void setNeutralLoss(
            final String newNeutralLoss)
    {
        neutralLossString = newNeutralLoss;
        finalizeAdduct();
    }

    @Override
    public IMolecularFormula getNeutralLoss()
    {
        return neutralLoss;
    }

    @Override
    public IMolecularFormula getCompleteAdductFormula()
    {
        return adductCompleteFormula;
    }

    @Override
    public double[] getExactMassList(
            final double relativeAbundanceCutoff)
    {
        // Always returns an empty array, whatever the cutoff.
        return new double[0];
    }

    @Override
    public double getExactMonoisotopicMass()
    {
        // Without an isotope pattern, such as for a group-only adduct, the result is the net group
        // mass shift rather than a compound mass.
        double mass = massCorrection;
        if (isoPattern != null) {
            mass = isoPattern.getMonoIsotope().getMass();
        }

        return mass;
    }

    @Override
    public Polarity getPolarity()
    {
        return polarity;
    }

    @Override
    public String getAddedGroupString()
    {
        return addedGroupString;
    }

    @Override
    public String getNeutralLossString()
    {
        return neutralLossString;
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }

    @Override
    public void setSelected(
            final boolean isSelected)
    {
        selected = isSelected;
    }

    @Override
    public String toString()
    {
        return adductName;
    }

    @Override
    public boolean isPossible()
    {
        return isPossible;
    }

    @Override
    public IsotopePattern getIsotopePattern()
    {
        return isoPattern;
    }

    @Override
    public String getUniqueId()
    {
        return uniqueId;
    }

    @Override
    public void setUniqueId(
            final String newUniqueId)
    {
        uniqueId = newUniqueId;
    }

    @Override
    public String getCompoundFormulaString()
    {
        return compoundFormulaString;
    }

    @Override
    public void setColor(
            final Color adductColor)
    {
        this.adductColor = adductColor;
    }

    @Override
    public Color getColor()
    {
        return adductColor;
    }

    @Override
    public int compareTo(
            final Adduct ad)
    {

        // Case-sensitive name order, consistent with equals and hashCode, which also use only the
        // name.
        return getName().compareTo(ad.getName());
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public void setActive(
            boolean isActive)
    {
        active = isActive;
    }

    @Override
    public void setIsotopePattern(
            final IsotopePattern ip)
    {
        // A pattern set here is replaced on the next finalizeAdduct run, for example after
        // setCharge.
        isoPattern = ip;
    }

    @Override
    public int getNumberOfCarbons()
    {
        int numCarbons = 0;

        if (adductCompleteFormula != null) {
            // Counts only the major carbon isotope entry, which matches formulas parsed with
            // getMajorIsotopeMolecularFormula.
            numCarbons = adductCompleteFormula.getIsotopeCount(carbon);
        }
        return numCarbons;
    }

    @Override
    public int getDatabaseId()
    {
        return databaseId;
    }

    @Override
    public double getMassCorrection()
    {
        return massCorrection;
    }

    @Override
    public boolean equals(
            Object obj)
    {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Accepts any Adduct implementation and compares it through getName, so two adducts with
        // the same name are equal even if their formulas differ.
        if (!(Adduct.class.isAssignableFrom(obj.getClass()))) {
            return false;
        }

        final Adduct other = (Adduct)obj;

        if ((this.adductName == null) ? (other.getName() != null) : !this.adductName.equals(other.getName())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // Hashes only the name, so adducts that are equal under equals also share a hash code.
        hash = 53 * hash + (this.adductName != null ? this.adductName.hashCode() : 0);
        return hash;
    }

}
