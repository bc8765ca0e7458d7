/*
 * Keeps in-memory lists of adducts and mass differences that the editor table reads, and writes
 * edits to a database through ChemicalModificationDatabaseUtils. Adducts can also be read from or
 * written to an XML file: an ADDUCTLIST element holding ADDUCT elements with NAME, ADDED_GROUP,
 * REMOVED_GROUP, CHARGE and UNITS attributes. The database loaders clear a list before filling it,
 * while the file loader appends. The add and delete methods call the database first and change the
 * list only if that call returns normally. The update methods touch only the database.
 */
package com.solleren.clusterfinder.desktop.msmls.adductmanipulation;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdductList {
   
    /**
     * Adducts are kept in load and insertion order. The getters hand out new arrays, but the
     * Adduct objects in them are the same ones this list holds.
     */
    private ArrayList<Adduct> adductList;
    private ArrayList<MassDifference> massDiffList;

    private final Logger logger = Logger.getLogger(getClass().getName());

    public static final String ACTIVE_ADDUCT = "COMMON";
    public static final String INACTIVE_ADDUCT = "RARE";
    
    public AdductList() {
        adductList = new ArrayList<>();
        massDiffList = new ArrayList<>();
    }

    /**
     * The file is parsed with external entities and external DTD loading turned off. One
     * AdductImpl is appended per ADDUCT element without clearing the list, so loading the same
     * file twice doubles the entries. Any parse, XPath or construction failure is rethrown wrapped
     * in an IOException, and adducts added before the failing element stay in the list.
     */
    public void loadAdductList(File file) throws IOException {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs from the loaded file
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document savedList = dBuilder.parse(file);

            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();
            // The leading double slash matches ADDUCTLIST elements at any depth, not just at the
            // root.
            XPathExpression expr = xpath.compile("//ADDUCTLIST/ADDUCT");

            // query the document
            NodeList nodes = (NodeList) expr.evaluate(savedList, XPathConstants.NODESET);

            if (nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element adductElement = (Element) nodes.item(i);
                    Adduct newAdduct = new AdductImpl(adductElement);
                    adductList.add(newAdduct);
                }
            }
            logger.info("Loaded adducts from file " + file);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes every in-memory adduct in list order. UNITS carries the oligomer state and
     * REMOVED_GROUP the neutral-loss string, which is the same mapping AdductTableModel shows.
     * Failures are not thrown; they open an ErrorDialog, so a caller cannot tell from the return
     * whether the file was written.
     */
    public void saveAdductList(File file) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document listToSave = dBuilder.newDocument();
            Element aList = listToSave.createElement("ADDUCTLIST");
            listToSave.appendChild(aList);

            for (Adduct currentAdduct : adductList) {
                Element adductElement = listToSave.createElement("ADDUCT");
                adductElement.setAttribute("NAME", currentAdduct.getName());
                adductElement.setAttribute("ADDED_GROUP", currentAdduct.getAddedGroupString());
                adductElement.setAttribute("REMOVED_GROUP", currentAdduct.getNeutralLossString());
                adductElement.setAttribute("CHARGE", Integer.toString(currentAdduct.getCharge()));
                adductElement.setAttribute("UNITS", Integer.toString(currentAdduct.getOligoState()));

                aList.appendChild(adductElement);
            }

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer transformer = transfac.newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // This output property sets a four-space indent width for the Apache-based transformer
            // that ships with the JDK; the standard INDENT property alone does not fix a width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            StreamResult result = new StreamResult(new FileOutputStream(file));
            DOMSource source = new DOMSource(listToSave);
            transformer.transform(source, result);

            logger.info("Saved adducts to file " + file);

        } catch (Exception e) {
            new ErrorDialog("Failed to save adduct list!", e);
        }
    }

    /**
     * The list is cleared before the query. If loading fails, the error dialog is shown and the
     * list stays empty; a null or empty result also leaves it empty.
     */
    public void loadAdductListFromDatabase(String activeAdduct){
        adductList.clear();
        Collection<Adduct> adductsToLoad = new ArrayList<>();
        try {
            adductsToLoad = ChemicalModificationDatabaseUtils.loadAdductsFromDatabase();
        } catch (Exception e) {
            new ErrorDialog("Failed to load adduct list!", e);
        }
        if (adductsToLoad != null && !adductsToLoad.isEmpty()) {
            adductList.addAll(adductsToLoad);
        }
    }
    
    /**
     * Mass differences follow the same clear-then-fill pattern as the adduct loader. A failure or
     * an empty result leaves massDiffList empty.
     */
    public void loadMassDiffListFromDatabase(){
        massDiffList.clear();
        Collection<MassDifference> diffsToLoad = new ArrayList<>();
        try {
            diffsToLoad = ChemicalModificationDatabaseUtils.loadMassDiffListFromDatabase();
        } catch (Exception e) {
            new ErrorDialog("Failed to load adduct list!", e);
        }
        if (diffsToLoad != null && !diffsToLoad.isEmpty()) {
            massDiffList.addAll(diffsToLoad);
        }
    }
    
    /**
     * Checks for an exact, case-sensitive name match across the whole list. Returns true when the
     * list is empty, for example before anything is loaded.
     */
    public boolean adductNameAvailable (String queryName) {
        boolean nameAvailable = true;
        for (Adduct ad : adductList) {
            if (ad.getName().equals(queryName)) {
                nameAvailable = false;
                break;
            }
        }
        return nameAvailable;
    }
    
    /**
     * Checks names against massDiffList only, so a mass difference may share a name with an
     * adduct.
     */
    public boolean diffNameAvailable (String queryName) {
        boolean nameAvailable = true;
        for (MassDifference ad : massDiffList) {
            if (ad.getName().equals(queryName)) {
                nameAvailable = false;
                break;
            }
        }
        return nameAvailable;
    }

    public Adduct[] getAdducts() {
        return adductList.toArray(new Adduct[adductList.size()]);
    }
    
    public com.solleren.clusterfinder.data.MassDifference[] getMassDiffs() {
        return massDiffList.toArray(new MassDifference[massDiffList.size()]);
    }

    /**
     * The matching active adducts go into a HashSet, so entries equal under Adduct's equals and
     * hashCode collapse to one. Arrays.sort on the resulting Object array requires Adduct to be
     * Comparable; otherwise it throws ClassCastException.
     */
    public Adduct[] getActiveAdductsForPolarity(Polarity pol) {
        HashSet<Adduct> adductsForPolarity = new HashSet<>();
        for (Adduct ad : this.adductList) {
            if (ad.isActive() && ad.getPolarity().equals(pol)) {
                adductsForPolarity.add(ad);
            }
        }
        Adduct[] adductList = adductsForPolarity.toArray(new Adduct[adductsForPolarity.size()]);
        Arrays.sort(adductList);
        return adductList;
    }
    
    /**
     * Uses the same polarity filter but skips the active check and the sort. The order therefore
     * follows HashSet iteration and can differ from list order.
     */
    public Adduct[] getAdductsForPolarity(Polarity pol) {
        HashSet<Adduct> adductsForPolarity = new HashSet<>();
        for (Adduct ad : adductList) {
            if (ad.getPolarity().equals(pol)) {
                adductsForPolarity.add(ad);
            }
        }
        return adductsForPolarity.toArray(new Adduct[adductsForPolarity.size()]);
    }
    
    /**
     * M-H is added first whenever it exists, even if inactive. Then each active adduct is added if
     * it has oligomer state 1, an empty removed group and a non-empty added group. For example, an
     * active adduct with oligomer 1, added group "Na" and removed group "" qualifies. The contains
     * check stops M-H from being added twice. The final sort reorders everything, so M-H does not
     * stay first.
     */
    public Adduct[] getDefaultAdducts () {
        ArrayList<Adduct> defaults = new ArrayList<>();
        Adduct mMinusH = getAdductByName("M-H"); //get the M-H adduct explicitely 
        if (mMinusH != null) {
            defaults.add(mMinusH);
        }
        for (Adduct ad : adductList) {
            if (ad.getOligoState() == 1 && ad.getNeutralLossString().isEmpty() 
                    && (!ad.getAddedGroupString().isEmpty()) && ad.isActive()) {
                if (!defaults.contains(ad)) {
                    defaults.add(ad);
                }
            }
        }
        Adduct[] result = defaults.toArray(new Adduct[defaults.size()]);
        Arrays.sort(result);
        
        return result;
    } 

    /**
     * Linear search that returns the first exact name match, or null if there is none.
     */
    public Adduct getAdductByName(String name) {
        Adduct returnAdduct = null;
        for (Adduct ad : adductList) {
            if (ad.getName().equals(name)) {
                returnAdduct = ad;
                break;
            }
        }
        return returnAdduct;
    }

    //update adduct active state
    public void updateAdductActiveState(Adduct selectedAdduct) throws Exception {
        ChemicalModificationDatabaseUtils.updateAdductActiveState(selectedAdduct);
    }

    /**
     * The database insert runs first. If it throws, the in-memory list is left unchanged.
     */
    public void addNewAdductToDatabase(Adduct newAdduct) throws Exception {
        ChemicalModificationDatabaseUtils.addNewAdductToDatabase(newAdduct);
        adductList.add(newAdduct);
    }

    /**
     * remove uses equals and drops only the first equal element. It runs only after the database
     * delete returns normally.
     */
    public void deleteAdductFromDatabase(Adduct selectedAdduct) throws Exception {
        ChemicalModificationDatabaseUtils.deleteAdduct(selectedAdduct);
        adductList.remove(selectedAdduct);
    }

    /**
     * Updates the database row found by oldName. The in-memory list reflects the change only if
     * adductToUpdate is an object the list already holds.
     */
    public void updateAdductData(String oldName, Adduct adductToUpdate) throws Exception {
        ChemicalModificationDatabaseUtils.updateAdductData(oldName, adductToUpdate);
    }
    
    /**
     * Only the database changes. The caller must already have set the enabled flag on the shared
     * object.
     */
    public void updateMassDiffActiveState(MassDifference delectedDiff) throws Exception {
        ChemicalModificationDatabaseUtils.updateMassDiffActiveState(delectedDiff);
    }

    public void deleteMassDiffFromDatabase(MassDifference massDiff) throws Exception {
        ChemicalModificationDatabaseUtils.deleteMassDiff(massDiff);
        massDiffList.remove(massDiff);
    }
    
    /**
     * Updates the database row found by oldName. massDiffList is left as it is.
     */
    public void updateMassDiffData(String oldName, MassDifference mdToUpdate) throws Exception {
        ChemicalModificationDatabaseUtils.updateMassDiffData(oldName, mdToUpdate);
    }

    /**
     * The database insert runs before the list append, so a failed insert adds nothing to memory.
     */
    public void addNewMassDiffToDatabase(MassDifference newDiff) throws Exception {
        ChemicalModificationDatabaseUtils.addNewMassDiffToDatabase(newDiff);
        massDiffList.add(newDiff);
    }
    
    
}
