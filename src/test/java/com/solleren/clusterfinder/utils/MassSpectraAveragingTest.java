/*
 * Builds a one-scan raw data file in memory, averages it over the 0 to 2 retention-time range at
 * 20 ppm and checks the m/z values of the merged points. The configuration is set in the core
 * first, and finishWriting is called after the scan is added and before averaging.
 */
package com.solleren.clusterfinder.utils;

import static com.solleren.clusterfinder.modules.msmls.MsMlsTestData.setInCore;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleScan;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MassSpectraAveragingTest {

    /** The searches average the apical scans: points within the tolerance are merged, and no point is lost. */
    @Test
    void everyPointLandsInOneBin() throws Exception {
        setInCore("configuration", new ClusterFinderConfiguration());
        RawDataFileImpl df = new RawDataFileImpl("F1.mzXML", null, ".", null);
        // Four points near m/z 100, where 20 ppm is 0.002. The expected result keeps three: the
        // first two, 0.001 apart, merge into their mean 100.0125, and the other two stay as they
        // are. No input point is dropped.
        DataPoint[] peaks = { new SimpleDataPoint(100.012, 1000), new SimpleDataPoint(100.013, 1000),
                new SimpleDataPoint(100.015, 1000), new SimpleDataPoint(100.019, 1000) };
        df.addScan(new SimpleScan(df, 1, 1, 1.0, -1, 0, 0, new int[0], peaks, true));
        df.finishWriting();

        List<String> mz = new ArrayList<>();
        for (DataPoint dp : new MassSpectraAveraging(df, new Range(0, 2), PrecisionMeasure.PPM, 20)
                .getAveragedSpectrum().getDataPoints())
            mz.add(String.format(java.util.Locale.ROOT, "%.4f", dp.getMZ()));
        assertEquals("[100.0125, 100.0150, 100.0190]", mz.toString());
    }
}
