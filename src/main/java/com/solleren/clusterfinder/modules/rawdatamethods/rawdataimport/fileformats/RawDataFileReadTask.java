package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleScan;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.ScanUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.logging.Logger;
import java.util.zip.Inflater;

import javax.xml.stream.XMLStreamReader;

/**
 * Reads one raw data file into a RawDataFileImpl. Subclasses parse a format and hand each scan to
 * addScan. A newly imported file is first copied into the project's RawData folder. The finished
 * file is registered with the project by whoever listens for FINISHED: the import module or the
 * project opener.
 */
public abstract class RawDataFileReadTask extends AbstractTask {

    /**
     * Named after the concrete subclass.
     */
    protected final Logger logger = Logger.getLogger(getClass().getName());
    protected final File file;
    protected final RawDataFileImpl newFile;
    protected final AcquisitionMethod method;
    protected final boolean importNew;
    /**
     * totalScans comes from the file's header and stays 0 when the file gives none. parsedScans is
     * counted by addScan.
     */
    protected int totalScans, parsedScans;

    /**
     * @param importNew true for a fresh import, false when a stored file is read again
     */
    public RawDataFileReadTask(File file, RawDataFileImpl newFile, AcquisitionMethod method, boolean importNew) {
        this.file = file;
        this.newFile = newFile;
        this.method = method;
        this.importNew = importNew;
    }

    /**
     * The read task for the file, chosen as when a project is opened: by the extension, and for
     * other XML files by the first 512 characters. Null for a directory, an unreadable file or
     * an unknown type.
     */
    public static RawDataFileReadTask createReadTask(File file, RawDataFileImpl newFile, AcquisitionMethod method,
            boolean importNew) {
        if (!file.isFile() || !file.canRead())
            return null;
        // The text after the last dot. A name without a dot is used whole.
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
        RawDataFileReadTask task = null;
        // The checks run in order, and a later match replaces an earlier one.
        if (extension.endsWith("mzdata"))
            task = new MzDataReadTask(file, newFile, method, importNew);
        if (extension.endsWith("mzxml"))
            task = new MzXMLReadTask(file, newFile, method, importNew);
        if (extension.endsWith("mzml"))
            task = new MzMLReadTask(file, newFile, method, importNew);
        if (extension.endsWith("cdf"))
            task = new NetCDFReadTask(file, newFile, method, importNew);
        if (extension.endsWith("raw"))
            task = new XcaliburRawFileReadTask(file, newFile, method, importNew);
        // This also matches "mzxml". For such a file the header decides when it names a format,
        // and "mzML" is checked last, so it wins.
        if (extension.endsWith("xml")) {
            char[] buffer = new char[512];
            try (FileReader reader = new FileReader(file)) {
                // Reads up to 512 characters in the platform charset. A short file leaves the rest
                // of the buffer as '\0'.
                reader.read(buffer);
            } catch (IOException e) {
                // A read failure is only logged. The task chosen by the extension, if any, stays.
                Logger.getLogger(RawDataFileReadTask.class.getName()).warning("Cannot read file " + file + ": " + e);
            }
            String fileHeader = new String(buffer);
            if (fileHeader.contains("mzXML"))
                task = new MzXMLReadTask(file, newFile, method, importNew);
            if (fileHeader.contains("mzData"))
                task = new MzDataReadTask(file, newFile, method, importNew);
            if (fileHeader.contains("mzML"))
                task = new MzMLReadTask(file, newFile, method, importNew);
        }
        if (extension.endsWith("csv"))
            task = new AgilentCsvReadTask(file, newFile, method, importNew);
        return task;
    }

    /**
     * Parses the file, calling addScan for every scan. Returns early when the task is canceled.
     */
    protected abstract void readFile() throws Exception;

    @Override
    public void run() {
        setStatus(TaskStatus.PROCESSING);
        try {
            // The copy is made before parsing, and an existing copy is replaced.
            if (importNew) {
                File copy = newFile.getStoredFile();
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            readFile();
            // A canceled task neither finishes the file nor sets a status here.
            if (isCanceled())
                return;
            newFile.finishWriting();
            setStatus(TaskStatus.FINISHED);
        } catch (Exception e) {
            logger.warning("Could not read " + file + ": " + e);
            // Only a fresh import deletes the stored copy, so a failed re-read keeps the project's
            // file.
            if (importNew)
                newFile.getStoredFile().delete();
            errorMessage = "Could not read file " + file.getName() + ": " + e.getMessage();
            setStatus(TaskStatus.ERROR);
        }
    }

    /**
     * Adds a scan to the file. Without a centroid flag from the file (null) the points decide.
     */
    protected void addScan(int scanNumber, int msLevel, double retentionTime, Polarity polarity, int parentScan,
            double precursorMZ, int precursorCharge, double[] mz, double[] intensity, Boolean centroided) {
        // Values beyond the shorter array are dropped.
        int n = Math.min(mz.length, intensity.length);
        DataPoint[] points = new DataPoint[n];
        for (int i = 0; i < n; i++)
            points[i] = new SimpleDataPoint(mz[i], intensity[i], scanNumber);
        SimpleScan scan = new SimpleScan(null, scanNumber, msLevel, retentionTime, parentScan, precursorMZ,
                precursorCharge, null, points, centroided != null ? centroided : ScanUtils.isCentroided(points));
        // A null polarity is stored as Neutral.
        scan.setPolarity(polarity == null ? Polarity.Neutral : polarity);
        newFile.addScan(scan);
        // Counted after the scan is added, so subclasses that number by parsedScans + 1 get 1, 2,
        // 3...
        parsedScans++;
    }

    /**
     * Decodes a base64 array of numbers, optionally zlib compressed.
     *
     * @param bits 32 or 64
     * @param integer whether the values are integers rather than floating point numbers
     */
    protected static double[] decode(String base64, boolean zlib, int bits, boolean integer, ByteOrder order)
            throws Exception {
        // The MIME decoder skips line breaks and other characters outside the base64 alphabet.
        byte[] bytes = Base64.getMimeDecoder().decode(base64.trim());
        if (zlib) {
            Inflater inflater = new Inflater();
            inflater.setInput(bytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // No output while more input or a dictionary is needed means the data ends early.
                // Throwing here stops the loop from running forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    throw new IllegalArgumentException("truncated zlib data");
                out.write(buffer, 0, count);
            }
            inflater.end();
            bytes = out.toByteArray();
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(order);
        // Trailing bytes that do not fill a whole value are ignored. For example, 10 bytes at 32
        // bits give 2 values.
        double[] values = new double[bytes.length / (bits / 8)];
        for (int i = 0; i < values.length; i++) {
            if (bits == 64)
                values[i] = integer ? buf.getLong() : buf.getDouble();
            else
                values[i] = integer ? buf.getInt() : buf.getFloat();
        }
        return values;
    }

    /**
     * Value of an XML attribute, or the default if it is missing or empty.
     */
    protected static String attribute(XMLStreamReader xml, String name, String defaultValue) {
        String value = xml.getAttributeValue(null, name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    @Override
    public String getTaskDescription() {
        return "Opening file " + file.getName();
    }

    @Override
    public double getFinishedPercentage() {
        // Returns 0 while the total is unknown, and is capped at 1 when the file holds more scans
        // than it declared.
        return totalScans == 0 ? 0 : Math.min(1, (double) parsedScans / totalScans);
    }

    /**
     * The file read, as the only element.
     */
    @Override
    public Object[] getCreatedObjects() {
        return new Object[] { newFile };
    }

}
