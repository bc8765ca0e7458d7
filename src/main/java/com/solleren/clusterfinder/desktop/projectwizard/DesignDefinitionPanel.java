/*
 * Collects the two inputs for a simple sample design: how many samples to create and the prefix
 * for their names. The constructor builds a two-row grid of label and input pairs right away.
 * Callers may call setDefaultSamplePrefix to switch the starting prefix by project type, then read
 * the count and the prefix back through the getters.
 */
package com.solleren.clusterfinder.desktop.projectwizard;

import com.solleren.clusterfinder.data.ProjectType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DesignDefinitionPanel extends JPanel implements
        ActionListener {

    private ActionListener listener;
    private static final String DEFAULT_PLEX_SAMPLE_PREFIX = "Compound multiplex";
    private static final String DEFAULT_SAMPLE_SEARCH_PREFIX = "Sample";

    private JTextField samplePrefixTextField;
    private JSpinner plexSampleNumberSpinner;

    /**
     * Child components are built here, so the getters can be called as soon as the panel exists.
     */
    public DesignDefinitionPanel(ActionListener listener) {

        this.listener = listener;

        initLibraryDesign();

    }

    private void initLibraryDesign() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Column 2 is the only column with positive weight, so it takes all extra width and the
        // spinner and text field stretch with it; columns 0 and 3 and row 0 stay empty.
        gridBagLayout.columnWidths = new int[] { 0, 225, 100, 0, 0 };
        gridBagLayout.rowHeights = new int[] {  0, 0, 0, 0 };
        gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0,
                Double.MIN_VALUE };
        gridBagLayout.rowWeights = new double[] {  0.0, 0.0, 0.0,
                Double.MIN_VALUE };
        setLayout(gridBagLayout);

        JLabel lblNumberOfMultiplex = new JLabel("Number of samples");
        GridBagConstraints gbc_lblNumberOfMultiplex = new GridBagConstraints();
        gbc_lblNumberOfMultiplex.insets = new Insets(0, 0, 5, 5);
        gbc_lblNumberOfMultiplex.anchor = GridBagConstraints.EAST;
        gbc_lblNumberOfMultiplex.gridx = 1;
        gbc_lblNumberOfMultiplex.gridy = 1;
        add(lblNumberOfMultiplex, gbc_lblNumberOfMultiplex);
        plexSampleNumberSpinner = new JSpinner();
        // The value starts at 1, with a minimum of 1, no upper bound (null maximum) and a step of
        // 1, so the spinner cannot go down to zero.
        plexSampleNumberSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1),
                Integer.valueOf(1), null, Integer.valueOf(1)));
        GridBagConstraints gbc_spinner = new GridBagConstraints();
        gbc_spinner.insets = new Insets(0, 0, 5, 5);
        gbc_spinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_spinner.gridx = 2;
        gbc_spinner.gridy = 1;
        add(plexSampleNumberSpinner, gbc_spinner);

        JLabel lblSamplePrefix = new JLabel("Sample name prefix");
        GridBagConstraints gbc_lblSamplePrefix = new GridBagConstraints();
        gbc_lblSamplePrefix.anchor = GridBagConstraints.EAST;
        gbc_lblSamplePrefix.insets = new Insets(0, 0, 0, 5);
        gbc_lblSamplePrefix.gridx = 1;
        gbc_lblSamplePrefix.gridy = 2;
        add(lblSamplePrefix, gbc_lblSamplePrefix);
        // Starts with the multiplex prefix; setDefaultSamplePrefix may overwrite it later.
        samplePrefixTextField = new JTextField(DEFAULT_PLEX_SAMPLE_PREFIX);
        GridBagConstraints gbc_samplePrefixTextField = new GridBagConstraints();
        gbc_samplePrefixTextField.insets = new Insets(0, 0, 0, 5);
        gbc_samplePrefixTextField.fill = GridBagConstraints.HORIZONTAL;
        gbc_samplePrefixTextField.gridx = 2;
        gbc_samplePrefixTextField.gridy = 2;
        samplePrefixTextField.setColumns(20);
        add(samplePrefixTextField, gbc_samplePrefixTextField);

    }

    public String getStepInstructions() {
        return "<html><p>This screen allows to specify a simple experimental design: several groups of samples distinguished by a single property (e.g. Control, Treatment 1, Treatment 2).\n"
                + "Complex (multi-factor) design may be specified later using appropriate tools on the \"Project setup\" panel. If you have a complex design you may specify here the first factor.</p></html>";
    }

    @Override
    public void actionPerformed(ActionEvent e) {}

    
    /**
     * Returns the whole field text without trimming, so leading and trailing spaces are kept and
     * an empty field gives an empty string; if the document read fails, the multiplex default is
     * returned instead.
     */
    public String getPlexPrefix() {
        String plexPrefixString = DEFAULT_PLEX_SAMPLE_PREFIX;
        Document plexPrefixDoc = samplePrefixTextField.getDocument();
        try {
            plexPrefixString = plexPrefixDoc.getText(0, plexPrefixDoc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return plexPrefixString;
    }

    public int getPlexSampleNumber() {
        // The number model was built with Integer values, so this cast holds, and its minimum
        // keeps the result at 1 or more.
        return (Integer) plexSampleNumberSpinner.getValue();
    }
    
    /**
     * Overwrites whatever the user typed. Targeted-analysis projects get "Sample", library
     * projects get the multiplex prefix, and any other type leaves the field as it is. A null type
     * throws NullPointerException, because equals is called on it.
     */
    public void setDefaultSamplePrefix(ProjectType projectType) {
        if (projectType.equals(ProjectType.TARGETED_ANALYSIS_PROJECT))
            samplePrefixTextField.setText(DEFAULT_SAMPLE_SEARCH_PREFIX);
        if (projectType.equals(ProjectType.LIBRARY_PROJECT)) 
            samplePrefixTextField.setText(DEFAULT_PLEX_SAMPLE_PREFIX);
    }

}
