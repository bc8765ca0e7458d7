/*
 * Fixed toolbar whose buttons all forward their action commands to the given chart panel. The
 * button table gives label, command and tooltip for each button, in display order. A separate
 * legend button is added last. Its text changes only when legendIsVisible or legendNotVisible is
 * called.
 */
package com.solleren.clusterfinder.desktop.visualization.plots;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Toolbar above an IroaChartPanel. Each button sends its command to the chart panel, which
 * handles it in actionPerformed.
 */
public class IroaPlotToolbar extends JToolBar {

	private static final long serialVersionUID = 1L;

	/**
	 * Each row is label, action command, tooltip. The command strings must match the ones the
	 * chart panel's actionPerformed handles.
	 */
	private static final String[][] BUTTONS = {
			{ "Points", "SHOW_DATA_POINTS", "Toggle display of data points" },
			{ "Labels", "SHOW_ANNOTATIONS", "Toggle display of peak labels" },
			{ "X+", "ZOOM_IN_X", "Zoom in on the X axis" },
			{ "X-", "ZOOM_OUT_X", "Zoom out on the X axis" },
			{ "Y+", "ZOOM_IN_Y", "Zoom in on the Y axis" },
			{ "Y-", "ZOOM_OUT_Y", "Zoom out on the Y axis" },
			{ "Fit", "AUTORANGE_BOTH", "Fit both axes to the data" },
			{ "Axes", "SETUP_AXES", "Set axis ranges" },
			{ "Copy", "COPY_PLOT", "Copy plot to the clipboard" },
			{ "Save", "SAVE_PLOT", "Save plot as image" },
			{ "Print", "PRINT_PLOT", "Print plot" } };

	private JButton legendButton;

	public IroaPlotToolbar(IroaChartPanel chartPanel) {
		setFloatable(false);
		for (String[] b : BUTTONS) {
			IroaGUI.addButton(this, b[0], null, chartPanel, b[1], b[2], null);
		}
		// Created with no text or tooltip. legendIsVisible sets them right after, so the toolbar
		// starts out assuming the legend is shown.
		legendButton = IroaGUI.addButton(this, null, null, chartPanel, "TOGGLE_LEGEND", null, null);
		legendIsVisible();
	}

	/**
	 * The chart shows its legend: the button now offers to hide it.
	 */
	public void legendIsVisible() {
		legendButton.setText("Hide legend");
		legendButton.setToolTipText("Hide the legend");
	}

	/**
	 * Counterpart of legendIsVisible: the button now offers to show the legend.
	 */
	public void legendNotVisible() {
		legendButton.setText("Show legend");
		legendButton.setToolTipText("Show the legend");
	}
}
