package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Static helpers over raw data files.
 */
public class RawDataFileUtils {

    /**
     * Union of the files' retention time ranges at the MS level; a range of 0 without data.
     */
    public static Range findTotalRTRange(RawDataFile[] dataFiles, int msLevel) {
        // Starts as null rather than a range of 0, so 0 is not pulled into the union of real data.
        Range total = null;
        for (RawDataFile file : dataFiles)
            total = union(total, file.getDataRTRange(msLevel));
        // Without files, or when no file has data at that level, the result is the single value 0.
        return total == null ? new Range(0) : total;
    }

    /**
     * Union of the files' m/z ranges at the MS level; a range of 0 without data.
     */
    public static Range findTotalMZRange(RawDataFile[] dataFiles, int msLevel) {
        Range total = null;
        for (RawDataFile file : dataFiles)
            total = union(total, file.getDataMZRange(msLevel));
        return total == null ? new Range(0) : total;
    }

    private static Range union(Range total, Range range) {
        if (range == null)
            return total;
        if (total == null)
            return new Range(range);
        total.extendRange(range);
        return total;
    }

    /**
     * Base noise level of the file: the median of all non-zero intensities of the MS level's scans
     * of that polarity, 0 if there are none.
     */
    public static double calculateNoiseFromIntensityDistribution(RawDataFile dataFile, int msLevel, Polarity polarity) {
        ArrayList<Double> intensities = new ArrayList<Double>();
        for (int n : dataFile.getScanNumbers(msLevel, null, polarity))
            for (DataPoint dp : dataFile.getScan(n).getDataPoints())
                if (dp.getIntensity() > 0)
                    intensities.add(dp.getIntensity());
        // No scans, or only zero intensities, give 0 instead of failing on an empty list.
        if (intensities.isEmpty())
            return 0;
        Collections.sort(intensities);
        int mid = intensities.size() / 2;
        // E.g. [1,2,3,4]: mid is 2, giving (2+3)/2 = 2.5; [1,2,3] gives the element at index 1,
        // which is 2.
        return intensities.size() % 2 == 1 ? intensities.get(mid) : (intensities.get(mid - 1) + intensities.get(mid)) / 2;
    }

}
