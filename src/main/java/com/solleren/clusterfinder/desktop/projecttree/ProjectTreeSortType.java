package com.solleren.clusterfinder.desktop.projecttree;

/**
 * 
 * Describes how the project tree should be sorted.
 * 
 */
public enum ProjectTreeSortType {
	/**
	 * Sort either by data file or by object type.
	 */
	BY_FILE,
	BY_TYPE
}
