/*
 * Draws a Boolean cell value as a centered radio button on a panel, and reuses that one panel and
 * button for all cells. On each call a separate default renderer works out the colors and border
 * for the cell's selection and focus state. Those are copied onto the panel and button, and then
 * the button is set from the value.
 */
package com.solleren.clusterfinder.utils.gui.table.renderers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RadioButtonRenderer extends DefaultTableCellRenderer {

    private final JPanel panel = new JPanel();
    public JRadioButton btn = new JRadioButton();
    private final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

    public RadioButtonRenderer() {
        panel.setLayout(new BorderLayout(0, 0));
        // CENTER_ALIGNMENT is 0.5f, and the cast gives 0, which is the value of
        // SwingConstants.CENTER, so the button is centered.
        btn.setHorizontalAlignment((int) btn.CENTER_ALIGNMENT);
        // Left non-opaque so the panel's background shows through around the button.
        btn.setOpaque(false);
        panel.add(btn, BorderLayout.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        renderer.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);

        panel.setForeground(renderer.getForeground());
        panel.setBackground(renderer.getBackground());
        panel.setBorder(renderer.getBorder());

        btn.setForeground(renderer.getBackground());
        btn.setBackground(renderer.getBackground());
        btn.setBorder(renderer.getBorder());

        // For a null value no component is returned, even though the styling above has already
        // been applied.
        if (value == null) {
            return null;
        }
        // Any non-null value must be a Boolean, or this cast throws ClassCastException.
        btn.setSelected((Boolean) value);
        return panel;
    }

    /**
     * Overridden to apply the color to the button's back- and foreground and
     * to the panel.
     *
     * @param c
     */
    @Override
    public void setBackground(Color c) {
        // Both fields may still be null if this runs while the superclass constructor is
        // executing.
        if (btn != null && panel != null) {
            btn.setBackground(c);
            btn.setForeground(c);
            panel.setBackground(c);
        }
    }
}
