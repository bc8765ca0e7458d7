/*
 * Lets the user edit one compound feature in a small window: it shows the compound's preferred
 * name, a checkbox list of adducts matching the polarity of the feature's acquisition method, an
 * editable retention time and a drop-down of features to take MS/MS data from. The constructor
 * lays out the grid and sends Cancel and Save clicks to the listener it is given. Adducts are
 * split by polarity once, at construction, from the core adduct list. Callers fill the fields with
 * loadFeatureDetails and then read the user's edits back through getRetentionTime,
 * getSelectedAdducts and getMSMSDonor.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.CheckListItem;
import com.solleren.clusterfinder.utils.gui.JCheckBoxList;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class FeatureEditorDialogue extends JFrame {

    private JFormattedTextField rtTextField;
    private JComboBox<CompoundFeature> featureSelector;
    private JCheckBoxList adductList;
    private double retentionTime;
    private CompoundFeature msmsDonorFeature;
    /**
     * Shared by every instance and used both to show and to parse the retention time, so text
     * written by loadFeatureDetails parses back in getRetentionTime.
     */
    private static final Format rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private JLabel compoundNameLabel;
    private JLabel compoundNameTextLabel;
    private JLabel adductLabel;
    private JLabel adductNameLabel;
    private JLabel rtLabel;
    private JLabel msmsReattachLabel;
    private JButton saveButton;
    private JButton cancelButton;
    private static final ImageIcon frameIcon = new ImageIcon(ClusterFinderCore.iconDir + "/edit.png");
    private static final Icon cancelIcon = new ImageIcon(ClusterFinderCore.iconDir + "/cancel16.png");
    private static final Icon saveIcon = new ImageIcon(ClusterFinderCore.iconDir + "/save16.png");
    private ActionListener listener;
    private boolean methodValid;
    private boolean hasChanged;
    private ShowHelpAction shAction;
    /**
     * Filled by createAdductList; loadFeatureDetails passes the array that matches the feature's
     * method polarity to the checkbox list.
     */
    private Adduct[] positiveModeAdducts;
    private Adduct[] negativeModeAdducts;

    /**
     * Both buttons report to listenerComp, which tells them apart by the action commands set
     * below.
     */
    public FeatureEditorDialogue(ActionListener listenerComp) {


        this.listener = listenerComp;

        this.setIconImage(frameIcon.getImage());
        this.setSize(new Dimension(500, 200));

        // Closing only hides the frame, so one instance can be loaded with another feature and
        // shown again.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        GridBagLayout gridBagLayout = new GridBagLayout();
        // Eight rows by four columns: rows 0 and 7 and columns 0 and 3 are fixed margins, and row
        // 5 is a 30 px gap between the fields and the buttons. Rows 1–4 and 6 share extra height,
        // and column 2 takes all extra width.
        gridBagLayout.rowWeights = new double[]{0.0, 1.0, 1.0, 1.0, 1.0, 0.0, 1.0, 0.0};
        gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0};

        gridBagLayout.columnWidths = new int[]{15, 100, 181, 20};
        gridBagLayout.rowHeights = new int[]{15, 0, 0, 0, 0, 30, 0, 15};

        getContentPane().setLayout(gridBagLayout);

        compoundNameLabel = new JLabel("Compound name");
        GridBagConstraints gbc_lblName = new GridBagConstraints();
        gbc_lblName.anchor = GridBagConstraints.EAST;
        gbc_lblName.insets = new Insets(0, 0, 5, 5);
        gbc_lblName.gridx = 1;
        gbc_lblName.gridy = 1;
        getContentPane().add(compoundNameLabel, gbc_lblName);

        // Left empty until loadFeatureDetails puts the compound name in it.
        compoundNameTextLabel = new JLabel("");


        GridBagConstraints gbc_compoundNameTextLabel = new GridBagConstraints();
        gbc_compoundNameTextLabel.gridwidth = 2;
        gbc_compoundNameTextLabel.insets = new Insets(0, 0, 5, 0);
        gbc_compoundNameTextLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_compoundNameTextLabel.gridx = 2;
        gbc_compoundNameTextLabel.gridy = 1;
        getContentPane().add(compoundNameTextLabel, gbc_compoundNameTextLabel);

        adductLabel = new JLabel("Adducts");

        GridBagConstraints gbc_adductLabel = new GridBagConstraints();
        gbc_adductLabel.anchor = GridBagConstraints.NORTHEAST;
        gbc_adductLabel.insets = new Insets(0, 0, 5, 5);
        gbc_adductLabel.gridx = 1;
        gbc_adductLabel.gridy = 2;
        getContentPane().add(adductLabel, gbc_adductLabel);

        // Must run before the add below, because it is what assigns the adductList field.
        createAdductList();

        GridBagConstraints gbc_adductList = new GridBagConstraints();
        gbc_adductList.anchor = GridBagConstraints.NORTH;
        gbc_adductList.insets = new Insets(0, 0, 5, 0);
        gbc_adductList.fill = GridBagConstraints.HORIZONTAL;
        gbc_adductList.gridx = 2;
        gbc_adductList.gridy = 2;
        getContentPane().add(adductList, gbc_adductList);

        rtLabel = new JLabel("Retention time");
        GridBagConstraints gbc_rtLabel = new GridBagConstraints();
        gbc_rtLabel.anchor = GridBagConstraints.EAST;
        gbc_rtLabel.insets = new Insets(0, 0, 5, 5);
        gbc_rtLabel.gridx = 1;
        gbc_rtLabel.gridy = 3;
        getContentPane().add(rtLabel, gbc_rtLabel);

        rtTextField = new JFormattedTextField(rtFormat);

        GridBagConstraints gbc_textField_4 = new GridBagConstraints();
        gbc_textField_4.insets = new Insets(0, 0, 5, 5);
        gbc_textField_4.fill = GridBagConstraints.HORIZONTAL;
        gbc_textField_4.gridx = 2;
        gbc_textField_4.gridy = 3;
        getContentPane().add(rtTextField, gbc_textField_4);

        msmsReattachLabel = new JLabel("Attach MSMS from");
        GridBagConstraints gbc_msmsReattachLabel = new GridBagConstraints();
        gbc_msmsReattachLabel.anchor = GridBagConstraints.EAST;
        gbc_msmsReattachLabel.insets = new Insets(0, 0, 5, 5);
        gbc_msmsReattachLabel.gridx = 1;
        gbc_msmsReattachLabel.gridy = 4;
        getContentPane().add(msmsReattachLabel, gbc_msmsReattachLabel);

        featureSelector = new JComboBox<>();
        GridBagConstraints gbc_featureSelector = new GridBagConstraints();
        gbc_featureSelector.insets = new Insets(0, 0, 5, 5);
        gbc_featureSelector.fill = GridBagConstraints.HORIZONTAL;
        gbc_featureSelector.gridx = 2;
        gbc_featureSelector.gridy = 4;
        getContentPane().add(featureSelector, gbc_featureSelector);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(listenerComp);
        cancelButton.setIcon(cancelIcon);
        // The listener receives the save and cancel events from both buttons and relies on these
        // command strings to tell them apart.
        cancelButton.setActionCommand("Cancel feature editing");
        cancelButton.setToolTipText("Cancel editing parameters");
        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnCancel.insets = new Insets(0, 0, 5, 5);
        gbc_btnCancel.gridx = 1;
        gbc_btnCancel.gridy = 6;
        getContentPane().add(cancelButton, gbc_btnCancel);

        // escape key listner
        ActionListener escListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                FeatureEditorDialogue.this.setVisible(false);
            }
        };

        // Escape only hides the window; unlike the Cancel button, it sends no event to the
        // listener.
        getRootPane().registerKeyboardAction(
                escListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Sizes the frame to the preferred size of the components added so far, replacing the
        // 500x200 set above.
        pack();

         // help keyboard listener
        shAction = new ShowHelpAction();
        ((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                shAction.getValue(Action.NAME));
        ((JComponent) getContentPane()).getActionMap().put(
                shAction.getValue(Action.NAME),
                shAction);

        saveButton = new JButton("Save changes");
        saveButton.addActionListener(listenerComp);
        saveButton.setIcon(saveIcon);
        saveButton.setActionCommand("Save edited feature data");
        saveButton.setToolTipText("Save changes to project information");
        GridBagConstraints gbc_btnSaveChages = new GridBagConstraints();
        gbc_btnSaveChages.insets = new Insets(0, 0, 5, 5);
        gbc_btnSaveChages.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnSaveChages.gridx = 2;
        gbc_btnSaveChages.gridy = 6;
        getContentPane().add(saveButton, gbc_btnSaveChages);

        // Makes Enter trigger Save while the window has focus.
        getRootPane().setDefaultButton(saveButton);

    }

    /**
     * Adducts whose polarity is neither positive nor negative end up in neither array. The
     * checkbox list starts with no items and gets its adducts only when a feature is loaded.
     */
    private void createAdductList() {
        Adduct[] activeAdducts = ClusterFinderCore.getAdductList().getAdducts();
        ArrayList<Adduct> positiveMode = new ArrayList<>();
        ArrayList<Adduct> negativeMode = new ArrayList<>();
        for(Adduct ad :activeAdducts) {
            if(ad.getPolarity().equals(Polarity.Positive))
                positiveMode.add(ad);
            if(ad.getPolarity().equals(Polarity.Negative))
                negativeMode.add(ad);
        }
        positiveModeAdducts = positiveMode.toArray(new Adduct[positiveMode.size()]);
        negativeModeAdducts = negativeMode.toArray(new Adduct[negativeMode.size()]);

        adductList = new JCheckBoxList(new Adduct[0]);
    }

    /**
     * Expects cf to have a chemical entity and an acquisition method. If the method polarity is
     * neither positive nor negative, updateSelectionFromCompoundFeature is not called.
     */
    public void loadFeatureDetails(CompoundFeature cf) {

       compoundNameTextLabel.setText(cf.getChemicalEntity().getPreferredName());

       if(cf.getAcquisitionMethod().getMethodPolarity().equals(Polarity.Positive)) 
           adductList.updateSelectionFromCompoundFeature(cf, positiveModeAdducts);
       if(cf.getAcquisitionMethod().getMethodPolarity().equals(Polarity.Negative)) 
           adductList.updateSelectionFromCompoundFeature(cf, negativeModeAdducts);

       populateMSMStransferPopup(cf);

       rtTextField.setText(rtFormat.format(cf.getRetentionTime()));

       this.repaint();
    }

    /**
     * The edited feature always comes first. Others are added only if they are a different feature
     * from the same method and entity, have MS/MS, and cf has none. For example, a cf without
     * MS/MS and two same-entity features, only one with MS/MS, gives [cf, that one]. If cf already
     * has MS/MS, the list holds cf alone.
     */
    private void populateMSMStransferPopup(CompoundFeature cf) {
        // make a list if MSMS containing CFs from the current method for the current entity
        ArrayList<CompoundFeature> msmsFeatures = new ArrayList<>();
        msmsFeatures.add(cf);
        for (CompoundFeature cand : ClusterFinderCore.getCurrentProject().getCompoundFeaturesForMethod(cf.getAcquisitionMethod())) {
            if (! cf.equals(cand))
                if(cf.getChemicalEntity().equals(cand.getChemicalEntity()))
                    if (! cf.hasMsMs() && cand.hasMsMs())
                        msmsFeatures.add(cand);
        }
        CompoundFeature[] modelItems = msmsFeatures.toArray(new CompoundFeature[msmsFeatures.size()]);
        // A DefaultComboBoxModel built from a non-empty array selects its first item, so cf stays
        // the selection until the user picks another.
        featureSelector.setModel(new DefaultComboBoxModel<CompoundFeature>(modelItems));
    }

   

    /**
     * Parses the raw text with rtFormat. Text that rtFormat cannot parse throws
     * NumberFormatException.
     */
    public double getRetentionTime() {
        // Reads the text field, not the retentionTime field. Format.parseObject(String) ignores
        // trailing characters after a parsable prefix.
        double rt;
        try {
            rt = ((Number) rtFormat.parseObject(rtTextField.getText())).doubleValue();
        } catch (ParseException e) {
            // Rethrown as an unchecked exception so callers need not declare ParseException.
            throw new NumberFormatException(e.getMessage());
        }
        return rt;
    }

    /**
     * Keeps only items that are both checked and wrap an Adduct. Returns an empty array when
     * nothing qualifies.
     */
    public Adduct[] getSelectedAdducts() {
        ArrayList<Adduct> selected=new ArrayList<>();
        for(CheckListItem cli : adductList.getSelectedItems()) {
            if(cli.isSelected() && (cli.getItem() instanceof Adduct))
                selected.add((Adduct)cli.getItem());
        }
        return selected.toArray(new Adduct[selected.size()]);
    }

    public CompoundFeature getMSMSDonor() {
        // Returns cf itself unless the user chose another feature. Before any feature is loaded
        // the combo box has no items, so this gives null.
        return (CompoundFeature) featureSelector.getSelectedItem();
    }
}
