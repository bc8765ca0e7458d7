/*
 * Wraps GridBagLayout so callers pass the grid cell, span, weights and fill as plain arguments.
 * Every overload ends in a single constraint with 5-pixel insets on each side and no internal
 * padding.
 */
package com.solleren.clusterfinder.utils.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Panel with a GridBagLayout and shorthand methods to place components in its grid. Components are
 * anchored to the west, except with addCenter.
 */
public class GridBagPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Every constraint built here shares these insets, so two neighbouring components end up 10
	 * pixels apart, 5 from each one's inset.
	 */
	private static final Insets INSETS = new Insets(5, 5, 5, 5);

	public GridBagPanel() {
		super(new GridBagLayout());
	}

	public void add(Component component, int gridx, int gridy) {
		// The default placement is one cell with zero weight, so the component keeps its preferred
		// size and takes no extra space.
		add(component, gridx, gridy, 1, 1, 0, 0, GridBagConstraints.NONE);
	}

	public void add(Component component, int gridx, int gridy, int gridwidth, int gridheight, int weightx,
			int weighty) {
		add(component, gridx, gridy, gridwidth, gridheight, weightx, weighty, GridBagConstraints.NONE);
	}

	public void add(Component component, int gridx, int gridy, int gridwidth, int gridheight, int weightx,
			int weighty, int fill) {
		add(component, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty,
				GridBagConstraints.WEST, fill, INSETS, 0, 0));
	}

	public void addCenter(Component component, int gridx, int gridy, int gridwidth, int gridheight) {
		add(component, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, INSETS, 0, 0));
	}
}
