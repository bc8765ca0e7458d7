/*
 * Checks that the model sorts its initial array and inserts a later element in order. The expected
 * list puts "10" after "2" and "3", unlike plain character-by-character string order, and it
 * places digit strings before letters.
 */
package com.solleren.clusterfinder.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SortedComboBoxModelTest {

	@Test
	void keepsOrderOnInsert() {
		SortedComboBoxModel<String> model = new SortedComboBoxModel<>(new String[] { "10", "b", "2", "A" });
		model.addElement("3");
		List<String> items = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++)
			items.add(model.getElementAt(i));
		assertEquals(List.of("2", "3", "10", "A", "b"), items);
	}
}
