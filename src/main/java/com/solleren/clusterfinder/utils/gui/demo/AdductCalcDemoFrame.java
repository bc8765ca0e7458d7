/*
 * Lets a user type a molecular formula, pick an adduct from a list loaded from XML, and see the
 * resulting isotope pattern. The constructor loads the adduct list before it builds the grid-bag
 * form, because the combo box is filled from that list. Pressing Calculate runs two steps in a
 * fixed order. First, createTotalAdductFormula builds the charged adduct formula into the
 * compoundFormula field. Then createAdductIsoPattern reads that field, computes the natural
 * isotope pattern and reports it in a message box.
 */
package com.solleren.clusterfinder.utils.gui.demo;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class AdductCalcDemoFrame extends JFrame implements ActionListener
{
  /**
   * The path is relative to the working directory, so the list file resolves to
   * etc/conf/AdductList.xml under it, using the platform separator.
   */
  private static String home = "."+File.separator+"etc"+File.separator;
  public static String adductListName = home + "conf" + File.separator + "AdductList.xml";
  /**
   * Static and reassigned by initAdductList, so each new frame replaces the list that earlier
   * frames loaded.
   */
  private static AdductList adductList;
  private JLabel formulaLabel;
  private JLabel lblAdduct;
  private JLabel lblIso1;
  private JLabel iso1Value;
  private JLabel lblIso2;
  private JLabel iso2Value;
  private JLabel lblIso3;
  private JLabel iso3Value;
  private JLabel lblIso4;
  private JLabel iso4Value;

  private JTextField formulaTextField;
  private JComboBox adductComboBox;
  private JButton calculateButton;

  /**
   * Written by createTotalAdductFormula and read by createAdductIsoPattern, so the two must run in
   * that order.
   */
  private IMolecularFormula compoundFormula;
  private IMolecularFormula addedGroup;
  private IMolecularFormula neutralLoss;

  /**
   * Passed as the minimum abundance to MassSpectrumUtils.generateNaturalIsotopicPattern on every
   * calculation.
   */
  private double minAbundance = 0.001;

  public AdductCalcDemoFrame(String title) throws HeadlessException
  {
    super(title);

    // Must run before initGui, because initGui reads adductList.getAdducts() to fill the combo
    // box.
    initAdductList();

    initGui();
  }

  private void initGui()
  {

    JPanel panel = new JPanel();
    getContentPane().add(panel, BorderLayout.CENTER);
    GridBagLayout gbl_panel = new GridBagLayout();
    // Column 0 is a fixed 28-pixel margin and only column 2 has weight, so the text field, combo
    // box and value labels take any extra width.
    gbl_panel.columnWidths = new int[]{28, 0, 272, 0};
    gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    gbl_panel.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
    gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
    panel.setLayout(gbl_panel);

    // Rows 1 to 3 hold the inputs and the button, row 4 stays empty as a gap, and rows 5 to 8 hold
    // the Iso label pairs.
    formulaLabel = new JLabel("Formula");
    GridBagConstraints gbc_formulaLabel = new GridBagConstraints();
    gbc_formulaLabel.insets = new Insets(0, 0, 5, 5);
    gbc_formulaLabel.anchor = GridBagConstraints.EAST;
    gbc_formulaLabel.gridx = 1;
    gbc_formulaLabel.gridy = 1;
    panel.add(formulaLabel, gbc_formulaLabel);

    formulaTextField = new JTextField();
    GridBagConstraints gbc_textField = new GridBagConstraints();
    gbc_textField.insets = new Insets(0, 0, 5, 0);
    gbc_textField.fill = GridBagConstraints.HORIZONTAL;
    gbc_textField.gridx = 2;
    gbc_textField.gridy = 1;
    panel.add(formulaTextField, gbc_textField);
    formulaTextField.setColumns(10);

    lblAdduct = new JLabel("Adduct");
    GridBagConstraints gbc_lblAdduct = new GridBagConstraints();
    gbc_lblAdduct.anchor = GridBagConstraints.EAST;
    gbc_lblAdduct.insets = new Insets(0, 0, 5, 5);
    gbc_lblAdduct.gridx = 1;
    gbc_lblAdduct.gridy = 2;
    panel.add(lblAdduct, gbc_lblAdduct);

    adductComboBox = new JComboBox();
    // The Adduct objects themselves are the items, so the default renderer shows their toString
    // text and createTotalAdductFormula can cast the selection back to Adduct.
    for (Adduct ad : adductList.getAdducts())
    {
      adductComboBox.addItem(ad);
    }

    GridBagConstraints gbc_comboBox = new GridBagConstraints();
    gbc_comboBox.insets = new Insets(0, 0, 5, 0);
    gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
    gbc_comboBox.gridx = 2;
    gbc_comboBox.gridy = 2;
    panel.add(adductComboBox, gbc_comboBox);

    calculateButton = new JButton("Calculate");
    // actionPerformed matches this command string, so both must change together.
    calculateButton.setActionCommand("CALCULATE");
    calculateButton.addActionListener(this);
    GridBagConstraints gbc_calculateButton = new GridBagConstraints();
    gbc_calculateButton.insets = new Insets(0, 0, 5, 0);
    gbc_calculateButton.gridx = 2;
    gbc_calculateButton.gridy = 3;
    panel.add(calculateButton, gbc_calculateButton);

    lblIso1 = new JLabel("Iso 1");
    GridBagConstraints gbc_lblIso1 = new GridBagConstraints();
    gbc_lblIso1.insets = new Insets(0, 0, 5, 5);
    gbc_lblIso1.gridx = 1;
    gbc_lblIso1.gridy = 5;
    panel.add(lblIso1, gbc_lblIso1);

    iso1Value = new JLabel("");
    GridBagConstraints gbc_iso1Value = new GridBagConstraints();
    gbc_iso1Value.insets = new Insets(0, 0, 5, 0);
    gbc_iso1Value.gridx = 2;
    gbc_iso1Value.gridy = 5;
    panel.add(iso1Value, gbc_iso1Value);

    lblIso2 = new JLabel("Iso 2");
    GridBagConstraints gbc_lblIso2 = new GridBagConstraints();
    gbc_lblIso2.insets = new Insets(0, 0, 5, 5);
    gbc_lblIso2.gridx = 1;
    gbc_lblIso2.gridy = 6;
    panel.add(lblIso2, gbc_lblIso2);

    iso2Value = new JLabel("");
    GridBagConstraints gbc_iso2Value = new GridBagConstraints();
    gbc_iso2Value.insets = new Insets(0, 0, 5, 0);
    gbc_iso2Value.gridx = 2;
    gbc_iso2Value.gridy = 6;
    panel.add(iso2Value, gbc_iso2Value);

    lblIso3 = new JLabel("Iso 3");
    GridBagConstraints gbc_lblIso3 = new GridBagConstraints();
    gbc_lblIso3.insets = new Insets(0, 0, 5, 5);
    gbc_lblIso3.gridx = 1;
    gbc_lblIso3.gridy = 7;
    panel.add(lblIso3, gbc_lblIso3);

    iso3Value = new JLabel("");
    GridBagConstraints gbc_iso3Value = new GridBagConstraints();
    gbc_iso3Value.insets = new Insets(0, 0, 5, 0);
    gbc_iso3Value.gridx = 2;
    gbc_iso3Value.gridy = 7;
    panel.add(iso3Value, gbc_iso3Value);

    lblIso4 = new JLabel("Iso 4");
    GridBagConstraints gbc_lblIso4 = new GridBagConstraints();
    gbc_lblIso4.insets = new Insets(0, 0, 0, 5);
    gbc_lblIso4.gridx = 1;
    gbc_lblIso4.gridy = 8;
    panel.add(lblIso4, gbc_lblIso4);

    iso4Value = new JLabel("");
    GridBagConstraints gbc_iso4Value = new GridBagConstraints();
    gbc_iso4Value.gridx = 2;
    gbc_iso4Value.gridy = 8;
    panel.add(iso4Value, gbc_iso4Value);

  }

  private void initAdductList()
  {
    adductList = new AdductList();
    File adductFile = new File(adductListName);
    // If the file is missing or unreadable, the list is left as constructed and no dialog appears.
    if (adductFile.exists() && adductFile.canRead())
    {
      try
      {
        adductList.loadAdductList(adductFile);
      }
      catch (Exception e)
      {
        // A load failure only shows a dialog; construction goes on with whatever the list holds.
        new ErrorDialog("Failed to load adduct list!", e);

      }
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A null selection skips the calculation, which keeps the Adduct cast and its getters from
    // running on nothing.
    if (e.getActionCommand().equals("CALCULATE") && adductComboBox.getSelectedItem() != null)
    {
      createTotalAdductFormula();
      createAdductIsoPattern();
    }
  }

  private void createTotalAdductFormula()
  {
    String compoundFormulaString = formulaTextField.getText();
    Adduct selectedAdduct = (Adduct) adductComboBox.getSelectedItem();
    // Every click parses the text into a new formula, so adducts from earlier clicks never pile up
    // in compoundFormula.
    compoundFormula = MolecularFormulaManipulator
        .getMajorIsotopeMolecularFormula(compoundFormulaString,
            DefaultChemObjectBuilder.getInstance());

    if (selectedAdduct.getAddedGroup() != null)
    {
      for (IIsotope iso : selectedAdduct.getAddedGroup().isotopes())
      {
        compoundFormula.addIsotope(iso, selectedAdduct.getAddedGroup().getIsotopeCount(iso));
      }
    }
    // The neutral loss is subtracted element by element, for example C6H12O6 minus H2O gives H
    // 12-2=10 and O 6-1=5, which yields C6H10O5.
    if (selectedAdduct.getNeutralLoss() != null)
    {
      for (IIsotope iso : selectedAdduct.getNeutralLoss().isotopes())
      {
        if (compoundFormula.getIsotopeCount(iso) > selectedAdduct.getNeutralLoss().getIsotopeCount(iso))
        {
          int count = compoundFormula.getIsotopeCount(iso)
              - selectedAdduct.getNeutralLoss().getIsotopeCount(iso);
          // The isotope is removed and then re-added with the reduced count, which leaves it in
          // the formula with exactly the difference.
          compoundFormula.removeIsotope(iso);
          compoundFormula.addIsotope(iso, count);
        }
        else if (compoundFormula.getIsotopeCount(iso) == selectedAdduct.getNeutralLoss()
            .getIsotopeCount(iso))
        {
          // An equal count drops the element entirely rather than keeping it with a zero count.
          compoundFormula.removeIsotope(iso);
        }
        else
        {
          // When the loss exceeds what is present, that isotope is left unchanged, the loop
          // continues and the pattern is still computed afterwards.
          MessageBox.showErrorMsg("Can not remove "+selectedAdduct.getNeutralLoss().toString() + " from "+compoundFormula.toString());
        }

      }
    }
    // The charge comes from the adduct and is applied last, replacing whatever charge the formula
    // had.
    compoundFormula.setCharge(selectedAdduct.getCharge());
  }

  private void createAdductIsoPattern()
  {
    IsotopePattern pattern = MassSpectrumUtils.generateNaturalIsotopicPattern(compoundFormula,
        minAbundance);

    // The report is the Hill formula, then the charge, then one "mass : intensity" line for each
    // peak in pattern order.
    String message = MolecularFormulaManipulator.getHillString(compoundFormula)+"\n"+compoundFormula.getCharge()+"\n";
    for (int i = 0; i < pattern.getNumberOfIsotopes(); i++)
    {
      message += pattern.getIsotope(i).getMass() + " : "+ pattern.getIsotope(i).getIntensity()+ "\n";
    }

    MessageBox.showInfoMsg(message);

  }
}
