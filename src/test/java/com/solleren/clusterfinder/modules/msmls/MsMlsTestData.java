/*
 * Builds the environment the search tests need without starting the application. The constructor
 * fills ClusterFinderCore's static configuration, task controller, project manager and adduct
 * lists by reflection. It also creates a project with one positive acquisition method made active,
 * loads a single [M+H]+ adduct from a small XML file and selects it in the library search
 * parameters. writeRawFile then synthesizes an mzXML run, reads it with the normal raw data reader
 * and adds it to that project. It uses the constructor's mh, method and project, so it can only be
 * called on a constructed instance.
 */
package com.solleren.clusterfinder.modules.msmls;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.data.impl.ChemicalEntityImpl;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msmls.lib.LibraryCompoundSearchParameters;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.RawDataFileReadTask;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.impl.ProjectManagerImpl;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Random;
import java.util.TreeMap;

import org.openscience.cdk.formula.IsotopeContainer;

/**
 * Shared set-up of the search tests: a core with a new project holding one positive method and
 * the [M+H]+ adduct, and an mzXML file whose MS1 scans hold, on a noise floor, the [M+H]+ isotopic
 * pattern of caffeine eluting at 2 min.
 */
public class MsMlsTestData {

    /**
     * Compounds shared by the tests; writeRawFile puts only caffeine into the raw files.
     */
    public static final ChemicalEntity CAFFEINE = entity("C8H10N4O2", "Caffeine", "2519");
    public static final ChemicalEntity GLUCOSE = entity("C6H12O6", "Glucose", "5793");

    /**
     * Filled by the constructor and read by the tests: the active method, the only adduct and the
     * current project.
     */
    public AcquisitionMethod method;
    public Adduct mh;
    public ClusterFinderProjectImpl project;

    private static ChemicalEntity entity(String formula, String name, String cid) {
        return new ChemicalEntityImpl(formula, name, new CompoundId(cid, CompoundIdSource.PUBCHEM));
    }

    /** Sets a static field of ClusterFinderCore, as ClusterFinderCore.main would. */
    public static void setInCore(String field, Object value) throws Exception {
        Field f = ClusterFinderCore.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public MsMlsTestData(Path dir) throws Exception {
        setInCore("configuration", new ClusterFinderConfiguration());
        setInCore("taskController", new TaskControllerImpl());
        ProjectManagerImpl pm = new ProjectManagerImpl();
        pm.initModule();
        setInCore("projectManager", pm);
        // The tests work on the project that initModule leaves current.
        project = (ClusterFinderProjectImpl) pm.getCurrentProject();
        method = new SimpleAcquisitionMethod("m", "", Polarity.Positive, 1);
        project.addAcquisitionMethod(method);
        project.setActiveAcquisitionMethod(method);

        File adducts = dir.resolve("adducts.xml").toFile();
        // One adduct adding H with charge 1, written to disk because this AdductList is loaded
        // from a file.
        Files.writeString(adducts.toPath(), "<ADDUCTLIST><ADDUCT NAME=\"[M+H]+\" ADDED_GROUP=\"H\" "
                + "REMOVED_GROUP=\"\" CHARGE=\"1\" UNITS=\"1\"/></ADDUCTLIST>");
        AdductList list = new AdductList();
        list.loadAdductList(adducts);
        setInCore("adductList", list);
        // The minor adduct list is set to an empty list rather than left unset.
        setInCore("minorAdductList", new AdductList());
        mh = list.getAdducts()[0];
        // The adduct parameter is static, so these choices and this value stay in place for every
        // later module run in the same JVM.
        LibraryCompoundSearchParameters.adductsParameter.setChoices(list.getAdducts());
        LibraryCompoundSearchParameters.adductsParameter.setValue(list.getAdducts());
    }

    /**
     * Writes and reads an mzXML of 41 MS1 scans from 1 to 3 min; the caffeine [M+H]+ pattern
     * follows a Gaussian (apex 1e7 at 2 min, sigma 0.05 min) above random noise peaks.
     */
    public RawDataFileImpl writeRawFile(Path dir, String name) throws Exception {
        TreeMap<Double, Double> pattern = new TreeMap<>();
        // Maps each isotope m/z of caffeine [M+H]+ to its intensity, kept sorted by m/z.
        for (IsotopeContainer ic : new AdductImpl(CAFFEINE.getMolecularFormula(), mh).getIsotopePattern().getIsotopes())
            pattern.put(ic.getMass(), ic.getIntensity());
        // top is the strongest isotope, so scaling by height / top puts that isotope at exactly
        // the chromatographic height.
        double top = pattern.values().stream().mapToDouble(Double::doubleValue).max().getAsDouble();
        // A fixed seed gives the same noise on every run.
        Random random = new Random(1);
        StringBuilder xml = new StringBuilder("<mzXML><msRun scanCount=\"41\">");
        for (int i = 0; i < 41; i++) {
            // Scan i is at 1 + 0.05 i min: i = 0 is 1.0 min, i = 20 the apex at 2.0 min, i = 40 is
            // 3.0 min.
            double rt = 1 + i * 0.05;
            TreeMap<Double, Double> peaks = new TreeMap<>();
            // 200 noise peaks per scan with m/z 100 to 400 and intensity 500 to 1500; a pattern
            // peak put later replaces a noise peak with the same m/z.
            for (int n = 0; n < 200; n++)
                peaks.put(100 + 300 * random.nextDouble(), 500 + 1000 * random.nextDouble());
            // A Gaussian in retention time with sigma 0.05 min: 1e7 at 2.0 min, about 6.07e6 one
            // scan away at 2.05 and about 1.35e6 at 2.1.
            double height = 1e7 * Math.exp(-Math.pow(rt - 2, 2) / (2 * 0.05 * 0.05));
            pattern.forEach((mz, in) -> {
                // Isotopes scaled to 1000 or less are left out, so scans far from the apex, such
                // as 1.0 min where the factor is exp(-200), hold noise only.
                if (height * in / top > 1000)
                    peaks.put(mz, height * in / top);
            });
            // Eight bytes per peak, a 32-bit float m/z followed by a 32-bit float intensity, in
            // ByteBuffer's default big-endian order, matching precision="32".
            ByteBuffer b = ByteBuffer.allocate(8 * peaks.size());
            peaks.forEach((mz, in) -> b.putFloat(mz.floatValue()).putFloat(in.floatValue()));
            // Retention time in seconds as an ISO 8601 duration, e.g. PT120.0S at the apex;
            // Locale.ROOT keeps the decimal point a dot under any default locale.
            xml.append("<scan num=\"" + (i + 1) + "\" msLevel=\"1\" polarity=\"+\" retentionTime=\"PT" + String.format(java.util.Locale.ROOT, "%.1f", 60 * rt)
                    + "S\"><peaks precision=\"32\">" + Base64.getEncoder().encodeToString(b.array()) + "</peaks></scan>");
        }
        File file = dir.resolve(name).toFile();
        Files.writeString(file.toPath(), xml + "</msRun></mzXML>");
        RawDataFileImpl df = new RawDataFileImpl(name, null, dir.toString(), method);
        // The read task runs on this thread, so df is loaded before it is added to the project.
        RawDataFileReadTask.createReadTask(file, df, null, false).run();
        project.addFileToProject(df);
        return df;
    }
}
