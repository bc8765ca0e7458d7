/*
 * Runs a targeted search for caffeine [M+H]+ over one sample whose synthetic mzXML holds that
 * compound, then exports the search results. A one-entry library with retention 2.0 and the
 * adduct's isotope pattern becomes the method's library. The search module's queued tasks run
 * synchronously, and exactly one caffeine feature must result. The export module then runs on a
 * cloned parameter set aimed at a TSV file; its header ends with the sample name and its single
 * data row holds the compound name and the rounded peak area. Last, the results are written as CEF
 * and checked for the compound name.
 */
package com.solleren.clusterfinder.modules.msmls.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.data.impl.CompoundLibraryImpl;
import com.solleren.clusterfinder.data.impl.ExperimentalSampleImpl;
import com.solleren.clusterfinder.data.impl.LibraryFeatureImpl;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.io.csvexport.ExportType;
import com.solleren.clusterfinder.modules.io.csvexport.IroaLibraryExportModule;
import com.solleren.clusterfinder.modules.io.csvexport.IroaLibraryExportParameters;
import com.solleren.clusterfinder.modules.msmls.MsMlsTestData;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.LibraryWriter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The targeted search of a one-compound library (caffeine [M+H]+ at 2 min) over a sample file
 * holding caffeine, and the export of its results as TSV.
 */
class TargetedMsSearchTaskTest {

    @TempDir
    Path dir;

    @Test
    void findsTheLibraryCompoundAndExportsItsAreaPerSample() throws Exception {
        MsMlsTestData data = new MsMlsTestData(dir);
        // The project is switched to targeted analysis before the search runs.
        data.project.setProjectType(ProjectType.TARGETED_ANALYSIS_PROJECT);
        ExperimentalSample es = new ExperimentalSampleImpl("S1", "S1");
        es.addDataFile(data.writeRawFile(dir, "s1.mzXML"));
        data.project.getExperimentDesign().addSample(es);
        LibraryFeatureImpl lf = new LibraryFeatureImpl(MsMlsTestData.CAFFEINE);
        lf.setRetention(2.0);
        // The library entry's isotope pattern is computed the same way as the one writeRawFile
        // puts into the raw file, so the two agree by construction.
        lf.setMsForAdduct(new AdductImpl(MsMlsTestData.CAFFEINE.getMolecularFormula(), data.mh).getIsotopePattern(), data.mh);
        CompoundLibraryImpl lib = new CompoundLibraryImpl("targets");
        lib.addLibraryFeature(lf);
        data.project.setCompoundLibraryForMethod(lib, data.method);

        ArrayList<Task> tasks = new ArrayList<>();
        new TargetedMsSearchModule().runModule(
                ClusterFinderCore.getConfiguration().getModuleParameters(TargetedMsSearchModule.class), tasks);
        for (Task t : tasks)
            t.run();
        CompoundFeature[] found = data.project.getCompoundFeaturesForMethod(data.method);
        assertEquals(1, found.length);
        assertEquals("Caffeine", found[0].getChemicalEntity().getPreferredName());

        File tsv = dir.resolve("results.tsv").toFile();
        // The configuration's parameter set is cloned, so setting the file and export type here
        // leaves the shared configuration unchanged.
        ParameterSet p = ClusterFinderCore.getConfiguration().getModuleParameters(IroaLibraryExportModule.class).cloneParameter();
        p.getParameter(IroaLibraryExportParameters.LibFilename).setValue(tsv);
        p.getParameter(IroaLibraryExportParameters.exportType).setType(ExportType.MSMLS_SEARCH_RESULTS);
        tasks.clear();
        new IroaLibraryExportModule().runModule(p, tasks);
        // The export module is expected to queue exactly one task.
        tasks.get(0).run();

        List<String> lines = Files.readAllLines(tsv.toPath());
        // A header line plus one row for the single feature.
        assertEquals(2, lines.size());
        // The last header column is the sample's name.
        assertEquals("S1", lines.get(0).substring(lines.get(0).lastIndexOf('\t') + 1));
        String[] row = lines.get(1).split("\t");
        assertEquals("Caffeine", row[2]);
        // The last column of the row is the feature's base peak area rounded to a whole number; an
        // area of 12345.6, say, would read 12346.
        assertEquals((double) Math.round(found[0].getBasePeak().getArea()), Double.parseDouble(row[row.length - 1]));

        // the MS-MLS library export writes it as CEF, though caffeine has no CAS or KEGG id
        File cef = dir.resolve("results.cef").toFile();
        // Written from both the found features and the library entry.
        new LibraryWriter(cef, found, new LibraryFeature[] { lf }, true, 5, true).writeLibrary(LibraryFormat.CEF);
        assertTrue(Files.readString(cef.toPath()).contains("name=\"Caffeine\""));
    }
}
