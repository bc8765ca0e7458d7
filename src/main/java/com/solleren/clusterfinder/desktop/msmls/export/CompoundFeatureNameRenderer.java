/*
 * Renders a cell holding a CompoundFeature as a new JLabel. A shared DefaultTableCellRenderer
 * first works out the normal look for the cell, and the label copies its colors, border, font and
 * text. The compound's preferred name becomes the label's tooltip.
 */
package com.solleren.clusterfinder.desktop.msmls.export;

import com.solleren.clusterfinder.data.CompoundFeature;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Render the compound names
 */
public class CompoundFeatureNameRenderer implements TableCellRenderer
{
	/**
	 * Used only to compute the standard look for the current cell state; its own component is
	 * never returned.
	 */
	private final DefaultTableCellRenderer renderer= new DefaultTableCellRenderer();
	private JLabel compoundNameField;
	private DocumentListener listener;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column + 1);
		
		if(value instanceof CompoundFeature selectedFeature)
		{
			compoundNameField= new JLabel(selectedFeature.getChemicalEntity().getPreferredName());
			compoundNameField.setToolTipText(
					selectedFeature.getChemicalEntity().getPreferredName());
			compoundNameField.setForeground(renderer.getForeground());
			compoundNameField.setBackground(renderer.getBackground());
			compoundNameField.setBorder(renderer.getBorder());
			compoundNameField.setFont(renderer.getFont());
			// Replaces the preferred name set above with the default renderer's text for the
			// value, so only the tooltip keeps the preferred name.
			compoundNameField.setText(renderer.getText());
		}

		// A value that is not a CompoundFeature gets the label built for an earlier cell, or null
		// if none has been built yet.
		return compoundNameField;

	}
}
