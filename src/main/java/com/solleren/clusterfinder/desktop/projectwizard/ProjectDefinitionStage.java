/*
 * Lists the wizard's steps in order, each paired with a label. toString returns that label, so
 * lists and menus holding these constants show readable text.
 */
package com.solleren.clusterfinder.desktop.projectwizard;

public enum ProjectDefinitionStage {

	EDIT_USER_INFO_COMMAND("Edit user information"), EDIT_PROJECT_INFO_COMMAND("Edit project information"), EDIT_METHODS_COMMAND(
			"Edit methods"), EDIT_DESIGN_COMMAND(
					"Edit experiment design"), EDIT_LIBRARIES_COMMAND(
							"Edit compound libraries"), FINISH_AND_EXIT_COMMAND("Finish and close wizard");

	private final String name;

	ProjectDefinitionStage(String name) {
		this.name = name;

	}

	public String getName() {
		return name;
	}

	/**
	 * Overrides the enum default, which would otherwise print the constant name, such as
	 * EDIT_DESIGN_COMMAND.
	 */
	public String toString() {
		return name;
	}

}
