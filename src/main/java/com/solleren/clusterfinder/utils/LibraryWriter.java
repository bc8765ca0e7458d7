/*
 * Exports compound features and library features to a spectral library file in one of three
 * formats: tab-separated rows, CEF XML, or MSP text. The constructor captures the output file,
 * both feature arrays, the detected-only flag and the MS/MS cutoff. writeLibrary then picks the
 * writer for the requested format. Each writer builds the whole output in memory and then writes
 * it to the file in one go. The optional library name, description and id setters are read only by
 * the CEF writer, so they must be called before writeLibrary to take effect. Failures to open or
 * write the file are shown through ErrorDialog rather than thrown.
 */
package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One instance is tied to one output file. Every call to writeLibrary opens that file anew, which
 * truncates it, so repeated calls overwrite the earlier export instead of appending to it.
 */
public class LibraryWriter {

    /**
     * Both formats are fetched from the configuration once, when the class initializes, and are
     * then shared by every writer method for masses and retention times. Later calls reuse the
     * same NumberFormat instances.
     */
    public static final NumberFormat massFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    public static final NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();

    /**
     * In the CEF adduct path, isotopes with a relative intensity at or below 0.01 are skipped.
     * Library-feature MS1 points are compared against the same value, but using their raw
     * intensities.
     */
    public static final double isotopeIntensityCutoff = 0.01;

    /**
     * These strings become the "db" attribute of the CEF Accession elements, one for each
     * identifier source written.
     */
    public static final String casDb = "CAS ID";
    public static final String keggDb = "KEGG ID";
    public static final String pubChemDb = "PUBCHEM ID";

    /**
     * These strings become the CEF Spectrum "type" attribute. MS1 marks the scan or isotope
     * spectrum, and MS2 marks the product-ion spectrum that is added only when centroided MS/MS
     * data exist.
     */
    public static final String msSpectrum = "MS1";
    public static final String msmsSpectrum = "MS2";

    /**
     * Target file for every format. Its base name also serves as the CEF library name when no name
     * was set.
     */
    private File libraryFileName;
    /**
     * Compound features to export. When writeDetectedOnly is true, only those whose isDetected()
     * returns true are written.
     */
    private CompoundFeature[] cpdFeatureList;
    /**
     * Library features are written after the compound features and are never filtered by
     * writeDetectedOnly. The TSV, CEF and MSP writers skip this array when it is null.
     */
    private LibraryFeature[] libraryFeatureList;
    private boolean writeDetectedOnly;
    /**
     * Read only by createElementFromLibraryFeature, where it decides whether a PlateLocation
     * element is written. Compound features in CEF always get one.
     */
    private boolean isMsMls;
    /**
     * These three fields stay null until their setters are called. The CEF writer treats null as
     * empty and then falls back to the file base name for the name, an empty description, and a
     * random UUID for the id.
     */
    private String libraryNameField;
    private String libraryDescriptionField;
    private String libraryIdField;

    /**
     * Fraction of the MS/MS base peak that a peak must exceed to be written. For example, a 5
     * percent cutoff gives 0.05.
     */
    private double msmsIntensityCutoff;

    /**
     * The pattern "##" has no fraction digits, so values are rounded to whole numbers. For
     * example, 10000.0 becomes "10000" and 0.5 × 100000 becomes "50000".
     */
    private static final NumberFormat intFormat = new DecimalFormat("##");
    /**
     * Pattern used for the created and modified attributes of CEF Annotation elements.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * Used by buildLine. writeTsvLibrary declares a local variable with the same value that
     * shadows this field inside that method.
     */
    private static final String fieldSeparator = "\t";

    /**
     * Attribute names set on the CEF root element. A reader of the file would look them up under
     * these exact keys.
     */
    public static final String LIB_NAME_ATTRIBUTE = "library_name";
    public static final String LIB_DESCRIPTION_ATTRIBUTE = "library_description";
    public static final String LIB_ID_ATTRIBUTE = "library_id";

    /**
     * msmsCutoff is a percentage of the MS/MS base peak and is stored as a fraction. The library
     * metadata fields are left unset here and are filled only through the setters.
     */
    public LibraryWriter(File libraryFileName, CompoundFeature[] cpdFeatureList, LibraryFeature[] libraryFeatureList,
            boolean writeDetectedOnly, int msmsCutoff, boolean isMsMls) {
        this.libraryFileName = libraryFileName;
        this.cpdFeatureList = cpdFeatureList;
        this.libraryFeatureList = libraryFeatureList;
        this.writeDetectedOnly = writeDetectedOnly;
        this.isMsMls = isMsMls;
        // The cast keeps the division in floating point. With 5 the result is 0.05, whereas
        // integer division 5 / 100 would give 0 and let every nonzero MS/MS peak through.
        this.msmsIntensityCutoff = ((double) msmsCutoff / 100);
    }

    /**
     * The three checks are independent, and only TSV, CEF and MSP are handled. Any other format
     * value returns without writing anything. libFormat must not be null, because equals is called
     * on it.
     */
    public void writeLibrary(LibraryFormat libFormat) {
        if (libFormat.equals(LibraryFormat.TSV)) {
            writeTsvLibrary();
        }
        if (libFormat.equals(LibraryFormat.CEF)) {
            writeCefLibrary();
        }
        if (libFormat.equals(LibraryFormat.MSP)) {
            writeMspLibrary();
        }
    }

    /**
     * Column order must match the header built in writeTsvLibrary. A missing PubChem id is
     * written as an empty field, like the other ids.
     */
    private String buildLine(CompoundFeature cf, String location, String keggId, String hmdbId, String metlinId, String adductOrFragment, double mz) {
        // Produces one newline-terminated TSV row for a compound feature. The adduct or fragment
        // name and the mass come from the caller, while names, formula, SMILES, method, polarity
        // and retention time come from the feature. Because string concatenation is used, a null
        // name, formula or SMILES appears as the literal text "null".
        return location
                + fieldSeparator
                + (cf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM) != null ? cf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM).getId() : "")
                + fieldSeparator
                + cf.getChemicalEntity().getPreferredName()
                + fieldSeparator
                + cf.getChemicalEntity().getMolecularFormula()
                + fieldSeparator
                + cf.getChemicalEntity().getSmiles()
                + fieldSeparator
                + cf.getAcquisitionMethod().getMethodName()
                + fieldSeparator
                + cf.getAcquisitionMethod().getMethodPolarity().toString()
                + fieldSeparator
                + adductOrFragment
                + fieldSeparator
                + massFormat.format(mz)
                + fieldSeparator
                + rtFormat.format(cf.getRetentionTime())
                + fieldSeparator
                + hmdbId
                + fieldSeparator
                + keggId
                + fieldSeparator
                + metlinId
                + "\n";
    }

    /**
     * The header row and every data row are collected in a StringBuffer and written with a single
     * call. Compound features come first, then library features, and both use the same thirteen
     * columns in the same order.
     */
    private void writeTsvLibrary()  {
        FileWriter writer;
        try {
            // new FileWriter creates or truncates the file. If it fails, an error dialog is shown
            // and nothing is written.
            writer = new FileWriter(libraryFileName);
        } catch (Exception e) {
            new ErrorDialog("Failed to write out the library!", e);
            return;
        }
        StringBuffer content = new StringBuffer();
        String fieldSeparator = "\t";
        content.append("Location"
                + fieldSeparator
                + "PubChem ID"
                + fieldSeparator
                + "Name"
                + fieldSeparator
                + "Formula"
                + fieldSeparator
                + "SMILES"
                + fieldSeparator
                + "MS method"
                + fieldSeparator
                + "MS mode"
                + fieldSeparator
                + "Adduct type"
                + fieldSeparator
                + "M/Z"
                + fieldSeparator
                + "Retention"
                + fieldSeparator
                + "HMDB"
                + fieldSeparator
                + "KEGG"
                + fieldSeparator
                + "METLIN" + "\n");

        //making output file from compoundFeatureList

        boolean writeFeature = false;
        // Each compound feature yields one row per adduct and one row per fragment, and all of
        // them share the same location and ids. A feature with no adducts and no fragments
        // produces no row at all.
        for (CompoundFeature cf : cpdFeatureList) {
            String location = "";
            if (cf.getChemicalEntity().getPlateId() != null && !cf.getChemicalEntity().getPlateId().isEmpty()) {
                // Location is encoded as P, plate id, R, row, V, column. For example, plate "A1"
                // at row 3 and column 7 gives "PA1R3V7". A null or empty plate id leaves the
                // column blank.
                location = "P" + cf.getChemicalEntity().getPlateId() + "R" + cf.getChemicalEntity().getPlateLocation()[0] + "V" + cf.getChemicalEntity().getPlateLocation()[1];
            }

            String keggId = "";
            if (cf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG) != null) {
                keggId = cf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG).getId();
            }

            String hmdbId = "";
            if (cf.getChemicalEntity().getIdForSource(CompoundIdSource.HMDB) != null) {
                hmdbId = cf.getChemicalEntity().getIdForSource(CompoundIdSource.HMDB).getId();
            }

            String metlinId = "";
            if (cf.getChemicalEntity().getIdForSource(CompoundIdSource.METLIN) != null) {
                metlinId = cf.getChemicalEntity().getIdForSource(CompoundIdSource.METLIN).getId();
            }

            // writeFeature is recomputed for every feature. An undetected feature is dropped only
            // when writeDetectedOnly is set.
            if (writeDetectedOnly && !cf.isDetected()) {
                writeFeature = false;
            } else {
                writeFeature = true;
            }

            if (writeFeature) {
                if (!cf.getAdducts().isEmpty()) {
                    for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : cf.getAdducts().entrySet()) {
                        // The M/Z column holds the adduct's exact monoisotopic mass, not the
                        // neutral compound mass.
                        String newLine = buildLine(cf, location, keggId, hmdbId, metlinId, entry.getKey().getName(), entry.getKey().getExactMonoisotopicMass());
                        content.append(newLine);
                    }
                }
                if (!cf.getFragments().isEmpty()) {
                    for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : cf.getFragments().entrySet()) {
                        // Fragments are written without the feasibility check that the CEF writer
                        // applies, so every fragment in the map gets a row.
                        String newLine = buildLine(cf, location, keggId, hmdbId, metlinId, entry.getKey().getName(), entry.getKey().getExactMonoisotopicMass());
                        content.append(newLine);
                    }
                }
            }
        }

        //printing library hits
        if (libraryFeatureList != null) {
            // Library features build their row inline rather than through buildLine, because every
            // field may be absent and is then left blank instead of printed.
            for (LibraryFeature lf : libraryFeatureList) {
                String location = "";
                String polarity = "";
                String mz = "";
                String rt = "";
                String adduct = "";
                // Masses outside the open range from 0 to 1000000 leave the M/Z column empty. For
                // example, 0.0 or -1.0 gives "", while 180.0634 is formatted.
                if (lf.getMonoisotopicMass() > 0 && lf.getMonoisotopicMass() < 1000000) {
                    mz = massFormat.format(lf.getMonoisotopicMass());
                }
                // A retention time of zero or less is treated as unknown and left blank.
                if (lf.getRetentionTime() > 0) {
                    rt = rtFormat.format(lf.getRetentionTime());
                }
                // Neutral polarity leaves the MS mode column blank, and any other polarity is
                // written with toString().
                if (!lf.getPolarity().equals(Polarity.Neutral)) {
                    polarity = lf.getPolarity().toString();
                }
                // Only the first adduct is named, even when the feature carries several.
                if (lf.getAdducts().length > 0) {
                    adduct = lf.getAdducts()[0].getName();
                }
                if (lf.getChemicalEntity().getPlateId() != null && !lf.getChemicalEntity().getPlateId().isEmpty()) {
                    location = "P" + lf.getChemicalEntity().getPlateId() + "R" + lf.getChemicalEntity().getPlateLocation()[0] + "V" + lf.getChemicalEntity().getPlateLocation()[1];
                }

                String keggId = "";
                if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG) != null) {
                    keggId = lf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG).getId();
                }

                String hmdbId = "";
                if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.HMDB) != null) {
                    hmdbId = lf.getChemicalEntity().getIdForSource(CompoundIdSource.HMDB).getId();
                }
                String metlinId = "";
                if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.METLIN) != null) {
                    metlinId = lf.getChemicalEntity().getIdForSource(CompoundIdSource.METLIN).getId();
                }

                String pubChemId = "";
                if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM) != null) {
                    pubChemId = lf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM).getId();
                }

                String methodName = "";
                if (lf.getAcquisitionMethod() != null) {
                    methodName = lf.getAcquisitionMethod().getMethodName();
                }

                String smiles = "";
                // The placeholder strings "noSmiles" and "null" are blanked here, as "noMF" and
                // "null" are for the formula on the next check.
                if (lf.getChemicalEntity().getSmiles() != null && !lf.getChemicalEntity().getSmiles().equals("noSmiles") && !lf.getChemicalEntity().getSmiles().equals("null")) {
                    smiles = lf.getChemicalEntity().getSmiles();
                }
                String molFormula = "";
                if (lf.getChemicalEntity().getMolecularFormula() != null && !lf.getChemicalEntity().getMolecularFormula().equals("noMF") && !lf.getChemicalEntity().getMolecularFormula().equals("null")) {
                    molFormula = lf.getChemicalEntity().getMolecularFormula();
                }

                // The field order matches the header above, so each value lands under its matching
                // column.
                content.append(location + fieldSeparator + pubChemId + fieldSeparator + lf.getChemicalEntity().getPreferredName() + fieldSeparator + molFormula + fieldSeparator + smiles + fieldSeparator + methodName + fieldSeparator + polarity + fieldSeparator + adduct + fieldSeparator + mz + fieldSeparator + rt + fieldSeparator + hmdbId + fieldSeparator + keggId + fieldSeparator + metlinId + "\n");
            }
        }

        try {
            // The content is written in one call. If it fails, a dialog is shown and the method
            // returns before close is reached.
            writer.write(content.toString());
        } catch (Exception e) {
            new ErrorDialog("Failed to write out the library!", e);
            return;
        }
        try {
            // A failure during close is only printed and is not shown to the user.
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a DOM tree with a CEF root containing a CompoundList, and adds one Compound element
     * for each exported adduct, feasible fragment and library feature. The whole tree is then
     * serialized as indented UTF-8 XML.
     */
    private void writeCefLibrary() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document compoundLibrary = dBuilder.newDocument();
            Element cefRoot = compoundLibrary.createElement("CEF");

            //fill in the attributes for the library element
            cefRoot.setAttribute("version", "1.0.0.0");

            // The name falls back to the file base name when unset or empty. For example, a file
            // named mylib.cef gives "mylib".
            String libName = "";
            if (libraryNameField != null) {
                libName = libraryNameField;
            }
            if (libName.isEmpty()) {
                libName = FilenameUtils.getBaseName(libraryFileName.getPath());
            }
            cefRoot.setAttribute(LIB_NAME_ATTRIBUTE, libName);

            String libDescription = "";
            if (libraryDescriptionField != null) {
                libDescription = libraryDescriptionField;
            }
            cefRoot.setAttribute(LIB_DESCRIPTION_ATTRIBUTE, libDescription);

            String libId = "";
            if (libraryIdField != null) {
                libId = libraryIdField;
            }
            // Without an explicit id, each export gets a new random UUID, so two exports of the
            // same data carry different library ids.
            if (libId.isEmpty()) {
                libId = UUID.randomUUID().toString();
            }
            cefRoot.setAttribute(LIB_ID_ATTRIBUTE, libId);

            compoundLibrary.appendChild(cefRoot);

            Element compoundListElement = compoundLibrary.createElement("CompoundList");
            cefRoot.appendChild(compoundListElement);

            //making output file from compoundFeatureList
            boolean writeFeature = false;
            // Unlike the TSV and MSP writers, this writer checks cpdFeatureList for null before
            // iterating.
            if (cpdFeatureList != null) {
                for (CompoundFeature cf : cpdFeatureList) {

                    writeFeature = true;
                    if (writeDetectedOnly && !cf.isDetected()) {
                        writeFeature = false;
                    }

                    if (writeFeature) {
                        // The Compound elements for all adducts and feasible fragments of this
                        // feature are appended directly to compoundListElement.
                        createElementsFromCompoundFeature(compoundLibrary, compoundListElement, cf);
                    }
                }
            }
            //printing library hits
            if (libraryFeatureList != null) {
                for (LibraryFeature lf : libraryFeatureList) {
                    // Library features are added after all compound features, so they always
                    // appear at the end of the CompoundList.
                    Element compound = createElementFromLibraryFeature(compoundLibrary, lf);
                    compoundListElement.appendChild(compound);
                }
            }

            //writing out the full library
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer transformer = transfac.newTransformer();
            // Output is XML, indented, in UTF-8. The Apache indent-amount key sets the indent to
            // four spaces for transformers that honour it.
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            // FileOutputStream creates or truncates the file. The stream is closed right after
            // transform returns.
            StreamResult result = new StreamResult(new FileOutputStream(libraryFileName));
            DOMSource source = new DOMSource(compoundLibrary);
            transformer.transform(source, result);

            // clean
            result.getOutputStream().close();

        } catch (Exception e) {
            // Any failure, from building the parser through serializing the file, is caught here
            // and reported with the same dialog.
            new ErrorDialog("Failed to write out the library!", e);
            return;
        }
    }

    /**
     * Every adduct produces a Compound element. A fragment produces one only when
     * isFragmentFeasibleForCompound accepts it.
     */
    private void createElementsFromCompoundFeature(Document compoundLibrary, Element compoundListElement, CompoundFeature cf) {
        for (Map.Entry<Adduct, FeatureChromatogramCollection> entry : cf.getAdducts().entrySet()) {
            compoundListElement.appendChild(createCefElementFromAdduct(cf, entry.getKey(), compoundLibrary));
        }
        for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : cf.getFragments().entrySet()) {
            if (!isFragmentFeasibleForCompound(entry.getKey(), cf)) continue;
            compoundListElement.appendChild(createCefElementFromFragment(cf, entry.getKey(), compoundLibrary));
        }
    }

    /**
     * Checks if a fragment is chemically feasible for the given compound.
     * Uses the fragment name to identify the implied neutral loss, looks up its molecular formula
     * from the adduct list, and verifies containsFragment(parentFormula, lossFormula).
     * Falls back to treating the fragment name as a direct formula if no match is found.
     */
    private boolean isFragmentFeasibleForCompound(Fragment frag, CompoundFeature cf) {
        // Each guard below returns true, so the fragment is exported whenever feasibility cannot
        // be judged, such as with no chemical entity or no parent formula.
        if (cf.getChemicalEntity() == null) return true;
        String parentFormulaStr = cf.getChemicalEntity().getMolecularFormula();
        if (parentFormulaStr == null || parentFormulaStr.isEmpty()) return true;

        String fragName = frag.getName();
        if (fragName == null || fragName.isEmpty()) return true;

        // Extract implied loss name from "ParentName - LossName" pattern
        int dashIdx = fragName.lastIndexOf('-');
        // The loss is the text after the last dash, trimmed. For example, "Glucose - H2O" gives
        // "H2O", and "A-B-C" gives "C". A name with no dash is accepted unchecked.
        if (dashIdx < 0) return true;
        String lossName = fragName.substring(dashIdx + 1).trim();
        if (lossName.isEmpty()) return true;

        // Try to find a MassDifference whose name matches the loss name
        String lossFormulaStr = null;
        // The first mass difference whose name equals the loss exactly, with matching case,
        // supplies the formula. Its removed group is sanitized before it is parsed.
        for (MassDifference md : ClusterFinderCore.getAdductList().getMassDiffs()) {
            if (md.getName().equals(lossName)) {
                lossFormulaStr = FormulaUtils.sanitizeFormulaString(md.getRemovedGroup());
                break;
            }
        }

        // Fallback: try treating the loss name itself as a formula
        if (lossFormulaStr == null || lossFormulaStr.isEmpty()) {
            // If no mass difference matches, or its removed group sanitizes to empty, the loss
            // name itself is tried as a formula.
            lossFormulaStr = FormulaUtils.sanitizeFormulaString(lossName);
        }

        if (lossFormulaStr == null || lossFormulaStr.isEmpty()) return true;

        try {
            // CDK parses both strings into major-isotope formulas. Any parse error falls through
            // to the catch block and keeps the fragment.
            IMolecularFormula lossFormula = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(
                    lossFormulaStr, DefaultChemObjectBuilder.getInstance());
            IMolecularFormula parentFormula = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(
                    parentFormulaStr, DefaultChemObjectBuilder.getInstance());

            // If either formula is null (invalid), be permissive
            if (lossFormula == null || parentFormula == null) return true;

            // The result of containsFragment alone decides the outcome once both formulas have
            // parsed.
            return FormulaUtils.containsFragment(parentFormula, lossFormula);
        } catch (Exception e) {
            // On any error, be permissive - don't block the export
            return true;
        }
    }

    /**
     * Builds a Compound for one fragment, with an MS1 spectrum made from the fragment's isotope
     * pattern. No MS2 spectrum is added here.
     */
    private Node createCefElementFromFragment(CompoundFeature cf, Fragment frag, Document compoundLibrary) {
        String sign = "+";
        // The written mass shifts the fragment mass by 1.007276. It is subtracted in positive mode
        // and added in negative mode. For example, 200.0 becomes 198.992724 for M+H, or 201.007276
        // for M-H.
        double mass = frag.getExactMonoisotopicMass() - 1.007276;
        String addName = "M+H";

        // Only Negative switches to the minus branch. Every other polarity keeps "+", the
        // subtracted shift and M+H.
        if (cf.getAcquisitionMethod().getMethodPolarity().equals(Polarity.Negative)) {
            sign = "-";
            mass = frag.getExactMonoisotopicMass() + 1.007276;
            addName = "M-H";
        }

        Element compound = compoundLibrary.createElement("Compound");
        compound.setAttribute("algo", "FindByFormula");
        compound.setAttribute("featureType", FeatureType.FRAGMENT.name());

        Element location = compoundLibrary.createElement("Location");
        location.setAttribute("m", massFormat.format(mass));
        location.setAttribute("rt", rtFormat.format(cf.getRetentionTime()));
        // The a and y attributes are fixed at 10000 and do not depend on any measured value.
        location.setAttribute("a", intFormat.format(10000.0));
        location.setAttribute("y", intFormat.format(10000.0));
        compound.appendChild(location);

        Element results = compoundLibrary.createElement("Results");
        compound.appendChild(results);

        String smiles = "";
        // The same placeholder filtering as in the TSV writer applies, so "noSmiles", "noMF" and
        // "null" become empty attributes.
        if (cf.getChemicalEntity().getSmiles() != null && !cf.getChemicalEntity().getSmiles().equals("noSmiles") && !cf.getChemicalEntity().getSmiles().equals("null")) {
            smiles = cf.getChemicalEntity().getSmiles();
        }
        String molFormula = "";
        if (cf.getChemicalEntity().getMolecularFormula() != null && !cf.getChemicalEntity().getMolecularFormula().equals("noMF") && !cf.getChemicalEntity().getMolecularFormula().equals("null")) {
            molFormula = cf.getChemicalEntity().getMolecularFormula();
        }

        Element molecule = compoundLibrary.createElement("Molecule");
        molecule.setAttribute("name", cf.getChemicalEntity().getPreferredName());
        molecule.setAttribute("formula", molFormula);
        molecule.setAttribute("SMILES", smiles);

        Element database = compoundLibrary.createElement("Database");
        Element casid = compoundLibrary.createElement("Accession");
        casid.setAttribute("db", casDb);
        // Missing CAS, KEGG and PubChem ids are written as empty ids here, unlike in
        // createElementFromLibraryFeature.
        casid.setAttribute("id", cf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS) != null ? cf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS).getId() : "");
        database.appendChild(casid);

        Element keggid = compoundLibrary.createElement("Accession");
        keggid.setAttribute("db", keggDb);
        keggid.setAttribute("id", cf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG) != null ? cf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG).getId() : "");
        database.appendChild(keggid);

        Element pubChemId = compoundLibrary.createElement("Accession");
        pubChemId.setAttribute("db", pubChemDb);
        pubChemId.setAttribute("id", cf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM) != null ? cf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM).getId() : "");
        database.appendChild(pubChemId);

        molecule.appendChild(database);

        Element plateLocation = compoundLibrary.createElement("PlateLocation");
        // The PlateLocation element is always written for compound features. getPlateLocation()
        // must return at least two entries, taken as row and column.
        plateLocation.setAttribute("plateId", cf.getChemicalEntity().getPlateId());
        plateLocation.setAttribute("row", Integer.toString(cf.getChemicalEntity().getPlateLocation()[0]));
        plateLocation.setAttribute("col", Integer.toString(cf.getChemicalEntity().getPlateLocation()[1]));
        molecule.appendChild(plateLocation);

        results.appendChild(molecule);

        Element spectrum = compoundLibrary.createElement("Spectrum");
        spectrum.setAttribute("type", msSpectrum);
        spectrum.setAttribute("cpdAlgo", "FindByFormula");
        // Fragment spectra carry a "fragment" attribute holding the fragment name, where adduct
        // spectra carry "adduct".
        spectrum.setAttribute("fragment", frag.getName());

        Element msdetails = compoundLibrary.createElement("MSDetails");
        msdetails.setAttribute("scanType", "Scan");
        msdetails.setAttribute("p", sign);
        spectrum.appendChild(msdetails);

        Element device = compoundLibrary.createElement("Device");
        device.setAttribute("type", "TimeOfFlight");
        device.setAttribute("num", "1");
        spectrum.appendChild(device);

        Element mspeaks = compoundLibrary.createElement("MSPeaks");
        spectrum.appendChild(mspeaks);

        // Every isotope point is written with its raw intensity. No cutoff or ×100000 scaling is
        // applied, unlike the adduct path.
        for (DataPoint dp : frag.getIsotopePattern()) {
            Element p = compoundLibrary.createElement("p");
            p.setAttribute("x", massFormat.format(dp.getMZ()));
            p.setAttribute("y", intFormat.format(dp.getIntensity()));

            // The charge comes from the fragment itself, and the species name is the
            // polarity-based adduct name chosen above.
            String fragCharge = Integer.toString(frag.getCharge());
            p.setAttribute("z", fragCharge);
            p.setAttribute("s", addName);
            mspeaks.appendChild(p);
        }
        compound.appendChild(spectrum);

        return compound;
    }

    /**
     * Builds a Compound for one adduct, with an MS1 spectrum from the adduct's theoretical isotope
     * pattern. An MS2 spectrum is added only when the feature has MS/MS data for this adduct.
     */
    private Node createCefElementFromAdduct(CompoundFeature cf, Adduct ad, Document compoundLibrary) {
        String sign = "+";
        if (cf.getAcquisitionMethod().getMethodPolarity().equals(Polarity.Negative)) {
            sign = "-";
        }

        Element compound = compoundLibrary.createElement("Compound");
        compound.setAttribute("algo", "FindByFormula");
        compound.setAttribute("featureType", FeatureType.ADDUCT.name());

        Element location = compoundLibrary.createElement("Location");
        // Location m is the compound's neutral exact mass. The fragment path instead writes the
        // shifted fragment mass.
        location.setAttribute("m", massFormat.format(cf.getChemicalEntity().getExactMass()));
        location.setAttribute("rt", rtFormat.format(cf.getRetentionTime()));
        location.setAttribute("a", intFormat.format(10000.0));
        location.setAttribute("y", intFormat.format(10000.0));
        compound.appendChild(location);

        Element results = compoundLibrary.createElement("Results");
        compound.appendChild(results);

        String smiles = "";
        if (cf.getChemicalEntity().getSmiles() != null && !cf.getChemicalEntity().getSmiles().equals("noSmiles") && !cf.getChemicalEntity().getSmiles().equals("null")) {
            smiles = cf.getChemicalEntity().getSmiles();
        }
        String molFormula = "";
        if (cf.getChemicalEntity().getMolecularFormula() != null && !cf.getChemicalEntity().getMolecularFormula().equals("noMF") && !cf.getChemicalEntity().getMolecularFormula().equals("null")) {
            molFormula = cf.getChemicalEntity().getMolecularFormula();
        }

        Element molecule = compoundLibrary.createElement("Molecule");
        molecule.setAttribute("name", cf.getChemicalEntity().getPreferredName());
        molecule.setAttribute("formula", molFormula);
        molecule.setAttribute("SMILES", smiles);

        Element database = compoundLibrary.createElement("Database");
        Element casid = compoundLibrary.createElement("Accession");
        casid.setAttribute("db", casDb);
        casid.setAttribute("id", cf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS) != null ? cf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS).getId() : "");
        database.appendChild(casid);

        Element keggid = compoundLibrary.createElement("Accession");
        keggid.setAttribute("db", keggDb);
        keggid.setAttribute("id", cf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG) != null ? cf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG).getId() : "");
        database.appendChild(keggid);

        Element pubChemId = compoundLibrary.createElement("Accession");
        pubChemId.setAttribute("db", pubChemDb);
        pubChemId.setAttribute("id", cf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM) != null ? cf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM).getId() : "");
        database.appendChild(pubChemId);

        molecule.appendChild(database);

        Element plateLocation = compoundLibrary.createElement("PlateLocation");
        plateLocation.setAttribute("plateId", cf.getChemicalEntity().getPlateId());
        plateLocation.setAttribute("row", Integer.toString(cf.getChemicalEntity().getPlateLocation()[0]));
        plateLocation.setAttribute("col", Integer.toString(cf.getChemicalEntity().getPlateLocation()[1]));
        molecule.appendChild(plateLocation);

        results.appendChild(molecule);

        Element spectrum = compoundLibrary.createElement("Spectrum");
        spectrum.setAttribute("type", msSpectrum);
        spectrum.setAttribute("cpdAlgo", "FindByFormula");
        spectrum.setAttribute("adduct", ad.getName());

        Element msdetails = compoundLibrary.createElement("MSDetails");

        msdetails.setAttribute("scanType", "Scan");
        msdetails.setAttribute("p", sign);
        spectrum.appendChild(msdetails);

        Element device = compoundLibrary.createElement("Device");
        device.setAttribute("type", "TimeOfFlight");
        device.setAttribute("num", "1");
        spectrum.appendChild(device);

        Element mspeaks = compoundLibrary.createElement("MSPeaks");
        spectrum.appendChild(mspeaks);

        // Isotope intensities are relative and are scaled by 100000 on output. For example, 0.005
        // is skipped, while 0.5 is written as y="50000".
        for (int i = 0; i < ad.getIsotopePattern().getNumberOfIsotopes(); i++) {
            if (ad.getIsotopePattern().getIsotope(i).getIntensity() <= isotopeIntensityCutoff) {
                continue;
            }

            Element p = compoundLibrary.createElement("p");
            p.setAttribute("x", massFormat.format(ad.getIsotopePattern().getIsotope(i).getMass()));
            p.setAttribute("y", intFormat.format((ad.getIsotopePattern().getIsotope(i).getIntensity()) * 100000));

            String adductCharge = Integer.toString(ad.getCharge());
            p.setAttribute("z", adductCharge);
            p.setAttribute("s", ad.getName());
            mspeaks.appendChild(p);
        }
        compound.appendChild(spectrum);

        // MS/MS data for this adduct are centroided first. An empty result means no MS2 Spectrum
        // element is written.
        DataPoint[] ms2spec = centroided(cf.getMsMsForAdduct(ad));

        if (ms2spec.length > 0) {

            Element spectrum2 = compoundLibrary.createElement("Spectrum");
            spectrum2.setAttribute("type", msmsSpectrum);
            spectrum2.setAttribute("cpdAlgo", "FindByFormula");
            spectrum2.setAttribute("adduct", ad.getName());

            Element msdetails2 = compoundLibrary.createElement("MSDetails");
            msdetails2.setAttribute("scanType", "ProductIon");
            msdetails2.setAttribute("p", sign);
            spectrum2.appendChild(msdetails2);

            Element device2 = compoundLibrary.createElement("Device");
            device2.setAttribute("type", "TimeOfFlight");
            device2.setAttribute("num", "1");
            spectrum2.appendChild(device2);

            Element mzOfInterest = compoundLibrary.createElement("MzOfInterest");
            mzOfInterest.setAttribute("z", "1");

            Element mz = compoundLibrary.createElement("mz");
            // The precursor m/z is the mass of the adduct's first isotope, so the isotope pattern
            // must hold at least one isotope.
            mz.setTextContent(massFormat.format(ad.getIsotopePattern().getIsotope(0).getMass()));
            mzOfInterest.appendChild(mz);
            spectrum2.appendChild(mzOfInterest);

            Element mspeaks2 = compoundLibrary.createElement("MSPeaks");
            spectrum2.appendChild(mspeaks2);

            // ms2bp ends up as the largest centroided intensity, and the relative cutoff below is
            // measured against it.
            double ms2bp = 0.0;
            for (DataPoint dp : ms2spec) {
                if (dp.getIntensity() > ms2bp) {
                    ms2bp = dp.getIntensity();
                }
            }

            for (DataPoint dp : ms2spec) {
                // Only peaks strictly above the cutoff fraction of ms2bp are kept. For example,
                // with ms2bp 1000 and a cutoff of 0.05, a peak of 60 is written and a peak of
                // exactly 50 is dropped. Peaks keep their raw intensities.
                if (dp.getIntensity() / ms2bp > this.msmsIntensityCutoff) {
                    Element p = compoundLibrary.createElement("p");
                    p.setAttribute("x", massFormat.format(dp.getMZ()));
                    p.setAttribute("y", intFormat.format(dp.getIntensity()));
                    mspeaks2.appendChild(p);
                }
            }
            compound.appendChild(spectrum2);
        }
        return compound;
    }

    /**
     * Builds a Compound for a library feature. The adduct used for names, charge and precursor
     * mass depends on the polarity and the feature type.
     */
    private Element createElementFromLibraryFeature(Document compoundLibrary, LibraryFeature lf) {
        // This local pattern is the same as the static intFormat and shadows it for the rest of
        // the method.
        NumberFormat intFormat = new DecimalFormat("##");
        // The default adduct is M+H, or M-H for Negative polarity. ADDUCT features replace it with
        // their first adduct. FRAGMENT features keep the polarity default. A null feature type
        // also keeps the default.
        Adduct ad = ClusterFinderCore.getAdductList().getAdductByName("M+H");
        String sign = "+";
        String fragCharge = "1";
        if (lf.getPolarity().equals(Polarity.Negative)) {
            sign = "-";
            fragCharge = "-1";
            ad = ClusterFinderCore.getAdductList().getAdductByName("M-H");
        }

        if (lf.getFeatureType() != null) {
            if (lf.getFeatureType().equals(FeatureType.ADDUCT)) {
                // The adduct array must be non-empty for ADDUCT features, because its first
                // element is read without a check.
                ad = lf.getAdducts()[0];
            }
            if (lf.getFeatureType().equals(FeatureType.FRAGMENT)) {
                ad = ClusterFinderCore.getAdductList().getAdductByName("M+H");
                if (lf.getPolarity().equals(Polarity.Negative)) {
                    ad = ClusterFinderCore.getAdductList().getAdductByName("M-H");
                }
            }
        }

        Element compound = compoundLibrary.createElement("Compound");
        compound.setAttribute("algo", "FindByFormula");
        if (lf.getFeatureType() != null) {
            compound.setAttribute("featureType", lf.getFeatureType().name());
        } else {
            compound.setAttribute("featureType", FeatureType.ADDUCT.name());
        }

        // A null or empty feature id is replaced with "LF_" followed by a random UUID. The id is
        // therefore not stable between exports.
        String featureId = lf.getFeatureId();
        if (featureId == null || featureId.isEmpty()) {
            featureId = "LF_" + UUID.randomUUID().toString();
        }
        compound.setAttribute("featureId", featureId);

        Element location = compoundLibrary.createElement("Location");
        location.setAttribute("m", massFormat.format(lf.getChemicalEntity().getExactMass()));
        location.setAttribute("rt", rtFormat.format(lf.getRetentionTime()));
        location.setAttribute("a", intFormat.format(10000.0));
        location.setAttribute("y", intFormat.format(10000.0));
        compound.appendChild(location);

        Element results = compoundLibrary.createElement("Results");
        compound.appendChild(results);

        String smiles = "";
        String molFormula = "";
        Element molecule = compoundLibrary.createElement("Molecule");

        if (lf.getChemicalEntity() != null) {
            if (lf.getChemicalEntity().getSmiles() != null && !lf.getChemicalEntity().getSmiles().equals("noSmiles") && !lf.getChemicalEntity().getSmiles().equals("null")) {
                smiles = lf.getChemicalEntity().getSmiles();
            }

            if (lf.getChemicalEntity().getMolecularFormula() != null && !lf.getChemicalEntity().getMolecularFormula().equals("noMF") && !lf.getChemicalEntity().getMolecularFormula().equals("null")) {
                molFormula = lf.getChemicalEntity().getMolecularFormula();
            }
            molecule.setAttribute("name", lf.getChemicalEntity().getPreferredName());
            molecule.setAttribute("formula", molFormula);
            molecule.setAttribute("SMILES", smiles);

            Element database = compoundLibrary.createElement("Database");
            // Unlike the compound-feature path, an Accession element is written only for an
            // identifier that exists. Absent CAS, KEGG or PubChem ids produce no element.
            if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS) != null) {
                Element casid = compoundLibrary.createElement("Accession");
                casid.setAttribute("db", casDb);
                casid.setAttribute("id", lf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS).getId());
                database.appendChild(casid);
            }

            if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG) != null) {
                Element keggid = compoundLibrary.createElement("Accession");
                keggid.setAttribute("db", keggDb);
                keggid.setAttribute("id", lf.getChemicalEntity().getIdForSource(CompoundIdSource.KEGG).getId());
                database.appendChild(keggid);
            }

            if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM) != null) {
                Element pubChemId = compoundLibrary.createElement("Accession");
                pubChemId.setAttribute("db", pubChemDb);
                pubChemId.setAttribute("id", lf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM).getId());
                database.appendChild(pubChemId);
            }

            molecule.appendChild(database);
        }

        // Annotations are attached to the Compound, after Location and Results. Each one carries
        // its id, its created and modified times in dateFormat, and its body as text content.
        if (!lf.getAnnotations().isEmpty()) {
            Element annotationsBlock = compoundLibrary.createElement("Annotations");

            for (LibraryFeatureAnnotation a : lf.getAnnotations()) {
                Element annotation = compoundLibrary.createElement("Annotation");
                annotation.setAttribute("annotationId", a.getAnnotationId());
                annotation.setAttribute("created", dateFormat.format(a.getDateCreared()));
                annotation.setAttribute("modified", dateFormat.format(a.getDateModified()));
                annotation.setTextContent(a.getAnnotationBody());
                annotationsBlock.appendChild(annotation);
            }

            compound.appendChild(annotationsBlock);
        }

        // The PlateLocation element is written only in the mode selected by isMsMls. Otherwise the
        // Molecule has no plate information.
        if (isMsMls) {
            Element plateLocation = compoundLibrary.createElement("PlateLocation");
            plateLocation.setAttribute("plateId", lf.getChemicalEntity().getPlateId());
            plateLocation.setAttribute("row", Integer.toString(lf.getChemicalEntity().getPlateLocation()[0]));
            plateLocation.setAttribute("col", Integer.toString(lf.getChemicalEntity().getPlateLocation()[1]));
            molecule.appendChild(plateLocation);
        }

        results.appendChild(molecule);

        Element spectrum = compoundLibrary.createElement("Spectrum");
        spectrum.setAttribute("type", msSpectrum);
        spectrum.setAttribute("cpdAlgo", "FindByFormula");

        // For FRAGMENT-type features, use the fragment name instead of the adduct name
        if (lf.getFeatureType() != null && lf.getFeatureType().equals(FeatureType.FRAGMENT)) {
            // The spectrum is labelled with the first fragment's name. If there is no fragment
            // array or it is empty, the chosen adduct's name is used instead.
            Fragment primaryFrag = (lf.getFragments() != null && lf.getFragments().length > 0) ? lf.getFragments()[0] : null;
            String fragName = (primaryFrag != null) ? primaryFrag.getName() : ad.getName();
            spectrum.setAttribute("fragment", fragName);
        } else {
            spectrum.setAttribute("adduct", ad.getName());
        }

        Element msdetails = compoundLibrary.createElement("MSDetails");
        msdetails.setAttribute("scanType", "Scan");
        msdetails.setAttribute("p", sign);
        spectrum.appendChild(msdetails);

        Element device = compoundLibrary.createElement("Device");
        device.setAttribute("type", "TimeOfFlight");
        device.setAttribute("num", "1");
        spectrum.appendChild(device);

        Element mspeaks = compoundLibrary.createElement("MSPeaks");
        spectrum.appendChild(mspeaks);

        // A null feature type writes no MS1 points here. MS1 points are filtered with the same
        // 0.01 cutoff, but on their raw intensities.
        if (FeatureType.ADDUCT.equals(lf.getFeatureType())) {
            // For ADDUCT features, the measured MS1 points of the chosen adduct are written, each
            // tagged with that adduct's charge and name.
            DataPoint[] msPoints = lf.getMsForAdduct(ad).getDataPoints();
            for (int i = 0; i < msPoints.length; i++) {
                if (msPoints[i].getIntensity() > isotopeIntensityCutoff) {
                    Element p = compoundLibrary.createElement("p");
                    p.setAttribute("x", massFormat.format(msPoints[i].getMZ()));
                    p.setAttribute("y", intFormat.format((msPoints[i].getIntensity())));
                    p.setAttribute("z", Integer.toString(ad.getCharge()));
                    p.setAttribute("s", ad.getName());
                    mspeaks.appendChild(p);
                }
            }
        }

        if (FeatureType.FRAGMENT.equals(lf.getFeatureType())) {
            // For FRAGMENT features, the charge is recomputed from the first fragment's own
            // polarity and overrides the value set earlier. The species name stays the
            // polarity-based adduct name, and every isotope point is written unfiltered.
            Fragment frag = lf.getFragments()[0];
            fragCharge = "1";
            if (frag.getPolarity().equals(Polarity.Negative)) {
                fragCharge = "-1";
            }
            for (DataPoint dp : frag.getIsotopePattern()) {
                Element p = compoundLibrary.createElement("p");
                p.setAttribute("x", massFormat.format(dp.getMZ()));
                p.setAttribute("y", intFormat.format(dp.getIntensity()));
                p.setAttribute("z", fragCharge);
                p.setAttribute("s", ad.getName());
                mspeaks.appendChild(p);
            }
        }
        compound.appendChild(spectrum);

        // The MS2 spectrum uses the feature's complete MS/MS data, centroided, rather than data
        // for one adduct. The precursor m/z comes from the chosen adduct's first isotope.
        DataPoint[] ms2spec = centroided(lf.getCompleteMsMs());

        if (ms2spec.length > 0) {

            Element spectrum2 = compoundLibrary.createElement("Spectrum");
            spectrum2.setAttribute("type", msmsSpectrum);
            spectrum2.setAttribute("cpdAlgo", "FindByFormula");
            spectrum2.setAttribute("adduct", ad.getName());

            Element msdetails2 = compoundLibrary.createElement("MSDetails");
            msdetails2.setAttribute("scanType", "ProductIon");
            msdetails2.setAttribute("p", sign);
            spectrum2.appendChild(msdetails2);

            Element device2 = compoundLibrary.createElement("Device");
            device2.setAttribute("type", "TimeOfFlight");
            device2.setAttribute("num", "1");
            spectrum2.appendChild(device2);

            Element mzOfInterest = compoundLibrary.createElement("MzOfInterest");
            mzOfInterest.setAttribute("z", "1");

            Element mz = compoundLibrary.createElement("mz");
            mz.setTextContent(massFormat.format(ad.getIsotopePattern().getIsotope(0).getMass()));
            mzOfInterest.appendChild(mz);
            spectrum2.appendChild(mzOfInterest);

            Element mspeaks2 = compoundLibrary.createElement("MSPeaks");
            spectrum2.appendChild(mspeaks2);

            double ms2bp = 0.0;
            // The same base-peak scan and strict relative cutoff as in createCefElementFromAdduct
            // are applied here.
            for (DataPoint dp : ms2spec) {
                if (dp.getIntensity() > ms2bp) {
                    ms2bp = dp.getIntensity();
                }
            }

            for (DataPoint dp : ms2spec) {
                if (dp.getIntensity() / ms2bp > this.msmsIntensityCutoff) {
                    Element p = compoundLibrary.createElement("p");
                    p.setAttribute("x", massFormat.format(dp.getMZ()));
                    p.setAttribute("y", intFormat.format(dp.getIntensity()));
                    mspeaks2.appendChild(p);
                }
            }
            compound.appendChild(spectrum2);
        }
        return compound;
    }

    /**
     * Writes SD-file records. Each record holds a mol block converted from SMILES, then NAME,
     * FORMULA and MW data items, then CASNO if present. PRECURSOR M/Z follows when MS/MS exist,
     * then NUM PEAKS with the peak list, and each record ends with $$$$.
     */
    private void writeSdfLibrary() {
        FileWriter writer;
        try {
            writer = new FileWriter(libraryFileName);
        } catch (Exception e) {
            new ErrorDialog("Failed to write out the library!", e);
            return;
        }
        StringBuffer content = new StringBuffer();
        String fieldSeparator = "\t";

        boolean writeFeature = false;
        for (CompoundFeature cf : cpdFeatureList) {
            int numPeaks = 0;
            DataPoint[] ms = null;
            DataPoint[] msms = null;
            double precursormz = 0.0;

            if (writeDetectedOnly && !cf.isDetected()) {
                writeFeature = false;
            } else {
                writeFeature = true;
            }
            if (writeFeature) {
                // The mol block is produced by LibraryUtils.convertSmilesToMol from the entity's
                // SMILES string.
                String molString = LibraryUtils.convertSmilesToMol(cf.getChemicalEntity().getSmiles(), false);
                content.append(molString + "\n");
                content.append(">  <" + "NAME" + ">" + "\n" + cf.getChemicalEntity().getPreferredName() + "\n\n");
                content.append(">  <" + "FORMULA" + ">" + "\n" + cf.getChemicalEntity().getMolecularFormula() + "\n\n");
                content.append(">  <" + "MW" + ">" + "\n" + massFormat.format(cf.getChemicalEntity().getExactMass()) + "\n\n");
                if (cf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS) != null) {
                    content.append(">  <" + "CASNO" + ">" + "\n" + cf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS).getId() + "\n\n");
                }
                ms = cf.getMs();
                if (cf.hasMsMs()) {
                    // The precursor is the primary adduct when it has MS/MS data. Otherwise it is
                    // the first adduct returned by the MS/MS map's key set, whose choice follows
                    // that map's iteration order.
                    if (cf.getAdductMSMSMap().containsKey(cf.getPrimaryAdduct())) {
                        precursormz = cf.getMajorExpectedMZ();
                        msms = centroided(cf.getMsMsForAdduct(cf.getPrimaryAdduct()));
                    } else {
                        Adduct ad = cf.getAdductMSMSMap().keySet().iterator().next();
                        precursormz = ad.getExactMonoisotopicMass();
                        msms = centroided(cf.getMsMsForAdduct(ad));
                    }
                    content.append(">  <" + "PRECURSOR M/Z" + ">" + "\n" + massFormat.format(precursormz) + "\n\n");
                }
                // MS/MS peaks are preferred. Without them the uncentroided MS1 points are listed.
                // Both go through reformatMsForMSP, so intensities are rescaled to a maximum of
                // 999.
                if (cf.hasMsMs()) {
                    content.append(">  <" + "NUM PEAKS" + ">" + "\n" + msms.length + "\n\n>  <MASS SPECTRAL PEAKS>\n");
                    content.append(reformatMsForMSP(msms));
                } else {
                    content.append(">  <" + "NUM PEAKS" + ">" + "\n" + ms.length + "\n\n>  <MASS SPECTRAL PEAKS>\n");
                    content.append(reformatMsForMSP(ms));
                }
                content.append("\n$$$$\n");
            }
        }

        //printing library hits
        if (libraryFeatureList != null) {
            for (LibraryFeature lf : libraryFeatureList) {
                String molString = LibraryUtils.convertSmilesToMol(lf.getChemicalEntity().getSmiles(), false);
                content.append(molString + "\n");
                content.append(">  <" + "NAME" + ">" + "\n" + lf.getChemicalEntity().getPreferredName() + "\n\n");
                content.append(">  <" + "FORMULA" + ">" + "\n" + lf.getChemicalEntity().getMolecularFormula() + "\n\n");
                content.append(">  <" + "MW" + ">" + "\n" + massFormat.format(lf.getChemicalEntity().getExactMass()) + "\n\n");
                if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS) != null) {
                    content.append(">  <" + "CASNO" + ">" + "\n" + lf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS).getId() + "\n\n");
                }

                DataPoint[] ms = lf.getCompleteMs();
                DataPoint[] msms = null;

                // When the primary adduct has MS/MS, its own centroided spectrum replaces the
                // complete one. Otherwise the first key of the MS/MS map supplies only the
                // precursor mass, and the complete MS/MS is kept.
                if (lf.getCompleteMsMs().length > 0) {
                    msms = centroided(lf.getCompleteMsMs());
                    double precursormz;
                    if (lf.getMsMsForAdduct(lf.getPrimaryAdduct()) != null) {
                        precursormz = lf.getPrimaryAdduct().getExactMonoisotopicMass();
                        msms = centroided(lf.getMsMsForAdduct(lf.getPrimaryAdduct()).getDataPoints());
                    } else {
                        Adduct ad = lf.getMsmsMap().keySet().iterator().next();
                        precursormz = ad.getExactMonoisotopicMass();
                        msms = centroided(lf.getCompleteMsMs());
                    }
                    content.append(">  <" + "PRECURSOR M/Z" + ">" + "\n" + massFormat.format(precursormz) + "\n\n");
                }
                if (lf.getCompleteMsMs().length > 0) {
                    content.append(">  <" + "NUM PEAKS" + ">" + "\n" + msms.length + "\n\n>  <MASS SPECTRAL PEAKS>\n");
                    content.append(reformatMsForMSP(msms));
                } else {
                    content.append(">  <" + "NUM PEAKS" + ">" + "\n" + ms.length + "\n\n>  <MASS SPECTRAL PEAKS>\n");
                    content.append(reformatMsForMSP(ms));
                }
                content.append("\n$$$$\n");
            }
        }

        try {
            writer.write(content.toString());
        } catch (Exception e) {
            new ErrorDialog("Failed to write out the library!", e);
            return;
        }
        try {
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //export library file to MSP format
    private void writeMspLibrary() {
        // Writes one MSP record per exported feature: NAME, FORMULA, SMILES, MW, optional RT
        // lines, IONMODE, PRECURSORTYPE, PRECURSORMZ, optional CAS#, then Num Peaks and the peak
        // list. Records are separated by a blank line.
        FileWriter writer;
        try {
            writer = new FileWriter(libraryFileName);
        } catch (Exception e) {
            new ErrorDialog("Failed to write out the library!", e);
            return;
        }
        StringBuffer content = new StringBuffer();

        String fieldSeparator = "\t";

        boolean writeFeature = false;
        for (CompoundFeature cf : cpdFeatureList) {
            int numPeaks = 0;
            DataPoint[] ms = null;
            DataPoint[] msms = null;
            double precursormz = 0.0;

            if (writeDetectedOnly && !cf.isDetected()) {
                writeFeature = false;
            } else {
                writeFeature = true;
            }
            if (writeFeature) {

                // Values are concatenated directly, so a null name, formula or SMILES appears as
                // the text "null". Unlike the other writers, no placeholder filtering is done
                // here.
                content.append("NAME: " + cf.getChemicalEntity().getPreferredName() + "\n");
                content.append("FORMULA: " + cf.getChemicalEntity().getMolecularFormula() + "\n");
                content.append("SMILES: " + cf.getChemicalEntity().getSmiles() + "\n");
                content.append("MW: " + massFormat.format(cf.getChemicalEntity().getExactMass()) + "\n");
                // A retention time of zero or less is treated as unknown. When it is positive,
                // both the RT and RETENTIONTIME keys are written with the same value.
                if (cf.getRetentionTime() > 0) {
                    content.append("RT: " + rtFormat.format(cf.getRetentionTime()) + "\n");
                    content.append("RETENTIONTIME: " + rtFormat.format(cf.getRetentionTime()) + "\n");

                }
                // The enum constant name is written, for example Positive or Negative, as returned
                // by name().
                content.append("IONMODE: " + cf.getAcquisitionMethod().getMethodPolarity().name() + "\n");

                ms = cf.getMs();
                Adduct ad = null;
                if (cf.hasMsMs()) {
                    // With MS/MS for the primary adduct, the precursor m/z is the feature's major
                    // expected m/z. Otherwise the first MS/MS adduct is used, and its exact
                    // monoisotopic mass becomes the precursor.
                    if (cf.getAdductMSMSMap().containsKey(cf.getPrimaryAdduct())) {
                        precursormz = cf.getMajorExpectedMZ();
                        msms = centroided(cf.getMsMsForAdduct(cf.getPrimaryAdduct()));
                        ad = cf.getPrimaryAdduct();
                    } else {
                        ad = cf.getAdductMSMSMap().keySet().iterator().next();
                        precursormz = ad.getExactMonoisotopicMass();
                        msms = centroided(cf.getMsMsForAdduct(ad));
                    }
                    content.append("PRECURSORTYPE: " + ad.getName() + "\n");
                    content.append("PRECURSORMZ: " + massFormat.format(precursormz) + "\n");

                } else { //use the primary adduct and its precursor mass if there is no MS2
                    precursormz = cf.getMajorExpectedMZ();
                    ad = cf.getPrimaryAdduct();
                    content.append("PRECURSORTYPE: " + ad.getName() + "\n");
                    content.append("PRECURSORMZ: " + massFormat.format(precursormz) + "\n");

                }
                if (cf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS) != null) {
                    content.append("CAS#: " + cf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS).getId() + "\n");
                }

                // The peak count is the length of the list actually written. That is the
                // centroided MS/MS list when present, otherwise the raw MS1 points.
                if (cf.hasMsMs()) {
                    content.append("Num Peaks: " + msms.length + "\n");
                    content.append(reformatMsForMSP(msms));
                } else {
                    content.append("Num Peaks: " + ms.length + "\n");
                    content.append(reformatMsForMSP(ms));
                }
                content.append("\n");

            }
        }

        //printing library hits
        if (libraryFeatureList != null) {
            // Library features are appended after the compound features, and every one is written
            // regardless of writeDetectedOnly.
            for (LibraryFeature lf : libraryFeatureList) {
                content.append("NAME: " + lf.getChemicalEntity().getPreferredName() + "\n");
                content.append("FORMULA: " + lf.getChemicalEntity().getMolecularFormula() + "\n");
                content.append("SMILES: " + lf.getChemicalEntity().getSmiles() + "\n");
                content.append("MW: " + massFormat.format(lf.getChemicalEntity().getExactMass()) + "\n");
                if (lf.getRetentionTime() > 0) {
                    content.append("RT: " + rtFormat.format(lf.getRetentionTime()) + "\n");
                    content.append("RETENTIONTIME: " + rtFormat.format(lf.getRetentionTime()) + "\n");
                }
                content.append("IONMODE: " + lf.getPolarity().name() + "\n");

                DataPoint[] ms = lf.getCompleteMs();
                DataPoint[] msms = null;
                Adduct ad = null;
                if (lf.getCompleteMsMs().length > 0) {
                    // This first centroided result is replaced in both branches below, which
                    // recompute msms from a specific adduct's MS/MS data.
                    msms = centroided(lf.getCompleteMsMs());
                    double precursormz;
                    if (lf.getMsMsForAdduct(lf.getPrimaryAdduct()) != null) {
                        precursormz = lf.getPrimaryAdduct().getExactMonoisotopicMass();
                        msms = centroided(lf.getMsMsForAdduct(lf.getPrimaryAdduct()).getDataPoints());
                        ad = lf.getPrimaryAdduct();
                    } else {
                        // When the primary adduct has no MS/MS, the first key of the MS/MS map
                        // supplies both the precursor mass and the spectrum.
                        ad = lf.getMsmsMap().keySet().iterator().next();
                        precursormz = ad.getExactMonoisotopicMass();
                        msms = centroided(lf.getMsMsForAdduct(ad).getDataPoints());
                    }
                    content.append("PRECURSORTYPE: " + ad.getName() + "\n");
                    content.append("PRECURSORMZ: " + massFormat.format(precursormz) + "\n");

                } else { //use the primary adduct and its precursor mass if there is no MS2
                    // Without MS/MS, the precursor m/z is the m/z of the highest isotope in the
                    // primary adduct's MS1 data, not a theoretical mass.
                    double precursormz = lf.getMsForAdduct(lf.getPrimaryAdduct()).getHighestIsotope().getMZ();
                    ad = lf.getPrimaryAdduct();
                    content.append("PRECURSORTYPE: " + ad.getName() + "\n");
                    content.append("PRECURSORMZ: " + massFormat.format(precursormz) + "\n");

                }
                if (lf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS) != null) {
                    content.append("CAS#: " + lf.getChemicalEntity().getIdForSource(CompoundIdSource.CAS).getId() + "\n");
                }

                if (lf.getCompleteMsMs().length > 0) {
                    content.append("Num Peaks: " + msms.length + "\n");
                    content.append(reformatMsForMSP(msms));
                } else {
                    content.append("Num Peaks: " + ms.length + "\n");
                    content.append(reformatMsForMSP(ms));
                }
                content.append("\n");
            }
        }

        try {
            // Only this write failure is reported to the user. A failure during close is just
            // printed.
            writer.write(content.toString());
        } catch (Exception e) {
            new ErrorDialog("Failed to write out the library!", e);
            return;
        }
        try {
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every MS/MS spectrum written by the CEF, SDF and MSP writers passes through here. MS1 points
     * are written without centroiding.
     */
    private DataPoint[] centroided(DataPoint[] msms) {
        return SpectrumCentroidingUtils.centroidWithDefaults(msms);
    }

    //change the format of MS or MS/MS according to msp library file
    private String reformatMsForMSP(DataPoint[] ms2reformat) {
        // Rescales intensities so the largest becomes 999 and the others keep their ratio to it.
        // For example, with a maximum of 1000, an intensity of 500 gives round(49950) / 100.00 =
        // 499.5. An empty array returns an empty string.
        String formattedMs = "";
        double maxIntensity = 0;

        for (DataPoint dp : ms2reformat) {
            if (dp.getIntensity() > maxIntensity) {
                maxIntensity = dp.getIntensity();
            }
        }

        for (DataPoint dp : ms2reformat) {
            String mz = massFormat.format(dp.getMZ());

            //Scale to a maximum of 999, rounded to two decimal places
            String intensity = Double.toString(Math.round(dp.getIntensity() / maxIntensity * 99900) / 100.00);
            // Each peak becomes one line holding the m/z, a space and the scaled intensity, in
            // input order.
            formattedMs = formattedMs + mz + " " + intensity + "\n";
        }

        return formattedMs;
    }

    /**
     * Only the CEF writer reads this value. A null or empty name falls back to the output file's
     * base name.
     */
    public void setLibraryNameField(String libraryNameField) {
        this.libraryNameField = libraryNameField;
    }

    /**
     * Only the CEF writer reads this value. A null or empty id is replaced by a new random UUID on
     * every export.
     */
    public void setLibraryIdField(String libraryIdField) {
        this.libraryIdField = libraryIdField;
    }

    /**
     * Only the CEF writer reads this value. A null description is written as an empty attribute.
     */
    public void setLibraryDescriptionField(String libraryDescriptionField) {
        this.libraryDescriptionField = libraryDescriptionField;
    }

}
