/*
 * Builds a small mzXML file in a temporary directory and loads it into a raw data file through the
 * read task. It then runs the XIC generation task on that file and checks where the extracted
 * trace peaks. The core configuration and project manager are registered first, and the
 * acquisition method is added to the current project before the data file is created with it. The
 * task hands its result to a receiver callback that collects it into a list, and the assertions
 * read that list after run returns on the same thread.
 */
package com.solleren.clusterfinder.modules.visualization.xic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.solleren.clusterfinder.modules.msmls.MsMlsTestData.setInCore;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.desktop.chromextract.XICResultReceiver;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats.RawDataFileReadTask;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.impl.ProjectManagerImpl;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.utils.Range;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An mzXML file of five MS1 scans (1 to 5 min) whose m/z 300 trace peaks at 3 min; a taller ion
 * at m/z 300.05, outside the 10 ppm window, peaks at 1 min.
 */
class XICgenerationTaskTest {

    @TempDir
    Path dir;

    @Test
    void xicPeaksAtTheRetentionTimeOfThePeak() throws Exception {
        setInCore("configuration", new ClusterFinderConfiguration());
        ProjectManagerImpl pm = new ProjectManagerImpl();
        pm.initModule();
        setInCore("projectManager", pm);
        AcquisitionMethod am = new SimpleAcquisitionMethod("m", "", Polarity.Positive, 1);
        ((ClusterFinderProjectImpl) pm.getCurrentProject()).addAcquisitionMethod(am);

        // Intensities of the m/z 300 ion in scans 1 to 5; the largest, 90, is in the third scan,
        // which the loop places at 3 min.
        double[] at300 = { 10, 40, 90, 30, 5 };
        StringBuilder xml = new StringBuilder("<mzXML><msRun scanCount=\"5\">");
        for (int i = 0; i < 5; i++) {
            ByteBuffer b = ByteBuffer.allocate(16);
            // Each scan holds two (m/z, intensity) pairs as 32-bit floats in ByteBuffer's default
            // big-endian order, matching precision="32". Scan 1 gives m/z 300.05 an intensity of
            // 1000, taller than any m/z 300 value, so a window that let it in would move the peak
            // to 1 min.
            b.putFloat(300).putFloat((float) at300[i]).putFloat(300.05f).putFloat(i == 0 ? 1000 : 1);
            // Retention time is an ISO-8601 duration of 60*(i+1) seconds, so scan i+1 sits at i+1
            // minutes.
            xml.append("<scan num=\"" + (i + 1) + "\" msLevel=\"1\" polarity=\"+\" retentionTime=\"PT" + 60 * (i + 1)
                    + "S\"><peaks precision=\"32\">" + Base64.getEncoder().encodeToString(b.array()) + "</peaks></scan>");
        }
        File file = dir.resolve("a.mzXML").toFile();
        Files.writeString(file.toPath(), xml + "</msRun></mzXML>");
        RawDataFileImpl df = new RawDataFileImpl("a.mzXML", null, dir.toString(), am);
        RawDataFileReadTask.createReadTask(file, df, null, false).run();

        XICgeneratorParameters p = new XICgeneratorParameters();
        p.getParameter(XICgeneratorParameters.MS_LEVEL).setValue(1);
        p.getParameter(XICgeneratorParameters.RT_RANGE).setValue(new Range(0, 10));
        p.getParameter(XICgeneratorParameters.PLOT_TYPE).setValue(ChromatogramPlotMode.XIC);
        // 10 ppm of 300 is 0.003, giving a window of about 299.997 to 300.003; 300.05 lies 0.05
        // away and stays out.
        p.getParameter(XICgeneratorParameters.EXTRACTION_MASS).setValue(300.0);
        p.getParameter(XICgeneratorParameters.MASS_PRECISION_TYPE).setValue(PrecisionMeasure.PPM);
        p.getParameter(XICgeneratorParameters.MASS_PRECISION_VALUE).setValue(10.0);
        List<XICDataSet> received = new ArrayList<>();
        new XICgenerationTask(p, df, new XICResultReceiver() {
            public void addXICDataset(XICDataSet dataSet) {
                received.add(dataSet);
            }

            public void restoreXICBounds() {
            }
        }).run();

        XICDataSet xic = received.get(0);
        // Linear search for the index of the largest Y in series 0; the strict comparison keeps
        // the first index on ties.
        int top = 0;
        for (int i = 1; i < xic.getItemCount(0); i++)
            if (xic.getYValue(0, i) > xic.getYValue(0, top))
                top = i;
        // The expected 3.0 matches scan 3's 180 s retention time, so X values are in minutes.
        assertEquals(3.0, xic.getXValue(0, top), 1e-6);
        assertEquals(90, xic.getYValue(0, top), 1e-6);
    }
}
