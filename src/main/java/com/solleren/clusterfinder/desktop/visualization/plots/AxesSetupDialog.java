/*
 * Modal dialog that edits the lower and upper bounds of an XY plot's domain and range axes, or
 * puts either axis back on auto range. The constructor reads both axes once into parallel arrays,
 * index 0 for the domain axis and 1 for the range axis, and builds a four-column grid from them.
 * actionPerformed checks every row not set to auto before it changes any axis, so an invalid entry
 * leaves both axes as they were. Cancel, or OK after a successful apply, disposes the dialog.
 */
package com.solleren.clusterfinder.desktop.visualization.plots;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;

/**
 * Modal dialog setting the bounds of the domain and range axes of a plot, or switching an axis to
 * auto range.
 */
public class AxesSetupDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Index 0 is the domain (X) axis and 1 the range (Y) axis; minFields, maxFields and autoBoxes
	 * use the same indices.
	 */
	private final ValueAxis[] axes;
	private final JTextField[] minFields = new JTextField[2];
	private final JTextField[] maxFields = new JTextField[2];
	private final JCheckBox[] autoBoxes = new JCheckBox[2];

	public AxesSetupDialog(XYPlot plot) {
		setTitle("Please set ranges for axes");
		setModal(true);
		axes = new ValueAxis[] { plot.getDomainAxis(), plot.getRangeAxis() };
		String[] names = { "X axis", "Y axis" };

		// Each row has four cells: axis name, minimum, maximum and auto range box. The empty
		// labels fill the first and last cells of the header row.
		JPanel fields = new JPanel(new GridLayout(0, 4, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel());
		fields.add(new JLabel("Minimum"));
		fields.add(new JLabel("Maximum"));
		fields.add(new JLabel());
		for (int i = 0; i < 2; i++) {
			minFields[i] = new JTextField(String.valueOf(axes[i].getLowerBound()));
			maxFields[i] = new JTextField(String.valueOf(axes[i].getUpperBound()));
			autoBoxes[i] = new JCheckBox("Auto range", axes[i].isAutoRange());
			fields.add(new JLabel(names[i]));
			fields.add(minFields[i]);
			fields.add(maxFields[i]);
			fields.add(autoBoxes[i]);
		}

		JPanel buttons = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("CANCEL");
		cancelButton.addActionListener(this);
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			// Rows left on auto keep 0 here, and the apply loop never reads them.
			double[][] bounds = new double[2][2];
			try {
				for (int i = 0; i < 2; i++) {
					if (autoBoxes[i].isSelected())
						continue;
					bounds[i][0] = Double.parseDouble(minFields[i].getText().trim());
					bounds[i][1] = Double.parseDouble(maxFields[i].getText().trim());
					// An equal or reversed pair, such as minimum 5 and maximum 5, goes to the same
					// error message as text that is not a number.
					if (bounds[i][0] >= bounds[i][1])
						throw new NumberFormatException();
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Each axis needs a number minimum below its maximum.",
						"Invalid range", JOptionPane.ERROR_MESSAGE);
				// Returning keeps the dialog open with the user's entries, so they can be
				// corrected.
				return;
			}
			// Changes are applied only after both rows have passed, so a bad Y row cannot leave
			// the X axis already changed.
			for (int i = 0; i < 2; i++) {
				if (autoBoxes[i].isSelected())
					axes[i].setAutoRange(true);
				else
					axes[i].setRange(bounds[i][0], bounds[i][1]);
			}
		}
		dispose();
	}
}
