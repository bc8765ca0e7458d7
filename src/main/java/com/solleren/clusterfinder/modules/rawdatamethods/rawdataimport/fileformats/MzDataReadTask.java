/*
 * Streams an mzData document with StAX and turns each spectrum element into one addScan call. Scan
 * values live in local variables: the spectrum start tag resets them, the nested tags
 * (spectrumInstrument, acqSpecification, precursor, the two binary arrays and cvParams) fill them
 * in, and the spectrum end tag passes them on. The array variable links a binary array tag to the
 * data tag inside it. Progress comes from the spectrumList count.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteOrder;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads mzData 1.05 files. The spectrum id is the scan number.
 */
public class MzDataReadTask extends RawDataFileReadTask {

    public MzDataReadTask(File file, RawDataFileImpl newFile, AcquisitionMethod method, boolean importNew) {
        super(file, newFile, method, importNew);
    }

    @Override
    protected void readFile() throws Exception {
        // These defaults match the reset at each spectrum start; a parent of -1 means there is no
        // precursor scan.
        int number = 0, msLevel = 1, parent = -1, charge = 0;
        double rt = 0, precursorMZ = 0;
        Polarity polarity = Polarity.Neutral;
        Boolean centroided = null;
        double[] mz = new double[0], intensity = new double[0];
        String array = null;
        try (InputStream in = new FileInputStream(file)) {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // With these two settings the parser neither processes a DTD nor resolves external
            // entities, so only the document's own text is read.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xml = factory.createXMLStreamReader(in);
            // On cancel the loop ends early, and run() then returns without finishing the file.
            while (xml.hasNext() && !isCanceled()) {
                int event = xml.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    String name = xml.getLocalName();
                    if (name.equals("spectrumList")) {
                        // A missing or empty count leaves totalScans at 0, so
                        // getFinishedPercentage reports 0 throughout.
                        totalScans = Integer.parseInt(attribute(xml, "count", "0"));
                    } else if (name.equals("spectrum")) {
                        // The id must be an integer, or parseInt throws and run() ends the task in
                        // error. Everything is reset here, so cvParams that come before any
                        // spectrum have no effect.
                        number = Integer.parseInt(xml.getAttributeValue(null, "id"));
                        msLevel = 1;
                        parent = -1;
                        charge = 0;
                        rt = precursorMZ = 0;
                        polarity = Polarity.Neutral;
                        centroided = null;
                        mz = intensity = new double[0];
                    } else if (name.equals("spectrumInstrument")) {
                        msLevel = Integer.parseInt(attribute(xml, "msLevel", "1"));
                    } else if (name.equals("acqSpecification")) {
                        String type = xml.getAttributeValue(null, "spectrumType");
                        // Only "discrete" counts as centroided and any other type as profile. A
                        // missing attribute leaves the choice to addScan, which then looks at the
                        // points.
                        centroided = type == null ? null : type.equals("discrete");
                    } else if (name.equals("precursor")) {
                        // spectrumRef is used directly as the parent scan number, which works
                        // because spectrum ids are scan numbers.
                        parent = Integer.parseInt(attribute(xml, "spectrumRef", "-1"));
                    } else if (name.equals("mzArrayBinary") || name.equals("intenArrayBinary")) {
                        // Remembers which array is open, so the data tag that follows knows where
                        // its values go.
                        array = name;
                    } else if (name.equals("data") && array != null) {
                        // Precision defaults to 32 bits and byte order to little-endian. mzData
                        // data is never decompressed here and is always read as floating point.
                        int bits = Integer.parseInt(attribute(xml, "precision", "32"));
                        ByteOrder order = attribute(xml, "endian", "little").equals("big") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
                        double[] values = decode(xml.getElementText(), false, bits, false, order);
                        if (array.equals("mzArrayBinary"))
                            mz = values;
                        else
                            intensity = values;
                        // Cleared so that a data tag outside a binary array is ignored.
                        array = null;
                    } else if (name.equals("cvParam")) {
                        // Name and accession are joined so that a cvParam can match by either one.
                        // For example, accession PSI:1000039 with value 90 gives a retention time
                        // of 1.5 minutes. The chain stops at the first match, tested in the order
                        // below.
                        String param = attribute(xml, "name", "") + " " + attribute(xml, "accession", "");
                        String value = xml.getAttributeValue(null, "value");
                        if (param.contains("TimeInMinutes") || param.contains("PSI:1000038"))
                            rt = Double.parseDouble(value);
                        else if (param.contains("TimeInSeconds") || param.contains("PSI:1000039"))
                            rt = Double.parseDouble(value) / 60;
                        else if (param.contains("Polarity") || param.contains("PSI:1000037"))
                            polarity = value.toLowerCase().startsWith("pos") ? Polarity.Positive
                                    : value.toLowerCase().startsWith("neg") ? Polarity.Negative : Polarity.Neutral;
                        else if (param.contains("MassToChargeRatio") || param.contains("PSI:1000040"))
                            precursorMZ = Double.parseDouble(value);
                        else if (param.contains("ChargeState") || param.contains("PSI:1000041"))
                            charge = Integer.parseInt(value);
                    }
                } else if (event == XMLStreamConstants.END_ELEMENT && xml.getLocalName().equals("spectrum")) {
                    // The scan is added only at the end tag, once all nested values are known. An
                    // array the spectrum lacks stays empty, and addScan then makes no points.
                    addScan(number, msLevel, rt, polarity, parent, precursorMZ, charge, mz, intensity, centroided);
                }
            }
            // Closing the reader does not close the input stream; try-with-resources does that.
            xml.close();
        }
    }

}
