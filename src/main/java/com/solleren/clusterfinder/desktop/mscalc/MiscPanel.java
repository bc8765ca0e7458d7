/*
 * Tab of the MS calculator with two text fields, a button and a result label, laid out in two
 * GridBag columns by addRow. The button parses both fields, subtracts the theoretical from the
 * observed m/z and shows the difference in Da and ppm in the label.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * "Misc calculations" tab of the MS calculator: the mass error between an observed and a
 * theoretical m/z, in Da and ppm.
 */
public class MiscPanel extends JPanel {

    private static final long serialVersionUID = -2804615873226478935L;

    /**
     * Four decimals for the error in Da and two for ppm.
     */
    private static final DecimalFormat errorFormat = new DecimalFormat("0.0000");
    private static final DecimalFormat ppmFormat = new DecimalFormat("0.00");

    private final JTextField observedField = new JTextField(12);
    private final JTextField theoreticalField = new JTextField(12);
    private final JLabel resultLabel = new JLabel(" ");

    public MiscPanel() {
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(10, 10, 10, 10));
        addRow(0, "Observed m/z:", observedField);
        addRow(1, "Theoretical m/z:", theoreticalField);
        JButton calculateButton = new JButton("Calculate mass error");
        calculateButton.addActionListener(e -> calculateMassError());
        addRow(2, "", calculateButton);
        addRow(3, "Error:", resultLabel);
        // The empty last row takes all extra height, so the rows stay at the top.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = 4;
        filler.weighty = 1.0;
        add(new JLabel(), filler);
    }

    /**
     * Puts the label right-aligned in column 0 and the component left-aligned in column 1,
     * stretched to the column width.
     */
    private void addRow(int row, String label, java.awt.Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 5, 5);
        c.gridy = row;
        c.anchor = GridBagConstraints.EAST;
        add(new JLabel(label), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(field, c);
    }

    private void calculateMassError() {
        try {
            // Surrounding spaces are trimmed before parsing.
            double observed = Double.parseDouble(observedField.getText().trim());
            double theoretical = Double.parseDouble(theoreticalField.getText().trim());
            // Positive when the observed m/z lies above the theoretical one.
            double error = observed - theoretical;
            // ppm is error divided by theoretical times one million: observed 500.0025 and
            // theoretical 500.0 give "0.0025 Da, 5.00 ppm"; a theoretical value of 0 raises no
            // exception and gives an infinite or not-a-number ppm.
            resultLabel.setText(errorFormat.format(error) + " Da, " + ppmFormat.format(error / theoretical * 1e6) + " ppm");
        } catch (NumberFormatException e) {
            // Reached when either field is empty or not a number; the label then shows this hint
            // instead of a result.
            resultLabel.setText("Please enter two numbers");
        }
    }
}
