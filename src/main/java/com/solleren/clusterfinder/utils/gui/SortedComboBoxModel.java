package com.solleren.clusterfinder.utils.gui;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model that keeps its items sorted, also when items are added. Items that are
 * Comparable to each other keep their natural order; all others are ordered by their text, case
 * insensitive, with whole numbers such as plate ids ("2" before "10") compared by value.
 */
public class SortedComboBoxModel<E> extends DefaultComboBoxModel<E> {

	private static final long serialVersionUID = 1L;

	public SortedComboBoxModel() {
		super();
	}

	public SortedComboBoxModel(E[] items) {
		super(sorted(items));
	}

	/**
	 * Inserts the item at its sorted position.
	 */
	@Override
	public void addElement(E item) {
		int index = 0;
		// Stops after equal items, so equal items keep their insertion order. The scan is linear
		// in the list size.
		while (index < getSize() && ORDER.compare(getElementAt(index), item) <= 0)
			index++;
		insertElementAt(item, index);
		// insertElementAt does not select anything, so the first item into an empty model is
		// selected here.
		if (getSelectedItem() == null && getSize() == 1)
			setSelectedItem(item);
	}

	private static <E> E[] sorted(E[] items) {
		// Sorting a copy leaves the caller's array in its order.
		E[] copy = Arrays.copyOf(items, items.length);
		Arrays.sort(copy, ORDER);
		return copy;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static final Comparator<Object> ORDER = (a, b) -> {
		// Strings are left out of natural ordering, so they get the case-insensitive and numeric
		// order below.
		if (a instanceof Comparable && b != null && !(a instanceof String)) {
			try {
				// Items of different types, e.g. Integer and String, throw and fall back to their
				// text.
				return ((Comparable) a).compareTo(b);
			} catch (ClassCastException e) {
				// not comparable to each other: fall back to the text
			}
		}
		// A null item compares as empty text and sorts before all others.
		String sa = a == null ? "" : a.toString(), sb = b == null ? "" : b.toString();
		// At most 18 digits, so parseLong cannot overflow. As text "10" would come before "2".
		if (sa.matches("\\d{1,18}") && sb.matches("\\d{1,18}"))
			return Long.compare(Long.parseLong(sa), Long.parseLong(sb));
		return sa.compareToIgnoreCase(sb);
	};
}
