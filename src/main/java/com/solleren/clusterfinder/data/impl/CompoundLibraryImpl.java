package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.FeatureIdentificationSource;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.modules.identification.KeggCompound;
import com.solleren.clusterfinder.parameters.types.RTTolerance;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.Range;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * Class represents a custom compound library
 */
public class CompoundLibraryImpl implements CompoundLibrary {
    /**
     * Name of the user library
     */
    private String libraryName;
    /**
     * User related description about the library
     */
    private String libraryDescription;
    /**
     * UUID for the list
     */
    private String libraryId;

    /**
     * Name of the CSV file which the compound library was derived from
     */
    private String libraryFileName;
    /**
     * Absolute path to the CSV used to create this library
     */
    private String absolutePath;

    /**
     * List containing libraries feature objects
     */
    private LinkedHashSet<LibraryFeature> featureList;

    /**
     * Library ion mode
     */
    private Polarity polarity;


    /**
     * Instance of IChemObjectBuilder
     */
    private IChemObjectBuilder builder;

    /**
     * Instance of CDK carbon
     */
    private IIsotope carbon;

    /**
     * Instantiates a new compound library
     *
     * @param libName Name of the library
     */
    public CompoundLibraryImpl(String libName) {
        this.libraryName = libName;
        this.libraryId = UUID.randomUUID().toString();
        // A LinkedHashSet drops duplicate features and keeps insertion order, and that order
        // decides tie-breaking in findPeakMatch.
        this.featureList = new LinkedHashSet<>();
        this.polarity = null;
        this.builder = DefaultChemObjectBuilder.getInstance();
        this.carbon = null;
        try {
            // If the isotope lookup fails, an error dialog is shown and carbon stays null.
            this.carbon = Isotopes.getInstance().getMajorIsotope("C");
        } catch (IOException e) {
            new ErrorDialog("Failed to create carbon isotope!", e);
        }
    }

    /**
     * Adds a feature to the library
     *
     * @param lf Library feature
     */
    @Override
    public void addLibraryFeature(LibraryFeature lf) {
        this.featureList.add(lf);
    }


    /**
     * Remove a library feature from the library
     *
     * @param lf Library feature
     */
    @Override
    public void removeLibraryFeature(LibraryFeature lf) {
        this.featureList.remove(lf);
    }

    /**
     * @param peakToMatch        IROA peak pair
     * @param libraryRtTolerance Retention time tolerance
     * @param mzWindowPpm        Maximum mass error
     * @param useCarbonNumber    Use number of carbons to resolve conflicts
     * @return The closest compound match, or null if none was found
     */
    @Override
    public KeggCompound findPeakMatch(IroaPeakOriginal peakToMatch, RTTolerance libraryRtTolerance, double mzWindowPpm, boolean useCarbonNumber) {
        KeggCompound libMatch = null;

        // Check if the C12 feature instance is owned by the peak
        if (peakToMatch.getC12monoisotopic() != null) {
            // Peaks without a positive C12 monoisotopic m/z return null without any search.
            if (peakToMatch.getC12monoisotopic().getMZ() > 0) {
                double mz = peakToMatch.getC12monoisotopic().getMZ();
                IMolecularFormula cdkFormula = null;
                int carbonCount = 0;
                boolean isFragment = false;

                // Two holders for libraries matched adduct and fragment
                Adduct matchedAdduct = null;
                Fragment matchedFragment = null;

                // Create a range for filtering by mz ppm
                Range peakMzRange = MassSpectrumUtils.createPpmMassRange(mz, mzWindowPpm);

                // Large mass error to be used to find the most similar match
                double massError = 1.0;


                // Variable containing the matching feature (if any)
                LibraryFeature matchedFeature = null;

                // Filter features by retention
                LibraryFeature[] filteredByRetention = filterByRetention(peakToMatch.getRT(), libraryRtTolerance);


                if (filteredByRetention.length > 0) {
                    for (LibraryFeature lf : filteredByRetention) {
                        // Check adducts

                        for (Adduct ad : lf.getAdducts()) {

                            // Only the first data point of each adduct spectrum is compared, so
                            // that point is taken as the adduct's reference m/z.
                            double query = lf.getMsForAdduct(ad).getDataPoints()[0].getMZ();
                            // A candidate wins only if it lies inside the ppm window and is
                            // strictly closer than the best so far, so on a tie the first one
                            // found in feature order is kept.
                            if (peakMzRange.contains(query) && Math.abs(mz - query) < massError) {
                                matchedFeature = lf;
                                massError = Math.abs(mz - query);
                                matchedAdduct = ad;
                                isFragment = false;
                                matchedFragment = null;
                            }
                        }

                        // Fragments
                        for (Fragment fr : lf.getFragments()) {
                            // Fragments are scanned after adducts, so a fragment replaces an
                            // adduct match only when it is strictly closer.
                            double query = lf.getMsForFragment(fr).getDataPoints()[0].getMZ();

                            if (peakMzRange.contains(query) && Math.abs(mz - query) < massError) {
                                matchedFeature = lf;
                                massError = Math.abs(mz - query);
                                isFragment = true;
                                matchedFragment = fr;
                                // Adduct and fragment are kept mutually exclusive, so the name
                                // later gets exactly one suffix.
                                matchedAdduct = null;
                            }
                        }
                    }


                }
                if (matchedFeature != null) {
                    // Convert the library match into a kegg instance
                    ChemicalEntity ce = matchedFeature.getChemicalEntity();

                    if (useCarbonNumber && !isFragment) {
                        carbonCount = matchedAdduct.getNumberOfCarbons();
                        // Only adduct matches reach this branch, so matchedAdduct is set here; a
                        // carbon count that differs from the peak's discards the match and the
                        // method returns null.
                        if (carbonCount == peakToMatch.getNumberOfCarbons()) {


                            String name = ce.getPreferredName();
                            // Missing KEGG or CAS ids become empty strings in this branch; PubChem
                            // is never used as a fallback here.
                            String keggId = "";
                            String casId = "";
                            if (ce.getIdForSource(CompoundIdSource.KEGG) != null) keggId = ce.getIdForSource(CompoundIdSource.KEGG).getId();
                            if (ce.getIdForSource(CompoundIdSource.CAS) != null) casId = ce.getIdForSource(CompoundIdSource.CAS).getId();
                            if (matchedAdduct != null) name = name + " (" + matchedAdduct.getName() + ")";
                            if (matchedFragment != null) name = name + " (" + matchedFragment.getName() + ")";


                            libMatch = new KeggCompound(keggId, name, ce.getSmiles(), ce.getExactMass(), casId, ce.getMolecularFormula(), FeatureIdentificationSource.CUSTOM_LIBRARY);

                        }
                    } else {

                        // Compose search result with adduct label added
                        String name = ce.getPreferredName();
                        if (matchedAdduct != null) name = name + " (" + matchedAdduct.getName() + ")";
                        if (matchedFragment != null) name = name + " (" + matchedFragment.getName() + ")";
                        String primaryId = null;

                        if (ce.getIdForSource(CompoundIdSource.KEGG) != null) primaryId = ce.getIdForSource(CompoundIdSource.KEGG).getId();
                        // PubChem is consulted only when no KEGG id was found.
                        if (primaryId == null && ce.getIdForSource(CompoundIdSource.PUBCHEM) != null) primaryId = ce.getIdForSource(CompoundIdSource.PUBCHEM).getId();

                        String casId = "";
                        if (ce.getIdForSource(CompoundIdSource.CAS) != null) casId = ce.getIdForSource(CompoundIdSource.CAS).getId();
                        // The primary id falls back from KEGG to PubChem to CAS; when CAS is also
                        // absent it becomes an empty string, not null.
                        if (primaryId == null) primaryId = casId;

                        libMatch = new KeggCompound(primaryId, name, ce.getSmiles(), ce.getExactMass(), casId, ce.getMolecularFormula(), FeatureIdentificationSource.CUSTOM_LIBRARY);

                        // The fragment flag is set only when true, leaving the KeggCompound
                        // default in place for adduct matches.
                        if (isFragment) libMatch.setFragment(isFragment);

                    }
                }
            }
        }
        return libMatch;
    }

    /**
     * Gets the name of the library
     *
     * @return Library name
     */
    @Override
    public String getLibraryName() {
        return this.libraryName;
    }

    /**
     * Sets the name of the library
     *
     * @param libName Library name
     */
    @Override
    public void setLibraryName(String libName) {
        this.libraryName = libName;
    }

    /**
     * Gets feature list
     *
     * @return Features
     */
    @Override
    public LibraryFeature[] getFeatures() {
        return this.featureList.toArray(new LibraryFeature[this.featureList.size()]);
    }

    /**
     * Filters the list of features by retention time
     *
     * @param rt       Query retention time
     * @param rtWindow Maximum difference by which the two retention times are compared
     * @return Active features whose retention time is within the tolerance window
     */
    private LibraryFeature[] filterByRetention(double rt, RTTolerance rtWindow) {
        ArrayList<LibraryFeature> filtered = new ArrayList<>();
        for (LibraryFeature lf : this.featureList) {
            double featureRt = lf.getRetentionTime();
            Range tolRange = rtWindow.getToleranceRange(featureRt);
            // Check if it is in range and it will be included in the analysis
            if (tolRange.contains(rt) && lf.isActive())
                filtered.add(lf);
        }
        return filtered.toArray(new LibraryFeature[filtered.size()]);
    }

    /**
     * Sets feature polarity
     *
     * @param polarity Feature polarity
     */
    @Override
    public void setPolarity(Polarity polarity) {
        this.polarity = polarity;
        // Polarity is pushed down to every current feature; features added later keep whatever
        // polarity they already have.
        for (LibraryFeature lf : this.featureList) lf.setPolarity(polarity);
    }

    /**
     * Gets feature polarity
     *
     * @return Feature polarity
     */
    @Override
    public Polarity getPolarity() {
        return this.polarity;
    }

    /**
     * Gets file name of the CSV used to load the compound library
     *
     * @return Compound library file name
     */
    @Override
    public String getLibraryFileName() {
        return this.libraryFileName;
    }

    /**
     * Sets the file name of the CSV used to load the compound library
     *
     * @param libFileName library CSV file name
     */

    @Override
    public void setLibraryFileName(String libFileName) {
        this.libraryFileName = libFileName;
    }

    /**
     * Gets the absolute path to the CSV file used to create this library
     *
     * @return Absolute path to the CSV file
     */
    @Override
    public String getAbsolutePath() {
        return this.absolutePath;
    }

    /**
     * Sets the absolute path to the CSV file
     *
     * @param path Absolute path to the CSV file
     */
    @Override
    public void setAbsolutePath(String path) {
        this.absolutePath = path;
    }

    /**
     * Gets library id
     *
     * @return Library id
     */
    @Override
    public String getLibraryId() {
        return this.libraryId;
    }

    /**
     * Sets library id
     *
     * @param id Library id
     */
    @Override
    public void setLibraryId(String id) {
        this.libraryId = id;
    }

    /**
     * Gets the library description
     *
     * @return User related description
     */
    @Override
    public String getLibraryDescription() {
        return this.libraryDescription;
    }

    /**
     * Sets the library description
     *
     * @param libDesc User related description
     */
    @Override
    public void setLibraryDescription(String libDesc) {
        this.libraryDescription = libDesc;
    }

    /**
     * Clears features from the library
     */
    @Override
    public void clearFeatures() {
        this.featureList.clear();
    }

    /**
     * Removes library features from the library
     *
     * @param toDelete List of features to be deleted
     */
    @Override
    public void removeLibraryFeatures(Collection<LibraryFeature> toDelete) {
        this.featureList.removeAll(toDelete);
    }

    /**
     * Allows searching for a feature by the feature id
     *
     * @param featureId Feature id to be searched for
     * @return Library feature that matches the given feature id
     */
    @Override
    public LibraryFeature getFeatureById(String featureId) {
        // An empty library returns null the same as an id that is not found.
        if (this.featureList.isEmpty())
            return null;

        for (LibraryFeature feature : this.featureList) {
            // Compares the stored feature id against the argument, so a null featureId never
            // matches and null is returned.
            if (feature.getFeatureId().equals(featureId)) {
                return feature;
            }
        }
        return null;
    }

    /**
     * Prints the library name
     *
     * @return Library name
     */
    @Override
    public String toString() {
        return this.libraryName;
    }
}
