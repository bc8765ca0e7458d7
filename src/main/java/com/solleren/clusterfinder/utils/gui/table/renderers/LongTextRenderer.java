/*
 * Renders a table cell's value as wrapped multi-line text by returning a panel that holds a
 * line-wrapping text area, not this label. On each call a separate default renderer first works
 * out the cell's colors, border and font for its selection and focus state. Those settings are
 * then copied onto the panel and text area, and that one panel and text area are reused for every
 * cell.
 */
package com.solleren.clusterfinder.utils.gui.table.renderers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;

public class LongTextRenderer extends DefaultTableCellRenderer {

    /**
     * Used only to compute the cell's styling; this renderer's own label is never the component
     * returned.
     */
    private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    private final JPanel panel = new JPanel();
    private final JTextArea textArea = new JTextArea();

    public LongTextRenderer() {
        panel.setLayout(new BorderLayout(0, 0));

        textArea.setOpaque(false);
        textArea.setLineWrap(true);
        
        panel.add(textArea, BorderLayout.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {       

        renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        panel.setBackground(renderer.getBackground());
        panel.setBorder(renderer.getBorder());

        textArea.setForeground(renderer.getForeground());
        textArea.setBackground(renderer.getBackground());
        textArea.setFont(renderer.getFont());

        // A null value shows as an empty text area.
        String txt = "";
        if (value != null) {
            txt = value.toString();
        }

        textArea.setText(txt);

        panel.validate();
        panel.setSize(table.getColumnModel().getColumn(column).getWidth(), getPreferredSize().height);

        return panel;
    }    

    @Override
    public void setBackground(Color c) {
        // The check covers any call made while the superclass constructor runs, before this
        // class's fields are assigned.
        if (panel != null) {
            panel.setBackground(c);
        }
    }
}
