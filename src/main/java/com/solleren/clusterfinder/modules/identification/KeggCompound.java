/*
 * Holds one identification candidate: its id, name, SMILES, 12C mass, optional 13C mass, CAS,
 * formula, the source of the identification and a fragment flag. The lookup code fills it through
 * one of three constructors. Fields a constructor does not set keep Java defaults, null or 0,
 * except smiles, which the shortest constructor sets to an empty string. Every field except
 * idSource has a setter.
 */
package com.solleren.clusterfinder.modules.identification;

import com.solleren.clusterfinder.data.FeatureIdentificationSource;

public class KeggCompound {
    private String cid;
    private  String name;
    private  String smiles;
    private  double mass;
    private  double massct; //mass for 13C
    private  String cas;
    private  String formula;
    private FeatureIdentificationSource idSource;
    /**
     * The flag starts false under every constructor, and only setFragment changes it.
     */
    private boolean isFragment=false;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmiles() {
        return smiles;
    }

    public void setSmiles(String smiles) {
        this.smiles = smiles;
    }

    public double getMass() {
        return mass;
    }

    public void setMass(double mass) {
        this.mass = mass;
    }

    public double getMassct() {
        return massct;
    }

    public void setMassct(double massct) {
        this.massct = massct;
    }

    public String getCas() {
        return cas;
    }

    public void setCas(String cas) {
        this.cas = cas;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }


    /**
     * Used for peptide hits. SMILES is set to an empty string, while cas stays null and massct
     * stays 0.
     */
    public KeggCompound (String   cid, String   name,  double mass, String   formula, FeatureIdentificationSource identSource){
        this.cid = cid;
        this.name = name;
        this.smiles = "";
        this.mass = mass;
        this.formula = formula;
        this.idSource = identSource;

    }

    /**
     * The cas argument is stored and returned by getCas.
     */
    public KeggCompound (String   cid, String   name,  String smiles, double mass, String cas, String   formula, FeatureIdentificationSource identSource){
        this.cid = cid;
        this.name = name;
        this.smiles = smiles;
        this.mass = mass;
        this.cas = cas;
        this.formula = formula;
        this.idSource = identSource;

    }

    /**
     * This constructor also stores cas, while massct holds the labelled mass.
     */
    public KeggCompound (String   cid, String   name,  String smiles, double mass,double massct, String cas, String   formula, FeatureIdentificationSource identSource){
        this.cid = cid;
        this.name = name;
        this.smiles = smiles;
        this.mass = mass;
        this.massct = massct;
        this.cas = cas;
        this.formula = formula;
        this.idSource = identSource;
    }

    /**
     * Prints getMassct, so entries built without massct show 0.0. It calls idSource.getName(), so
     * it needs a non-null source from the constructor.
     */
    @Override
    public String toString(){
        return "KEGG ID: " + this.getCid() + "\n" + " Name: " + this.getName() + "\n" + " Formula: " + this.getFormula() +
                "\n" + " Mass (C12): " + this.getMass() +"\n" + " Mass (C13): " + this.getMassct() +
                "\n" + " CAS: " + this.getCas() + "\n" + " SMILES: " + this.getSmiles() + "\n" + " ID SOURCE: " + this.idSource.getName();
    }

    public FeatureIdentificationSource getIdSource() {
        return idSource;
    }

    public boolean isFragment() {
        return isFragment;
    }

    public void setFragment(boolean isFragment) {
        this.isFragment = isFragment;
    }
}
