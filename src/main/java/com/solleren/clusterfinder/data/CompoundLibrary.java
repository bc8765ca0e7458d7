package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.data.impl.IroaPeakOriginal;
import com.solleren.clusterfinder.modules.identification.KeggCompound;
import com.solleren.clusterfinder.parameters.types.RTTolerance;

import java.util.Collection;

/**
 * A named compound library of features, searchable by peak, with one polarity shared by all
 * features.
 */
public interface CompoundLibrary {

    /**
     * Get the compound library name
     *
     * @return
     */
    public String getLibraryName();

    /**
     * Set the library name
     * @param libraryName
     */
    public void setLibraryName(String libraryName);
    
    /**
     * Get the library description, if it exists
     * @return
     */
    public String getLibraryDescription();
    
    /**
     * Set the library description
     * @param description
     */
    public void setLibraryDescription(String description);

    /**
     * Get the internal library id used for database queries
     *
     * @return
     */
    public String getLibraryId();
    
    /**
     * Set the internal library Id
     * @param id
     */
    public void setLibraryId(String id);

    /**
     * Get the absolute filename corresponding to the library file
     *
     * @return
     */
    public String getLibraryFileName();

    /**
     * Set the library file name
     * @param fileName
     */
    public void setLibraryFileName(String fileName);

    /**
     * Add a {@link LibraryFeature} to the {@link CompoundLibrary}
     * @param feature
     */
    public void addLibraryFeature(LibraryFeature feature);

    /**
     * Remove a {@link LibraryFeature} from the {@link CompoundLibrary}
     * @param feature
     */
    public void removeLibraryFeature(LibraryFeature feature);
    
    /**
     * Performs a library search for the given {@link IroaPeakOriginal}
     * @param iroaPeak
     * @param rtWindow
     * @param mzWindow
     * @param useCarbonNumber
     * @return
     */
    public KeggCompound findPeakMatch(IroaPeakOriginal iroaPeak, RTTolerance rtWindow, double mzWindow, boolean useCarbonNumber);
    
    /**
     * Snapshot of the library's features as an array.
     */
    public LibraryFeature[] getFeatures();
    
    /**
     * Set the polarity of all features contained in the {@link CompoundLibrary}. This method should be called
     * by a library import module
     * @param polarity
     */
    public void setPolarity(Polarity polarity);
    
    /**
     * Get the polarity corresponding to this {@link CompoundLibrary}
     * @return
     */
    public Polarity getPolarity();
    
    /**
     * The absolute path to the library file
     * @return
     */
    public String getAbsolutePath();
    
    /**
     * Set the absolute path to the library file
     * @param path
     */
    public void setAbsolutePath(String path);

    /**
     * Removes all features and leaves the library settings in place.
     */
    void clearFeatures();

    /**
     * Bulk removal of the given features.
     */
    void removeLibraryFeatures(Collection<LibraryFeature> toDelete);

    /**
     * Finds a feature by its feature id.
     */
    LibraryFeature getFeatureById(String featureId);
}
