/*
 * Tabbed pane that gives every inserted tab an opaque label as its header so the header background
 * can be coloured. It recolours all headers whenever the selection changes or a tab is inserted.
 * Each constructor calls init to register the change listener.
 */
package com.solleren.clusterfinder.desktop;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * JTabbedPane with per-tab background colors.
 * Selected tab is YELLOW; deselected tabs are gray.
 */
public class StyledTabbedPane extends JTabbedPane {

    public static final Color SELECTED_COLOR   = Color.YELLOW;
    public static final Color DESELECTED_COLOR = new Color(210, 210, 210);

    public StyledTabbedPane() {
        super();
        init();
    }

    public StyledTabbedPane(int tabPlacement) {
        super(tabPlacement);
        init();
    }

    public StyledTabbedPane(int tabPlacement, int tabLayoutPolicy) {
        super(tabPlacement, tabLayoutPolicy);
        init();
    }

    private void init() {
        addChangeListener(e -> refreshTabColors());
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
        // A null title becomes an empty string, and the icon is kept when one is given.
        JLabel label = (icon != null)
                ? new JLabel(title != null ? title : "", icon, JLabel.LEADING)
                : new JLabel(title != null ? title : "");
        // Without opacity the label would not paint its background colour.
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        if (tip != null) label.setToolTipText(tip);
        setTabComponentAt(index, label);
        // Any change event fired by the insert ran before this label existed, so the colours are
        // refreshed here.
        refreshTabColors();
    }

    private void refreshTabColors() {
        // With no selection this is -1, and every header is grey.
        int selected = getSelectedIndex();
        for (int i = 0; i < getTabCount(); i++) {
            Component c = getTabComponentAt(i);
            // Tabs whose header component was cleared are skipped.
            if (c != null) {
                c.setBackground(i == selected ? SELECTED_COLOR : DESELECTED_COLOR);
            }
        }
    }
}
