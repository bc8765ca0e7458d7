/*
 * Reads compound library files into in-memory CompoundLibrary objects. run walks the files in
 * order and uses readLibraryFile to choose the TSV or CEF parser by extension. Each parser builds
 * LibraryFeatureImpl entries around a ChemicalEntityImpl, attaching ids, plate position,
 * retention, annotations, and MS or MS/MS patterns per adduct or fragment. Adduct names are
 * resolved against the global adduct list. readLibraryFile and reportSkipped are package-private
 * and are also called by MassSpecLibraryDatabaseImportTask; the libraries built here are handed
 * out by getCreatedObjects.
 */
package com.solleren.clusterfinder.modules.msdblib;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.IsotopicPattern;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.data.impl.ChemicalEntityImpl;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.data.impl.CompoundLibraryImpl;
import com.solleren.clusterfinder.data.impl.FragmentImpl;
import com.solleren.clusterfinder.data.impl.LibraryFeatureImpl;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;
import com.solleren.clusterfinder.data.impl.SimpleIsotopicPattern;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.LibraryWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FilenameUtils;
import org.openscience.cdk.formula.IsotopePattern;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads compound libraries from CEF files (the layout LibraryWriter writes) or from TSV files (its
 * 13-column table). Each file gives one library, or all files are merged into the first one when
 * separate libraries are not wanted. An entry that cannot be read is skipped; the skipped entries
 * of a file are reported in one error dialog and kept as the task's error message. A file that cannot
 * be read at all ends the task in ERROR.
 */
public class MassSpecLibraryImportTask extends AbstractTask {

	private final File[] libraryFiles;
	private final boolean separateLibraries;
	/**
	 * Filled during run. When libraries are merged it holds a single library whose feature list
	 * grows with each file.
	 */
	private final ArrayList<CompoundLibrary> libraries = new ArrayList<>();
	private int processedFiles = 0;
	private String taskDescription = "Importing compound libraries";

	public MassSpecLibraryImportTask(ParameterSet parameters) {
		this(parameters.getParameter(MassSpecLibraryImportParameters.LibFiles).getValue(),
				parameters.getParameter(MassSpecLibraryImportParameters.separateLibraries).getValue());
	}

	public MassSpecLibraryImportTask(File[] files, boolean separateLibraries) {
		// A null file array becomes an empty one, so run and getFinishedPercentage never see null.
		this.libraryFiles = files == null ? new File[0] : files;
		this.separateLibraries = separateLibraries;
	}

	@Override
	public void run() {
		setStatus(TaskStatus.PROCESSING);
		for (File file : libraryFiles) {
			// Cancellation is only checked between files, so a file already being parsed is read
			// to the end first.
			if (isCanceled()) return;
			taskDescription = "Importing compound library " + file.getName();
			try {
				List<String> skipped = new ArrayList<>();
				CompoundLibrary lib = readLibraryFile(file, skipped);
				// Each file's report is shown in its own dialog, but errorMessage keeps only the
				// last file that had skipped entries.
				if (!skipped.isEmpty()) errorMessage = reportSkipped(file, skipped);
				// The first file always starts a library. For example, with three files and
				// separateLibraries false, files two and three add their features to library 0,
				// whose name, path and polarity stay those of file one.
				if (separateLibraries || libraries.isEmpty()) {
					libraries.add(lib);
				} else {
					for (LibraryFeature lf : lib.getFeatures()) libraries.get(0).addLibraryFeature(lf);
				}
			} catch (Exception e) {
				errorMessage = "Failed to import library " + file.getName() + ": " + e.getMessage();
				new ErrorDialog("Failed to import library " + file.getName() + "!", e);
				setStatus(TaskStatus.ERROR);
				return;
			}
			processedFiles++;
		}
		setStatus(TaskStatus.FINISHED);
	}

	/**
	 * Reports the skipped entries of the file in one error dialog, which does not hold up the task.
	 * 
	 * @return the report text
	 */
	static String reportSkipped(File file, List<String> skipped) {
		// For example, two skipped lines of lib.tsv give the heading "2 entries of lib.tsv could
		// not be read and were skipped:" followed by the two lines.
		String msg = skipped.size() + " entries of " + file.getName() + " could not be read and were skipped:\n"
				+ String.join("\n", skipped);
		new ErrorDialog(msg, null);
		return msg;
	}

	/**
	 * Reads a CEF file, or a TSV file when the extension is "tsv".
	 * 
	 * @param skipped receives one line per entry that could not be read
	 */
	static CompoundLibrary readLibraryFile(File file, List<String> skipped) throws Exception {
		// The comparison ignores case, so ".TSV" also counts. Every other file, whatever its
		// extension, goes to the CEF parser.
		if (LibraryFormat.TSV.getExtension().equalsIgnoreCase(FilenameUtils.getExtension(file.getName()))) {
			return readTsvLibrary(file, skipped);
		}
		return readCefLibrary(file, skipped);
	}

	private static CompoundLibrary newLibrary(File file, String name) {
		// A missing or empty name falls back to the file name without its extension, so
		// "plate1.cef" gives "plate1". TSV files always take this path because they pass null.
		CompoundLibrary lib = new CompoundLibraryImpl(
				name == null || name.isEmpty() ? FilenameUtils.getBaseName(file.getName()) : name);
		lib.setLibraryFileName(file.getName());
		lib.setAbsolutePath(file.getAbsolutePath());
		return lib;
	}

	private static CompoundLibrary readCefLibrary(File file, List<String> skipped) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// External entities, external DTD loading and XInclude are turned off, so the parser does
		// not read resources that the document refers to outside the file.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		Element root = dbf.newDocumentBuilder().parse(file).getDocumentElement();
		// A root element other than CEF rejects the whole file.
		if (!root.getTagName().equals("CEF")) throw new IllegalArgumentException("not a CEF file");
		CompoundLibrary lib = newLibrary(file, root.getAttribute(LibraryWriter.LIB_NAME_ATTRIBUTE));
		lib.setLibraryDescription(root.getAttribute(LibraryWriter.LIB_DESCRIPTION_ATTRIBUTE));
		// DOM getAttribute returns an empty string for a missing attribute, so the id is set only
		// when present. The description takes an empty string as is.
		if (!root.getAttribute(LibraryWriter.LIB_ID_ATTRIBUTE).isEmpty())
			lib.setLibraryId(root.getAttribute(LibraryWriter.LIB_ID_ATTRIBUTE));
		// getElementsByTagName searches all descendants, so Compound elements are found at any
		// depth.
		NodeList compounds = root.getElementsByTagName("Compound");
		for (int i = 0; i < compounds.getLength(); i++) {
			Element compound = (Element) compounds.item(i);
			try {
				addFeature(lib, readCompound(compound));
			} catch (Exception e) {
				// Entries are numbered from 1 in document order, and the Molecule name is added
				// when there is one.
				Element mol = first(compound, "Molecule");
				skipped.add("Compound " + (i + 1) + (mol != null ? " (" + mol.getAttribute("name") + ")" : "") + ": " + e.getMessage());
			}
		}
		return lib;
	}

	private static void addFeature(CompoundLibrary lib, LibraryFeature lf) {
		lib.addLibraryFeature(lf);
		// The library's polarity comes from the first entry added; later entries with another
		// polarity do not change it.
		if (lib.getPolarity() == null) lib.setPolarity(lf.getPolarity());
	}

	private static LibraryFeature readCompound(Element compound) throws Exception {
		Element mol = first(compound, "Molecule");
		if (mol == null) throw new IllegalArgumentException("no Molecule element");
		ChemicalEntity ce = new ChemicalEntityImpl(mol.getAttribute("formula"), mol.getAttribute("name"),
				mol.getAttribute("SMILES"), null);
		for (Element acc : elements(mol, "Accession")) {
			String db = acc.getAttribute("db");
			CompoundIdSource src = db.equals(LibraryWriter.casDb) ? CompoundIdSource.CAS
					: db.equals(LibraryWriter.keggDb) ? CompoundIdSource.KEGG
					: db.equals(LibraryWriter.pubChemDb) ? CompoundIdSource.PUBCHEM : null;
			if (src != null && !acc.getAttribute("id").isEmpty()) ce.setPrimaryId(new CompoundId(acc.getAttribute("id"), src));
		}
		Element plate = first(mol, "PlateLocation");
		// Row and col are parsed only when plateId is non-empty; a missing or non-numeric value
		// then throws and the compound is skipped.
		if (plate != null && !plate.getAttribute("plateId").isEmpty()) {
			ce.setPlateId(plate.getAttribute("plateId"));
			ce.setPlateLocation(Integer.parseInt(plate.getAttribute("row")), Integer.parseInt(plate.getAttribute("col")));
		}
		LibraryFeatureImpl lf = new LibraryFeatureImpl(ce);
		if (!compound.getAttribute("featureId").isEmpty()) lf.setFeatureId(compound.getAttribute("featureId"));
		Element location = first(compound, "Location");
		if (location != null && !location.getAttribute("rt").isEmpty())
			lf.setRetention(Double.parseDouble(location.getAttribute("rt")));
		for (Element a : elements(compound, "Annotation")) {
			// A created or modified date that fails to parse with LibraryWriter.dateFormat skips
			// the whole compound.
			lf.addAnnotation(new LibraryFeatureAnnotation(lf, a.getAttribute("annotationId"), a.getTextContent(),
					LibraryWriter.dateFormat.parse(a.getAttribute("created")),
					LibraryWriter.dateFormat.parse(a.getAttribute("modified"))));
		}
		// Polarity starts positive and turns negative once any spectrum's MSDetails has p="-", and
		// it never switches back. Fragments built before that spectrum therefore keep positive
		// polarity, while later ones get negative.
		Polarity polarity = Polarity.Positive;
		for (Element spectrum : elements(compound, "Spectrum")) {
			Element details = first(spectrum, "MSDetails");
			if (details != null && details.getAttribute("p").equals("-")) polarity = Polarity.Negative;
			List<Element> peaks = elements(spectrum, "p");
			DataPoint[] points = new DataPoint[peaks.size()];
			for (int i = 0; i < points.length; i++) {
				points[i] = new SimpleDataPoint(Double.parseDouble(peaks.get(i).getAttribute("x")),
						Double.parseDouble(peaks.get(i).getAttribute("y")));
			}
			IsotopicPattern ip = new SimpleIsotopicPattern(points, IsotopePatternStatus.PREDICTED, "");
			// A fragment attribute makes a fragment MS. Type equal to LibraryWriter.msmsSpectrum
			// makes an MS/MS for the adduct, and anything else makes an MS for the adduct. The
			// last two fail on an unknown adduct name.
			if (!spectrum.getAttribute("fragment").isEmpty()) {
				FragmentImpl fragment = new FragmentImpl(spectrum.getAttribute("fragment"), points, polarity);
				// The fragment's charge is taken from the first peak's z attribute only.
				if (!peaks.isEmpty() && !peaks.get(0).getAttribute("z").isEmpty())
					fragment.setCharge(Integer.parseInt(peaks.get(0).getAttribute("z")));
				lf.setMsForFragment(ip, fragment);
			} else if (LibraryWriter.msmsSpectrum.equals(spectrum.getAttribute("type"))) {
				lf.setMsMsForAdduct(ip, adduct(spectrum.getAttribute("adduct")));
			} else {
				lf.setMsForAdduct(ip, adduct(spectrum.getAttribute("adduct")));
			}
		}
		// valueOf needs the exact constant name; any other value throws and skips the compound.
		if (!compound.getAttribute("featureType").isEmpty())
			lf.setFeatureType(FeatureType.valueOf(compound.getAttribute("featureType")));
		lf.setPolarity(polarity);
		return lf;
	}

	/**
	 * Matches codes like "PA1R3V12": plate "A1", row 3, col 12. The plate group is greedy, so the
	 * last R followed by digits and V ends it.
	 */
	private static final Pattern plateLocation = Pattern.compile("P(.+)R(\\d+)V(\\d+)");

	/**
	 * TSV columns: Location, PubChem ID, Name, Formula, SMILES, MS method, MS mode, Adduct type,
	 * M/Z, Retention, HMDB, KEGG, METLIN. The first line is the header. The adduct's MS is the
	 * isotope pattern predicted from the formula, or the M/Z alone when there is no formula.
	 */
	private static CompoundLibrary readTsvLibrary(File file, List<String> skipped) throws Exception {
		// Files.readAllLines decodes as UTF-8, and a malformed byte sequence fails the whole file.
		List<String> lines = Files.readAllLines(file.toPath());
		CompoundLibrary lib = newLibrary(file, null);
		// Starting at 1 skips the header line. Blank lines are passed over without being reported.
		for (int i = 1; i < lines.size(); i++) {
			if (lines.get(i).trim().isEmpty()) continue;
			// A limit of -1 keeps trailing empty fields, so a line whose HMDB, KEGG and METLIN
			// cells are empty still has 13 fields.
			String[] f = lines.get(i).split("\t", -1);
			try {
				if (f.length < 13) throw new IllegalArgumentException("13 columns expected, found " + f.length);
				ChemicalEntity ce = new ChemicalEntityImpl(f[3], f[2], f[4], null);
				// Pairs sources with column indexes: PubChem in 1, HMDB in 10, KEGG in 11 and
				// METLIN in 12. Empty cells add no id.
				CompoundIdSource[] sources = { CompoundIdSource.PUBCHEM, CompoundIdSource.HMDB, CompoundIdSource.KEGG, CompoundIdSource.METLIN };
				int[] columns = { 1, 10, 11, 12 };
				for (int c = 0; c < columns.length; c++) {
					if (!f[columns[c]].isEmpty()) ce.setPrimaryId(new CompoundId(f[columns[c]], sources[c]));
				}
				// A location that does not match the pattern is ignored rather than failing the
				// line.
				Matcher m = plateLocation.matcher(f[0]);
				if (m.matches()) {
					ce.setPlateId(m.group(1));
					ce.setPlateLocation(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
				}
				LibraryFeatureImpl lf = new LibraryFeatureImpl(ce);
				// valueOf needs the exact constant name, such as "Negative"; an empty cell means
				// positive.
				Polarity polarity = f[6].isEmpty() ? Polarity.Positive : Polarity.valueOf(f[6]);
				if (!f[9].isEmpty()) lf.setRetention(Double.parseDouble(f[9]));
				// One point at the M/Z value with intensity 1, or at 0 when the cell is empty. It
				// is used for fragments and when no predicted pattern is available.
				DataPoint[] mzPoint = { new SimpleDataPoint(f[8].isEmpty() ? 0 : Double.parseDouble(f[8]), 1) };
				// An adduct cell starting with "Possible fragment of" becomes a fragment named by
				// the whole cell. An empty adduct cell leaves the entry without any MS.
				if (f[7].startsWith("Possible fragment of")) {
					lf.setMsForFragment(new SimpleIsotopicPattern(mzPoint, IsotopePatternStatus.PREDICTED, ""),
							new FragmentImpl(f[7], mzPoint, polarity));
				} else if (!f[7].isEmpty()) {
					Adduct ad = adduct(f[7]);
					// The pattern predicted from the formula and adduct is used when it has peaks.
					// With no formula or an empty pattern, the M/Z point is used instead.
					IsotopePattern pattern = f[3].isEmpty() ? null : new AdductImpl(f[3], ad).getIsotopePattern();
					if (pattern != null && pattern.getNumberOfIsotopes() > 0) lf.setMsForAdduct(pattern, ad);
					else lf.setMsForAdduct(new SimpleIsotopicPattern(mzPoint, IsotopePatternStatus.PREDICTED, ""), ad);
				}
				lf.setPolarity(polarity);
				addFeature(lib, lf);
			} catch (Exception e) {
				skipped.add("Line " + (i + 1) + (f.length > 2 ? " (" + f[2] + ")" : "") + ": " + e.getMessage());
			}
		}
		return lib;
	}

	private static Adduct adduct(String name) {
		Adduct ad = ClusterFinderCore.getAdductList().getAdductByName(name);
		if (ad == null) throw new IllegalArgumentException("unknown adduct \"" + name + "\"");
		return ad;
	}

	/**
	 * Returns the first descendant with that tag in document order, not only a direct child, or
	 * null when there is none.
	 */
	private static Element first(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	private static List<Element> elements(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
		return list;
	}

	@Override
	public String getTaskDescription() {
		return taskDescription;
	}

	@Override
	public double getFinishedPercentage() {
		// Fraction of files done: 2 of 4 gives 0.5. With no files it returns 0 instead of dividing
		// by zero.
		return libraryFiles.length == 0 ? 0 : (double) processedFiles / libraryFiles.length;
	}

	/**
	 * @return the imported libraries as a CompoundLibrary[]
	 */
	@Override
	public Object[] getCreatedObjects() {
		// The array's runtime type is CompoundLibrary[], so callers can cast the result to it.
		// Before run it is empty.
		return libraries.toArray(new CompoundLibrary[libraries.size()]);
	}

}
