package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads Thermo Xcalibur .raw files through an external converter that writes mzML. The
 * converter's command is the system property clusterfinder.rawConverter (split at blanks); it is
 * run with the .raw file and the mzML file to write as its two last arguments, and the mzML is
 * then read like any mzML file. Without the property the task ends in error.
 */
public class XcaliburRawFileReadTask extends RawDataFileReadTask {

    public static final String CONVERTER_PROPERTY = "clusterfinder.rawConverter";

    public XcaliburRawFileReadTask(File file, RawDataFileImpl newFile, AcquisitionMethod method, boolean importNew) {
        super(file, newFile, method, importNew);
    }

    @Override
    protected void readFile() throws Exception {
        String command = System.getProperty(CONVERTER_PROPERTY, "").trim();
        if (command.isEmpty())
            throw new IOException("Thermo RAW files need a converter to mzML; set its command in the system property "
                    + CONVERTER_PROPERTY);
        File mzML = File.createTempFile("raw2mzml", ".mzML");
        try {
            // Arguments are split at every run of blanks with no quoting, so no single argument of
            // the command can contain a blank.
            ArrayList<String> arguments = new ArrayList<String>(Arrays.asList(command.split("\\s+")));
            arguments.add(file.getAbsolutePath());
            arguments.add(mzML.getAbsolutePath());
            // Standard error is merged into standard output, so one stream carries all of the
            // converter's messages for the error below.
            Process converter = new ProcessBuilder(arguments).redirectErrorStream(true).start();
            // The output is read to its end before waitFor, because a converter blocked on a full
            // pipe would never exit.
            String output = new String(converter.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int exitCode = converter.waitFor();
            // createTempFile leaves an empty file, so a zero length means nothing was written even
            // when the exit code is 0.
            if (exitCode != 0 || mzML.length() == 0)
                throw new IOException("The converter " + arguments.get(0) + " failed (exit code " + exitCode + ")"
                        + (output.isEmpty() ? "" : ": " + output));
            MzMLReadTask mzMLReader = new MzMLReadTask(mzML, newFile, method, false);
            // Progress shows 0 of 1 until the whole mzML has been read.
            totalScans = 1;
            mzMLReader.readFile();
            parsedScans = 1;
        } finally {
            // Runs on success and on every failure, so no temporary mzML is left behind.
            mzML.delete();
        }
    }

}
