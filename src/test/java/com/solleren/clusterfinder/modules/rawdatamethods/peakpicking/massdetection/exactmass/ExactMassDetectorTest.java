/*
 * Builds a profile spectrum of three Gaussian peaks and checks that ExactMassDetector, given only
 * a noise level of 100, returns centroids for the two peaks above it with accurate m/z and height.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.exactmass;

import static org.junit.jupiter.api.Assertions.*;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleScan;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.MassDetectionParameters;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.DoubleParameter;

import org.junit.jupiter.api.Test;

class ExactMassDetectorTest {

    /**
     * Two Gaussian profile peaks above the noise level and one below it, as MassSpectraAveraging
     * calls the detector: with a set holding only the noise level.
     */
    @Test
    void findsCentroidsAboveNoise() {
        // m/z and height of each peak; the middle one, at 50, lies under the noise level of 100.
        double[][] peaks = { { 300.1234, 1000 }, { 300.3, 50 }, { 300.5, 400 } };
        // 161 points 0.005 apart cover m/z 299.9 to 300.7. With sigma 0.01 each peak spans nine
        // points within two sigma, and the peaks are at least 0.17 apart, so they hardly overlap.
        DataPoint[] profile = new DataPoint[161];
        for (int i = 0; i < profile.length; i++) {
            double mz = 299.9 + i * 0.005, y = 0;
            for (double[] p : peaks)
                y += p[1] * Math.exp(-Math.pow(mz - p[0], 2) / (2 * 0.01 * 0.01));
            profile[i] = new SimpleDataPoint(mz, y);
        }
        // A clone is set so the shared static parameter keeps its own value.
        DoubleParameter noise = MassDetectionParameters.noiseLevel.cloneParameter();
        noise.setValue(100.0);
        DataPoint[] centroids = new ExactMassDetector().getMassValues(
                new SimpleScan(null, 1, 1, 1.0, -1, 0, 0, null, profile, false), new SimpleParameterSet(new Parameter[] { noise }));
        assertEquals(2, centroids.length);
        for (int i = 0; i < 2; i++) {
            // peaks[0] and peaks[2] are expected, in m/z order. 300.1234 falls between the grid
            // points 300.12 and 300.125, so the 5e-4 tolerance is met only by a centroid placed
            // between samples.
            double[] p = peaks[2 * i];
            assertEquals(p[0], centroids[i].getMZ(), 5e-4);
            // Height within 5 percent: 950 to 1050 for the first peak, 380 to 420 for the second.
            assertEquals(p[1], centroids[i].getIntensity(), p[1] * 0.05);
        }
    }

}
