/*
 * Writes the same two-scan run in each supported input format, reads it through
 * RawDataFileReadTask.createReadTask and checks that every reader yields the same scans. b64
 * encodes number arrays in the precision, byte order and compression each format declares. read
 * writes text to a file, runs the task synchronously and checks that it finished with the given
 * data file. assertScan and assertTwoScans compare the loaded scans with the expected values. The
 * reader follows the file name, so a .raw file holding mzML text is read only through the external
 * converter named by a system property.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats;

import static org.junit.jupiter.api.Assertions.*;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Each reader must yield the scans written: MS1 #1 at 1.5 min with (100,10),(200,20) and MS2 #2
 * at 1.6 min, child of #1, precursor 100.5 (2+), with (50,5).
 */
class RawDataFileReadTaskTest {

    @TempDir
    Path dir;

    /**
     * Packs the values at 8 bytes for doubles or 4 for floats in the given order, optionally
     * deflates them, and returns Base64 text; two floats give 8 bytes, which encode to 12
     * characters.
     */
    private static String b64(boolean dbl, ByteOrder order, boolean zlib, double... v) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(v.length * (dbl ? 8 : 4)).order(order);
        for (double d : v) {
            if (dbl) b.putDouble(d); else b.putFloat((float) d);
        }
        byte[] bytes = b.array();
        if (zlib) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Closing the stream finishes the deflate output, so the bytes are taken only after
            // the try block.
            try (DeflaterOutputStream z = new DeflaterOutputStream(out)) { z.write(bytes); }
            bytes = out.toByteArray();
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private RawDataFileImpl read(String name, String content, boolean importNew) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.writeString(f.toPath(), content);
        // The file id gets an "id_" prefix, and no acquisition method is given.
        RawDataFileImpl df = new RawDataFileImpl("id_" + name, name, dir.toString(), null);
        RawDataFileReadTask task = RawDataFileReadTask.createReadTask(f, df, null, importNew);
        task.run();
        // The task's error message becomes the failure text.
        assertEquals(TaskStatus.FINISHED, task.getStatus(), task.getErrorMessage());
        assertSame(df, task.getCreatedObjects()[0]);
        return df;
    }

    /**
     * mzInt holds m/z, intensity pairs in order, so its length is twice the expected point count.
     */
    private static void assertScan(Scan s, int level, double rt, Polarity p, double... mzInt) {
        assertEquals(level, s.getMSLevel());
        assertEquals(rt, s.getRetentionTime(), 1e-6);
        assertEquals(p, s.getPolarity());
        DataPoint[] dps = s.getDataPoints();
        assertEquals(mzInt.length / 2, dps.length);
        for (int i = 0; i < dps.length; i++) {
            assertEquals(mzInt[2 * i], dps[i].getMZ(), 1e-4);
            assertEquals(mzInt[2 * i + 1], dps[i].getIntensity(), 1e-4);
        }
    }

    /**
     * Besides points and polarity, checks the parent and fragment links and the precursor m/z and
     * charge of scan 2.
     */
    private static void assertTwoScans(RawDataFileImpl f, Polarity p) {
        assertArrayEquals(new int[] { 1, 2 }, f.getScanNumbers());
        assertScan(f.getScan(1), 1, 1.5, p, 100, 10, 200, 20);
        assertScan(f.getScan(2), 2, 1.6, p, 50, 5);
        assertEquals(1, f.getScan(2).getParentScanNumber());
        assertArrayEquals(new int[] { 2 }, f.getScan(1).getFragmentScanNumbers());
        assertEquals(100.5, f.getScan(2).getPrecursorMZ(), 1e-6);
        assertEquals(2, f.getScan(2).getPrecursorCharge());
    }

    /**
     * Builds an indexed mzML with both spectra, always little-endian; the dbl and zlib flags pick
     * both how b64 packs the data and the accessions that declare it.
     */
    private static String mzML(boolean zlib, boolean dbl) throws Exception {
        String[] spectra = new String[2];
        for (int i = 0; i < 2; i++) {
            double[] mz = i == 0 ? new double[] { 100, 200 } : new double[] { 50 };
            double[] in = i == 0 ? new double[] { 10, 20 } : new double[] { 5 };
            String array = "<binaryDataArray><cvParam accession=\"%s\"/><cvParam accession=\"" + (dbl ? "MS:1000523" : "MS:1000521")
                    + "\"/><cvParam accession=\"" + (zlib ? "MS:1000574" : "MS:1000576") + "\"/><binary>%s</binary></binaryDataArray>";
            // The first spectrum gives its time as 1.5, the second as 96 under a different unit
            // accession. assertTwoScans expects 1.6 min for the second, so the reader must convert
            // 96 s to 96 / 60 = 1.6. The precursor refers to scan 1 by its spectrum id.
            spectra[i] = "<spectrum index=\"" + i + "\" id=\"controllerType=0 scan=" + (i + 1) + "\">"
                    + "<cvParam accession=\"MS:1000511\" value=\"" + (i + 1) + "\"/><cvParam accession=\"MS:1000129\"/>"
                    + (i == 0 ? "<cvParam accession=\"MS:1000016\" value=\"1.5\" unitAccession=\"UO:0000031\"/>"
                            : "<cvParam accession=\"MS:1000016\" value=\"96\" unitAccession=\"UO:0000010\"/>"
                                    + "<precursorList><precursor spectrumRef=\"controllerType=0 scan=1\"><selectedIonList><selectedIon>"
                                    + "<cvParam accession=\"MS:1000744\" value=\"100.5\"/><cvParam accession=\"MS:1000041\" value=\"2\"/>"
                                    + "</selectedIon></selectedIonList></precursor></precursorList>")
                    + String.format(array, "MS:1000514", b64(dbl, ByteOrder.LITTLE_ENDIAN, zlib, mz))
                    + String.format(array, "MS:1000515", b64(dbl, ByteOrder.LITTLE_ENDIAN, zlib, in)) + "</spectrum>";
        }
        return "<indexedmzML><mzML><run><spectrumList count=\"2\">" + spectra[0] + spectra[1]
                + "</spectrumList></run></mzML></indexedmzML>";
    }

    @Test
    void xmlFormats() throws Exception {
        // mzXML peaks are big-endian 32-bit floats with m/z and intensity interleaved.
        String peaks1 = b64(false, ByteOrder.BIG_ENDIAN, false, 100, 10, 200, 20), peaks2 = b64(false, ByteOrder.BIG_ENDIAN, false, 50, 5);
        // PT90S and PT1M36S are 1.5 and 1.6 min. Scan 2 is nested inside scan 1, the only link
        // between them in this file, and assertTwoScans expects scan 1 as its parent.
        RawDataFileImpl f = read("a.mzXML", "<mzXML><msRun scanCount=\"2\">"
                + "<scan num=\"1\" msLevel=\"1\" polarity=\"+\" retentionTime=\"PT90S\"><peaks precision=\"32\">" + peaks1 + "</peaks>"
                + "<scan num=\"2\" msLevel=\"2\" polarity=\"+\" retentionTime=\"PT1M36S\"><precursorMz precursorCharge=\"2\">100.5</precursorMz>"
                + "<peaks precision=\"32\">" + peaks2 + "</peaks></scan></scan></msRun></mzXML>", true);
        assertTwoScans(f, Polarity.Positive);
        assertTrue(f.getStoredFile().isFile(), "a fresh import is copied to RawData/<fileId>");

        // Zlib-compressed doubles, read with importNew false.
        assertTwoScans(read("b.mzML", mzML(true, true), false), Polarity.Negative);

        String[] arrays = new String[4];
        double[][] v = { { 100, 200 }, { 10, 20 }, { 50 }, { 5 } };
        // mzData keeps m/z and intensity in separate 64-bit little-endian arrays, one pair of
        // arrays per spectrum.
        for (int i = 0; i < 4; i++)
            arrays[i] = "<data precision=\"64\" endian=\"little\">" + b64(true, ByteOrder.LITTLE_ENDIAN, false, v[i]) + "</data>";
        // TimeInSeconds values 90 and 96 must come out as 1.5 and 1.6 min.
        String time = "<cvParam name=\"TimeInSeconds\" value=\"%s\"/><cvParam name=\"Polarity\" value=\"positive\"/>";
        assertTwoScans(read("c.xml", "<mzData><spectrumList count=\"2\">"
                + "<spectrum id=\"1\"><spectrumInstrument msLevel=\"1\">" + String.format(time, 90) + "</spectrumInstrument>"
                + "<mzArrayBinary>" + arrays[0] + "</mzArrayBinary><intenArrayBinary>" + arrays[1] + "</intenArrayBinary></spectrum>"
                + "<spectrum id=\"2\"><spectrumInstrument msLevel=\"2\">" + String.format(time, 96) + "</spectrumInstrument>"
                + "<precursor spectrumRef=\"1\"><ionSelection><cvParam name=\"MassToChargeRatio\" value=\"100.5\"/>"
                + "<cvParam name=\"ChargeState\" value=\"2\"/></ionSelection></precursor>"
                + "<mzArrayBinary>" + arrays[2] + "</mzArrayBinary><intenArrayBinary>" + arrays[3] + "</intenArrayBinary></spectrum>"
                + "</spectrumList></mzData>", false), Polarity.Positive);
    }

    @Test
    void thermoRawThroughConverter() throws Exception {
        // The converter command runs a shell script from the project tree; read writes mzML text
        // into d.raw, and the expected scans are those of mzML(false, false).
        String converter = "sh " + Paths.get("stubs/raw2mzml-standin.sh").toAbsolutePath();
        System.setProperty(XcaliburRawFileReadTask.CONVERTER_PROPERTY, converter);
        try {
            assertTwoScans(read("d.raw", mzML(false, false), false), Polarity.Negative);
        } finally {
            // Cleared in finally so later tests never see a converter set.
            System.clearProperty(XcaliburRawFileReadTask.CONVERTER_PROPERTY);
        }
        // The same d.raw is read again with the property unset: the task must end in ERROR and
        // name the property in its message.
        RawDataFileReadTask task = RawDataFileReadTask.createReadTask(dir.resolve("d.raw").toFile(),
                new RawDataFileImpl("e.raw", null, dir.toString(), null), null, false);
        task.run();
        assertEquals(TaskStatus.ERROR, task.getStatus());
        assertTrue(task.getErrorMessage().contains(XcaliburRawFileReadTask.CONVERTER_PROPERTY));
    }

    @Test
    void netCdfAndAgilentCsv() throws Exception {
        String path = dir.resolve("f.cdf").toString();
        // Writes a netCDF file with per-scan time, start index and point count, plus flat mass and
        // intensity arrays.
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(path, false);
        Dimension scans = nc.addDimension("scan_number", 2), points = nc.addDimension("point_number", 3);
        for (String s : new String[] { "scan_acquisition_time", "scan_index", "point_count" })
            nc.addVariable(s, s.endsWith("time") ? DataType.DOUBLE : DataType.INT, new Dimension[] { scans });
        nc.addVariable("mass_values", DataType.DOUBLE, new Dimension[] { points });
        nc.addVariable("intensity_values", DataType.FLOAT, new Dimension[] { points });
        // Intensities are stored at half the expected values, so the scale factor of 2 must be
        // applied: 5, 10, 2.5 read as 10, 20, 5.
        nc.addVariableAttribute("intensity_values", "scale_factor", 2.0);
        // Both scans are expected to be negative, the only polarity this file gives.
        nc.addGlobalAttribute("test_ionization_polarity", "Negative Polarity");
        nc.create();
        nc.write("scan_acquisition_time", Array.factory(new double[] { 90, 96 }));
        // Scan 1 starts at point 0 with 2 points; scan 2 starts at point 2 with 1 point.
        nc.write("scan_index", Array.factory(new int[] { 0, 2 }));
        nc.write("point_count", Array.factory(new int[] { 2, 1 }));
        nc.write("mass_values", Array.factory(new double[] { 100, 200, 50 }));
        nc.write("intensity_values", Array.factory(new float[] { 5, 10, 2.5f }));
        nc.close();
        RawDataFileImpl cdf = new RawDataFileImpl("f.cdf", null, dir.toString(), null);
        RawDataFileReadTask.createReadTask(new File(path), cdf, null, false).run();
        // The file carries no MS level or precursor, so both scans are expected at level 1.
        assertArrayEquals(new int[] { 1, 2 }, cdf.getScanNumbers(1));
        assertScan(cdf.getScan(1), 1, 1.5, Polarity.Negative, 100, 10, 200, 20);
        assertScan(cdf.getScan(2), 1, 1.6, Polarity.Negative, 50, 5);

        // The first field is the retention time, the fifth the polarity and the seventh the number
        // of m/z, intensity pairs that follow (2, then 1); the pair of scan 2 continues on the
        // next line.
        RawDataFileImpl csv = read("g.csv", "File Name,g.d\nNumber of Spectra,2\n[Spectra]\n"
                + "1.5,1,x,y,+,z,2,100,10,200,20\n1.6,2,x,y,-,z,1,\n50,5\n", false);
        assertScan(csv.getScan(1), 1, 1.5, Polarity.Positive, 100, 10, 200, 20);
        assertScan(csv.getScan(2), 2, 1.6, Polarity.Negative, 50, 5);
        // Scan 2 is expected to have scan 1 as its parent, though the CSV names no link.
        assertEquals(1, csv.getScan(2).getParentScanNumber());
    }

    @Test
    void unknownTypeOrDirectoryIsRefused() throws Exception {
        // A .txt file holding mzML text and a directory named like an mzML file: createReadTask
        // must return null for both, so the reader is chosen by extension and directories are
        // refused.
        Files.writeString(dir.resolve("h.txt"), "<mzML>");
        Files.createDirectory(dir.resolve("i.mzML"));
        for (String name : new String[] { "h.txt", "i.mzML" })
            assertNull(RawDataFileReadTask.createReadTask(dir.resolve(name).toFile(),
                    new RawDataFileImpl(name, null, dir.toString(), null), null, true));
    }

}
