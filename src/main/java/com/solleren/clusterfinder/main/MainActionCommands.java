/*
 * Fixed set of action commands for the chemical modifications editor. Each constant carries a
 * display string, and both getName() and toString() return it, so printing a constant gives that
 * string rather than the constant's identifier.
 */
package com.solleren.clusterfinder.main;

/**
 * Action commands of the chemical modifications editor, each carrying its own command string.
 */
public enum MainActionCommands {

	NEW_MODIFICATION_COMMAND("New modification"),
	EDIT_MODIFICATION_COMMAND("Edit modification"),
	DELETE_MODIFICATION_COMMAND("Delete modification"),
	IMPORT_MODIFICATIONS_COMMAND("Import modifications from file"),
	EXPORT_MODIFICATIONS_COMMAND("Export modifications to file"),
	CLOSE_MOD_EDITOR_COMMAND("Close modification editor"),
	SAVE_MODIFICATION_DATA_COMMAND("Save modification data");

	private final String name;

	MainActionCommands(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
