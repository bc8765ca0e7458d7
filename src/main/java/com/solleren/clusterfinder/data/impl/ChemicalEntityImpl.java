/*
 * Holds one compound's identity (formula, names, SMILES, database IDs), its plate well, selection
 * state, charge and reagent catalogue details. Both constructors parse the formula string with CDK
 * into a major-isotope IMolecularFormula and derive the exact mass from it. The four-argument
 * constructor ignores parse failures, while the three-argument one reports them in an ErrorDialog.
 * The parsed formula is cached in mf: setMolecularFormula clears it and getMolecularFormulaObject
 * parses it again on demand. IDs are kept in a list that is searched in order by source, and the
 * first match wins.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.utils.ErrorDialog;

import java.util.ArrayList;
import java.util.UUID;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class ChemicalEntityImpl implements ChemicalEntity {

	private String molecularFormula;
	
	private String preferredName;
	
	private String smilesString;
	
	private CompoundId primaryId;
	/**
	 * Despite its name this is a list, so it can hold several IDs for one source, or the same ID
	 * twice; each source lookup returns the earliest one added.
	 */
	private ArrayList<CompoundId> idMap;
	/**
	 * Seeded with the preferred name at construction; setPreferredName does not add the new name
	 * here.
	 */
	private ArrayList<String> synonyms;
	
	private double exactMass;
	
	private int row;
	
	private int column;
	
	private String plateId;
	
	private boolean isSelected;
	
	private int charge;
	
	/**
	 * A fresh random value per instance, e.g. "CE_" followed by a UUID, unless setUniqueId
	 * replaces it.
	 */
	private String uniqueId = "CE_" + UUID.randomUUID().toString();
	
	private String catalogueNumber;
	
	private String catalogueUrl;
	
	private IMolecularFormula mf;
	
	public ChemicalEntityImpl(String molecularFormula, String preferredName,
			String smilesString, CompoundId primaryId)
	{
		this.synonyms = new ArrayList<>();
		this.idMap = new ArrayList<>();
		this.molecularFormula = molecularFormula;
		
		this.smilesString = smilesString;
		
		this.preferredName = preferredName;
		this.synonyms.add(preferredName);
		
		this.primaryId = primaryId;
		if(primaryId != null)
			this.idMap.add(primaryId);
		
		this.mf = null;
		this.exactMass = 0.0;
		// A null or empty formula skips parsing, so mf stays null and exactMass stays 0.0; callers
		// cannot tell that apart from a failed parse.
		if(molecularFormula != null && !molecularFormula.isEmpty()) {
			try {
				mf = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(this.molecularFormula, DefaultChemObjectBuilder.getInstance());
			} catch(Exception e) {
				
			}
		}
		// Mass is only computed once a formula object exists; a failure here also leaves exactMass
		// at 0.0.
		if(mf != null) {
			try {
				this.exactMass = MolecularFormulaManipulator.getMajorIsotopeMass(mf);
			} catch(Exception e){
				
			}
			
		}
		this.charge = 0;
		this.isSelected = false;
	}
	
	public ChemicalEntityImpl(String molecularFormula, String preferredName, CompoundId primaryId) 
	{
		this.synonyms = new ArrayList<>();
		this.idMap = new ArrayList<>();
		this.molecularFormula = molecularFormula;		
		this.preferredName = preferredName;
		this.synonyms.add(preferredName);		
		this.primaryId = primaryId;
		if(primaryId != null)
			this.idMap.add(primaryId);
		this.charge = 0;
		this.exactMass = 0.0;
		this.mf = null;
		try {
			// Unlike the other constructor there is no null check, so a null formula raises an
			// exception that the catch below shows in an ErrorDialog, leaving exactMass at 0.0.
			if(!molecularFormula.isEmpty()) {
				mf = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(this.molecularFormula, DefaultChemObjectBuilder.getInstance());
				this.exactMass = MolecularFormulaManipulator.getMajorIsotopeMass(mf);
			}
						
		} catch(Exception e) {
			new ErrorDialog("Failed to calculate exact mass!", e);
		}
	}
	
	@Override
	public String getMolecularFormula() {
		return this.molecularFormula;
	}

	@Override
	public String getPreferredName() {
		return this.preferredName;
	}

	@Override
	public CompoundId getPrimaryId() {
		return this.primaryId;
	}

	@Override
	public String getSmiles() {
		return this.smilesString;
	}

	@Override
	public String[] getSynonyms() {
		// A new array is built on each call, so changing it does not change the stored synonyms.
		return this.synonyms.toArray(new String[this.synonyms.size()]);
	}

	@Override
	public CompoundId[] getIdList() {
		return this.idMap.toArray(new CompoundId[this.idMap.size()]);
	}

	@Override
	public void addSynonym(String synonym) {
		this.synonyms.add(synonym);
	}

	@Override
	public void addId(CompoundId id) {
		this.idMap.add(id);		
	}

	@Override
	public CompoundId getIdForSource(CompoundIdSource idSource) {
		// Stays null when no stored ID has a source equal to idSource.
		CompoundId idForSource = null;
		for(CompoundId id : this.idMap) {
			if(id.getIdSource().equals(idSource)) {
				idForSource = id;
				break;
			}
		}
		return idForSource;
	}

	@Override
	public double getExactMass() {
		return this.exactMass;
	}

	@Override
	public String getUrlForSource(CompoundIdSource idSource) {
		// Returns an empty string, not null, when no ID matches the source.
		String url = "";
		for(CompoundId cid : this.idMap) {
			if(cid.getIdSource().equals(idSource)) {
				url = cid.getUrl();
				break;
			}
		}
		return url;
	}

	@Override
	public void setPlateLocation(int row, int column) {
		this.row = row;
		this.column = column;
	}

	@Override
	public int[] getPlateLocation() {
		// Both values are 0 until setPlateLocation is called.
		return new int[] {row, column};
	}

	@Override
	public void setPlateId(String plateId) {
		this.plateId = plateId;
	}

	@Override
	public String getPlateId() {
		return this.plateId;
	}

	@Override
	public String toString() {
		return this.preferredName;
	}

	@Override
	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}

	@Override
	public boolean isSelected() {
		return this.isSelected;
	}

	@Override
	public void setSmiles(String smiles) {
		this.smilesString = smiles;
	}

	@Override
	public int getCharge() {
		return this.charge;
	}

	@Override
	public void setCharge(int charge) {
		this.charge = charge;
		
	}

	@Override
	public String getUniqueId() {
		return this.uniqueId;
	}

	@Override
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;		
	}

	@Override
	public void setReagentCatalogueNumber(String catNum) {
		this.catalogueNumber = catNum;		
	}

	@Override
	public String getReagentCatalogueNumber() {
		return this.catalogueNumber;
	}

	@Override
	public void setReagentCatalogueUrl(String catUrl) {
		this.catalogueUrl = catUrl;		
	}

	@Override
	public String getReagentCatalogueUrl() {
		return this.catalogueUrl;
	}

	@Override
	public void setPreferredName(String name) {
		this.preferredName = name;		
	}

	@Override
	public void setMolecularFormula(String formula) {
		// Recomputes mf and exactMass from the new formula; an unparseable formula leaves mf null
		// and exactMass 0.0.
		this.molecularFormula = formula;
		this.mf = null;
		this.exactMass = 0.0;
		// mf was cleared just above, so this call parses the new formula instead of returning the
		// cached object for the old one.
		if(getMolecularFormulaObject() != null) {
			try {
				this.exactMass = MolecularFormulaManipulator.getMajorIsotopeMass(this.mf);
			} catch(Exception e) {
				
			}
		}
	}

	@Override
	public IMolecularFormula getMolecularFormulaObject() {
		// Parses lazily and caches; setMolecularFormula clears the cache when the formula
		// string changes.
		if(this.mf == null && this.molecularFormula != null && !this.molecularFormula.isEmpty()) {
			try{
				this.mf = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(this.molecularFormula, DefaultChemObjectBuilder.getInstance());
			} catch(Exception e) {
				
			}
		}
		return this.mf;
	}

	@Override
	public void deleteIdForSource(CompoundIdSource idSource) {
		CompoundId toRemove = null;
		for(CompoundId id : this.idMap) {
			if(id.getIdSource().equals(idSource)) {
				toRemove = id;
				break;
			}
		}
		if(toRemove != null) {
			// Only the first ID for the source is removed; if it was the primary ID, primaryId
			// still refers to it.
			this.idMap.remove(toRemove);
		}
		
	}

	@Override
	public void setPrimaryId(CompoundId primary) {
		// The contains check, which uses equals, keeps a primary ID that is already stored from
		// being listed twice.
		if(!this.idMap.contains(primary)) {
			this.idMap.add(primary);
		}
		this.primaryId = primary;		
	}
	
	
}
