package com.solleren.clusterfinder.utils.gui.table.renderers;

import com.solleren.clusterfinder.main.ClusterFinderCore;

/**
 * Renderer for m/z values in the configured m/z format.
 */
public class MzRenderer extends FormattedDecimalRenderer {

	private static final long serialVersionUID = 1L;

	public MzRenderer() {
		// The format is read once, so a later configuration change needs a new renderer.
		super(ClusterFinderCore.getConfiguration().getMZFormat());
	}
}
