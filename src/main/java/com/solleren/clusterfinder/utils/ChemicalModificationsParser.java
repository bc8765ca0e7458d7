package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.ModificationTypeNew;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * TAB-separated import/export file of the chemical modifications: a header, then one line per
 * modification with the CHEM_MOD columns in table order (CATEGORY as the type's name, POLARITY
 * POS/NEG/ALL, ENABLED Y/N).
 */
public class ChemicalModificationsParser {

	/**
	 * Field order in each line: f[6] is CATEGORY and f[9] is ENABLED.
	 */
	public static final String[] HEADER = {"MOD_NAME", "MOD_DESCRIPTION", "CHARGE", "XM", "ADDED_GROUP",
			"REMOVED_GROUP", "CATEGORY", "MASS_CORRECTION", "POLARITY", "ENABLED"};

	/**
	 * Reads every modification of the file. A line with too few fields, a number that does not
	 * parse or an unknown category refuses the whole file, so a bad file never replaces the
	 * database.
	 */
	public static Collection<ChemicalModification> parseChemicalModificationsFile(File file) throws IOException {
		List<ChemicalModification> mods = new ArrayList<>();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++) {
			// A limit of -1 keeps trailing empty fields, so a line with empty last columns still
			// has all ten.
			String[] f = lines.get(i).split("\t", -1);
			// A header line is recognised by its first field and skipped wherever it appears.
			if (lines.get(i).trim().isEmpty() || f[0].equals(HEADER[0]))
				continue;
			// Fewer than ten fields gives a null type and the same error as an unknown category.
			ModificationTypeNew type = f.length < HEADER.length ? null : ModificationTypeNew.getTypeByName(f[6]);
			if (type == null)
				throw new IOException(file.getName() + ", line " + (i + 1) + ": missing fields or unknown category");
			try {
				ChemicalModification mod = new ChemicalModification(f[0], f[1], Integer.parseInt(f[2].trim()),
						Integer.parseInt(f[3].trim()), Double.parseDouble(f[7].trim()), type);
				mod.setAddedGroup(f[4]);
				mod.setRemovedGroup(f[5]);
				// Anything but N, in any case and including empty, enables the modification.
				mod.setEnabled(!f[9].trim().equalsIgnoreCase("N"));
				mods.add(mod);
			} catch (NumberFormatException e) {
				throw new IOException(file.getName() + ", line " + (i + 1) + ": " + e.getMessage(), e);
			}
		}
		return mods;
	}

	/** Writes all modifications the database holds now, including those the editors changed since start-up. */
	public static void writeChemicalModificationsToFile(File file) throws IOException {
		try (BufferedWriter w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			w.write(String.join("\t", HEADER));
			w.newLine();
			for (ChemicalModification m : ChemicalModificationDatabaseUtils.loadChemicalModificationsFromDatabase()) {
				// Any polarity other than positive or negative is written as ALL.
				String pol = m.getPolarity().equals(Polarity.Positive) ? "POS"
						: m.getPolarity().equals(Polarity.Negative) ? "NEG" : "ALL";
				// Tabs and line breaks would split the record, so they become spaces.
				String description = m.getDescription() == null ? "" : m.getDescription().replaceAll("[\t\r\n]", " ");
				w.write(String.join("\t", m.getName(), description, Integer.toString(m.getCharge()),
						Integer.toString(m.getOligomericState()), m.getAddedGroup(), m.getRemovedGroup(),
						m.getModificationType().getName(), Double.toString(m.getMassCorrection()), pol,
						m.isEnabled() ? "Y" : "N"));
				w.newLine();
			}
		}
	}
}
