// Stand-in for the unserved JavaSwingComponents accordion library (com.javaswingcomponents.accordion), written from the callers in this project (PlexDesignerPanel).
package com.javaswingcomponents.accordion;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.javaswingcomponents.accordion.plaf.basic.BasicAccordionUI;

/**
 * A stack of titled sections of which one is open at a time; clicking a section's title opens it.
 */
public class JSCAccordion extends JPanel {

	private final List<JButton> headers = new ArrayList<JButton>();
	private final List<Component> contents = new ArrayList<Component>();
	private BasicAccordionUI accordionUI = new BasicAccordionUI();
	private int selectedIndex = -1;

	public JSCAccordion() {
		super(new GridBagLayout());
	}

	public void setUI(BasicAccordionUI ui) {
		this.accordionUI = ui;
		int p = ui.getBackgroundPadding();
		setBorder(BorderFactory.createEmptyBorder(p, p, p, p));
		relayout();
	}

	/** Sections are always stacked vertically. */
	public void setTabOrientation(TabOrientation tabOrientation) {
	}

	/** Adds a section; the first one added is open. */
	public void addTab(String title, Component component) {
		JButton header = new JButton(title);
		int index = headers.size();
		header.addActionListener(e -> setSelectedIndex(index));
		headers.add(header);
		contents.add(component);
		if (selectedIndex < 0)
			selectedIndex = 0;
		relayout();
	}

	/** Opens the section at index; an index with no section is ignored. */
	public void setSelectedIndex(int index) {
		if (index < 0 || index >= contents.size())
			return;
		selectedIndex = index;
		relayout();
	}

	private void relayout() {
		removeAll();
		int p = accordionUI.getTabPadding();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 1;
		for (int i = 0; i < headers.size(); i++) {
			c.gridy = 2 * i;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(p, p, p, p);
			add(headers.get(i), c);
			if (i == selectedIndex) {
				c.gridy = 2 * i + 1;
				c.weighty = 1;
				c.fill = GridBagConstraints.BOTH;
				c.insets = new Insets(0, 0, 0, 0);
				add(contents.get(i), c);
			}
		}
		revalidate();
		repaint();
	}
}
