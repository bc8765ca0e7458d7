/*
 * Checks that ScanDataSet returns a scan's data points sorted by m/z, even when the scan holds
 * them out of order, here 300, 100, 200.
 */
package com.solleren.clusterfinder.desktop.visualization.datasets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleScan;

import org.junit.jupiter.api.Test;

class ScanDataSetTest {

    @Test
    void spectrumOfAScanIsInMzOrder() {
        DataPoint[] points = { new SimpleDataPoint(300, 1), new SimpleDataPoint(100, 3), new SimpleDataPoint(200, 2) };
        ScanDataSet ds = new ScanDataSet("s", new SimpleScan(null, 1, 1, 1.0, -1, 0, 0, null, points, true));
        // Series 0 is the only series read; its x values are the m/z values.
        double[] mz = new double[ds.getItemCount(0)];
        for (int i = 0; i < mz.length; i++)
            mz[i] = ds.getXValue(0, i);
        assertArrayEquals(new double[] { 100, 200, 300 }, mz);
    }
}
