package com.solleren.clusterfinder.desktop.libeditor;

/**
 * Kinds of compound library an editor panel can show.
 */
public enum LibraryType {
	/**
	 * Where a library editor panel takes its entries from.
	 */
	PROJECT_LIBRARY, DATABASE_LIBRARY, FILE_LIBRARY
}
