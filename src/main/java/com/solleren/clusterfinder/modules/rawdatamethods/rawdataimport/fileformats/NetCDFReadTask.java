/*
 * Opens an ANDI-MS NetCDF file and cuts its flat mass and intensity arrays into one MS1 scan per
 * acquisition time. scan_index gives each scan's start in those arrays and point_count its length.
 * Both arrays are read in full and scaled before any scan is built. Scans are added in order of
 * time and numbered from 1 in that order.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import ucar.ma2.Array;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Reads ANDI-MS (NetCDF, .cdf) files. All scans are MS1; they are numbered from 1 in order of
 * acquisition time. The polarity comes from the global attribute test_ionization_polarity.
 */
public class NetCDFReadTask extends RawDataFileReadTask {

    public NetCDFReadTask(File file, RawDataFileImpl newFile, AcquisitionMethod method, boolean importNew) {
        super(file, newFile, method, importNew);
    }

    @Override
    protected void readFile() throws Exception {
        // Closed in the finally block, even when a variable is missing or reading fails.
        NetcdfFile cdf = NetcdfFile.open(file.getPath());
        try {
            Array times = variable(cdf, "scan_acquisition_time").read();
            Array offsets = variable(cdf, "scan_index").read();
            Array counts = variable(cdf, "point_count").read();
            double[] mz = scaled(variable(cdf, "mass_values"));
            double[] intensity = scaled(variable(cdf, "intensity_values"));
            Attribute polarityAttribute = cdf.findGlobalAttribute("test_ionization_polarity");
            // A missing attribute gives empty text and so Neutral polarity.
            String polarityText = polarityAttribute == null ? "" : String.valueOf(polarityAttribute.getStringValue()).toLowerCase();
            Polarity polarity = polarityText.startsWith("pos") ? Polarity.Positive
                    : polarityText.startsWith("neg") ? Polarity.Negative : Polarity.Neutral;

            totalScans = (int) times.getSize();
            Integer[] order = new Integer[totalScans];
            for (int i = 0; i < totalScans; i++)
                order[i] = i;
            // Sorting an Integer array is stable, so scans with equal times keep their file order.
            Arrays.sort(order, Comparator.comparingDouble(i -> times.getDouble(i)));
            for (int k = 0; k < totalScans && !isCanceled(); k++) {
                int i = order[k];
                int start = offsets.getInt(i);
                // a negative or overlong count is replaced by the distance to the next scan's offset
                int count = counts.getInt(i);
                // The end comes from the next scan in file order, not time order, and the last
                // scan ends at the end of the array. With offsets 0, 100 and 250, 300 points, and
                // a count of -1 for the second scan, that scan gets 150 points.
                int end = i + 1 < totalScans ? offsets.getInt(i + 1) : mz.length;
                if (count < 0 || start + count > mz.length)
                    count = Math.max(0, end - start);
                double[] scanMz = Arrays.copyOfRange(mz, start, start + count);
                double[] scanIntensity = Arrays.copyOfRange(intensity, start, start + count);
                // The time is divided by 60, so 90 becomes 1.5. There is no precursor or charge,
                // and the centroid choice is left to addScan.
                addScan(k + 1, 1, times.getDouble(i) / 60, polarity, -1, 0, 0, scanMz, scanIntensity, null);
            }
        } finally {
            cdf.close();
        }
    }

    /**
     * If any required variable is missing, run() ends the task in error with this message.
     */
    private static Variable variable(NetcdfFile cdf, String name) throws IOException {
        Variable v = cdf.findVariable(name);
        if (v == null)
            throw new IOException("Not an ANDI-MS file: variable " + name + " is missing");
        return v;
    }

    /**
     * All values of the variable, multiplied by its scale_factor attribute if it has one.
     */
    private static double[] scaled(Variable v) throws IOException {
        Attribute scale = v.findAttribute("scale_factor");
        // The factor is 1 when the attribute is missing or not numeric. With a scale_factor of
        // 0.1, a stored 1234 becomes 123.4.
        double factor = scale == null || scale.getNumericValue() == null ? 1 : scale.getNumericValue().doubleValue();
        Array values = v.read();
        double[] result = new double[(int) values.getSize()];
        for (int i = 0; i < result.length; i++)
            result[i] = values.getDouble(i) * factor;
        return result;
    }

}
