package com.solleren.clusterfinder.desktop.main;

import java.awt.Color;

/**
 * The desktop of the program as the rest of the code sees it; implemented by MainWindow.
 */
public interface ClusterFinderDesktop {

	/** @return the main panel, or null while it is not built yet */
	MainPanel getMainPanel();

	/**
	 * Sets the status bar text and its colour.
	 */
	void setStatusBarText(String text, Color textColor);

	void displayMessage(String msg);

	void displayErrorMessage(String msg);

	/**
	 * Reports an exception to the user.
	 */
	void displayException(Exception e);

	/**
	 * Ends the whole program, not only this window.
	 */
	void exitClusterFinder();

	/**
	 * Clears the data shown for the current project.
	 *
	 * @param full true when a project is created, closed or activated; false before the data of
	 *        another method is shown
	 */
	void resetGui(boolean full);
}
