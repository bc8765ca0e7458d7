/*
 * Wraps the property values of a PeakIdentity as a compound record that can be sorted by name. The
 * constructor copies the ID, formula, name, isotope score, method, source, SMILES and default
 * flag, then builds ChemSpider and PubChem search URLs from the molecular formula.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.PeakIdentity;

import java.net.MalformedURLException;
import java.net.URL;

public class CompoundIdentity implements Comparable<CompoundIdentity>
{

    /**
     * The molecular formula is appended to each base exactly as read, without URL encoding.
     */
    private static final String chemSpiderBase = "http://www.chemspider.com/Search.aspx?q=";
    private static final String pubChemBase = "http://pubchem.ncbi.nlm.nih.gov/search/search.cgi?cmd=search&q_type=mf&simp_schtp=fs&q_data=";

    private String id;
    private String formula;
    private String name;
    private String method;
    private String idSource;
    private String smiles;
    private URL chemSpiderUrl;
    private URL pubChemUrl;
    private boolean defaultStatus;
    /**
     * The constructor overwrites this "0" with the "Iso score" property value.
     */
    private String isotopicScore = "0";

    public String getId() {
        return id;
    }

    public String getFormula() {
        return formula;
    }

    public String getName() {
        return name;
    }

    public String getMethod() {
        return method;
    }

    public String getIdSource() {
        return idSource;
    }

    public URL getChemSpiderUrl() {
        return chemSpiderUrl;
    }

    public URL getPubChemUrl() {
        return pubChemUrl;
    }

    public boolean isDefault() {
        return defaultStatus;
    }

    public CompoundIdentity(PeakIdentity ip)
    {
        this.id = ip.getPropertyValue("ID");
        this.formula = ip.getPropertyValue("Molecular formula");
        this.name = ip.getPropertyValue("Name");
        this.isotopicScore = ip.getPropertyValue("Iso score");
        this.method = ip.getPropertyValue("Identification method");
        this.idSource = ip.getPropertyValue("ID source");
        this.defaultStatus = ip.getDefaultStatus();
        this.smiles = ip.getPropertyValue("SMILES");

        // If building a URL fails, its stack trace is printed and that URL field stays null, so
        // both URL getters may return null.
        try {
            this.chemSpiderUrl = new URL(chemSpiderBase + ip.getPropertyValue("Molecular formula"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            this.pubChemUrl = new URL(pubChemBase + ip.getPropertyValue("Molecular formula"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the stored isotope score string, typed as Object.
     */
    public Object getIsoScore()
    {
        return this.isotopicScore;
    }

    public String getSmiles() {
        return this.smiles;
    }

    public void setSmiles(String smiles) {
        this.smiles = smiles;
    }

    @Override
    public int compareTo(CompoundIdentity o)
    {

        // Orders records alphabetically by name; this object's name must not be null.
        return this.name.compareTo(o.getName());

    }
}
