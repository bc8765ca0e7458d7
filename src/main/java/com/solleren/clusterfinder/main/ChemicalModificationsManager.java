/*
 * Keeps the chemical modification catalogue in static, lazily loaded caches and derives adduct and
 * composite modifications from it. The set of all modifications and the adduct exchange list are
 * read from the database on first request, or all at once by populateDataLists. The query methods
 * filter and sort that shared set instead of going back to the database. Composite modifications
 * pair enabled adducts with losses, repeats or caller-supplied mass differences, and are cached in
 * a separate set that generateCompositeModifications clears and refills.
 * createAdductSetFromElementaryAdducts works apart from the caches and builds candidate adducts
 * only from the ElementaryAdducts enum.
 */
package com.solleren.clusterfinder.main;

import com.solleren.clusterfinder.data.AdductExchange;
import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.ElementaryAdducts;
import com.solleren.clusterfinder.data.ModificationTypeNew;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.compare.ChemicalModificationNaturalComparator;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.silent.MolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class ChemicalModificationsManager {
	
	/**
	 * Holds null until the first getAllModifications or populateDataLists call loads it. If a load
	 * fails, it stays null and the next getter call tries again.
	 */
	private static Set<ChemicalModification> chemicalModifications;
	private static Set<AdductExchange> adductExchangeList;
    /**
     * Cache of generated composites, also holding the plain enabled adducts they were built from,
     * and rebuilt as a whole by generateCompositeModifications().
     */
    private static Set<ChemicalModification> generatedCompositeModifications;

    public static final String UNKNOWN_MODIFICATION_PREFIX = "UNKNOWN";
    /**
     * A repeat with exactly this name is left out when composites are generated.
     */
    public static final String ISOTOPE_NAME = "Isotope";
	
	/**
	 * Shared comparator that gives most query results their order; getModifications and
	 * getExchanges use natural ordering instead.
	 */
	private static final ChemicalModificationNaturalComparator modComparator = new ChemicalModificationNaturalComparator();
	
	/**
	 * The in-memory set is updated before the database write, so if the write throws, the cached
	 * set still holds the new modification.
	 */
	public static void addChemicalModification(ChemicalModification modToAdd) throws Exception{
		getAllModifications().add(modToAdd);
		ChemicalModificationDatabaseUtils.addNewChemicalModification(modToAdd);
	}
	
	

    /**
     * Builds every named adduct for charges 1..maxCharge with the polarity's sign and oligomer
     * counts 1..maxOligomer, using up to two elementary adduct kinds. Together the two kinds
     * contribute at most four units. A candidate is kept only when its summed charge equals the
     * target, and the result is sorted by natural order into a fixed-size list.
     */
    public static List<ChemicalModification> createAdductSetFromElementaryAdducts(Polarity polarity, int maxCharge, int maxOligomer){
        Set<ChemicalModification> adductSet = new HashSet<>();

        for(int o = 1; o <= maxOligomer; o++){
            String prefix = "M";
            if(o > 1)
                prefix = Integer.toString(o) + "M";

            for(int ch = 1; ch <= maxCharge; ch++){
                // The target charge carries the polarity's sign, so with a negative sign charge 2
                // must be matched by units whose charges sum to -2.
                int refCharge = ch*polarity.getSign();
                HashSet<String> uniqueAdducts = new HashSet<>();
                // Caps the total count of elementary units per adduct, because repTwo is limited
                // to maxReps - rep below.
                int maxReps = 4;
                // Each unordered pair is visited once because j starts at i+1; only the last value,
                // having no later partner, is paired with itself to give its single-unit adducts.
                for(int i = 0; i < ElementaryAdducts.values().length; i++){
                    final ElementaryAdducts eaOne = ElementaryAdducts.values()[i];
                    IMolecularFormula formulaOne = MolecularFormulaManipulator.getMolecularFormula(eaOne.getName(),DefaultChemObjectBuilder.getInstance());
                    for(int j = Math.min(i+1, ElementaryAdducts.values().length-1); j < ElementaryAdducts.values().length; j++){
                        final ElementaryAdducts eaTwo = ElementaryAdducts.values()[j];
                        IMolecularFormula formulaTwo = MolecularFormulaManipulator.getMolecularFormula(eaTwo.getName(),DefaultChemObjectBuilder.getInstance());
                        if(i == j && i < ElementaryAdducts.values().length-1) {
                            continue;
                        }
                        // A proton gain combined with a proton loss is skipped in either order.
                        if(eaOne.equals(ElementaryAdducts.PROTON_GAIN) && eaTwo.equals(ElementaryAdducts.PROTON_LOSS)){
                            continue;
                        }
                        if(eaTwo.equals(ElementaryAdducts.PROTON_GAIN) && eaOne.equals(ElementaryAdducts.PROTON_LOSS)){
                            continue;
                        }
                        for (int rep = 1; rep <= maxReps; rep++) {
                            // repTwo starting at 0 yields adducts made of eaOne alone. In a
                            // self-pair repTwo stays 0, so the same kind is never counted twice.
                            for (int repTwo = 0; repTwo <= (i == j ? 0 : maxReps - rep); repTwo++) {

                                // Example: a +1 unit with rep 2 and repTwo 0 gives charge 2, which
                                // matches refCharge only in the ch = 2 pass of a positive
                                // polarity.
                                int charge = (eaOne.getCharge() * rep) + (eaTwo.getCharge() * repTwo);
                                if (charge == refCharge) {
                                    String name = "";
                                    // Removable units are written with "-" and others with "+".
                                    // With o = 2, rep 2, repTwo 0 and a non-removable unit named
                                    // X, the name becomes "2M+2X".
                                    if (eaOne.allowToRemove()) {
                                        name += "-";
                                    } else {
                                        name += "+";
                                    }
                                    if (rep > 1) {
                                        name += Integer.toString(rep);
                                    }
                                    name += eaOne.getName();
                                    if (repTwo > 0) {
                                        if (eaTwo.allowToRemove()) {
                                            name += "-";
                                        } else {
                                            name += "+";
                                        }
                                    }
                                    if (repTwo > 1) {
                                        name += Integer.toString(repTwo);
                                    }
                                    if(repTwo > 0){
                                        name += eaTwo.getName();
                                    }
                                    name = prefix + name;
                                    // Duplicate names are dropped only within one oligomer/charge
                                    // pass, since uniqueAdducts is recreated for each charge.
                                    if (!uniqueAdducts.contains(name)) {
                                        uniqueAdducts.add(name);
                                        ChemicalModification newAdduct = new ChemicalModification(name, name, refCharge, o, 0.0, ModificationTypeNew.ADDUCT);
                                        IMolecularFormula toRemove = null;
                                        // The removed formula is set only when some contributing
                                        // unit is removable, with each unit's isotope counts
                                        // multiplied by its repeat count. The added formula below
                                        // is always set, even when it is empty.
                                        if(eaOne.allowToRemove() || (eaTwo.allowToRemove() && repTwo > 0)){
                                            toRemove = new MolecularFormula();
                                            if(eaOne.allowToRemove()) {
                                                for (IIsotope isotope : formulaOne.isotopes()) {
                                                    toRemove.addIsotope(isotope, rep * formulaOne.getIsotopeCount(isotope));
                                                }
                                            }
                                            if(eaTwo.allowToRemove() && repTwo > 0) {
                                                for (IIsotope isotope : formulaTwo.isotopes()) {
                                                    toRemove.addIsotope(isotope, repTwo * formulaTwo.getIsotopeCount(isotope));
                                                }
                                            }
                                        }
                                        if(toRemove != null)
                                            newAdduct.setRemovedGroup(MolecularFormulaManipulator.getString(toRemove));
                                        IMolecularFormula toAdd = new MolecularFormula();
                                        if(!eaOne.allowToRemove()) {
                                            for (IIsotope isotope : formulaOne.isotopes()) {
                                                toAdd.addIsotope(isotope, rep * formulaOne.getIsotopeCount(isotope));
                                            }
                                        }
                                        if(!eaTwo.allowToRemove() && repTwo > 0) {
                                            for(IIsotope isotope : formulaTwo.isotopes()) {
                                                toAdd.addIsotope(isotope,repTwo*formulaTwo.getIsotopeCount(isotope));
                                            }
                                        }
                                        newAdduct.setAddedGroup(MolecularFormulaManipulator.getString(toAdd));
                                        adductSet.add(newAdduct);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorting the array uses ChemicalModification's natural ordering, and Arrays.asList
        // returns a fixed-size view that rejects add and remove.
        ChemicalModification[] sorted = adductSet.toArray(new ChemicalModification[adductSet.size()]);
        Arrays.sort(sorted);
        return Arrays.asList(sorted);
    }

    /**
     * Returns null unless the adduct is of type ADDUCT and every non-null repeat is a REPEAT or
     * LOSS. A repeat counts only when it is non-null and its count is above 0.
     */
    public static ChemicalModification createComplexModification(ChemicalModification adduct, ChemicalModification repeat, int numReps, ChemicalModification repeatTwo, int numRepsTwo){

        ChemicalModification complexMod = null;
        if(!adduct.getModificationType().equals(ModificationTypeNew.ADDUCT))
            return null;
        if(repeat != null) {
            if (!repeat.getModificationType().equals(ModificationTypeNew.REPEAT) && !repeat.getModificationType().equals(ModificationTypeNew.LOSS))
                return null;
        }
        if(repeatTwo != null) {
            if (!repeatTwo.getModificationType().equals(ModificationTypeNew.REPEAT) && !repeatTwo.getModificationType().equals(ModificationTypeNew.LOSS))
                return null;
        }
        // A repeat with a negative mass correction gets no "+" in the name; its own name is
        // written directly after the space instead.
        String signOne = "+";
        if(repeat != null){
            if(repeat.getMassCorrection() < 0)
                signOne = "";
        }
        String signTwo = "+";
        if(repeatTwo != null){
            if(repeatTwo.getMassCorrection() < 0)
                signTwo = "";
        }
        String multiplier = "";
        if(numReps > 1)
            multiplier = Integer.toString(numReps) + " X ";
        String multiplierTwo = "";
        if(numRepsTwo > 1)
            multiplierTwo = Integer.toString(numRepsTwo) + " X ";

        // Example: adduct "M+H" with a repeat R of positive correction and numReps 2 gives "M+H +
        // 2 X R".
        String adductName = adduct.getName();
        if(repeat != null && numReps > 0)
            adductName += " " + signOne + " " + multiplier + repeat.getName();
        if(repeatTwo != null && numRepsTwo > 0)
            adductName += " " + signTwo + " " + multiplierTwo + repeatTwo.getName();
        String description = adductName;

        complexMod = new ChemicalModification(adductName,description, adduct.getCharge(), adduct.getOligomericState(), ModificationTypeNew.COMPOSITE);
        // The group strings are concatenated once per repetition. They are then parsed as a single
        // formula and written back out, which merges the pieces into one combined formula string.
        String addedGroup = adduct.getAddedGroup();
        String removedGroup = adduct.getRemovedGroup();
        if(repeat != null && numReps > 0){
            for(int i = 0; i < numReps; i++){
                addedGroup += repeat.getAddedGroup();
                removedGroup += repeat.getRemovedGroup();
            }
        }
        if(repeatTwo != null && numRepsTwo > 0){
            for(int i = 0; i < numRepsTwo; i++){
                addedGroup += repeatTwo.getAddedGroup();
                removedGroup += repeatTwo.getRemovedGroup();

            }
        }
        IMolecularFormula addedFormula = MolecularFormulaManipulator.getMolecularFormula(addedGroup,DefaultChemObjectBuilder.getInstance());
        IMolecularFormula removedFormula = MolecularFormulaManipulator.getMolecularFormula(removedGroup,DefaultChemObjectBuilder.getInstance());

        // If a group cannot be parsed into a formula, it is left unset on the result.
        if(addedFormula != null)
            complexMod.setAddedGroup(MolecularFormulaManipulator.getString(addedFormula));
        if(removedFormula != null)
            complexMod.setRemovedGroup(MolecularFormulaManipulator.getString(removedFormula));
        return complexMod;
    }


    /**
     * Loads the list on first use. On failure it prints the trace and returns null, and the next
     * call tries the load again.
     */
    public static Collection<AdductExchange> getAdductExchangeList(){
        if(adductExchangeList == null){
            try {
                adductExchangeList = ChemicalModificationDatabaseUtils.loadAdductExchangeListFromDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adductExchangeList;
    }

    /**
     * Returns a new empty map on every call.
     */
    public static Map<String, ChemicalModification> getAdductNameMap(){
        return new TreeMap<>();
    }

    /**
     * Returns ADDUCT entries whose polarity equals the argument, ordered by the shared comparator.
     */
    public static List<ChemicalModification> getAdducts(Polarity adductPolarity) {
		 return getAllModifications().stream()
				.filter(mod -> mod.getModificationType().equals(ModificationTypeNew.ADDUCT))
				.filter(mod -> mod.getPolarity().equals(adductPolarity))
				.sorted(modComparator)
				.collect(Collectors.toList());
	}

    /**
     * Every query in this class reads through this getter, so it is the one place where the lazy
     * database load happens.
     */
    public static Collection<ChemicalModification> getAllModifications(){
        if(chemicalModifications == null){
            try {
                chemicalModifications = ChemicalModificationDatabaseUtils.loadChemicalModificationsFromDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chemicalModifications;
    }

    /**
     * Adduct and composite entries are merged before the polarity filter and the sort, so the two
     * kinds end up interleaved by comparator order.
     */
    public static List<ChemicalModification> getChargedModifications(Polarity adductPolarity) {
        return Stream.concat(getAllModifications().stream()
                        .filter(mod -> mod.getModificationType().equals(ModificationTypeNew.ADDUCT)),
                getAllModifications().stream()
                        .filter(mod -> mod.getModificationType().equals(ModificationTypeNew.COMPOSITE)))
                .filter(mod -> mod.getPolarity().equals(adductPolarity))
                .sorted(modComparator)
                .collect(Collectors.toList());
    }

    public static List<ChemicalModification> getCompositModifications(Polarity adductPolarity){
        return getAllModifications().stream()
                .filter(mod -> mod.getModificationType().equals(ModificationTypeNew.COMPOSITE))
                .filter(mod -> mod.getPolarity().equals(adductPolarity))
                .sorted(modComparator)
                .collect(Collectors.toList());
    }

    /**
     * Selects exchanges by the polarity of the leaving adduct and orders them by AdductExchange's
     * natural ordering.
     */
    public static List<AdductExchange> getExchanges(Polarity adductPolarity){
        return getAdductExchangeList().stream()
                .filter(mod -> mod.getLeavingAdduct().getPolarity().equals(adductPolarity))
                .sorted()
                .collect(Collectors.toList());
    }

    public static List<ChemicalModification> getLosses() {
		 return getAllModifications().stream()
				.filter(mod -> mod.getModificationType().equals(ModificationTypeNew.LOSS))
				.sorted(modComparator)
				.collect(Collectors.toList());
	}
	
	/**
	 * Performs a linear search for the first exact, case-sensitive name match and returns null
	 * when the name is null or not found.
	 */
	public static ChemicalModification getModificationByName(String name){
		if(name == null)
			return null;
		return getAllModifications().stream()
					   .filter(m -> m.getName().equals(name))
					   .findFirst()
					   .orElse(null);
	}

	/**
	 * Runs the same in-memory lookup as getModificationByName, against the cached set loaded from
	 * the database.
	 */
	public static ChemicalModification getDatabaseStoredModificationByName(String name){
        if(name == null)
            return null;
        return getAllModifications().stream()
                .filter(m -> m.getName().equals(name))
                .findFirst()
                .orElse(null);
    }


	/**
	 * Unlike the other queries, this one orders by natural ordering rather than the shared
	 * comparator.
	 */
	public static List<ChemicalModification> getModifications(ModificationTypeNew type) {
		return getAllModifications().stream()
				.filter(mod -> mod.getModificationType().equals(type))
				.sorted()
				.collect(Collectors.toList());
	}

	/**
	 * Collects losses, repeats and exchanges in comparator order. When activeOnly is true,
	 * disabled entries are filtered out afterwards without changing that order.
	 */
	public static List<ChemicalModification> getNeutralModifications(boolean activeOnly) {
        List<ChemicalModification> modList = getAllModifications().stream()
        		.filter(mod -> mod.getModificationType().equals(ModificationTypeNew.LOSS) || 
        						   mod.getModificationType().equals(ModificationTypeNew.REPEAT) || 
        						   mod.getModificationType().equals(ModificationTypeNew.EXCHANGE))
        		.sorted(modComparator)
        		.collect(Collectors.toList());
        if(!activeOnly)
        	return modList;
        return modList.stream()
        		.filter(mod -> mod.isEnabled())
				.collect(Collectors.toList());
	}

	public static List<ChemicalModification> getRepeats() {
        return getAllModifications().stream()
        		.filter(mod -> mod.getModificationType().equals(ModificationTypeNew.REPEAT))
        		.sorted(modComparator)
				.collect(Collectors.toList());
	}
	
	public static void refreshNameMap(){
	}

    /**
     * The entry leaves the in-memory set before the database delete; a failed delete is only
     * printed, and the cached removal stands.
     */
    public static void removeChemicalModification(ChemicalModification modToRemove){
        getAllModifications().remove(modToRemove);
        ChemicalModificationsManager.getAdductNameMap().remove(modToRemove.getName());
        try {
            ChemicalModificationDatabaseUtils.deleteChemicalModification(modToRemove);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * The database record is located by originalName, so callers pass the name the modification
	 * had before any rename.
	 */
	public static void updateChemicalModification(String originalName, ChemicalModification activeModification) throws Exception{
		ChemicalModificationDatabaseUtils.updateChemicalModification(originalName, activeModification);
		ChemicalModificationsManager.getAdductNameMap().remove(originalName);
		ChemicalModificationsManager.getAdductNameMap().put(activeModification.getName(),activeModification);
	}
	
	/**
	 * Unlike the lazy getters, this reloads both lists unconditionally and lets load exceptions
	 * propagate. Composites are generated last because they are built from the freshly loaded
	 * modifications.
	 */
	public static void populateDataLists() throws Exception{	
		chemicalModifications = ChemicalModificationDatabaseUtils.loadChemicalModificationsFromDatabase();
		adductExchangeList = ChemicalModificationDatabaseUtils.loadAdductExchangeListFromDatabase();
        generateCompositeModifications();
	}

    /**
     * Any polarity other than Positive or Negative falls back to the modification named "M". Each
     * lookup returns null when that name is not stored.
     */
    public static ChemicalModification getDefaultAdductForPolarity(Polarity pol){
        if(pol.equals(Polarity.Positive))
            return getModificationByName("M+H");
        if(pol.equals(Polarity.Negative))
            return getModificationByName("M-H");
        return getModificationByName("M");
    }

    /**
     * Covers charges -3..3 except 0. Any other charge, 0 included, returns "M".
     */
    public static ChemicalModification getDefaultAdductForCharge(int charge){
        if(charge == 1)
            return getModificationByName("M+H");
        if(charge == 2)
            return getModificationByName("M+2H");
        if(charge == 3)
            return getModificationByName("M+3H");
        if(charge == -1)
            return getModificationByName("M-H");
        if(charge == -2)
            return getModificationByName("M-2H");
        if(charge == -3)
            return getModificationByName("M-3H");
        return getModificationByName("M");
    }

    /**
     * Only charges of +1 and -1 map to an electron loss or gain entry; every other charge returns
     * "M".
     */
    public static ChemicalModification getDefaultRadicalForCharge(int charge){
        if(charge == 1)
            return getModificationByName("M-e");
        if(charge == -1)
            return getModificationByName("M+e");
        return getModificationByName("M");
    }

    /**
     * Each of the six names must be stored, because a TreeSet with natural ordering throws
     * NullPointerException when a lookup returns null.
     */
    public static Collection<ChemicalModification> getMinimalDefaultAdductList(){
        Collection<ChemicalModification> list = new TreeSet<>();
        list.add(getModificationByName("M+H"));
        list.add(getModificationByName("M+Na"));
        list.add(getModificationByName("M+2H"));
        list.add(getModificationByName("M-H"));
        list.add(getModificationByName("M+Cl"));
        list.add(getModificationByName("M-2H"));

        return list;
    }

    /**
     * Maps each default modification to its rank of 1 to 3. Any other polarity gives an empty map,
     * and keys are ordered by natural order, not by rank.
     */
    public static Map<ChemicalModification,Integer> getRankedPrimaryModificationsForPolarity(Polarity polarity){
        Map<ChemicalModification,Integer> rankedModsMap = new TreeMap<>();
        if(polarity.equals(Polarity.Positive)) {
            rankedModsMap.put(getModificationByName("M+H"), 1);
            rankedModsMap.put(getModificationByName("M+Na"), 2);
            rankedModsMap.put(getModificationByName("M+2H"), 3);
        }
        if(polarity.equals(Polarity.Negative)){
            rankedModsMap.put(getModificationByName("M-H"), 1);
            rankedModsMap.put(getModificationByName("M+Cl"), 2);
            rankedModsMap.put(getModificationByName("M-2H"), 3);
        }
        return rankedModsMap;
    }


    /**
     * The cache is rebuilt whenever it is empty, so if generation produces nothing, every call
     * runs generation again.
     */
    public static Set<ChemicalModification> getGeneratedCompositeModifications() {
        if(generatedCompositeModifications == null)
            generatedCompositeModifications = new TreeSet<>();
        if(generatedCompositeModifications.isEmpty())
            generateCompositeModifications();
        return generatedCompositeModifications;
    }

    /**
     * Filters the cached composites by exact charge into a new unordered set.
     */
    public static Set<ChemicalModification> getGeneratedCompositeModifications(int charge) {
        return getGeneratedCompositeModifications().stream().filter(m-> m.getCharge() == charge).collect(Collectors.toSet());
    }

    public static void generateCompositeModifications(){
        if(generatedCompositeModifications == null)
            generatedCompositeModifications = new TreeSet<>();
        // Clearing first means composites from disabled or deleted entries do not survive a
        // regeneration.
        generatedCompositeModifications.clear();
        // Only enabled adducts are combined, while losses and repeats are taken whether or not
        // they are enabled.
        List<ChemicalModification> adducts = getAllModifications().stream()
                .filter(mod -> mod.getModificationType().equals(ModificationTypeNew.ADDUCT))
                .filter(mod -> mod.isEnabled())
                .sorted()
                .collect(Collectors.toList());
        List<ChemicalModification> losses = getLosses();
        List<ChemicalModification> repeats = getRepeats().stream().filter(r -> !r.getName().equals(ISOTOPE_NAME)).collect(Collectors.toList());

        // Each adduct goes into the set as well, so the result covers plain adducts alongside
        // their composites.
        for(ChemicalModification adduct : adducts){
            generatedCompositeModifications.add(adduct);
            for(ChemicalModification loss : losses){
                // Example: adduct "M+H" with loss L gives the name "M+H L", with the adduct's
                // removed group and the loss's removed group joined with no separator.
                String adductName = adduct.getName() + " " + loss.getName();
                ChemicalModification lossMod = new ChemicalModification(adductName,adductName,adduct.getCharge(),adduct.getOligomericState(),ModificationTypeNew.COMPOSITE);
                lossMod.setAddedGroup(adduct.getAddedGroup());
                if(!adduct.getRemovedGroup().isEmpty())
                    lossMod.setRemovedGroup(adduct.getRemovedGroup()+loss.getRemovedGroup());
                else
                    lossMod.setRemovedGroup(loss.getRemovedGroup());
                lossMod.finalizeModification();
                generatedCompositeModifications.add(lossMod);
            }
            // A repeat composite is named "adduct + repeat" and extends the added group in the
            // same way as a loss extends the removed group, while keeping the adduct's removed
            // group.
            for(ChemicalModification repeat : repeats){
                String adductName = adduct.getName() + " + " + repeat.getName();
                ChemicalModification repMod = new ChemicalModification(adductName,adductName,adduct.getCharge(),adduct.getOligomericState(),ModificationTypeNew.COMPOSITE);
                if(!adduct.getAddedGroup().isEmpty())
                    repMod.setAddedGroup(adduct.getAddedGroup() + repeat.getAddedGroup());
                else
                    repMod.setAddedGroup(repeat.getAddedGroup());
                repMod.setRemovedGroup(adduct.getRemovedGroup());
                repMod.finalizeModification();

                generatedCompositeModifications.add(repMod);
            }
        }
    }

    /**
     * Builds composites for enabled adducts of exactly the given charge, each combined with every
     * supplied mass difference; every mass difference must return non-null group strings. The
     * result is a TreeSet, so entries that compare as equal keep only the first one added.
     */
    public static Collection<ChemicalModification> generateCompositeModifications(Collection<ChemicalModification> massDifferences, int charge){
        Collection<ChemicalModification> compMods = new TreeSet<>();

         List<ChemicalModification> adducts = getAllModifications().stream()
                .filter(mod -> mod.getModificationType().equals(ModificationTypeNew.ADDUCT))
                .filter(mod -> mod.getCharge() == charge)
                .filter(mod -> mod.isEnabled())
                .sorted()
                .collect(Collectors.toList());

        for(ChemicalModification adduct : adducts){
            compMods.add(adduct);
            for(ChemicalModification massDifference : massDifferences){
                // A mass difference that removes a group is appended after a space, and any other
                // is appended after " + ".
                String adductName = adduct.getName();
                if(!massDifference.getRemovedGroup().isEmpty())
                    adductName += " " + massDifference.getName();
                else
                    adductName += " + " + massDifference.getName();
                ChemicalModification lossMod = new ChemicalModification(adductName,adductName,adduct.getCharge(),adduct.getOligomericState(),ModificationTypeNew.COMPOSITE);
                // Groups are joined with "." only when both sides are non-empty. Example: added
                // "H" and "C2H2O" become "H.C2H2O", and an empty adduct group takes the
                // difference's group unchanged.
                String added = adduct.getAddedGroup();
                if(added.isEmpty()){
                    added = massDifference.getAddedGroup();
                } else
                    if(!massDifference.getAddedGroup().isEmpty())
                        added = added + "." + massDifference.getAddedGroup();
                lossMod.setAddedGroup(added);
                String removed = adduct.getRemovedGroup();
                if(removed.isEmpty()){
                    removed = massDifference.getRemovedGroup();
                } else
                    if(!massDifference.getRemovedGroup().isEmpty())
                        removed = removed + "." + massDifference.getRemovedGroup();
                lossMod.setRemovedGroup(removed);

                lossMod.finalizeModification();
                // finalizeModification runs after both groups are set, so it sees the complete
                // added and removed strings.
                compMods.add(lossMod);
            }

        }
        return compMods;
     }

}
