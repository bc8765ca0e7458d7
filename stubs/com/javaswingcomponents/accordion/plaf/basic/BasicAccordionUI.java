// Stand-in for the unserved JavaSwingComponents accordion library (com.javaswingcomponents.accordion), written from the callers in this project (PlexDesignerPanel).
package com.javaswingcomponents.accordion.plaf.basic;

/**
 * The look of a JSCAccordion: the padding round the whole accordion and round each section header.
 */
public class BasicAccordionUI {

	private int backgroundPadding;
	private int tabPadding;

	public int getBackgroundPadding() {
		return backgroundPadding;
	}

	public void setBackgroundPadding(int backgroundPadding) {
		this.backgroundPadding = backgroundPadding;
	}

	public int getTabPadding() {
		return tabPadding;
	}

	public void setTabPadding(int tabPadding) {
		this.tabPadding = tabPadding;
	}
}
