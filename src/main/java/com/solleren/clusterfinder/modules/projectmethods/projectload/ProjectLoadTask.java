/*
 * Restores a saved project from a zip archive and starts the tasks that rebuild its data. run
 * reads the archive's first entry as JSON or XStream XML into a storable project and copies it
 * into a live project. It then swaps the project's acquisition methods for registered ones, queues
 * library loads, and queues one read task per stored raw data file. This task listens to every
 * subtask it queues, so statusChanged attaches libraries as they finish and counts finished raw
 * reads against totalFiles. When that count is complete, statusChanged makes the live project
 * current, attaches the raw files and queues the analysis restore once, whereas run itself reports
 * FINISHED as soon as the subtasks are queued.
 */
package com.solleren.clusterfinder.modules.projectmethods.projectload;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.ExperimentalFactor;
import com.solleren.clusterfinder.data.ExperimentalLevel;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.ProjectVersion;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.ExperimentalSampleImpl;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportModule;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportParameters;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportTask;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryLoadFromDatabaseTask;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.AgilentCsvReadTask;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.MzDataReadTask;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.MzMLReadTask;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.MzXMLReadTask;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.NetCDFReadTask;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.RawDataFileReadTask;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.XcaliburRawFileReadTask;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.project.storable.ClusterFinderStorableProjectImpl;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.XStreamUtils;
import com.solleren.clusterfinder.utils.jackson.ProjectJsonMapper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.SunLimitedUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Registered as a listener on each subtask it creates, so statusChanged receives events from
 * library imports, database library loads, raw file reads and the analysis restore task.
 */
public class ProjectLoadTask extends AbstractTask implements TaskListener {
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private File projectFile;
    private ClusterFinderProjectImpl newProject;
    private ClusterFinderStorableProjectImpl newStorableProject;
    private String currentLoadedObjectName;
    private Hashtable<String, RawDataFile> dataFilesIDMap;
    /**
     * Filled in statusChanged from finished read tasks and handed to the project once the last
     * queued read has reported.
     */
    private ArrayList<RawDataFile> rawDataFiles;
    /**
     * processedFiles starts at 1 in run to count the parsed project file, and totalFiles is set to
     * the number of queued read tasks plus one, so the two become equal exactly when every queued
     * read has reported FINISHED.
     */
    private int totalFiles, processedFiles;
    /**
     * Created in loadProjectFile from the storable project, but queued only by statusChanged after
     * the last raw read finished.
     */
    private RestoreProjectAnalysisDataTask restoreTask;
    /**
     * Serves as both a skip flag and a once-only guard: the three-argument constructor can set it
     * true so the analysis restore is never queued, and statusChanged sets it true when it queues
     * the restore so a later event cannot queue it again.
     */
    private boolean restoringAnalysis;
    /**
     * Kept so statusChanged can tell the file-based library import's event apart from other
     * subtask events.
     */
    private MassSpecLibraryImportTask libLoadTask;
    private boolean restoringLibraries;
    /**
     * Progress from 0 to 1: 0.2 once the project file is parsed, then rising to 0.8 as raw reads
     * finish; no code in this class sets it above 0.8.
     */
    private double finishedPercentage;
    private boolean restoreResults;

    public ProjectLoadTask(ParameterSet parameters) {

        this.projectFile = parameters.getParameter(
                ProjectLoadParameters.projectFile).getValue();

        dataFilesIDMap = new Hashtable<String, RawDataFile>();
        rawDataFiles = new ArrayList<RawDataFile>();
        newProject = new ClusterFinderProjectImpl();
        // Placeholder denominator; run replaces it before any raw read task exists, so it never
        // enters the progress formula.
        totalFiles = 1000;
        processedFiles = 0;
        this.restoreResults = true;
        this.restoringAnalysis = false;
        this.restoringLibraries = false;
        finishedPercentage = 0d;
    }

    public ProjectLoadTask(File projFile) {
        this.projectFile = projFile;

        dataFilesIDMap = new Hashtable<String, RawDataFile>();
        rawDataFiles = new ArrayList<RawDataFile>();
        newProject = new ClusterFinderProjectImpl();

        totalFiles = 1000;
        processedFiles = 0;
        this.restoreResults = true;
        this.restoringAnalysis = false;
        this.restoringLibraries = false;
        finishedPercentage = 0d;
    }

    /**
     * Unlike the other constructors, the flag is passed through, and true means statusChanged will
     * not queue the analysis restore. restoreResults keeps its default false here.
     */
    public ProjectLoadTask(File projFile, boolean skipAnalysisRestore) {
        this.projectFile = projFile;
        this.restoringAnalysis = skipAnalysisRestore;

        dataFilesIDMap = new Hashtable<String, RawDataFile>();
        rawDataFiles = new ArrayList<RawDataFile>();
        newProject = new ClusterFinderProjectImpl();

        totalFiles = 1000;
        processedFiles = 0;
        this.restoringLibraries = false;
        finishedPercentage = 0d;
    }

    public String getTaskDescription() {

        // The object name is appended only once it is set; otherwise the description names just
        // the archive.
        if (currentLoadedObjectName == null)
            return "Opening project " + projectFile;
        else
            return "Opening project " + projectFile + " ("
                    + currentLoadedObjectName + ")";
    }

    public double getFinishedPercentage() {
        return finishedPercentage;
    }

    public void run() {
        try {
            logger.info("Started opening project " + projectFile);
            setStatus(TaskStatus.PROCESSING);

            loadProjectFile();
            // Re-bases progress so the parsed project counts as one unit of fileCount + 1;
            // loadRawData narrows totalFiles again to the tasks actually queued.
            this.totalFiles = this.newStorableProject.getFileCount() + 1;
            this.processedFiles = 1;

            // With no stored files no read task is queued, so the raw-read branch of
            // statusChanged, which is where the analysis restore gets queued, is not reached.
            if (this.newStorableProject.getFileCount() > 0) {
                loadRawData();
            }

            // Made current right away; statusChanged sets it again after the raw files are
            // attached.
            ClusterFinderCore.getProjectManager().setCurrentProject(newProject);

            setStatus(TaskStatus.FINISHED);
        } catch (Throwable e) {

            // A failure after cancellation ends the run without a dialog or a status change.
            if (isCanceled())
                return;

            new ErrorDialog("Failed to open project!", e);
            setStatus(TaskStatus.ERROR);
        }
    }
    
    private void loadProjectFile() throws ZipException, IOException {
        ZipFile zipFile;
        // Only the archive's first entry is read; any other entries are ignored.
        zipFile = new ZipFile(projectFile);

        if (zipFile.entries().hasMoreElements()) {
            ZipEntry zippedProject = (ZipEntry) zipFile.entries().nextElement();
            InputStream input;
            input = zipFile.getInputStream(zippedProject);
            // The whole entry is held in memory as UTF-8 text so its first character can choose
            // the parser.
            String content = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            input.close();
            zipFile.close();

            // The first non-whitespace character picks the format: content starting with a newline
            // and then "{" is parsed as JSON, content starting with "<" goes to XStream, and empty
            // or whitespace-only content also goes to XStream.
            String trimmed = content.stripLeading();
            boolean isJson = !trimmed.isEmpty()
                    && (trimmed.charAt(0) == '{' || trimmed.charAt(0) == '[');

            if (isJson) {
                newStorableProject = ProjectJsonMapper.get()
                        .readValue(
                                content,
                                ClusterFinderStorableProjectImpl.class
                        );

                // Only the JSON path calls this, rebuilding the level-to-factor and
                // sample-to-level links from level ids after deserialisation.
                restoreExperimentDesignReferences(newStorableProject.getExperimentalDesign());
            } else {
                XStream projectImport = new XStream(
                        new SunLimitedUnsafeReflectionProvider(),
                        new StaxDriver()
                );

                // Default security is applied first and the allow-list then opens every type under
                // the application's own package tree, so types outside it stay refused.
                XStream.setupDefaultSecurity(projectImport);
                XStreamUtils.configureForJava25(projectImport);
                projectImport.allowTypesByWildcard(new String[] {
                        "com.solleren.clusterfinder.**"
                });

                // Elements with no matching field are skipped instead of failing the parse.
                projectImport.ignoreUnknownElements();
                // Maps elements named with the xicplot package path onto the current XICDataSet
                // class so archives using that name still deserialise.
                projectImport.alias(
                        "com.solleren.clusterfinder.modules.visualization.plots.xicplot.XICDataSet",
                        XICDataSet.class
                );

                newStorableProject = (ClusterFinderStorableProjectImpl) projectImport
                        .fromXML(content);
            }

            // A missing or differing version only produces a warning; loading continues in both
            // cases.
            if (newStorableProject.getProjectVersion() == null)
                MessageBox.showWarningMsg("Project version not specified!");
            else if (!newStorableProject.getProjectVersion().equals(
                    ProjectVersion.CURRENT_VERSION)) {
                MessageBox
                        .showWarningMsg("Project was created by the older version of software!");
            }

            newProject.copyStorableProjectParameters(newStorableProject);
            // The archive's folder becomes the project path, under which loadLibraries resolves
            // the Libraries folder.
            newProject.getProjectInformation().setProjectPath(
                    projectFile.getParentFile());
            newProject.getProjectInformation().setProjectFile(projectFile);

            // Must run before loadLibraries, which walks the project's methods after they have
            // been replaced.
            reassignMethods();

            // Built while the storable project is at hand; statusChanged queues it later.
            restoreTask = new RestoreProjectAnalysisDataTask(newStorableProject);

            loadLibraries();
        }

        // Parsing the project file counts as the first 20% of progress.
        finishedPercentage = 0.2d;
    }

    /**
     * Sets each level's parent factor and indexes levels by id, then lets each
     * ExperimentalSampleImpl resolve its levels from that index; samples of other types are left
     * as they are. If two levels share an id, the one met later overwrites the map entry, and a
     * null design does nothing.
     */
    private void restoreExperimentDesignReferences(ExperimentDesign design) {
        if (design == null)
            return;
        java.util.Map<String, ExperimentalLevel> levelsById = new java.util.HashMap<>();
        for (ExperimentalFactor factor : design.getAllFactors()) {
            for (ExperimentalLevel level : factor.getAllLevels()) {
                level.setParentFactor(factor);
                levelsById.put(level.getLevelId(), level);
            }
        }
        for (ExperimentalSample sample : design.getAllSamples()) {
            if (sample instanceof ExperimentalSampleImpl)
                ((ExperimentalSampleImpl) sample).restoreExpLevels(levelsById);
        }
    }

    /**
     * For each project method, looks for a registered method with the same id and substitutes it
     * in both the live and the storable project. If none is found, the method is written to the
     * database, the registered list is reloaded and the search repeated; any exception there is
     * printed and the project keeps its own method object.
     */
    private void reassignMethods() {
        for (AcquisitionMethod am : newProject.getAcquisitionMethods()) {
            boolean available = false;
            for (AcquisitionMethod loaded : ClusterFinderCore.getAvailableAcquisitionMethods()) {
                if (loaded.getMethodId().equals(am.getMethodId())) {
                    available = true;
                    // Replace the project's method with the one already available
                    newProject.replaceAcquisitionMethod(am, loaded);
                    newStorableProject.replaceAcquisitionMethod(am, loaded);
                }
            }

            if (!available) {
                // Method was not found in the database, let's add it
                try {
                    DatabaseUtils.addAcquisitionMethodToDatabase(am);
                    ClusterFinderCore.loadAcquisitionMethodsFromDatabase();

                    for (AcquisitionMethod loaded : ClusterFinderCore.getAvailableAcquisitionMethods()) {
                        if (loaded.getMethodId().equals(am.getMethodId())) {
                            available = true;
                            // Replace the project's method with the one reloaded from the database
                            newProject.replaceAcquisitionMethod(am, loaded);
                            newStorableProject.replaceAcquisitionMethod(am, loaded);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loadLibraries() {
        ArrayList<File> libraryFiles = new ArrayList<>();

        // A library id takes priority over a library file name: once an id is mapped, the file
        // name is not consulted, even if the database lookup fails or returns null.
        for (AcquisitionMethod am : newProject.getAcquisitionMethods()) {
            // Method 1: Restore the library from the user's library database
            String libId = null;
            if (newStorableProject.getLibraryIdMap() != null)
                libId = (String) newStorableProject.getLibraryIdMap().get(am);
            if (libId != null) {
                DatabaseLibrary dblib = null;
                try {
                    dblib = DatabaseUtils.getLibraryFromDatabaseById(libId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dblib != null) {
                    // The database library takes the polarity of the method it is restored for.
                    dblib.setPolarity(am.getMethodPolarity());
                    MassSpecLibraryLoadFromDatabaseTask dbLibLoadTask = new MassSpecLibraryLoadFromDatabaseTask(
                            dblib);
                    dbLibLoadTask.setLibraryMethod(am);
                    dbLibLoadTask.addTaskListener(this);
                    // The plex designer panel listens too, alongside this task, which assigns the
                    // library to its method in statusChanged.
                    dbLibLoadTask.addTaskListener(ClusterFinderCore
                            .getDesktop().getMainPanel()
                            .getPlexDesignerPanel());
                    ClusterFinderCore.getTaskController().addTask(dbLibLoadTask);
                }
                continue;
            }
            // Method 2: Restore the library from a file
            String libFileName = null;
            if (newStorableProject.getLibraryFileMap() != null)
                libFileName = (String) newStorableProject.getLibraryFileMap().get(am);
            if (libFileName != null) {
                // Example: project path /p and library name lipids give /p/Libraries/lipids/lipids
                // plus the CEF extension; missing or unreadable files are skipped without a
                // message.
                File projectLibraryDirectory = new File(
                        this.newProject.getProjectInformation().getProjectPath()
                                + File.separator + "Libraries" + File.separator
                                + libFileName);
                File libFile = new File(projectLibraryDirectory.getPath()
                        + File.separator + libFileName + "."
                        + LibraryFormat.CEF.getExtension());
                if (libFile.exists() && libFile.canRead())
                    libraryFiles.add(libFile);
            }
        }

        // libLoadTask reads the library files and reports to this listener, which hands each
        // library back to its method.
        if (!libraryFiles.isEmpty()) {
            // Set when the file import is queued; statusChanged clears it once the raw reads are
            // done.
            restoringLibraries = true;
            ParameterSet libLoadParameters = ClusterFinderCore.getConfiguration()
                    .getModuleParameters(MassSpecLibraryImportModule.class);
            // Separate libraries are requested, and statusChanged matches each created library to
            // a method by its file name.
            libLoadParameters.getParameter(
                            MassSpecLibraryImportParameters.separateLibraries)
                    .setValue(true);
            libLoadParameters.getParameter(
                            MassSpecLibraryImportParameters.LibFiles)
                    .setValue(
                            libraryFiles.toArray(new File[libraryFiles
                                    .size()]));

            // A single import task covers all the collected library files.
            libLoadTask = new MassSpecLibraryImportTask(libLoadParameters);
            libLoadTask.addTaskListener(this);
            ClusterFinderCore.getTaskController().addTask(libLoadTask);
        }
    }
    
    /**
     * Builds one read task per readable stored file, choosing the reader by file extension, then
     * hands the tasks to StoredFileLoadModule to run and records their count for progress.
     */
    private void loadRawData() throws ZipException, IOException {
        ClusterFinderProcessingModule loadStoredFilesModule = ClusterFinderCore.getModuleInstance(StoredFileLoadModule.class);
        ParameterSet moduleParameters = ClusterFinderCore.getConfiguration().getModuleParameters(loadStoredFilesModule.getClass());
        
        
        ArrayList<Task> tasks = new ArrayList<Task>();
        HashMap<AcquisitionMethod, ArrayList<String>> mtofMap = newStorableProject.getMethodToFileIdMap();
        HashMap<String,String> idToNameMap = newStorableProject.getFileIdNameMap();
        for(Map.Entry<AcquisitionMethod, ArrayList<String>> entry : mtofMap.entrySet()) {
            for(String dataFileId : entry.getValue()) {
                // Files are looked up by id under RawData next to the archive; missing or
                // unreadable ones are skipped without a warning and are not counted.
                File rdf = new File(this.projectFile.getParentFile() + File.separator + "RawData" + File.separator + dataFileId);
                
                if(rdf.exists() && rdf.canRead()) {
                    ParameterSet newFileParams = moduleParameters.cloneParameter();
                    newFileParams.getParameter(ProjectLoadParameters.projectFile).setValue(rdf);
                    // The display name is looked up by the file's name, which equals the id unless
                    // the id contains path separators.
                    String rawFileName = idToNameMap.get(rdf.getName());
                    RawDataFileImpl newClusterFinderFile = ClusterFinderCore.createNewFile(rdf.getName(),rawFileName,projectFile.getParentFile().getPath(),entry.getKey());
                    // Lower-cased text after the last dot, or the whole name when there is no dot;
                    // for example "run01.mzML" gives "mzml".
                    String extension = rdf.getName().substring(rdf.getName().lastIndexOf(".") + 1).toLowerCase();

                    Task newTask = null;
                    // These checks are not exclusive and a later match replaces an earlier one:
                    // "mzxml" also ends with "xml", so an .mzXML file first gets an MzXMLReadTask
                    // and is then rechecked by its header.
                    if (extension.endsWith("mzdata")) {
                        newTask = new MzDataReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                    }
                    if (extension.endsWith("mzxml")) {
                        newTask = new MzXMLReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                    }
                    if (extension.endsWith("mzml")) {
                        newTask = new MzMLReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                    }
                    if (extension.endsWith("cdf")) {
                        newTask = new NetCDFReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                    }
                    if (extension.endsWith("raw")) {
                        newTask = new XcaliburRawFileReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                    }
                    // XML files are typed by their first 512 characters, read with the platform's
                    // default charset. When several markers are present, the last of mzXML, mzData
                    // and mzML that matches wins; if none matches or reading fails, the task
                    // chosen by the earlier checks stays, which is none for a plain .xml file.
                    if (extension.endsWith("xml")) {
                        try {
                            FileReader reader = new FileReader(rdf);
                            char[] buffer = new char[512];

                            reader.read(buffer);
                            reader.close();

                            String fileHeader = new String(buffer);
                            if (fileHeader.contains("mzXML")) {
                                newTask = new MzXMLReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                            }
                            if (fileHeader.contains("mzData")) {
                                newTask = new MzDataReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                            }
                            if (fileHeader.contains("mzML")) {
                                newTask = new MzMLReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                            }
                        } catch (Exception e) {
                            logger.warning("Cannot read file " + rdf + ": " + e);
                            e.printStackTrace();
                        }
                    }
                    if (extension.endsWith("csv")) {
                        newTask = new AgilentCsvReadTask(rdf,newClusterFinderFile,entry.getKey(),false);
                    }

                    // Files of unknown type are logged and left out of tasks, so they do not count
                    // towards totalFiles.
                    if (newTask == null) {
                        logger.warning("Cannot determine file type of file " + rdf);
                        continue;
                    }
                    
                    // This listener counts the read once it finishes.
                    newTask.addTaskListener(this);
                    tasks.add(newTask);
                }
                

            }
        }
        // The extra one matches processedFiles starting at 1: three queued reads give 4, which is
        // reached when the third read finishes.
        totalFiles = tasks.size() + 1;
        // The parameters are cloned again, so the module runs the prepared tasks with its own
        // copy.
        loadStoredFilesModule.runModule(moduleParameters.cloneParameter(),tasks);
    }

    /**
     * Returns the live project first and the storable project second.
     */
    public Object[] getCreatedObjects() {
        ArrayList<Object> newObjects = new ArrayList<Object>();
        newObjects.add(newProject);
        newObjects.add(newStorableProject);
        return newObjects.toArray();
    }

    /**
     * Each finished subtask is handled by its kind: file-imported libraries, database-loaded
     * libraries and raw data reads. Only the raw read branch advances progress and can trigger the
     * analysis restore.
     */
    public void statusChanged(TaskEvent e) {
        // Each library read from <name>/<name>.cef goes back to the method stored with that name.
        if (e.getStatus() == TaskStatus.FINISHED && e.getSource() == libLoadTask)
            for (Object lib : libLoadTask.getCreatedObjects())
                for (AcquisitionMethod am : newProject.getAcquisitionMethods())
                    if (((CompoundLibrary) lib).getLibraryFileName().equals(newStorableProject.getLibraryFileMap().get(am) + "." + LibraryFormat.CEF.getExtension()))
                        newProject.setCompoundLibraryForMethod((CompoundLibrary) lib, am);
        // A library read from the database goes back to the method it was stored for.
        if (e.getStatus() == TaskStatus.FINISHED && e.getSource() instanceof MassSpecLibraryLoadFromDatabaseTask dbTask)
            newProject.setCompoundLibraryForMethod(dbTask.getActiveLibrary(), dbTask.getLibraryMethod());
        // Counted only when the source's direct superclass is RawDataFileReadTask and its first
        // created object is not null; tasks further down the hierarchy and empty results leave the
        // counters unchanged.
        if (e.getStatus() == TaskStatus.FINISHED
                && e.getSource().getClass().getSuperclass()
                .equals(RawDataFileReadTask.class)
                && e.getSource().getCreatedObjects()[0] != null) {

            RawDataFile df = (RawDataFile) e.getSource().getCreatedObjects()[0];

            rawDataFiles.add(df);
            processedFiles++;

            // Maps read progress onto 0.2 to 0.8: with three reads (totalFiles 4), the first
            // finished read gives 2/4 × 0.6 + 0.2 = 0.5 and the last gives 0.8.
            finishedPercentage = ((double) processedFiles / totalFiles) * 0.6d
                    + 0.2d;

            // The follow-up steps start only once every queued raw file reported FINISHED; files
            // skipped as unreadable or of unknown type are not counted.
            if (processedFiles == totalFiles) {
                ClusterFinderCore.getProjectManager().setCurrentProject(newProject);
                // Cleared here whether or not the library import has already reported.
                if (restoringLibraries)
                    restoringLibraries = false;
                // the raw files are attached whether or not the analysis results are restored
                newProject.restoreUnsavedProjectObjects(rawDataFiles);
                // The analysis restore is queued at most once, and not at all when the constructor
                // set the flag.
                if (!restoringAnalysis) {
                    restoringAnalysis = true;
                    restoreTask.addTaskListener(this);
                    ClusterFinderCore.getTaskController().addTask(restoreTask);
                }
            }
        }
    }
}
