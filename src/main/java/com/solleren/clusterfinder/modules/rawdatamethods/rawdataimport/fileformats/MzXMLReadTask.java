/*
 * Streams an mzXML document with StAX and turns each scan element into one addScan call. Open
 * scans sit on a stack: a scan start tag pushes a new OpenScan, precursorMz and peaks fill in the
 * scan on top, and the scan end tag pops it and adds it. Because scans can nest, a nested scan
 * takes the enclosing scan as its parent. A nested scan is also added before its parent, whose end
 * tag comes later.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayDeque;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads mzXML files (2.x and 3.x). A scan nested in another scan is its fragment scan; otherwise
 * the parent comes from the precursorScanNum attribute.
 */
public class MzXMLReadTask extends RawDataFileReadTask {

    public MzXMLReadTask(File file, RawDataFileImpl newFile, AcquisitionMethod method, boolean importNew) {
        super(file, newFile, method, importNew);
    }

    /** Values of a scan while its element is open. */
    private static class OpenScan {
        /**
         * parent stays -1 for a top-level scan without precursorScanNum. The arrays start empty,
         * so a scan without peaks gives no points.
         */
        int number, msLevel, parent = -1, charge;
        double rt, precursorMZ;
        Polarity polarity;
        Boolean centroided;
        double[] mz = new double[0], intensity = new double[0];
    }

    @Override
    protected void readFile() throws Exception {
        // The head of the stack is the innermost open scan.
        ArrayDeque<OpenScan> open = new ArrayDeque<OpenScan>();
        try (InputStream in = new FileInputStream(file)) {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xml = factory.createXMLStreamReader(in);
            while (xml.hasNext() && !isCanceled()) {
                int event = xml.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    String name = xml.getLocalName();
                    // Without scanCount, totalScans stays 0 and progress reads 0.
                    if (name.equals("msRun") && xml.getAttributeValue(null, "scanCount") != null) {
                        totalScans = Integer.parseInt(xml.getAttributeValue(null, "scanCount"));
                    } else if (name.equals("scan")) {
                        OpenScan sc = new OpenScan();
                        // num must be an integer, or parseInt throws and run() ends the task in
                        // error.
                        sc.number = Integer.parseInt(xml.getAttributeValue(null, "num"));
                        sc.msLevel = Integer.parseInt(attribute(xml, "msLevel", "1"));
                        String polarity = xml.getAttributeValue(null, "polarity");
                        sc.polarity = "+".equals(polarity) ? Polarity.Positive
                                : "-".equals(polarity) ? Polarity.Negative : Polarity.Neutral;
                        String centroided = xml.getAttributeValue(null, "centroided");
                        // Only "1" counts as centroided; a missing attribute leaves the choice to
                        // addScan.
                        sc.centroided = centroided == null ? null : centroided.equals("1");
                        String rt = xml.getAttributeValue(null, "retentionTime");
                        if (rt != null)
                            sc.rt = Duration.parse(rt).toNanos() / 60e9;
                        if (!open.isEmpty())
                            sc.parent = open.peek().number;
                        open.push(sc);
                    } else if (name.equals("precursorMz") && !open.isEmpty()) {
                        OpenScan sc = open.peek();
                        // An explicit precursorScanNum overrides the parent taken from nesting.
                        if (xml.getAttributeValue(null, "precursorScanNum") != null)
                            sc.parent = Integer.parseInt(xml.getAttributeValue(null, "precursorScanNum"));
                        sc.charge = Integer.parseInt(attribute(xml, "precursorCharge", "0"));
                        // getElementText reads the text and moves the reader to the end tag, so
                        // the element must contain a plain number.
                        sc.precursorMZ = Double.parseDouble(xml.getElementText().trim());
                    } else if (name.equals("peaks") && !open.isEmpty()) {
                        int bits = Integer.parseInt(attribute(xml, "precision", "32"));
                        boolean zlib = "zlib".equals(xml.getAttributeValue(null, "compressionType"));
                        // "network", the default, means big-endian; any other value is read as
                        // little-endian.
                        String order = attribute(xml, "byteOrder", "network");
                        double[] pairs = decode(xml.getElementText(), zlib, bits, false,
                                order.equals("network") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
                        OpenScan sc = open.peek();
                        // Values alternate between m/z and intensity. Six values give 3 points,
                        // and an odd last value is dropped.
                        sc.mz = new double[pairs.length / 2];
                        sc.intensity = new double[pairs.length / 2];
                        for (int i = 0; i < sc.mz.length; i++) {
                            sc.mz[i] = pairs[2 * i];
                            sc.intensity[i] = pairs[2 * i + 1];
                        }
                    }
                } else if (event == XMLStreamConstants.END_ELEMENT && xml.getLocalName().equals("scan")) {
                    // Scan tags nest properly, so the popped scan is the one this end tag closes.
                    OpenScan sc = open.pop();
                    addScan(sc.number, sc.msLevel, sc.rt, sc.polarity, sc.parent, sc.precursorMZ, sc.charge, sc.mz,
                            sc.intensity, sc.centroided);
                }
            }
            xml.close();
        }
    }

}
