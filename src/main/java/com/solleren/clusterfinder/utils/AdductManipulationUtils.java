package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.MolMassSource;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.util.ArrayList;

/**
 * Checks of user input for the adduct list editor.
 */
public class AdductManipulationUtils {

	/**
	 * Returns false, after showing the reasons, when the name is empty, when a new name is already
	 * taken by a mass difference, or when a non-empty group is no valid formula (or SMILES, by
	 * source). Empty groups are allowed. On import a name clash fails without a message.
	 */
	public static boolean verifyMassDifference(String name, String addedGroup, String lostGroup,
			boolean isNew, boolean isImport, MolMassSource source) {
		boolean valid = true;
		ArrayList<String> warnings = new ArrayList<>();

		if (name.isEmpty()) {
			warnings.add("Please provide name for mass difference!");
			valid = false;
		} else if (isNew && !ClusterFinderCore.getAdductList().diffNameAvailable(name)) {
			if (!isImport)
				warnings.add("Mass difference " + name + " already exists!");
			valid = false;
		}
		// Both groups are checked even after a name failure, so all reasons show in one box.
		try {
			MassDifference.groupMass(addedGroup, source);
		} catch (IllegalArgumentException e) {
			warnings.add("Added group " + addedGroup + " is invalid!");
			valid = false;
		}
		try {
			MassDifference.groupMass(lostGroup, source);
		} catch (IllegalArgumentException e) {
			warnings.add("Lost group " + lostGroup + " is invalid!");
			valid = false;
		}
		if (!warnings.isEmpty())
			MessageBox.showWarningMsg(String.join("\n", warnings));
		return valid;
	}
}
