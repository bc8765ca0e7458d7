/*
 * Turns a ClusterFinderProjectImpl into plain maps and lists, keyed per acquisition method, that
 * can be marshalled to XML for saving. Both converting constructors store the project's settings
 * and its file and library metadata as its getters return them. They then convert each method's
 * compound features, chromatograms and averaged spectra into their Storable forms, and the
 * two-argument form can leave those results out. Because every result map is keyed by
 * AcquisitionMethod, replaceAcquisitionMethod rekeys all of them together with the experiment
 * design's samples. The setters assign the given object directly, and the getters return the
 * stored field itself.
 */
package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.ProjectVersion;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.User;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.ClusterFinderStorableProject;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;

import java.awt.Paint;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Class which holds a ClusterFinderProject's results such that they can be
 * marshalled to XML for saving.
 *
 */
public class ClusterFinderStorableProjectImpl implements ClusterFinderStorableProject {

    /**
     * Kept as the ProjectVersion description string rather than the enum; getProjectVersion maps
     * it back and falls back to UNK when nothing matches.
     */
    private String projectVersion;
    private ClusterFinderProject inputProject;
    private ProjectType projectType;
    private Document projectDocument;
    private LibraryProjectClass libraryProjectClass;
    /**
     * Lists the file ids under each method; getFileCount sums the list sizes.
     */
    private HashMap<AcquisitionMethod, ArrayList<String>> methodToFileIdMap;
    /**
     * Stays null when the two-argument constructor is called with saveResults false.
     */
    private HashMap<AcquisitionMethod, ArrayList<StorableXICDataSet>> chromatogramMap;
    /**
     * Stays null when the two-argument constructor is called with saveResults false.
     */
    private HashMap<AcquisitionMethod, ArrayList<StorableAveragedMassSpectrum>> avSpectrumMap;
    /**
     * Only the constructors for LIBRARY_PROJECT and TARGETED_ANALYSIS_PROJECT create this map; for
     * other project types it stays null unless it is set.
     */
    private HashMap<AcquisitionMethod, ArrayList<StorableCompoundFeature>> compoundFeatureMap;
    private HashMap<String, String> fileIdNameMap;
    /**
     * Maps each RawDataFile id to that file's color, filled in the constructors; it is kept apart
     * from the plain fileColors list.
     */
    private HashMap<String, Paint> fileColorMap;
    /**
     * Holds an entry only for methods whose compound library was non-null at construction.
     */
    private HashMap<AcquisitionMethod, String> libraryIdMap;
    private HashMap<AcquisitionMethod, String> libraryFileMap;
    private ProjectInformation projectInfo;
    private User projectUser;
    private ExperimentDesign eDesign;
    private AcquisitionMethod activeMethod;
    private ArrayList<Paint> fileColors;
    private int standardLibraryId;

    /**
     * Every field stays null and standardLibraryId stays 0 until the setters fill them.
     * getFileCount needs methodToFileIdMap set first, and replaceAcquisitionMethod needs eDesign
     * set first.
     */
    public ClusterFinderStorableProjectImpl() {
    }

    /**
     * Constructor for creating a storage optimized project with
     * associated results.
     *
     * @param projectToParse a ClusterFinderProject implementation for parsing
     * into a storable optimized project.
     */
    public ClusterFinderStorableProjectImpl(ClusterFinderProjectImpl projectToParse) {
        this.inputProject = projectToParse;
        // Records the current application version, not a version read from the input project.
        this.projectVersion = ProjectVersion.CURRENT_VERSION.getDescription();
        this.projectType = projectToParse.getProjectType();
        this.libraryProjectClass = projectToParse.getLibraryProjectClass();
        this.projectInfo = projectToParse.getProjectInformation();
        this.projectUser = projectToParse.getUser();
        this.eDesign = projectToParse.getExperimentDesign();
        this.methodToFileIdMap = projectToParse.getMethodToFileIdMap();
        this.activeMethod = projectToParse.getActiveAcquisitionMethod();
        this.fileIdNameMap = projectToParse.getFileIdNameMap();
        this.fileColors = projectToParse.getFileColors();
        this.fileColorMap = new HashMap<>();
        this.libraryIdMap = new HashMap<>();
        this.libraryFileMap = new HashMap<>();
        // A file id listed under two methods keeps the color from whichever method the loop visits
        // last.
        for (AcquisitionMethod am : projectToParse.getAcquisitionMethods()) {
            for (RawDataFile df : projectToParse.getFilesForMethod(am)) {
                this.fileColorMap.put(df.getFileId(), df.getFileColor());
            }
            CompoundLibrary lib = projectToParse.getCompoundLibraryForMethod(am);
            // A method with no library gets no entry, so a lookup for that method in either
            // library map returns null.
            if (lib != null) {
                this.libraryIdMap.put(am, lib.getLibraryId());
                this.libraryFileMap.put(am, lib.getLibraryFileName());
            }
        }
        this.standardLibraryId = projectToParse.getStandardLibraryId();
        // projectType must be non-null here, because equals is called on it.
        if (this.projectType.equals(ProjectType.LIBRARY_PROJECT) || this.projectType.equals(ProjectType.TARGETED_ANALYSIS_PROJECT)) {
            this.compoundFeatureMap = new HashMap<>();
            // Each HashSet becomes an ArrayList in the set's iteration order, so the stored order
            // is not defined.
            for (Map.Entry<AcquisitionMethod, HashSet<CompoundFeature>> entry : projectToParse.getCompoundFeatureMap().entrySet()) {
                ArrayList<StorableCompoundFeature> methodFeatures = new ArrayList<StorableCompoundFeature>();
                for (CompoundFeature cf : entry.getValue()) {
                    methodFeatures.add(new StorableCompoundFeature(cf));
                }
                this.compoundFeatureMap.put(entry.getKey(), methodFeatures);
            }
        }
        // Chromatograms and averaged spectra are converted for every project type, not only
        // library or targeted ones.
        this.chromatogramMap = new HashMap<>();
        for (Map.Entry<AcquisitionMethod, HashSet<XICDataSet>> entry : projectToParse.getChromatogramMap().entrySet()) {
            ArrayList<StorableXICDataSet> methodXics = new ArrayList<StorableXICDataSet>();
            for (XICDataSet xic : entry.getValue()) {
                methodXics.add(new StorableXICDataSet(xic));
            }
            this.chromatogramMap.put(entry.getKey(), methodXics);
        }
        this.avSpectrumMap = new HashMap<>();
        for (Map.Entry<AcquisitionMethod, HashSet<AveragedMassSpectrum>> entry : projectToParse.getAverageSpectrumMap().entrySet()) {
            ArrayList<StorableAveragedMassSpectrum> methodSpecs = new ArrayList<StorableAveragedMassSpectrum>();
            for (AveragedMassSpectrum avgms : entry.getValue()) {
                methodSpecs.add(new StorableAveragedMassSpectrum(avgms));
            }
            this.avSpectrumMap.put(entry.getKey(), methodSpecs);
        }
    }

    /**
     * Constructor for creating a storage optimized project with associated
     * results.
     *
     * @param projectToParse ClusterFinderProjectImpl
     * @param saveResults boolean
     */
    public ClusterFinderStorableProjectImpl(ClusterFinderProjectImpl projectToParse, boolean saveResults) {
        this.inputProject = projectToParse;
        this.projectVersion = ProjectVersion.CURRENT_VERSION.getDescription();
        this.projectType = projectToParse.getProjectType();
        this.libraryProjectClass = projectToParse.getLibraryProjectClass();
        this.projectInfo = projectToParse.getProjectInformation();
        this.projectUser = projectToParse.getUser();
        this.eDesign = projectToParse.getExperimentDesign();
        this.methodToFileIdMap = projectToParse.getMethodToFileIdMap();
        this.activeMethod = projectToParse.getActiveAcquisitionMethod();
        this.fileIdNameMap = projectToParse.getFileIdNameMap();
        this.fileColors = projectToParse.getFileColors();
        this.fileColorMap = new HashMap<>();
        this.libraryIdMap = new HashMap<>();
        this.libraryFileMap = new HashMap<>();
        for (AcquisitionMethod am : projectToParse.getAcquisitionMethods()) {
            for (RawDataFile df : projectToParse.getFilesForMethod(am)) {
                this.fileColorMap.put(df.getFileId(), df.getFileColor());
            }
            CompoundLibrary lib = projectToParse.getCompoundLibraryForMethod(am);
            if (lib != null) {
                this.libraryIdMap.put(am, lib.getLibraryId());
                this.libraryFileMap.put(am, lib.getLibraryFileName());
            }
        }
        this.standardLibraryId = projectToParse.getStandardLibraryId();

        // With saveResults false, a library or targeted project still gets an empty
        // compoundFeatureMap, while chromatogramMap and avSpectrumMap stay null. For example, a
        // targeted project saved without results stores {} for features and null for XICs.
        if (this.projectType.equals(ProjectType.LIBRARY_PROJECT) || this.projectType.equals(ProjectType.TARGETED_ANALYSIS_PROJECT)) {
            this.compoundFeatureMap = new HashMap<>();
            if (saveResults) {
                for (Map.Entry<AcquisitionMethod, HashSet<CompoundFeature>> entry : projectToParse.getCompoundFeatureMap().entrySet()) {
                    ArrayList<StorableCompoundFeature> methodFeatures = new ArrayList<StorableCompoundFeature>();
                    for (CompoundFeature cf : entry.getValue()) {
                        methodFeatures.add(new StorableCompoundFeature(cf));
                    }
                    this.compoundFeatureMap.put(entry.getKey(), methodFeatures);
                }
            }
        }
        // Chromatograms and averaged spectra are converted only when results are saved; otherwise
        // both maps are left null.
        if (saveResults) {
            this.chromatogramMap = new HashMap<>();
            for (Map.Entry<AcquisitionMethod, HashSet<XICDataSet>> entry : projectToParse.getChromatogramMap().entrySet()) {
                ArrayList<StorableXICDataSet> methodXics = new ArrayList<StorableXICDataSet>();
                for (XICDataSet xic : entry.getValue()) {
                    methodXics.add(new StorableXICDataSet(xic));
                }
                this.chromatogramMap.put(entry.getKey(), methodXics);
            }
            this.avSpectrumMap = new HashMap<>();
            for (Map.Entry<AcquisitionMethod, HashSet<AveragedMassSpectrum>> entry : projectToParse.getAverageSpectrumMap().entrySet()) {
                ArrayList<StorableAveragedMassSpectrum> methodSpecs = new ArrayList<StorableAveragedMassSpectrum>();
                for (AveragedMassSpectrum avgms : entry.getValue()) {
                    methodSpecs.add(new StorableAveragedMassSpectrum(avgms));
                }
                this.avSpectrumMap.put(entry.getKey(), methodSpecs);
            }
        }
    }

    @Override
    public void setProjectInformation(ProjectInformation projectInfo) {
        this.projectInfo = projectInfo;
    }

    @Override
    public ProjectInformation getProjectInformation() {
        return this.projectInfo;
    }

    @Override
    public void setExperimentalDesign(ExperimentDesign eDesign) {
        this.eDesign = eDesign;
    }

    @Override
    public ExperimentDesign getExperimentalDesign() {
        return this.eDesign;
    }

    @Override
    public void setMethodToFileIdMap(HashMap<AcquisitionMethod, ArrayList<String>> methodToFileIdMap) {
        this.methodToFileIdMap = methodToFileIdMap;
    }

    @Override
    public HashMap<AcquisitionMethod, ArrayList<String>> getMethodToFileIdMap() {
        return this.methodToFileIdMap;
    }

    @Override
    public void setActiveAcquisitionMethod(AcquisitionMethod activeMethod) {
        this.activeMethod = activeMethod;
    }

    @Override
    public AcquisitionMethod getActiveAcquisitionMethod() {
        return this.activeMethod;
    }

    @Override
    public void setXICMap(HashMap<AcquisitionMethod, ArrayList<StorableXICDataSet>> xicMap) {
        this.chromatogramMap = xicMap;
    }

    @Override
    public HashMap<AcquisitionMethod, ArrayList<StorableXICDataSet>> getXICMap() {
        return this.chromatogramMap;
    }

    @Override
    public void setAverageMSMap(HashMap<AcquisitionMethod, ArrayList<StorableAveragedMassSpectrum>> avMsMap) {
        this.avSpectrumMap = avMsMap;
    }

    @Override
    public HashMap<AcquisitionMethod, ArrayList<StorableAveragedMassSpectrum>> getAverageMSMap() {
        return this.avSpectrumMap;
    }

    @Override
    public void setFileColors(ArrayList<Paint> colorList) {
        this.fileColors = colorList;
    }

    @Override
    public ArrayList<Paint> getFileColors() {
        return this.fileColors;
    }

    /**
     * Sets the user for this project.
     *
     * @param projectUser User for this project
     */
    @Override
    public void setProjectUser(User projectUser) {
        this.projectUser = projectUser;
    }

    /**
     * Gets the user for this project.
     *
     * @return User for this project
     */
    @Override
    public User getProjectUser() {
        return this.projectUser;
    }

    /**
     * Gets the total number of sample files added to this project.
     *
     * @return total number of sample files added to this project
     */
    public int getFileCount() {
        // Sums the sizes of the per-method lists. For example, method A with 3 ids and method B
        // with 2 ids gives 5. A file id listed under two methods is counted twice, and
        // methodToFileIdMap must be non-null.
        int fileCount = 0;
        for (AcquisitionMethod am : this.methodToFileIdMap.keySet()) {
            fileCount = fileCount + this.methodToFileIdMap.get(am).size();
        }
        return fileCount;
    }

    /**
     * Returns the hashmap of file ids as keys mapped to sample class names.
     *
     * @return HashMap<String, String> of file ids as keys mapped to sample class
     * names
     */
    public HashMap<String, String> getFileIdNameMap() {
        return fileIdNameMap;
    }

    /**
     * Sets the hashmap of file ids as keys mapped to sample class names.
     *
     * @param fileIdNameMap
     */
    public void setFileIdNameMap(HashMap<String, String> fileIdNameMap) {
        this.fileIdNameMap = fileIdNameMap;
    }

    @Override
    public void setCompoundFeatureMap(HashMap<AcquisitionMethod, ArrayList<StorableCompoundFeature>> featureMap) {
        this.compoundFeatureMap = featureMap;
    }

    @Override
    public HashMap<AcquisitionMethod, ArrayList<StorableCompoundFeature>> getCompoundFeatureMap() {
        return this.compoundFeatureMap;
    }

    @Override
    public void finalizeProjectDocument() {
        //unimplemented
    }

    @Override
    public Document getProjectDocument() {
        return this.projectDocument;
    }

    /**
     * Gets the string representation of this StorableProject's DOM.
     *
     * @return String representation of this document object
     */
    public String getProjectDocumentXmlString() {
        // Serializes projectDocument with the default identity Transformer from
        // TransformerFactory. On a TransformerException it prints the stack trace and returns
        // null, so callers get null rather than an exception.
        try {
            DOMSource domSource = new DOMSource(this.projectDocument);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the ProjectType of this project.
     *
     * @param type ProjectType.
     */
    @Override
    public void setProjectType(ProjectType type) {
        this.projectType = type;
    }

    /**
     * Gets the project type.
     *
     * @return ProjectType
     */
    @Override
    public ProjectType getProjectType() {
        return this.projectType;
    }

    /**
     * Sets standard compound library ID.
     *
     * @param libraryId int
     */
    @Override
    public void setStandardLibraryId(int libraryId) {
        this.standardLibraryId = libraryId;
    }

    /**
     * Gets standard compound library ID.
     *
     * @return int library ID
     */
    @Override
    public int getStandardLibraryId() {
        return this.standardLibraryId;
    }

    /**
     * Sets the class of algorithm to be used for library projects.
     *
     * @param libraryProjectClass LibraryProjectClass
     */
    @Override
    public void setLibraryProjectClass(LibraryProjectClass libraryProjectClass) {
        this.libraryProjectClass = libraryProjectClass;
    }

    /**
     * Gets the class of algorithm to be used for library projects.
     *
     * @return LibraryProjectClass
     */
    @Override
    public LibraryProjectClass getLibraryProjectClass() {
        return this.libraryProjectClass;
    }

    @Override
    public HashMap<String, Paint> getFileColorMap() {
        return this.fileColorMap;
    }

    /**
     * Version at the time the file was saved.
     *
     * @param projVersion ProjectVersion
     */
    @Override
    public void setProjectVersion(ProjectVersion projVersion) {
        // Stores only the description, which getProjectVersion later matches back to an enum
        // constant.
        this.projectVersion = projVersion.getDescription();
    }

    /**
     * Version at the time the file was saved.
     *
     * @return ProjectVersion
     */
    @Override
    public ProjectVersion getProjectVersion() {
        // Scans every ProjectVersion and compares its description with the stored string. If the
        // string is null or matches none of them, UNK is returned; if several share the
        // description, the last one wins.
        ProjectVersion currentVersion = ProjectVersion.UNK;
        for (ProjectVersion pv : ProjectVersion.values()) {
            if (pv.getDescription().equals(this.projectVersion)) {
                currentVersion = pv;
            }
        }
        return currentVersion;
    }

    /**
     * Returns a map of AcquisitionMethod to compound library ID.
     *
     * @return HashMap<AcquisitionMethod, String> map of library ID vs.
     * AcquisitionMethod
     */
    @Override
    public HashMap<AcquisitionMethod, String> getLibraryIdMap() {
        return this.libraryIdMap;
    }

    /**
     * Returns the map of acquisitionmethod to library file name.
     *
     * @return HashMap<AcquisitionMethod, String> containing file names for
     * compound libraries.
     */
    @Override
    public HashMap<AcquisitionMethod, String> getLibraryFileMap() {
        return this.libraryFileMap;
    }

    /**
     * Replaces all data associated with oldMethod with newMethod, including all
     * experimental samples.
     *
     * @param oldMethod
     * @param newMethod
     */
    @Override
    public void replaceAcquisitionMethod(AcquisitionMethod oldMethod, AcquisitionMethod newMethod) {
        // Each map is rekeyed by remove-then-put. If oldMethod was absent, remove returns null and
        // newMethod becomes mapped to null. If newMethod already had an entry, that entry is
        // overwritten. Maps that are null are skipped.
        if (methodToFileIdMap != null) {
            ArrayList<String> fileIds = methodToFileIdMap.remove(oldMethod);
            methodToFileIdMap.put(newMethod, fileIds);
        }
        if (chromatogramMap != null) {
            ArrayList<StorableXICDataSet> xicSets = chromatogramMap.remove(oldMethod);
            chromatogramMap.put(newMethod, xicSets);
        }
        if (avSpectrumMap != null) {
            ArrayList<StorableAveragedMassSpectrum> msSets = avSpectrumMap.remove(oldMethod);
            avSpectrumMap.put(newMethod, msSets);
        }
        if (compoundFeatureMap != null) {
            ArrayList<StorableCompoundFeature> cFeatures = compoundFeatureMap.remove(oldMethod);
            compoundFeatureMap.put(newMethod, cFeatures);
        }
        if (libraryIdMap != null) {
            String libId = libraryIdMap.remove(oldMethod);
            libraryIdMap.put(newMethod, libId);
        }
        if (libraryFileMap != null) {
            String libFile = libraryFileMap.remove(oldMethod);
            libraryFileMap.put(newMethod, libFile);
        }
        // eDesign must be non-null here, because each sample is told to swap the method in its own
        // data as well.
        for (ExperimentalSample s : eDesign.getAllSamples()) {
            s.replaceAcquisitionMethod(oldMethod, newMethod);
        }

    }
}
