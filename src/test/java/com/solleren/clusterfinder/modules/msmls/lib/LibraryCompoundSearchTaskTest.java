/*
 * Checks that the library compound search reports only compounds whose signal is in the sample's
 * data file: the sample lists caffeine and glucose, but its mzXML holds only caffeine.
 * MsMlsTestData prepares the core, project and adduct. The module is run with the configuration's
 * parameters, and the tasks it queues run in turn on the test thread before the project's features
 * are inspected.
 */
package com.solleren.clusterfinder.modules.msmls.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.impl.ExperimentalSampleImpl;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msmls.MsMlsTestData;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.taskcontrol.Task;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library compound search of a sample holding caffeine, which is in its raw file, and glucose,
 * which is not.
 */
class LibraryCompoundSearchTaskTest {

    @TempDir
    Path dir;

    @Test
    void findsTheSampleCompoundPresentInItsFileOnly() throws Exception {
        MsMlsTestData data = new MsMlsTestData(dir);
        RawDataFileImpl df = data.writeRawFile(dir, "s1.mzXML");
        ExperimentalSample es = new ExperimentalSampleImpl("S1", "S1");
        es.addDataFile(df);
        es.addChemicalEntity(MsMlsTestData.CAFFEINE);
        es.addChemicalEntity(MsMlsTestData.GLUCOSE);
        data.project.getExperimentDesign().addSample(es);

        ArrayList<Task> tasks = new ArrayList<>();
        LibraryCompoundSearchModule module = new LibraryCompoundSearchModule();
        // Tasks are collected in the list and run synchronously in order, so the results are in
        // the project once the loop ends.
        module.runModule(ClusterFinderCore.getConfiguration().getModuleParameters(LibraryCompoundSearchModule.class), tasks);
        for (Task t : tasks)
            t.run();

        CompoundFeature[] found = data.project.getCompoundFeaturesForMethod(data.method);
        assertEquals(1, found.length);
        assertEquals("Caffeine", found[0].getChemicalEntity().getPreferredName());
        assertEquals(df, found[0].getDataFile());
        // The synthetic apex is at 2.0 min; the tolerance of 0.05 is one scan step and one sigma
        // of the peak.
        assertEquals(2.0, found[0].getRetentionTime(), 0.05);
    }
}
