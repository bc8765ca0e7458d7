/*
 * Static helpers that read and write the CLUSTERFINDER tables CHEM_MOD, ADDUCT_EXCHANGE and
 * ADDUCT_CROSSREF through DatabaseManager's update, exists, queryList and batch calls. Chemical
 * modifications, adducts and mass differences all live in CHEM_MOD and are told apart by CATEGORY:
 * adduct and composite rows load as AdductImpl, and every other category loads as MassDifference.
 * Rows are matched by MOD_NAME, so the update methods take the old name separately so that a
 * rename can still find the row. Polarity and the enabled flag go through shared encoders so every
 * writer stores the same codes. Loaders log failures and return an empty collection, while most
 * writers pass exceptions on to the caller.
 */
package com.solleren.clusterfinder.database;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.AdductExchange;
import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.ModificationTypeNew;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.compare.ChemicalModificationNaturalComparator;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.main.ChemicalModificationsManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChemicalModificationDatabaseUtils {
    
    private final static Logger log = Logger.getLogger(ChemicalModificationDatabaseUtils.class.getName());

    /**
     * Has no WHERE clause, so loaders append their own filter and ordering. The row constructors
     * read this column set, and its order matches INSERT_CHEM_MOD.
     */
    private static final String SELECT_CHEM_MOD = "SELECT MOD_NAME, MOD_DESCRIPTION, CHARGE, XM, ADDED_GROUP, REMOVED_GROUP, "
            + "CATEGORY, MASS_CORRECTION, POLARITY, ENABLED FROM CLUSTERFINDER.CHEM_MOD";

    /**
     * The ten placeholders are bound by position in bindModification, addNewAdductToDatabase and
     * addNewMassDiffToDatabase, so reordering the columns here means changing all three binders.
     */
    private static final String INSERT_CHEM_MOD = "INSERT INTO CLUSTERFINDER.CHEM_MOD "
            + "(MOD_NAME, MOD_DESCRIPTION, CHARGE, XM, ADDED_GROUP, REMOVED_GROUP, "
            + "CATEGORY, MASS_CORRECTION, POLARITY, ENABLED) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Stores Negative as NEG, Positive as POS and any other value as ALL. A null polarity throws
     * NullPointerException, because equals is called on it.
     */
    private static String polarityCode(Polarity polarity) {
        if (polarity.equals(Polarity.Negative)) return "NEG";
        if (polarity.equals(Polarity.Positive)) return "POS";
        return "ALL";
    }

    /**
     * Encodes the boolean as the Y/N string used in every ENABLED column.
     */
    private static String flag(boolean enabled) {
        return enabled ? "Y" : "N";
    }

    /**
     * Fills all ten INSERT_CHEM_MOD parameters from a ChemicalModification, storing its
     * modification type's name as CATEGORY. The single insert and the bulk replace both use it.
     */
    private static void bindModification(PreparedStatement ps, ChemicalModification m) throws SQLException {
        ps.setString(1, m.getName());
        ps.setString(2, m.getDescription());
        ps.setInt(3, m.getCharge());
        ps.setInt(4, m.getOligomericState());
        ps.setString(5, m.getAddedGroup());
        ps.setString(6, m.getRemovedGroup());
        ps.setString(7, m.getModificationType().getName());
        ps.setDouble(8, m.getMassCorrection());
        ps.setString(9, polarityCode(m.getPolarity()));
        ps.setString(10, flag(m.isEnabled()));
    }

    /**
     * Stores the leaving adduct as MOD_ONE_NAME and the coming adduct as MOD_TWO_NAME, so the
     * direction of the exchange is kept.
     */
    public static void addNewAdductExchange(AdductExchange newExchange) throws Exception {
        DatabaseManager.update(
                "INSERT INTO CLUSTERFINDER.ADDUCT_EXCHANGE (MOD_ONE_NAME, MOD_TWO_NAME, ENABLED) VALUES (?, ?, ?)",
                ps -> {
                    ps.setString(1, newExchange.getLeavingAdduct().getName());
                    ps.setString(2, newExchange.getComingAdduct().getName());
                    ps.setString(3, flag(newExchange.isEnabled()));
                });
    }

    public static void addNewChemicalModification(ChemicalModification newModification) throws Exception {
        DatabaseManager.update(INSERT_CHEM_MOD, ps -> bindModification(ps, newModification));
    }

    /**
     * Treats the pair as unordered: a row exists if it holds the two names in either order. Any
     * failure is logged and reported as false, so the caller cannot tell a database error apart
     * from an absent row.
     */
    public static boolean adductExchangeExists(ChemicalModification modOne, ChemicalModification modTwo) {
        try {
            return DatabaseManager.exists(
                    "SELECT MOD_ONE_NAME FROM CLUSTERFINDER.ADDUCT_EXCHANGE "
                            + "WHERE (MOD_ONE_NAME = ? AND MOD_TWO_NAME = ?) "
                            + "OR (MOD_ONE_NAME = ? AND MOD_TWO_NAME = ?)",
                    ps -> {
                        // Parameters one and two fill the first OR branch in the given order, and
                        // three and four fill the second branch in reverse.
                        ps.setString(1, modOne.getName());
                        ps.setString(2, modTwo.getName());
                        ps.setString(3, modTwo.getName());
                        ps.setString(4, modOne.getName());
                    });
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to check adduct exchange", e);
            return false;
        }
    }

    /**
     * Creates a map from adduct names, including alternate names, to the
     * charged modifications.
     */
    public static TreeMap<String, ChemicalModification> createAdductNameMap() {

        // Keyed by name. Because it is a TreeMap, an adduct name seen twice keeps only the last
        // modification put under it.
        TreeMap<String, ChemicalModification> adductNameMap = new TreeMap<>();

        // add all adducts
        for (ChemicalModification mod : ChemicalModificationsManager.getChargedModifications(Polarity.Positive)) {
            adductNameMap.put(mod.getName(), mod);
        }
        // Negative adducts are added after positive ones, so a name present in both polarities
        // ends up mapped to the negative modification.
        for (ChemicalModification mod : ChemicalModificationsManager.getChargedModifications(Polarity.Negative)) {
            adductNameMap.put(mod.getName(), mod);
        }
        
        // add any alternate names
        TreeMap<String, String> adductRemap = getAdductRemapping();
        if (adductRemap != null) {
            // Alternate names are gathered in a separate map first, because putting into
            // adductNameMap while iterating its entry set would throw
            // ConcurrentModificationException.
            TreeMap<String, ChemicalModification> adductRenameMap = new TreeMap<>();

            // For each external-to-internal pair, the internal name is looked up among the adduct
            // names. For example, the pair "[(M+3Na-2H)2]2-" to "[2M+3Na-2H]" maps the external
            // name to the same modification that "[2M+3Na-2H]" maps to. Pairs whose internal name
            // matches no adduct are dropped. Keys are unique, so each pair matches at most once.
            for (Map.Entry<String, String> entry : adductRemap.entrySet()) {
                for (Map.Entry<String, ChemicalModification> mapping : adductNameMap.entrySet()) {
                    if (entry.getValue().equals(mapping.getKey())) {
                        adductRenameMap.put(entry.getKey(), mapping.getValue());
                    }
                }
            }
            // An external name that equals an existing adduct name replaces that adduct's entry.
            for (Map.Entry<String, ChemicalModification> entry : adductRenameMap.entrySet()) {
                adductNameMap.put(entry.getKey(), entry.getValue());
            }
        }

        return adductNameMap;
    }

    /**
     * Only deletes the row stored in this exact direction, unlike adductExchangeExists, which
     * matches both orders.
     */
    public static void deleteAdductExchange(AdductExchange toDelete) throws Exception {
        DatabaseManager.update(
                "DELETE FROM CLUSTERFINDER.ADDUCT_EXCHANGE A "
                        + "WHERE A.MOD_ONE_NAME = ? AND A.MOD_TWO_NAME = ?",
                ps -> {
                    ps.setString(1, toDelete.getLeavingAdduct().getName());
                    ps.setString(2, toDelete.getComingAdduct().getName());
                });
    }

    /**
     * Unlike the other delete methods, this one logs a failure and returns normally instead of
     * throwing.
     */
    public static void deleteChemicalModification(ChemicalModification toDelete) {
        try {
            DatabaseManager.update(
                    "DELETE FROM CLUSTERFINDER.CHEM_MOD A WHERE A.MOD_NAME = ?",
                    ps -> ps.setString(1, toDelete.getName()));
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to delete " + toDelete.getName() + " from database.", e);
        }
    }

    /**
     * Retrieves adduct remapping from the database and converts it to a
     * TreeMap.
     *
     * @return TreeMap of String pairs, which are adduct name remapping. The
     * external name (outside the program) is the name used for equality
     * checking, and the internal name is the one that should be used in
     * ClusterFinder. For example: "[(M+3Na-2H)2]2-" is an external name and
     * "[2M+3Na-2H]" is an internal name. So "[(M+3Na-2H)2]2-" -> (as a pair)
     * "[2M+3Na-2H]".
     */
    public static TreeMap<String, String> getAdductRemapping() {
        // If the query fails, the error is logged and whatever has been collected so far is
        // returned, which is normally an empty map.
        TreeMap<String, String> adductRemap = new TreeMap<>();
        try {
            for (String[] row : DatabaseManager.queryList(
                    "SELECT INTERNAL_NAME, EXTERNAL_NAME FROM CLUSTERFINDER.ADDUCT_CROSSREF",
                    null,
                    rs -> new String[]{rs.getString(1), rs.getString(2)})) {
                // Column two (external name) becomes the key and column one (internal name) the
                // value. When two rows share an external name, the later row wins.
                adductRemap.put(row[1], row[0]);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load adduct remapping from database.", e);
        }
        return adductRemap;
    }

    /**
     * Converts adduct exchange table to an adduct exchange list
     */
    public static HashSet<AdductExchange> loadAdductExchangeListFromDatabase() {
        try {
            // Collecting into a HashSet merges rows that AdductExchange's equals treats as the
            // same.
            return new HashSet<>(DatabaseManager.queryList(
                    "SELECT MOD_ONE_NAME, MOD_TWO_NAME, ENABLED FROM CLUSTERFINDER.ADDUCT_EXCHANGE",
                    null,
                    rs -> new AdductExchange(rs.getString("MOD_ONE_NAME"), rs.getString("MOD_TWO_NAME"), rs.getString("ENABLED"))));
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load adduct exchange list from database.", e);
            return new HashSet<>();
        }
    }

    public static Set<ChemicalModification> loadChemicalModificationsFromDatabase() {

        // The TreeSet orders elements by the natural comparator and drops any element that
        // compares equal to one already present.
        Set<ChemicalModification> adducts = new TreeSet<>(new ChemicalModificationNaturalComparator());
        try {
            adducts.addAll(DatabaseManager.queryList(
                    SELECT_CHEM_MOD + " ORDER BY CATEGORY, MOD_NAME",
                    null,
                    rs -> new ChemicalModification(rs)));
        } catch (Exception e) {
            // The query either returns a full list or throws, so on failure the set stays empty.
            log.log(Level.SEVERE, "Failed to load chemical modifications from database.", e);
        }

        ChemicalModification[] sorted = adducts.toArray(new ChemicalModification[adducts.size()]);
        Arrays.sort(sorted);
        adducts.clear();
        adducts.addAll(Arrays.asList(sorted));
        return adducts;
    }

    public static Collection<Adduct> loadAdductsFromDatabase() {
        try {
            // Only ADDUCT and COMPOSITE rows are loaded, ordered by category and then name.
            return DatabaseManager.queryList(
                    SELECT_CHEM_MOD + " WHERE CATEGORY IN (?, ?) ORDER BY CATEGORY, MOD_NAME",
                    ps -> {
                        ps.setString(1, ModificationTypeNew.ADDUCT.getName());
                        ps.setString(2, ModificationTypeNew.COMPOSITE.getName());
                    },
                    rs -> new AdductImpl(rs));
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load adducts from database.", e);
            return new ArrayList<>();
        }
    }

    /**
     * The ENABLED column is written from the adduct's active state.
     */
    public static void updateAdductActiveState(Adduct selectedAdduct) throws Exception {
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.CHEM_MOD SET ENABLED = ? WHERE MOD_NAME = ?",
                ps -> {
                    ps.setString(1, flag(selectedAdduct.isActive()));
                    ps.setString(2, selectedAdduct.getName());
                });
    }

    public static void deleteAdduct(Adduct selectedAdduct) throws Exception {
        DatabaseManager.update(
                "DELETE FROM CLUSTERFINDER.CHEM_MOD WHERE MOD_NAME = ?",
                ps -> ps.setString(1, selectedAdduct.getName()));
    }

    /**
     * The adduct's name also serves as its description, and the category is always ADDUCT.
     */
    public static void addNewAdductToDatabase(Adduct newAdduct) throws Exception {
        DatabaseManager.update(INSERT_CHEM_MOD, ps -> {
                    ps.setString(1, newAdduct.getName());
                    ps.setString(2, newAdduct.getName());
                    ps.setInt(3, newAdduct.getCharge());
                    ps.setInt(4, newAdduct.getOligoState());
                    ps.setString(5, newAdduct.getAddedGroupString());
                    ps.setString(6, newAdduct.getNeutralLossString());
                    ps.setString(7, ModificationTypeNew.ADDUCT.getName());
                    ps.setDouble(8, newAdduct.getMassCorrection());
                    ps.setString(9, polarityCode(newAdduct.getPolarity()));
                    ps.setString(10, flag(newAdduct.isActive()));
                });
    }

    /**
     * CATEGORY is not changed, so an adduct keeps its stored category. The description is reset to
     * the new name, and the WHERE clause uses originalName so a rename still finds the row.
     */
    public static void updateAdductData(String originalName, Adduct modified) throws Exception {
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.CHEM_MOD SET MOD_NAME = ?, MOD_DESCRIPTION = ?, CHARGE = ?, XM = ?, "
                        + "ADDED_GROUP = ?, REMOVED_GROUP = ?, MASS_CORRECTION = ?, POLARITY = ?, ENABLED = ? WHERE MOD_NAME = ?",
                ps -> {
                    ps.setString(1, modified.getName());
                    ps.setString(2, modified.getName());
                    ps.setInt(3, modified.getCharge());
                    ps.setInt(4, modified.getOligoState());
                    ps.setString(5, modified.getAddedGroupString());
                    ps.setString(6, modified.getNeutralLossString());
                    ps.setDouble(7, modified.getMassCorrection());
                    ps.setString(8, polarityCode(modified.getPolarity()));
                    ps.setString(9, flag(modified.isActive()));
                    ps.setString(10, originalName);
                });
    }

    public static Collection<MassDifference> loadMassDiffListFromDatabase() {
        try {
            // This is the complement of loadAdductsFromDatabase. Under SQL NOT IN rules, rows with
            // a NULL CATEGORY match neither query.
            return DatabaseManager.queryList(
                    SELECT_CHEM_MOD + " WHERE CATEGORY NOT IN (?, ?) ORDER BY CATEGORY, MOD_NAME",
                    ps -> {
                        ps.setString(1, ModificationTypeNew.ADDUCT.getName());
                        ps.setString(2, ModificationTypeNew.COMPOSITE.getName());
                    },
                    rs -> new MassDifference(rs));
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load mass differences from database.", e);
            return new ArrayList<>();
        }
    }

    public static void updateMassDiffActiveState(MassDifference selectedMassDiff) throws Exception {
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.CHEM_MOD SET ENABLED = ? WHERE MOD_NAME = ?",
                ps -> {
                    ps.setString(1, flag(selectedMassDiff.isEnabled()));
                    ps.setString(2, selectedMassDiff.getName());
                });
    }

    public static void deleteMassDiff(MassDifference selectedMassDiff) throws Exception {
        DatabaseManager.update(
                "DELETE FROM CLUSTERFINDER.CHEM_MOD WHERE MOD_NAME = ?",
                ps -> ps.setString(1, selectedMassDiff.getName()));
    }

    /**
     * Charge, oligomeric state and polarity are fixed here rather than taken from the object.
     */
    public static void addNewMassDiffToDatabase(MassDifference newMassDiff) throws Exception {
        DatabaseManager.update(INSERT_CHEM_MOD, ps -> {
                    ps.setString(1, newMassDiff.getName());
                    ps.setString(2, newMassDiff.getName());
                    // mass differences are stored uncharged with an oligomeric state of 1
                    ps.setInt(3, 0);
                    ps.setInt(4, 1);
                    ps.setString(5, newMassDiff.getAddedGroup());
                    ps.setString(6, newMassDiff.getRemovedGroup());
                    // The category is derived from the removed group: an empty removed group
                    // stores REPEAT, and anything else stores LOSS. A null removed group throws
                    // NullPointerException.
                    ps.setString(7, (newMassDiff.getRemovedGroup().isEmpty() ? ModificationTypeNew.REPEAT : ModificationTypeNew.LOSS).getName());
                    ps.setDouble(8, newMassDiff.getMassCorrection());
                    // Mass differences always apply to both polarities.
                    ps.setString(9, "ALL");
                    ps.setString(10, flag(newMassDiff.isEnabled()));
                });
    }

    /**
     * Charge, oligomeric state, category and polarity are left as stored. Changing the removed
     * group here therefore does not switch a row between REPEAT and LOSS.
     */
    public static void updateMassDiffData(String originalName, MassDifference modified) throws Exception {
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.CHEM_MOD SET MOD_NAME = ?, MOD_DESCRIPTION = ?, "
                        + "ADDED_GROUP = ?, REMOVED_GROUP = ?, MASS_CORRECTION = ?, ENABLED = ? WHERE MOD_NAME = ?",
                ps -> {
                    ps.setString(1, modified.getName());
                    ps.setString(2, modified.getName());
                    ps.setString(3, modified.getAddedGroup());
                    ps.setString(4, modified.getRemovedGroup());
                    ps.setDouble(5, modified.getMassCorrection());
                    ps.setString(6, flag(modified.isEnabled()));
                    ps.setString(7, originalName);
                });
    }

    /**
     * The original exchange is matched only in its stored leaving/coming direction. The modified
     * pair and flag replace all three columns.
     */
    public static void updateAdductExchange(AdductExchange originalExchange, AdductExchange modifiedExchange) throws Exception {
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.ADDUCT_EXCHANGE "
                        + "SET MOD_ONE_NAME = ?, MOD_TWO_NAME = ?, ENABLED = ? "
                        + "WHERE MOD_ONE_NAME = ? AND MOD_TWO_NAME = ?",
                ps -> {
                    ps.setString(1, modifiedExchange.getLeavingAdduct().getName());
                    ps.setString(2, modifiedExchange.getComingAdduct().getName());
                    ps.setString(3, flag(modifiedExchange.isEnabled()));
                    ps.setString(4, originalExchange.getLeavingAdduct().getName());
                    ps.setString(5, originalExchange.getComingAdduct().getName());
                });
    }

    /**
     * The full-row update, which also rewrites CATEGORY and POLARITY. Parameter eleven holds the
     * old name so the row can be renamed.
     */
    public static void updateChemicalModification(String originalName, ChemicalModification modified) throws Exception {
        DatabaseManager.update(
                "UPDATE CLUSTERFINDER.CHEM_MOD SET MOD_NAME = ?, MOD_DESCRIPTION = ?, CHARGE = ?, XM = ?, "
                        + "ADDED_GROUP = ?, REMOVED_GROUP = ?, CATEGORY = ?, MASS_CORRECTION = ?, POLARITY = ?, "
                        + "ENABLED = ? WHERE MOD_NAME = ?",
                ps -> {
                    ps.setString(1, modified.getName());
                    ps.setString(2, modified.getDescription());
                    ps.setInt(3, modified.getCharge());
                    ps.setInt(4, modified.getOligomericState());
                    ps.setString(5, modified.getAddedGroup());
                    ps.setString(6, modified.getRemovedGroup());
                    ps.setString(7, modified.getModificationType().getName());
                    ps.setDouble(8, modified.getMassCorrection());
                    ps.setString(9, polarityCode(modified.getPolarity()));
                    ps.setString(10, flag(modified.isEnabled()));
                    ps.setString(11, originalName);
                });
    }

    /**
     * Fixes modifications with undefined (zero) mass corrections by
     * calculating the mass difference from the added and removed groups.
     *
     * @return The number of modifications that were fixed
     */
    public static int fixMissingMassCorrections() throws Exception {
        // Corrections are set on the in-memory modifications before the database write. If the
        // batch fails, those objects already hold the new values.
        List<ChemicalModification> toFix = new ArrayList<>();
        for (ChemicalModification mod : ChemicalModificationsManager.getAllModifications()) {
            // Only corrections exactly equal to zero count as missing.
            if (mod.getMassCorrection() != 0) {
                continue;
            }
            boolean hasAddedGroup = mod.getAddedGroup() != null && !mod.getAddedGroup().isEmpty();
            boolean hasRemovedGroup = mod.getRemovedGroup() != null && !mod.getRemovedGroup().isEmpty();
            // A modification with neither an added nor a removed group has nothing to calculate
            // from, so it is skipped.
            if (!hasAddedGroup && !hasRemovedGroup) {
                continue;
            }
            try {
                double calculated = mod.calculateMassCorrectionFromAddedRemovedGroups();
                // A calculated value of zero would leave the correction still missing, so it is
                // neither set nor written.
                if (calculated != 0.0) {
                    mod.setMassCorrection(calculated);
                    toFix.add(mod);
                }
            } catch (Exception e) {
                // A modification whose groups cannot be evaluated is logged and skipped, so one
                // bad formula does not stop the rest.
                log.warning("Could not calculate mass correction for " + mod.getName() + ": " + e.getMessage());
            }
        }
        // When nothing needs fixing, the method returns without touching the database.
        if (toFix.isEmpty()) return 0;

        DatabaseManager.batch(
                "UPDATE CLUSTERFINDER.CHEM_MOD SET MASS_CORRECTION = ? WHERE MOD_NAME = ?",
                toFix,
                (ps, mod) -> {
                    // The binder cannot throw the checked SQLException, so it is wrapped in a
                    // RuntimeException that propagates out of batch.
                    try {
                        ps.setDouble(1, mod.getMassCorrection());
                        ps.setString(2, mod.getName());
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                });
        log.info("Fixed mass correction for " + toFix.size() + " modification(s).");
        return toFix.size();
    }

    /**
     * Deletes all stored chemical modifications and replaces them with the
     * given ones.
     */
    public static void replaceChemicalModificationDatabase(Collection<ChemicalModification> newDataList) throws Exception {
        // The table is emptied first so that it ends up holding exactly the given list. An empty
        // list therefore leaves CHEM_MOD empty.
        DatabaseManager.update("DELETE FROM CLUSTERFINDER.CHEM_MOD", null);
        DatabaseManager.batch(INSERT_CHEM_MOD, newDataList, (ps, mod) -> {
                    try {
                        // Uses the same binder as addNewChemicalModification, wrapping
                        // SQLException because the batch callback cannot throw it.
                        bindModification(ps, mod);
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                });
    }
    
}
