/*
 * Streams an mzML document with StAX and turns each spectrum that has an MS level into one addScan
 * call. readFile keeps per-spectrum and per-array values in instance fields. cvParam updates them
 * for each vocabulary term, whether the term sits inside the spectrum or comes from a
 * referenceableParamGroup stored earlier and referenced by the spectrum. Spectrum ids are mapped
 * to scan numbers as they are read, so a precursor reference can be turned into a parent scan
 * number when the spectrum ends. Binary arrays are decoded with the settings their cvParams set
 * and are kept only when marked as m/z or intensity.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads mzML files (plain or indexed). Spectra without an MS level (e.g. UV spectra) and
 * chromatograms are skipped. The scan number is taken from "scan=" in the spectrum id, else it is
 * the index plus one.
 */
public class MzMLReadTask extends RawDataFileReadTask {

    /**
     * Finds "scan=" or "scanId=" followed by digits anywhere in the id. For "controllerType=0
     * controllerNumber=1 scan=57" the scan number is 57.
     */
    private static final Pattern SCAN_NUMBER = Pattern.compile("scan(?:Id)?=(\\d+)");

    public MzMLReadTask(File file, RawDataFileImpl newFile, AcquisitionMethod method, boolean importNew) {
        super(file, newFile, method, importNew);
    }

    /** Values of the spectrum and binary array being read. */
    private int number, msLevel, charge, bits, arrayType;
    private double rt, precursorMZ;
    private Polarity polarity;
    private Boolean centroided;
    private String parentRef;
    /**
     * values holds the last decoded binary until its binaryDataArray ends, when it is assigned
     * according to arrayType.
     */
    private double[] mz, intensity, values;
    private boolean zlib, integer;

    @Override
    protected void readFile() throws Exception {
        // Maps a group id to its cvParams, stored as accession, value and unit triples, which are
        // applied later to each spectrum that references the group.
        HashMap<String, ArrayList<String[]>> groups = new HashMap<String, ArrayList<String[]>>();
        HashMap<String, Integer> idToNumber = new HashMap<String, Integer>();
        // Non-null only while a referenceableParamGroup is open; during that time its cvParams are
        // stored instead of applied.
        ArrayList<String[]> group = null;
        boolean inSpectrum = false;
        try (InputStream in = new FileInputStream(file)) {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xml = factory.createXMLStreamReader(in);
            while (xml.hasNext() && !isCanceled()) {
                int event = xml.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    String name = xml.getLocalName();
                    if (name.equals("referenceableParamGroup")) {
                        group = new ArrayList<String[]>();
                        groups.put(xml.getAttributeValue(null, "id"), group);
                    } else if (name.equals("cvParam") && group != null) {
                        group.add(new String[] { xml.getAttributeValue(null, "accession"),
                                xml.getAttributeValue(null, "value"), xml.getAttributeValue(null, "unitAccession") });
                    } else if (name.equals("spectrumList")) {
                        totalScans = Integer.parseInt(attribute(xml, "count", "0"));
                    } else if (name.equals("spectrum")) {
                        inSpectrum = true;
                        String id = xml.getAttributeValue(null, "id");
                        Matcher m = SCAN_NUMBER.matcher(id == null ? "" : id);
                        // Without a scan number in the id, the index attribute plus one is used,
                        // so index 0 gives scan 1. Without an index, the number of scans added so
                        // far plus one is used.
                        number = m.find() ? Integer.parseInt(m.group(1))
                                : Integer.parseInt(attribute(xml, "index", String.valueOf(parsedScans))) + 1;
                        // Recorded when the spectrum starts, so spectra later in the file can name
                        // it as their precursor.
                        idToNumber.put(id, number);
                        // The MS level stays 0 only if no MS-level cvParam is seen, and such
                        // spectra are skipped at the end.
                        msLevel = charge = 0;
                        rt = precursorMZ = 0;
                        polarity = Polarity.Neutral;
                        centroided = null;
                        parentRef = null;
                        mz = intensity = new double[0];
                    } else if (inSpectrum && name.equals("precursor")) {
                        parentRef = xml.getAttributeValue(null, "spectrumRef");
                    } else if (inSpectrum && name.equals("binaryDataArray")) {
                        // Each array starts as uncompressed 32-bit float of unknown type. Its
                        // cvParams must come before its binary tag to change how it is decoded.
                        bits = 32;
                        zlib = integer = false;
                        arrayType = 0;
                    } else if (inSpectrum && name.equals("binary")) {
                        // The mzML standard stores binary data little-endian, so the byte order is
                        // fixed here.
                        values = decode(xml.getElementText(), zlib, bits, integer, ByteOrder.LITTLE_ENDIAN);
                    } else if (inSpectrum && name.equals("cvParam")) {
                        cvParam(xml.getAttributeValue(null, "accession"), xml.getAttributeValue(null, "value"),
                                xml.getAttributeValue(null, "unitAccession"));
                    } else if (inSpectrum && name.equals("referenceableParamGroupRef")) {
                        // An unknown group id gives an empty list, so nothing is applied.
                        for (String[] cv : groups.getOrDefault(xml.getAttributeValue(null, "ref"), new ArrayList<String[]>()))
                            cvParam(cv[0], cv[1], cv[2]);
                    }
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    String name = xml.getLocalName();
                    if (name.equals("referenceableParamGroup")) {
                        group = null;
                    } else if (inSpectrum && name.equals("binaryDataArray") && values != null) {
                        if (arrayType == 1)
                            mz = values;
                        else if (arrayType == 2)
                            intensity = values;
                        values = null;
                    } else if (name.equals("spectrum")) {
                        inSpectrum = false;
                        // The map holds only spectra read so far, so an unknown reference gives a
                        // parent of -1.
                        Integer parent = parentRef == null ? null : idToNumber.get(parentRef);
                        // Spectra with no MS-level cvParam, such as UV spectra, are not added, and
                        // parsedScans does not count them.
                        if (msLevel > 0)
                            addScan(number, msLevel, rt, polarity, parent == null ? -1 : parent, precursorMZ, charge,
                                    mz, intensity, centroided);
                    }
                }
            }
            xml.close();
        }
    }

    /**
     * Sets the field that the accession controls; a null or unknown accession does nothing. A
     * numeric value that is missing or not a number makes the parse throw, which ends the task in
     * error.
     */
    private void cvParam(String accession, String value, String unit) throws IOException {
        switch (accession == null ? "" : accession) {
        case "MS:1000511": msLevel = Integer.parseInt(value); break;
        case "MS:1000127": centroided = true; break;
        case "MS:1000128": centroided = false; break;
        case "MS:1000130": polarity = Polarity.Positive; break;
        case "MS:1000129": polarity = Polarity.Negative; break;
        // With unit UO:0000031 the value is used as it is. Any other unit, or none, is divided by
        // 60, so 90 becomes 1.5.
        case "MS:1000016": rt = Double.parseDouble(value) / ("UO:0000031".equals(unit) ? 1 : 60); break;
        case "MS:1000744": precursorMZ = Double.parseDouble(value); break;
        case "MS:1000041": charge = Integer.parseInt(value); break;
        case "MS:1000514": arrayType = 1; break;
        case "MS:1000515": arrayType = 2; break;
        // Each of these four terms sets the width and the integer flag together. decode then reads
        // 64-bit integers with getLong and 32-bit integers with getInt.
        case "MS:1000521": bits = 32; integer = false; break;
        case "MS:1000523": bits = 64; integer = false; break;
        case "MS:1000519": bits = 32; integer = true; break;
        case "MS:1000522": bits = 64; integer = true; break;
        case "MS:1000574": zlib = true; break;
        case "MS:1000576": zlib = false; break;
        // decode cannot undo these encodings, so the file is refused, and run() reports this
        // message as the error.
        case "MS:1002312": case "MS:1002313": case "MS:1002314":
            throw new IOException("MS-Numpress compressed data is not supported; convert the file without it");
        default:
        }
    }

}
