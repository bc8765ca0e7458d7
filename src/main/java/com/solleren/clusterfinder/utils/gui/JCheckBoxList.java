/*
 * Shows arbitrary objects as check boxes. The checked state lives in CheckListItem wrappers,
 * separate from the list's own single selection. One renderer paints every row, a mouse listener
 * flips the clicked row, and the checks can be read back or rebuilt from a feature's adducts.
 */
package com.solleren.clusterfinder.utils.gui;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * List of check boxes, one per item; a click toggles the item under the mouse.
 */
public class JCheckBoxList extends JList<CheckListItem> {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<CheckListItem> listModel = new DefaultListModel<>();

	public JCheckBoxList(Object[] items) {
		setModel(listModel);
		setItems(items);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This one check box paints every row, so the renderer resets all of its properties each
		// time; otherwise the previous row's state would show through.
		JCheckBox checkBox = new JCheckBox();
		setCellRenderer((list, value, index, isSelected, cellHasFocus) -> {
			checkBox.setText(value.toString());
			checkBox.setSelected(value.isSelected());
			checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			checkBox.setFont(list.getFont());
			checkBox.setEnabled(list.isEnabled());
			return checkBox;
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				// locationToIndex returns the nearest row even for a click below the last one, so
				// the point is checked against that row's bounds before toggling.
				if (index < 0 || !getCellBounds(index, index).contains(e.getPoint()))
					return;
				CheckListItem item = listModel.getElementAt(index);
				item.setSelected(!item.isSelected());
				repaint(getCellBounds(index, index));
			}
		});
	}

	private void setItems(Object[] items) {
		listModel.clear();
		for (Object item : items)
			listModel.addElement(new CheckListItem(item));
	}

	/**
	 * @return the checked items, in list order
	 */
	public List<CheckListItem> getSelectedItems() {
		List<CheckListItem> checked = new ArrayList<>();
		for (int i = 0; i < listModel.getSize(); i++) {
			if (listModel.get(i).isSelected())
				checked.add(listModel.get(i));
		}
		return checked;
	}

	/**
	 * Rebuilds the list from the adducts and checks those the feature has.
	 */
	public void updateSelectionFromCompoundFeature(CompoundFeature cf, Adduct[] adducts) {
		// This replaces all items and drops earlier checks. An adduct is then checked when it is a
		// key of the feature's adduct map.
		setItems(adducts);
		for (int i = 0; i < listModel.getSize(); i++)
			listModel.get(i).setSelected(cf.getAdducts().containsKey(listModel.get(i).getItem()));
	}
}
