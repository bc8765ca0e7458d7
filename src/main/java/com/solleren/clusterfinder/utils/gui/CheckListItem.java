package com.solleren.clusterfinder.utils.gui;

/**
 * Item of a JCheckBoxList: an object and whether it is checked. Shown by the item's text.
 */
public class CheckListItem {

	private final Object item;

	/**
	 * New items start unchecked.
	 */
	private boolean selected;

	public CheckListItem(Object item) {
		this.item = item;
	}

	public Object getItem() {
		return item;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		// String.valueOf shows a null item as "null" instead of throwing.
		return String.valueOf(item);
	}
}
