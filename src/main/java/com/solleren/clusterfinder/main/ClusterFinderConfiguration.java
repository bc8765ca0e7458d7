/*
 * Holds the general preferences and a lazily built parameter set for each module class, and reads
 * and writes them as one XML document. getModuleParameters caches each set in an insertion-ordered
 * map, so a saved file lists modules in the order their sets were first requested.
 * saveConfiguration first requests the set of every registered module, so each one appears in the
 * file. loadConfiguration parses the file and hands the preferences element and each known
 * module's parameters element to the existing objects, logging and skipping module entries that
 * fail. The format, tolerance and range getters read the current preference value on each call.
 */
package com.solleren.clusterfinder.main;

import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.modules.ClusterFinderModule;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.MZTolerance;
import com.solleren.clusterfinder.parameters.types.RTTolerance;
import com.solleren.clusterfinder.utils.Range;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The program's configuration: the general preferences and one parameter set per module, saved
 * together in one XML file:
 * {@code <configuration><preferences>..</preferences><modules><module class="..."><parameters>..}.
 * Loading copies the values into the existing parameter objects, so references to them stay valid.
 */
public class ClusterFinderConfiguration {

    private static final Logger logger = Logger.getLogger(ClusterFinderConfiguration.class.getName());

    private final ClusterFinderPreferences preferences = new ClusterFinderPreferences();
    /**
     * Keyed by module class. The LinkedHashMap keeps first-request order, which becomes the order
     * of module elements in a saved file. It is accessed under this object's lock in
     * getModuleParameters and saveConfiguration.
     */
    private final Map<Class<? extends ClusterFinderModule>, ParameterSet> moduleParameters = new LinkedHashMap<>();

    public ClusterFinderPreferences getPreferences() {
        return preferences;
    }

    /**
     * @return the module's parameter set, created on first use from the module's parameter set
     *         class; an empty set for a module without one
     */
    public synchronized ParameterSet getModuleParameters(Class<? extends ClusterFinderModule> moduleClass) {
        // On a cache hit, every later call for the class returns the same set object, so values
        // loaded into it reach all holders.
        ParameterSet set = moduleParameters.get(moduleClass);
        if (set != null) return set;
        try {
            // A registered instance is tried first. An unregistered module class is instantiated
            // through its no-argument constructor only to learn its parameter set class.
            ClusterFinderModule module = ClusterFinderCore.getModuleInstance(moduleClass);
            if (module == null) module = moduleClass.getDeclaredConstructor().newInstance();
            Class<? extends ParameterSet> setClass = module.getParameterSetClass();
            // A module without a parameter set class gets an empty set, so callers never receive
            // null.
            set = setClass == null ? new SimpleParameterSet(new Parameter[0]) : setClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures, such as a missing no-argument constructor or one that throws,
            // become an unchecked exception naming the module class.
            throw new IllegalStateException("Cannot create the parameters of " + moduleClass.getName(), e);
        }
        moduleParameters.put(moduleClass, set);
        return set;
    }

    public NumberFormat getMZFormat() {
        return preferences.getParameter(ClusterFinderPreferences.mzFormat).getValue();
    }

    public NumberFormat getRTFormat() {
        return preferences.getParameter(ClusterFinderPreferences.rtFormat).getValue();
    }

    public NumberFormat getIntensityFormat() {
        return preferences.getParameter(ClusterFinderPreferences.intensityFormat).getValue();
    }

    public MZTolerance getMZtolerance() {
        return preferences.getParameter(ClusterFinderPreferences.mzTolerance).getValue();
    }

    /**
     * @return the MS/MS precursor tolerance (msmsMzTolerance)
     */
    public MZTolerance getMSMStolerance() {
        return preferences.getParameter(ClusterFinderPreferences.msmsMzTolerance).getValue();
    }

    public RTTolerance getRTtolerance() {
        return preferences.getParameter(ClusterFinderPreferences.rtTolerance).getValue();
    }

    public Range getPeakWidthRange() {
        return preferences.getParameter(ClusterFinderPreferences.peakWidthRange).getValue();
    }

    public boolean saveResults() {
        // Boolean.TRUE.equals makes a null value read as false.
        return Boolean.TRUE.equals(preferences.getParameter(ClusterFinderPreferences.saveResults).getValue());
    }

    /**
     * Loads the values in the file into the current preferences and module parameters. Modules and
     * parameters the program does not know are skipped.
     */
    public void loadConfiguration(File file) throws IOException {
        Document doc;
        try {
            // Parser and XML errors are rethrown as IOException, so callers handle one exception
            // type; a file that cannot be opened already throws IOException.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot read configuration " + file, e);
        }
        // getElementsByTagName searches all descendants, so the first preferences element anywhere
        // in the document is used and any others are ignored.
        NodeList prefs = doc.getDocumentElement().getElementsByTagName("preferences");
        if (prefs.getLength() > 0) preferences.loadValuesFromXML((Element) prefs.item(0));
        NodeList modules = doc.getDocumentElement().getElementsByTagName("module");
        for (int i = 0; i < modules.getLength(); i++) {
            Element module = (Element) modules.item(i);
            // Only the first parameters element inside a module element is loaded; a module
            // element without one is skipped.
            NodeList params = module.getElementsByTagName("parameters");
            try {
                // The class is looked up without being initialized. Only ClusterFinderModule
                // subclasses are accepted, and getModuleParameters creates their set if none
                // exists yet.
                Class<?> c = Class.forName(module.getAttribute("class"), false, getClass().getClassLoader());
                if (ClusterFinderModule.class.isAssignableFrom(c) && params.getLength() > 0) {
                    getModuleParameters(c.asSubclass(ClusterFinderModule.class)).loadValuesFromXML((Element) params.item(0));
                }
            } catch (ClassNotFoundException | RuntimeException e) {
                // Unknown class names and any runtime failure while loading one module are logged,
                // and the loop continues with the next module.
                logger.warning("Skipping parameters of module " + module.getAttribute("class") + ": " + e);
            }
        }
    }

    /**
     * Saves the preferences and the parameters of every registered module (and of every other
     * module whose parameters were used).
     */
    public void saveConfiguration(File file) throws IOException {
        // Requesting each registered module's set adds it to the map, so modules never used in
        // this session are still written, with their current default values.
        for (ClusterFinderModule module : ClusterFinderCore.getAllModules()) getModuleParameters(module.getClass());
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("configuration");
            doc.appendChild(root);
            Element prefs = doc.createElement("preferences");
            root.appendChild(prefs);
            preferences.saveValuesToXML(prefs);
            Element modules = doc.createElement("modules");
            root.appendChild(modules);
            // The map is iterated under the same lock getModuleParameters uses, so no set can be
            // added while entries are being written.
            synchronized (this) {
                for (Map.Entry<Class<? extends ClusterFinderModule>, ParameterSet> entry : moduleParameters.entrySet()) {
                    Element module = doc.createElement("module");
                    module.setAttribute("class", entry.getKey().getName());
                    Element params = doc.createElement("parameters");
                    module.appendChild(params);
                    modules.appendChild(module);
                    // Each set writes into its own parameters child, and module elements appear in
                    // map order.
                    entry.getValue().saveValuesToXML(params);
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets four spaces per nesting level through a transformer-specific output property;
            // INDENT alone does not set the width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        } catch (ParserConfigurationException | TransformerException e) {
            // Document-building and transform errors become IOException, as in loadConfiguration.
            throw new IOException("Cannot write configuration " + file, e);
        }
    }
}
