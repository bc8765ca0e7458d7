package com.solleren.clusterfinder.utils.gui.table;

import com.solleren.clusterfinder.utils.gui.table.renderers.LongTextRenderer;
import com.solleren.clusterfinder.utils.gui.table.renderers.URLRenderer;

/**
 * Base class of the program's data tables: a BasicTable whose column adjuster exists from the
 * start, with shared renderers for long text and links. Subclasses register urlRenderer for their
 * link columns and add it as mouse and mouse motion listener.
 */
public class CfTable extends BasicTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each table gets its own renderer instances, shared by all columns registered with them.
	 */
	protected LongTextRenderer ltRenderer = new LongTextRenderer();

	protected URLRenderer urlRenderer = new URLRenderer();

	public CfTable() {
		super();
		// Created in the constructor so subclass constructors can use it right after super().
		tca = new TableColumnAdjuster(this);
	}
}
