/*
 * Plate toolbar for the plate panel: a combo box that lists the plates of one library, followed by
 * add, remove and remove-all compound buttons. Combo box changes reach the inherited
 * commandListener as item events and button clicks reach it as actions, so that listener must also
 * implement ItemListener. The plate list first comes from the current project's standard library,
 * and each populatePlateSelector call replaces it whole.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.LibraryUtils;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;
import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class PlexPlateToolbar extends CommonToolbar {

	ShowHelpAction shAction;
	/**
	 * Manages the toolbar for the plex plate panel.
	 */

	private JComboBox<String> plateSelector;
	private SortedComboBoxModel plateBoxModel;
	private JLabel psLabel = new JLabel("Plate: ");
	private JButton btnAddCompound;
	private JButton btnRemoveCompound;
	private JButton btnRemoveAllCompounds;

	// button icons
	private static final Icon addCompoundIcon = new ImageIcon(
			ClusterFinderCore.iconDir + "/addCompound.png");
	private static final Icon removeCompoundIcon = new ImageIcon(
			ClusterFinderCore.iconDir + "/removeCompound.png");
	private static final Icon removeAllCompoundsIcon = new ImageIcon(
			ClusterFinderCore.iconDir + "/removeAllCompounds.png");

	private static final Dimension buttonDimension = new Dimension(35, 35);

	public PlexPlateToolbar(ActionListener listener) {
		super(listener);

		add(psLabel);
		plateSelector = new JComboBox<String>();
		plateSelector.setPreferredSize(new Dimension(150, 20));
		plateSelector.setToolTipText("Select standard plate");
		// This cast throws ClassCastException if commandListener does not implement ItemListener.
		plateSelector.addItemListener((ItemListener) commandListener);

		// A current project must exist when the toolbar is built, because its standard library id
		// selects the first plate list.
		populatePlateSelector(ClusterFinderCore.getCurrentProject()
				.getStandardLibraryId());

		add(plateSelector);

		addSeparator(buttonDimension);

		btnAddCompound = IroaGUI.addButton(this, null, addCompoundIcon,
				commandListener, "Add selected compounds to sample",
				"Add selected compounds to sample", buttonDimension);

		btnRemoveCompound = IroaGUI.addButton(this, null, removeCompoundIcon,
				commandListener, "Remove selected compounds from sample",
				"Remove selected compounds from sample", buttonDimension);

		btnRemoveAllCompounds = IroaGUI.addButton(this, null,
				removeAllCompoundsIcon, commandListener,
				"Remove all compounds from sample",
				"Remove all compounds from sample", buttonDimension);

	}

	public void populatePlateSelector(int libraryId) {
		// Each call swaps in a new sorted model, which drops any earlier selection. The plate ids
		// come from LibraryUtils for the given library.
		plateBoxModel = new SortedComboBoxModel(
				LibraryUtils.getPlateIdList(libraryId));
		plateSelector.setModel(plateBoxModel);
	}
}
