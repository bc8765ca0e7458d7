package com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.exactmass;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.MassDetectionParameters;
import com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection.MassDetector;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.utils.ScanUtils;

import java.util.ArrayList;

/**
 * Finds each local maximum of a profile spectrum at or above the noise level and places its
 * mass at the middle of the peak's full width at half maximum; the intensity is the apex
 * intensity.
 */
public class ExactMassDetector implements MassDetector {

    @Override
    public String getName() {
        return "Exact mass";
    }

    @Override
    public String getDescription() {
        return "Centroids at the middle of the full width at half maximum";
    }

    @Override
    public Class<? extends ParameterSet> getParameterSetClass() {
        return MassDetectionParameters.class;
    }

    @Override
    public DataPoint[] getMassValues(Scan scan, ParameterSet parameters) {
        Double noise = parameters.getParameter(MassDetectionParameters.noiseLevel).getValue();
        // An unset noise level acts as 0, so every positive local maximum is kept.
        return getMassValues(scan.getDataPoints(), noise == null ? 0 : noise);
    }

    /**
     * Centroids of profile points; a flat top counts as one maximum.
     */
    public static DataPoint[] getMassValues(DataPoint[] profile, double noiseLevel) {
        DataPoint[] p = ScanUtils.sortedByMZ(profile);
        ArrayList<DataPoint> masses = new ArrayList<DataPoint>();
        for (int i = 0; i < p.length; i++) {
            double apex = p[i].getIntensity();
            int j = i;
            // Extends over points of equal intensity, so a flat top from i to j counts as one
            // maximum.
            while (j + 1 < p.length && p[j + 1].getIntensity() == apex)
                j++;
            // Neighbours must be strictly lower. A spectrum edge counts as lower. apex > 0 rejects
            // runs of zero intensity even at noise level 0.
            boolean maximum = apex > 0 && apex >= noiseLevel && (i == 0 || p[i - 1].getIntensity() < apex)
                    && (j == p.length - 1 || p[j + 1].getIntensity() < apex);
            if (maximum) {
                double half = apex / 2;
                int l = i, r = j;
                // Walk outwards until a point at or below half height. l becomes -1 or r becomes
                // p.length if the peak never drops that far on that side.
                while (l >= 0 && p[l].getIntensity() > half)
                    l--;
                while (r < p.length && p[r].getIntensity() > half)
                    r++;
                // Fallback when a side never drops to half height: the middle of the top.
                double mz = (p[i].getMZ() + p[j].getMZ()) / 2;
                if (l >= 0 && r < p.length)
                    mz = (crossing(p[l], p[l + 1], half) + crossing(p[r], p[r - 1], half)) / 2;
                masses.add(new SimpleDataPoint(mz, apex, p[i].getScanNumber()));
            }
            // Skips the rest of the plateau; the loop's i++ then moves past it.
            i = j;
        }
        return masses.toArray(new DataPoint[0]);
    }

    /**
     * m/z where the line from the point below half height to the point above it reaches half.
     */
    private static double crossing(DataPoint below, DataPoint above, double half) {
        // below is at or under half and above is over it, so the divisor is always positive.
        return below.getMZ() + (half - below.getIntensity()) / (above.getIntensity() - below.getIntensity())
                * (above.getMZ() - below.getMZ());
    }

}
