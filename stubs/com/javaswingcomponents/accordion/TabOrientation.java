// Stand-in for the unserved JavaSwingComponents accordion library (com.javaswingcomponents.accordion), written from the callers in this project (PlexDesignerPanel).
package com.javaswingcomponents.accordion;

/**
 * How the sections of a {@link JSCAccordion} are stacked.
 */
public enum TabOrientation {
	/** Sections stacked from top to bottom, the open one taking the remaining height. */
	VERTICAL
}
