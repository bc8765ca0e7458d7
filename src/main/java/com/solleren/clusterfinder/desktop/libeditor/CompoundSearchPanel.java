/*
 * Search form for the compound library, laid out on a twelve-row GridBagLayout with labelled
 * inputs for name, separation method, polarity, formula, m/z range, retention range, KEGG, PubChem
 * and CAS identifiers, and carbon count. The Clear and Search buttons do not act themselves; they
 * forward the commands CLEAR_CPD_SEARCH_FORM and SEARCH_FOR_COMPOUND to the listener given to the
 * constructor, which reads the criteria back through the getters. The getters turn raw field text
 * into values: an empty lower bound becomes 0, an empty upper bound becomes maxMzRtValue, and an
 * empty carbon count becomes 0. Construction reads the core's current project to fill the method
 * list and casts the core desktop to a JFrame to bind Enter, so both must be available at that
 * point.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.openscience.cdk.formula.MolecularFormula;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;

public class CompoundSearchPanel extends JPanel {
	private JTextField compoundNameTextField;
	private JTextField compoundSmilesStringTextField;
	private JTextField compoundMolFormulaTextField;
	private JTextField keggTextField;
	private JTextField pubChemTextField;
	private JTextField casTextField;
	private JFormattedTextField fromMassTextField;
	private JFormattedTextField toMassTextField;
	private JFormattedTextField numberOfCarbonsTextField;
	private JFormattedTextField compoundRTfromTextField;
	private JFormattedTextField compoundRTtoTextField;
	private JFormattedTextField binChargeField;
	private JLabel compoundNameLabel;
	private JLabel compoundSmilesLabel;
	private JLabel compoundMolFormulaLabel;
	private JLabel minMasslablel;
	private JLabel maxMasslablel;
	private JLabel numberOfCarbonsLabel;
	private JLabel compoundRTfromLabel;
	private JLabel compoundRTtoLabel;
	private JLabel compoundChargeLabel;
	private JLabel keggIdLabel;
	private JLabel pubChemLabel;
	private JLabel casLabel;
	private JLabel methodSelectorLabel;
	private JComboBox<String> methodSelector;
	private SortedComboBoxModel methodBoxModel;
	
	/**
	 * Static final, so the format is fetched once when the class is initialised and then shared by
	 * every instance; a format replaced in the configuration afterwards is not picked up by these
	 * fields.
	 */
	private static final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat(); 
	private static final NumberFormat retentionFormat = ClusterFinderCore.getConfiguration().getRTFormat();
	
	private JButton searchButton;
	private JButton clearFormButton;
	private static final Icon searchIcon = new ImageIcon(ClusterFinderCore.iconDir + "/targetSearch32.png");
	private static final Icon clearIcon = new ImageIcon(ClusterFinderCore.iconDir + "/clear.png");

	private ActionListener listener;
	
	private IChemObjectBuilder builder;
	private MolecularFormula mf;
	private IAtomContainer molecule;
	
	private boolean formulaValid;
	private boolean smilesValid;
	private boolean hasChanged;
	
	/**
	 * Always the first entry put into the method selector. clearSearchFields resets the selection
	 * using the same text as a literal, so the two strings must stay identical or clearing will no
	 * longer select this entry.
	 */
	public static final String allMethods = "All methods";
	/**
	 * Upper bound that getMassRange and getRtRange substitute when a "to" field is empty. This
	 * makes an open upper end effectively unbounded for both m/z and retention time.
	 */
	public static final double maxMzRtValue = 100000.0;
	private JLabel lblPolarity;
	private JComboBox polarityComboBox;
	private SortedComboBoxModel polarityBoxModel;

	/**
	 * Create the panel.
	 */
	public CompoundSearchPanel(ActionListener aListener) {		
		super();
		listener = aListener;
	
		setBorder(new TitledBorder(null, "Search the library", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Twelve rows and six columns. Row 0, row 11, column 0 and column 5 are 15-pixel margins.
		// Only columns 2 and 4, which hold the input fields, have weight, so extra width is shared
		// between them.
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 1.0, 0.0, 1.0, 1.0, 1.0, 1.0, 1.0, 0.0, 1.0, 0.0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 1.0, 0.0};
		gridBagLayout.columnWidths = new int[]{15, 111, 120, 80, 120, 15};
		gridBagLayout.rowHeights = new int[]{15, 0, 0, 0, 0, 0, 0, 0, 30, 30, 0, 15};
		setLayout(gridBagLayout);
		
		compoundNameLabel = new JLabel("Name");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = 1;
		add(compoundNameLabel, gbc_lblName);
		
		compoundNameTextField = new JTextField();
		GridBagConstraints gbc_textField_2 = new GridBagConstraints();
		// Spanning three columns (2 to 4) lets the name field run the full width, past the "to"
		// label column used on the range rows.
		gbc_textField_2.gridwidth = 3;
		gbc_textField_2.insets = new Insets(0, 0, 5, 5);
		gbc_textField_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_2.gridx = 2;
		gbc_textField_2.gridy = 1;
		add(compoundNameTextField, gbc_textField_2);
		compoundNameTextField.setColumns(10);
		
		methodSelectorLabel = new JLabel("Separation method");
		GridBagConstraints gbc_methodSelectorLabel = new GridBagConstraints();
		gbc_methodSelectorLabel.anchor = GridBagConstraints.EAST;
		gbc_methodSelectorLabel.insets = new Insets(0, 0, 5, 5);
		gbc_methodSelectorLabel.gridx = 1;
		gbc_methodSelectorLabel.gridy = 2;
		add(methodSelectorLabel, gbc_methodSelectorLabel);
		
		methodSelector = new JComboBox<String>();
		methodSelector.setPreferredSize(new Dimension(150, 20));
		methodSelector.setToolTipText("Select acquisition metod");
		// This call must come after methodSelector is created, because it installs a new model on
		// that combo box.
		populateMethodSelector();
		GridBagConstraints gbc_methodSelector = new GridBagConstraints();
		gbc_methodSelector.gridwidth = 3;
		gbc_methodSelector.insets = new Insets(0, 0, 5, 5);
		gbc_methodSelector.fill = GridBagConstraints.HORIZONTAL;
		gbc_methodSelector.gridx = 2;
		gbc_methodSelector.gridy = 2;
		add(methodSelector, gbc_methodSelector);
		
		lblPolarity = new JLabel("Polarity");
		GridBagConstraints gbc_lblPolarity = new GridBagConstraints();
		gbc_lblPolarity.anchor = GridBagConstraints.EAST;
		gbc_lblPolarity.insets = new Insets(0, 0, 5, 5);
		gbc_lblPolarity.gridx = 1;
		gbc_lblPolarity.gridy = 3;
		add(lblPolarity, gbc_lblPolarity);
		
		polarityComboBox = new JComboBox();
		// The entries are the Polarity values' toString texts, so getPolarity returns one of these
		// three strings, with All as the default.
		polarityBoxModel=new SortedComboBoxModel<>(new String[] {(Polarity.Positive).toString(), (Polarity.Negative).toString(), (Polarity.All).toString()});
		polarityComboBox.setModel(polarityBoxModel);
		polarityComboBox.setSelectedItem((Polarity.All).toString());
		GridBagConstraints gbc_polarityComboBox = new GridBagConstraints();
		gbc_polarityComboBox.gridwidth = 3;
		gbc_polarityComboBox.insets = new Insets(0, 0, 5, 5);
		gbc_polarityComboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_polarityComboBox.gridx = 2;
		gbc_polarityComboBox.gridy = 3;
		add(polarityComboBox, gbc_polarityComboBox);
		
		compoundMolFormulaLabel = new JLabel("Molecular formula");
		GridBagConstraints gbc_lblMolecularFormula = new GridBagConstraints();
		gbc_lblMolecularFormula.anchor = GridBagConstraints.EAST;
		gbc_lblMolecularFormula.insets = new Insets(0, 0, 5, 5);
		gbc_lblMolecularFormula.gridx = 1;
		gbc_lblMolecularFormula.gridy = 4;
		add(compoundMolFormulaLabel, gbc_lblMolecularFormula);
		
		compoundMolFormulaTextField = new JTextField();
		GridBagConstraints gbc_textField_4 = new GridBagConstraints();
		gbc_textField_4.insets = new Insets(0, 0, 5, 5);
		gbc_textField_4.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_4.gridx = 2;
		gbc_textField_4.gridy = 4;
		add(compoundMolFormulaTextField, gbc_textField_4);
		compoundMolFormulaTextField.setColumns(10);
		

		minMasslablel = new JLabel("From M/Z");
		GridBagConstraints gbc_lblFromMz = new GridBagConstraints();
		gbc_lblFromMz.anchor = GridBagConstraints.EAST;
		gbc_lblFromMz.insets = new Insets(0, 0, 5, 5);
		gbc_lblFromMz.gridx = 1;
		gbc_lblFromMz.gridy = 5;
		add(minMasslablel, gbc_lblFromMz);
		

		// The field is tied to the m/z format, but getMassRange reads getText rather than the
		// field's parsed value. What the user types is therefore parsed independently of this
		// format.
		fromMassTextField = new JFormattedTextField(mzFormat);
		GridBagConstraints gbc_textField_5 = new GridBagConstraints();
		gbc_textField_5.insets = new Insets(0, 0, 5, 5);
		gbc_textField_5.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_5.gridx = 2;
		gbc_textField_5.gridy = 5;
		add(fromMassTextField, gbc_textField_5);
		fromMassTextField.setColumns(10);
		

		maxMasslablel = new JLabel("to M/Z");
		GridBagConstraints gbc_lblMaxMz = new GridBagConstraints();
		gbc_lblMaxMz.anchor = GridBagConstraints.EAST;
		gbc_lblMaxMz.insets = new Insets(0, 0, 5, 5);
		gbc_lblMaxMz.gridx = 3;
		gbc_lblMaxMz.gridy = 5;
		add(maxMasslablel, gbc_lblMaxMz);
		

		toMassTextField = new JFormattedTextField(mzFormat);
		GridBagConstraints gbc_textField_6 = new GridBagConstraints();
		gbc_textField_6.insets = new Insets(0, 0, 5, 5);
		gbc_textField_6.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_6.gridx = 4;
		gbc_textField_6.gridy = 5;
		add(toMassTextField, gbc_textField_6);
		toMassTextField.setColumns(10);
		

		compoundRTfromLabel = new JLabel("Retention from, min.");
		GridBagConstraints gbc_lblRetentionFrom = new GridBagConstraints();
		gbc_lblRetentionFrom.anchor = GridBagConstraints.EAST;
		gbc_lblRetentionFrom.insets = new Insets(0, 0, 5, 5);
		gbc_lblRetentionFrom.gridx = 1;
		gbc_lblRetentionFrom.gridy = 6;
		add(compoundRTfromLabel, gbc_lblRetentionFrom);
		
		compoundRTfromTextField = new JFormattedTextField(retentionFormat);
		GridBagConstraints gbc_textField_1_2 = new GridBagConstraints();
		gbc_textField_1_2.insets = new Insets(0, 0, 5, 5);
		gbc_textField_1_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_1_2.gridx = 2;
		gbc_textField_1_2.gridy = 6;
		add(compoundRTfromTextField, gbc_textField_1_2);
		compoundRTfromTextField.setColumns(10);
		
		compoundRTtoLabel = new JLabel(" to, min ");
		GridBagConstraints gbc_lblTo = new GridBagConstraints();
		gbc_lblTo.anchor = GridBagConstraints.EAST;
		gbc_lblTo.insets = new Insets(0, 0, 5, 5);
		gbc_lblTo.gridx = 3;
		gbc_lblTo.gridy = 6;
		add(compoundRTtoLabel, gbc_lblTo);
		
		compoundRTtoTextField = new JFormattedTextField(retentionFormat);
		GridBagConstraints gbc_textField_1_1 = new GridBagConstraints();
		gbc_textField_1_1.insets = new Insets(0, 0, 5, 5);
		gbc_textField_1_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_1_1.gridx = 4;
		gbc_textField_1_1.gridy = 6;
		add(compoundRTtoTextField, gbc_textField_1_1);
		compoundRTtoTextField.setColumns(10);
		

		keggIdLabel = new JLabel("KEGG ID");
		GridBagConstraints gbc_lblKeggId = new GridBagConstraints();
		gbc_lblKeggId.anchor = GridBagConstraints.EAST;
		gbc_lblKeggId.insets = new Insets(0, 0, 5, 5);
		gbc_lblKeggId.gridx = 1;
		gbc_lblKeggId.gridy = 7;
		add(keggIdLabel, gbc_lblKeggId);
		
		keggTextField = new JTextField();
		GridBagConstraints gbc_textField_1_kegg = new GridBagConstraints();
		gbc_textField_1_kegg.insets = new Insets(0, 0, 5, 5);
		gbc_textField_1_kegg.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_1_kegg.gridx = 2;
		gbc_textField_1_kegg.gridy = 7;
		add(keggTextField, gbc_textField_1_kegg);
		keggTextField.setColumns(10); 
		

		pubChemLabel = new JLabel("PubChem ID");
		GridBagConstraints gbc_lblPubchemId = new GridBagConstraints();
		gbc_lblPubchemId.anchor = GridBagConstraints.EAST;
		gbc_lblPubchemId.insets = new Insets(0, 0, 5, 5);
		gbc_lblPubchemId.gridx = 3;
		gbc_lblPubchemId.gridy = 7;
		add(pubChemLabel, gbc_lblPubchemId);
		
		pubChemTextField = new JTextField();
		GridBagConstraints gbc_textField_1_pch = new GridBagConstraints();
		gbc_textField_1_pch.insets = new Insets(0, 0, 5, 5);
		gbc_textField_1_pch.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_1_pch.gridx = 4;
		gbc_textField_1_pch.gridy = 7;
		add(pubChemTextField, gbc_textField_1_pch);
		pubChemTextField.setColumns(10);
		

		numberOfCarbonsLabel = new JLabel("Number of carbons");
		GridBagConstraints gbc_lblNumberOfCarbons = new GridBagConstraints();
		gbc_lblNumberOfCarbons.anchor = GridBagConstraints.EAST;
		gbc_lblNumberOfCarbons.insets = new Insets(0, 0, 5, 5);
		gbc_lblNumberOfCarbons.gridx = 1;
		gbc_lblNumberOfCarbons.gridy = 8;
		add(numberOfCarbonsLabel, gbc_lblNumberOfCarbons);
		
		// Integer-only format; the text is still read directly by getNumberOfCarbons.
		numberOfCarbonsTextField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		GridBagConstraints gbc_textField_7 = new GridBagConstraints();
		gbc_textField_7.insets = new Insets(0, 0, 5, 5);
		gbc_textField_7.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_7.gridx = 2;
		gbc_textField_7.gridy = 8;
		add(numberOfCarbonsTextField, gbc_textField_7);
		numberOfCarbonsTextField.setColumns(10);
		
		casLabel = new JLabel("CAS#");
		GridBagConstraints gbc_lblCAS = new GridBagConstraints();
		gbc_lblCAS.anchor = GridBagConstraints.EAST;
		gbc_lblCAS.insets = new Insets(0, 0, 5, 5);
		gbc_lblCAS.gridx = 3;
		gbc_lblCAS.gridy = 8;
		add(casLabel, gbc_lblCAS);
		
		casTextField = new JFormattedTextField();
		GridBagConstraints gbc_textField_cas = new GridBagConstraints();
		gbc_textField_cas.insets = new Insets(0, 0, 5, 5);
		gbc_textField_cas.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_cas.gridx = 4;
		gbc_textField_cas.gridy = 8;
		add(casTextField, gbc_textField_cas);
		casTextField.setColumns(10);
		
		clearFormButton = new JButton("Clear form");
		// Both buttons report to the external listener, which tells them apart by their action
		// commands.
		clearFormButton.addActionListener(listener);
		clearFormButton.setIcon(clearIcon);
		clearFormButton.setActionCommand("CLEAR_CPD_SEARCH_FORM");
		clearFormButton.setToolTipText("Clear form");
		GridBagConstraints gbc_clearFormButton = new GridBagConstraints();
		gbc_clearFormButton.insets = new Insets(0, 0, 5, 5);
		gbc_clearFormButton.gridx = 2;
		gbc_clearFormButton.gridy = 10;
		add(clearFormButton, gbc_clearFormButton);
		
		searchButton = new JButton("Search");
		searchButton.addActionListener(listener);
		searchButton.setIcon(searchIcon);
		searchButton.setActionCommand("SEARCH_FOR_COMPOUND");
		searchButton.setToolTipText("Search");
		// Set the Search button as default button to make key Enter work
        ((JFrame) ClusterFinderCore.getDesktop()).getRootPane().setDefaultButton(searchButton);
		GridBagConstraints gbc_searchButton = new GridBagConstraints();
		gbc_searchButton.fill = GridBagConstraints.HORIZONTAL;
		gbc_searchButton.insets = new Insets(0, 0, 5, 5);
		gbc_searchButton.gridx = 4;
		gbc_searchButton.gridy = 10;
		add(searchButton, gbc_searchButton);

	}

    /**
     * Makes Search the default button of the given frame's root pane, so pressing Enter in that
     * window triggers SEARCH_FOR_COMPOUND.
     */
    public void bindSearchEnter (JFrame parentFrame) {
        parentFrame.getRootPane().setDefaultButton(searchButton);
    }
	
	/**
	 * Builds a fresh list of the sentinel plus every acquisition method name of the current
	 * project, then installs it as a new model on each call. Calling it again picks up methods
	 * added since. Names are added as they are, so two methods sharing a name give two identical
	 * entries.
	 */
	public void populateMethodSelector() {
		ArrayList<String> methods = new ArrayList<String>();
		methods.add(allMethods);
		for (AcquisitionMethod am : ClusterFinderCore.getCurrentProject().getAcquisitionMethods())
			methods.add(am.getMethodName());
		methodBoxModel = new SortedComboBoxModel(methods.toArray(new String[methods.size()]));
		methodSelector.setModel(methodBoxModel);
	}

	/**
	 * Restores every input to its initial state: text fields empty, method selection back to the
	 * allMethods entry, and polarity back to All.
	 */
	public void clearSearchFields() {
		compoundNameTextField.setText("");
		methodSelector.setSelectedItem("All methods");
		polarityComboBox.setSelectedItem((Polarity.All).toString());
		compoundMolFormulaTextField.setText("");
		fromMassTextField.setText("");
		toMassTextField.setText("");
		compoundRTfromTextField.setText("");
		compoundRTtoTextField.setText("");
		keggTextField.setText("");
		pubChemTextField.setText("");
		numberOfCarbonsTextField.setText("");
		casTextField.setText("");
	}

	public String getCompoundNameString() {
		return compoundNameTextField.getText();
	}
	
	public String getFormulaString() {
		return compoundMolFormulaTextField.getText();
	}
	
	/**
	 * Parsed with Double.valueOf on the raw text, so text it cannot read, such as grouping
	 * separators, throws NumberFormatException to the caller. Example: "100.5" and empty gives
	 * Range(100.5, 100000.0); both fields empty gives Range(0.0, 100000.0). A lower bound above
	 * the upper bound is passed on unchanged.
	 */
	public Range getMassRange() {
		double lowMass = 0.0;
		double highMass = 0.0;
		if (!fromMassTextField.getText().isEmpty())
			lowMass = Double.valueOf(fromMassTextField.getText());
		if (!toMassTextField.getText().isEmpty())
			highMass = Double.valueOf(toMassTextField.getText());
		else
			highMass = maxMzRtValue;
		return new Range(lowMass, highMass);
	}
	
	/**
	 * Same rules as getMassRange, applied to retention time: "2" and empty gives Range(2.0,
	 * 100000.0), and empty and "5" gives Range(0.0, 5.0).
	 */
	public Range getRtRange() {
		double lowRt = 0.0;
		double highRt = 0.0;
		if (!compoundRTfromTextField.getText().isEmpty())
			lowRt = Double.valueOf(compoundRTfromTextField.getText());
		if (!compoundRTtoTextField.getText().isEmpty())
			highRt = Double.valueOf(compoundRTtoTextField.getText());
		else
			highRt = maxMzRtValue;
		return new Range(lowRt, highRt);
	}
	
	/**
	 * An empty field yields 0. Otherwise Integer.valueOf parses the raw text, so "12" gives 12,
	 * while text with a decimal point or grouping separator throws NumberFormatException.
	 */
	public int getNumberOfCarbons() {
		int numCarbons = 0;
		if (!numberOfCarbonsTextField.getText().isEmpty())
			numCarbons = Integer.valueOf(numberOfCarbonsTextField.getText());
		return numCarbons;
	}
	
	public String getKeggId() {
		return keggTextField.getText();
	}
	
	public String getPubChemId() {
		return pubChemTextField.getText();
	}
	
	public String getCas() {
		return casTextField.getText();
	}
	
	/**
	 * Returns the selected text, which may be the allMethods sentinel rather than the name of a
	 * real acquisition method.
	 */
	public String getAcquisitionMethod() {
		return (String)methodSelector.getSelectedItem();
	}

	/**
	 * Returns the toString text of Positive, Negative or All, as placed in the model by the
	 * constructor.
	 */
	public String getPolarity() {
		return (String)polarityComboBox.getSelectedItem();
	}
	
	/**
	 * Sets Search as the default button on the core desktop's root pane, the same step the
	 * constructor performs.
	 */
	public void attachEnterToSearch(JFrame topFrame) {
		
		((JFrame) ClusterFinderCore.getDesktop()).getRootPane().setDefaultButton(searchButton);
	}

}
