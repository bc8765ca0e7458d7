/*
 * Holds in-memory lists of adducts and mass differences, keeps them in step with DatabaseUtils,
 * and reads or writes adducts as XML. Loading from a file appends to the list, while loading from
 * the database replaces it. The add and delete methods call the database first and change the list
 * only if that call does not throw. Query methods filter by name, polarity and active flag.
 */
package com.solleren.clusterfinder.desktop.dbdump;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.AdductImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
    private ArrayList<Adduct> adductList;
    private ArrayList<MassDifference> massDiffList;
    private final Logger logger = Logger.getLogger(this.getClass().getName());
    public static final String ACTIVE_ADDUCT = "COMMON";
    public static final String INACTIVE_ADDUCT = "RARE";

    public AdductList() {
        adductList = new ArrayList<>();
        massDiffList = new ArrayList<>();
    }

    /**
     * Appends every ADDUCT element directly under an ADDUCTLIST element, anywhere in the file,
     * without clearing the list first; the AdductImpl constructor converts each element. Any
     * failure is rethrown as IOException, and adducts added before the failure remain in the list.
     */
    public void loadAdductList(File file) throws IOException {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.
                    newInstance();
            // do not resolve external entities or DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document savedList = dBuilder.parse(file);
            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();
            XPathExpression expr = xpath.compile("//ADDUCTLIST/ADDUCT");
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
     * Writes only adducts, as ADDUCT children of ADDUCTLIST, the same path that loadAdductList
     * selects. Mass differences are not written. Exceptions are printed and not thrown, so the
     * caller gets no failure signal.
     */
    public void saveAdductList(File file) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.
                    newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document listToSave = dBuilder.newDocument();
            Element aList = listToSave.createElement("ADDUCTLIST");
            listToSave.appendChild(aList);
            for (Adduct currentAdduct : adductList) {
                Element adductElement = listToSave.createElement("ADDUCT");
                adductElement.setAttribute("NAME", currentAdduct.getName());
                adductElement.setAttribute("ADDED_GROUP", currentAdduct.
                        getAddedGroupString());
                adductElement.setAttribute("REMOVED_GROUP", currentAdduct.
                        getNeutralLossString());
                adductElement.setAttribute("CHARGE", Integer.toString(
                        currentAdduct.getCharge()));
                adductElement.setAttribute("UNITS", Integer.toString(
                        currentAdduct.getOligoState()));
                aList.appendChild(adductElement);
            }
            // write to file
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer transformer = transfac.newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // This Apache/JDK transformer property sets indentation to four spaces;
            // OutputKeys.INDENT alone does not fix the width.
            transformer.setOutputProperty(
                    "{http://xml.apache.org/xslt}indent-amount", "4");
            // try-with-resources closes the stream even when transform throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                StreamResult result = new StreamResult(out);
                DOMSource source = new DOMSource(listToSave);
                transformer.transform(source, result);
            }
            logger.info("Saved adducts to file " + file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared before the query, so if the database call fails the list stays empty.
     */
    public void loadAdductListFromDatabase(String activeAdduct) {
        adductList.clear();
        Adduct[] adductsToLoad = null;
        try {
            adductsToLoad = DatabaseUtils.loadAdductListFromDatabase(
                    activeAdduct);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adductsToLoad != null) {
            for (Adduct ad : adductsToLoad) {
                adductList.add(ad);
            }
        }
    }

    public void loadMassDiffListFromDatabase() {
        massDiffList.clear();
        MassDifference[] diffsToLoad = null;
        try {
            diffsToLoad = DatabaseUtils.loadMassDiffListFromDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (diffsToLoad != null) {
            for (MassDifference diff : diffsToLoad) {
                massDiffList.add(diff);
            }
        }
    }

    /**
     * Uses exact, case-sensitive matching, and returns true when the list is empty.
     */
    public boolean adductNameAvailable(String queryName) {
        boolean nameAvailable = true;
        for (Adduct ad : adductList) {
            if (ad.getName().equals(queryName)) {
                nameAvailable = false;
                break;
            }
        }
        return nameAvailable;
    }

    public boolean diffNameAvailable(String queryName) {
        boolean nameAvailable = true;
        for (MassDifference diff : massDiffList) {
            if (diff.getName().equals(queryName)) {
                nameAvailable = false;
                break;
            }
        }
        return nameAvailable;
    }

    public Adduct[] getAdducts() {
        return adductList.toArray(new Adduct[adductList.size()]);
    }

    public MassDifference[] getMassDiffs() {
        return massDiffList.toArray(new MassDifference[massDiffList.size()]);
    }

    /**
     * The HashSet drops entries equal under equals and hashCode. Arrays.sort then uses Adduct's
     * natural ordering, which throws ClassCastException if Adduct is not Comparable.
     */
    public Adduct[] getActiveAdductsForPolarity(Polarity pol) {
        HashSet<Adduct> adductsForPolarity = new HashSet<>();
        for (Adduct ad : this.adductList) {
            if (ad.isActive() && ad.getPolarity().equals(pol)) {
                adductsForPolarity.add(ad);
            }
        }
        Adduct[] activeAdducts = adductsForPolarity.toArray(
                new Adduct[adductsForPolarity.size()]);
        Arrays.sort(activeAdducts);
        return activeAdducts;
    }

    /**
     * Unlike the active variant, the result is unsorted, so its order follows HashSet iteration.
     */
    public Adduct[] getAdductsForPolarity(Polarity pol) {
        HashSet<Adduct> adductsForPolarity = new HashSet<>();
        for (Adduct ad : this.adductList) {
            if (ad.getPolarity().equals(pol)) {
                adductsForPolarity.add(ad);
            }
        }
        return adductsForPolarity.toArray(
                new Adduct[adductsForPolarity.size()]);
    }

    /**
     * M-H is added first when present, but the final sort reorders everything, so M-H is not
     * guaranteed to come first. The contains check keeps it from being added twice.
     */
    public Adduct[] getDefaultAdducts() {
        ArrayList<Adduct> defaults = new ArrayList<>();
        Adduct mMinusH = getAdductByName("M-H");
        if (mMinusH != null) {
            defaults.add(mMinusH);
        }
        for (Adduct ad : this.adductList) {
            // Selects active adducts with one unit, no neutral loss and a non-empty added group.
            if (ad.getOligoState() == 1 && ad.getNeutralLossString().isEmpty() &&
                    !ad.getAddedGroupString().isEmpty() && ad.isActive() &&
                    ! defaults.contains(ad)) {
                defaults.add(ad);
            }
        }
        Adduct[] result = defaults.toArray(new Adduct[defaults.size()]);
        Arrays.sort(result);
        return result;
    }

    /**
     * Returns the first adduct with that exact name, or null if none matches.
     */
    public Adduct getAdductByName(String name) {
        Adduct returnAdduct = null;
        for (Adduct ad : this.adductList) {
            if (ad.getName().equals(name)) {
                returnAdduct = ad;
                break;
            }
        }
        return returnAdduct;
    }

    /**
     * Changes only the database; the in-memory list keeps the same object reference.
     */
    public void updateAdductActiveState(Adduct selectedAdduct) throws Exception {
        DatabaseUtils.updateAdductActiveState(selectedAdduct);
    }

    /**
     * The list is changed only after the database call returns, so a thrown exception leaves the
     * list untouched.
     */
    public void addNewAdductToDatabase(Adduct newAdduct) throws Exception {
        DatabaseUtils.addNewAdductToDatabase(newAdduct);
        adductList.add(newAdduct);
    }

    /**
     * List removal uses equals and removes the first equal element.
     */
    public void deleteAdductFromDatabase(Adduct selectedAdduct) throws Exception {
        DatabaseUtils.deleteAdduct(selectedAdduct);
        adductList.remove(selectedAdduct);
    }

    public void updateAdductData(Adduct adductToUpdate) throws Exception {
        DatabaseUtils.updateAdductData(adductToUpdate);
    }

    public void updateMassDiffActiveState(MassDifference delectedDiff) throws Exception {
        DatabaseUtils.updateMassDiffActiveState(delectedDiff);
    }

    public void deleteMassDiffFromDatabase(MassDifference massDiff) throws Exception {
        DatabaseUtils.deleteMassDiff(massDiff);
        massDiffList.remove(massDiff);
    }

    public void updateMassDiffData(MassDifference mdToUpdate) throws Exception {
        DatabaseUtils.updateMassDiffData(mdToUpdate);
    }

    public void addNewMassDiffToDatabase(MassDifference newDiff) throws Exception {
        DatabaseUtils.addNewMassDiffToDatabase(newDiff);
        massDiffList.add(newDiff);
    }


}
