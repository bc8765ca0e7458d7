/*
 * Builds a Swing window, hidden until shown, with three outer tabs: an isotopic pattern
 * calculator, a misc-calculations panel and a molecular formula generator. In the calculator tab,
 * pressing the button reads the %C13 field and the formula text, checks the formula and combines
 * it with the chosen adduct. It then generates an isotope pattern for the complete adduct formula
 * and collapses close masses. The result goes into fields that the table and updateGraphDisplay
 * both read, so the spectrum and table show the same pattern. Callers can use generateFormulas to
 * switch to the generator tab and run it for an m/z and adduct. The static getElementLimits reads
 * the generator panel that the most recently built frame stored, so a frame must be constructed
 * first.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.MassDifference;
import com.solleren.clusterfinder.data.MolMassSource;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.visualization.datasets.ScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.desktop.visualization.renderers.IroaMassSpectrumRenderer;
import com.solleren.clusterfinder.desktop.visualization.renderers.SpectraItemLabelGenerator;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.IsotopePatternGeneratorCTudjust;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.gui.UppercaseDocumentFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.NumberFormatter;

import org.jfree.data.Range;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.formula.rules.ElementRule;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class MsCalculator extends JFrame implements ActionListener
{

	private static final NumberFormat	mzFormat	= 
			ClusterFinderCore.getConfiguration().getMZFormat();
	/**
	 * Also serves as the %C13 field's formatter, so that field shows exactly two decimals; the
	 * default 1.1 appears as 1.10.
	 */
	private static final DecimalFormat	ppmFormat	= new DecimalFormat("#.00");

	/**
	 * Loaded once, when the class loads, from the core icon directory.
	 */
	private static final ImageIcon		frameIcon	= new ImageIcon(ClusterFinderCore.iconDir
															+ "/calculator.png" );

	private MsCalcToolbar				msCalcToolbar;

	private JPanel						ipPanel;
	private JLabel						formulaLabel;
	private JTextField					formulaValueField;
	private JLabel						carbon13prcentLabel;
	private JFormattedTextField			carbon13percentValueField;
	private JLabel						adductSelectorLabel;
	/**
	 * Filled by constructAdductList, which must run before the combo box is built from it.
	 */
	private Adduct[]					adducts;
	private JComboBox<Adduct>			adductSelector;
	private JButton						calculateButton;
	private JScrollPane					ipScrollPane;
	private IsotopePatternTable			isotopePatternTable;

	private JTabbedPane					tabbedPane;
	private JTabbedPane					outerTabbedPane;

	private IroaChartPanel				chartPanel;

	private JLabel						label;
	private double						mz1, mz2, diff;

	private IMolecularFormula			queryFormula;
	private IsotopePattern				isoPattern;
	private ArrayList<DataPoint>		isoPatternPoints;

	private IsotopePatternGeneratorCTudjust	ipGenerator;
	private SpectraItemLabelGenerator	labelGenerator;
	private IroaMassSpectrumRenderer	defaultRenderer;
	/**
	 * This field and the axis values below are overwritten on each redraw in updateGraphDisplay.
	 */
	private ScanDataSet					featureMs;
	private Range						msRange;
	private double						minMass, maxMass, maxIntensity;

	private JCheckBox					capsCheckBox;

	/**
	 * Held so that toggleCapslock can reinstall the same filter instance after it has been
	 * removed.
	 */
	private DocumentFilter				filter;

	private MiscPanel					miscPanel;

	/**
	 * Static, and assigned by every constructor call, so getElementLimits works only once a frame
	 * exists.
	 */
	private static FormulaGeneratorPanel formulaGeneratorPanel;

	/**
	 * Action commands matched by actionPerformed; the checkbox and the button are tagged with them
	 * in the constructor.
	 */
	private static final String			TOGGLE_CAPSLOCK							= "TOGGLE_CAPSLOCK";
	private static final String			CALCULATE_ISOTOPE_DISTRIBUTION			= "CALCULATE_ISOTOPE_DISTRIBUTION";

	/**
	 * Create the frame.
	 */
	public MsCalculator()
	{
		super("MS calculator");
		setIconImage(frameIcon.getImage());
		// Hiding rather than disposing keeps the entered formula, results and tabs intact, so the
		// same frame can be shown again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setMinimumSize(new Dimension(600, 600));
		setPreferredSize(new Dimension(600, 600));

		msCalcToolbar = new MsCalcToolbar(this);
		getContentPane().add(msCalcToolbar, BorderLayout.NORTH);
		

		ipPanel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gbl_panel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		// Seven entries for six columns: the trailing Double.MIN_VALUE entry is the usual
		// GridBagLayout filler.
		gbl_panel.columnWeights = new double[] { 1.0, 1.0, 0.0, 1.0, 0.0, 1.0, Double.MIN_VALUE };
		// Only row 4, which holds the inner tabbed pane, has weight, so it takes all extra
		// vertical space.
		gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		ipPanel.setLayout(gbl_panel);

		// Blank label that only reserves height for the empty first row.
		label = new JLabel("  ");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.gridx = 1;
		gbc_label.gridy = 0;
		ipPanel.add(label, gbc_label);

		formulaLabel = new JLabel("Formula:");
		GridBagConstraints gbc_lblFormula = new GridBagConstraints();
		gbc_lblFormula.anchor = GridBagConstraints.EAST;
		gbc_lblFormula.insets = new Insets(0, 0, 5, 5);
		gbc_lblFormula.gridx = 0;
		gbc_lblFormula.gridy = 1;
		ipPanel.add(formulaLabel, gbc_lblFormula);

		filter = new UppercaseDocumentFilter();
		formulaValueField = new JTextField();
		((AbstractDocument) formulaValueField.getDocument()).setDocumentFilter(filter);
		GridBagConstraints gbc_formulaValueField = new GridBagConstraints();
		gbc_formulaValueField.gridwidth = 3;
		gbc_formulaValueField.insets = new Insets(0, 0, 5, 5);
		gbc_formulaValueField.fill = GridBagConstraints.HORIZONTAL;
		gbc_formulaValueField.gridx = 1;
		gbc_formulaValueField.gridy = 1;
		ipPanel.add(formulaValueField, gbc_formulaValueField);
		formulaValueField.setColumns(10);

		carbon13prcentLabel = new JLabel("%C13:");
		GridBagConstraints gbc_carbon13percentLabel = new GridBagConstraints();
		gbc_carbon13percentLabel.anchor = GridBagConstraints.EAST;
		gbc_carbon13percentLabel.insets = new Insets(0, 0, 5, 5);
		gbc_carbon13percentLabel.gridx = 4;
		gbc_carbon13percentLabel.gridy = 1;
		ipPanel.add(carbon13prcentLabel, gbc_carbon13percentLabel);

		NumberFormatter carbonPercentFormat = new NumberFormatter(ppmFormat);
		// With these bounds, commitEdit throws ParseException for values outside 0 to 100, which
		// the calculation turns into a warning.
		carbonPercentFormat.setMaximum(new Double(100));
		carbonPercentFormat.setMinimum(new Double(0));
		carbon13percentValueField = new JFormattedTextField(carbonPercentFormat);
		carbon13percentValueField.setValue(Double.valueOf(1.1));
		GridBagConstraints gbc_carbon13percentValueField = new GridBagConstraints();
		gbc_carbon13percentValueField.insets = new Insets(0, 0, 5, 0);
		gbc_carbon13percentValueField.fill = GridBagConstraints.HORIZONTAL;
		gbc_carbon13percentValueField.gridx = 5;
		gbc_carbon13percentValueField.gridy = 1;
		ipPanel.add(carbon13percentValueField, gbc_carbon13percentValueField);

		
		capsCheckBox = new JCheckBox("CAPSLOCK");
		capsCheckBox.setSelected(true);
		capsCheckBox.addActionListener(this);
		capsCheckBox.setActionCommand(TOGGLE_CAPSLOCK);
		GridBagConstraints gbc_capsCheckBox = new GridBagConstraints();
		gbc_capsCheckBox.anchor = GridBagConstraints.WEST;
		gbc_capsCheckBox.insets = new Insets(0, 0, 5, 5);
		gbc_capsCheckBox.gridx = 1;
		gbc_capsCheckBox.gridy = 2;
		ipPanel.add(capsCheckBox, gbc_capsCheckBox);

		adductSelectorLabel = new JLabel("Adduct:");
		GridBagConstraints gbc_lblAdduct = new GridBagConstraints();
		gbc_lblAdduct.insets = new Insets(0, 0, 5, 5);
		gbc_lblAdduct.anchor = GridBagConstraints.EAST;
		gbc_lblAdduct.gridx = 0;
		gbc_lblAdduct.gridy = 3;
		ipPanel.add(adductSelectorLabel, gbc_lblAdduct);

		// Must come before the combo box, which takes the array as its items.
		constructAdductList();
		adductSelector = new JComboBox<Adduct> (adducts);

		GridBagConstraints gbc_adductSelector = new GridBagConstraints();
		gbc_adductSelector.gridwidth = 2;
		gbc_adductSelector.insets = new Insets(0, 0, 5, 5);
		gbc_adductSelector.fill = GridBagConstraints.HORIZONTAL;
		gbc_adductSelector.gridx = 1;
		gbc_adductSelector.gridy = 3;
		ipPanel.add(adductSelector, gbc_adductSelector);
		
		calculateButton = new JButton("Calculate isotope distribution");
		calculateButton.setActionCommand(CALCULATE_ISOTOPE_DISTRIBUTION);
		calculateButton.addActionListener(this);
		GridBagConstraints gbc_calculateButton = new GridBagConstraints();
		gbc_calculateButton.fill = GridBagConstraints.HORIZONTAL;
		gbc_calculateButton.gridwidth = 3;
		gbc_calculateButton.insets = new Insets(0, 0, 5, 0);
		gbc_calculateButton.gridx = 3;
		gbc_calculateButton.gridy = 3;
		ipPanel.add(calculateButton, gbc_calculateButton);

		tabbedPane = new StyledTabbedPane(JTabbedPane.TOP);
		GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
		gbc_tabbedPane.fill = GridBagConstraints.BOTH;
		gbc_tabbedPane.gridwidth = 6;
		gbc_tabbedPane.gridx = 0;
		gbc_tabbedPane.gridy = 4;
		ipPanel.add(tabbedPane, gbc_tabbedPane);

		isotopePatternTable = new IsotopePatternTable();
		ipScrollPane = new JScrollPane();
		ipScrollPane.add(isotopePatternTable);
		ipScrollPane.setViewportView(isotopePatternTable);

		tabbedPane.addTab("Isotopic pattern", null, ipScrollPane, null);

		// chart panel
		initChartPanel();
		tabbedPane.addTab("Spectrum", null, chartPanel, null);

		// arrays
		isoPatternPoints	= new ArrayList<DataPoint>();
		
		outerTabbedPane = new StyledTabbedPane(JTabbedPane.TOP);
		outerTabbedPane.addTab("Isotopic pattern calculator", null, ipPanel, null);
		miscPanel = new MiscPanel();
		outerTabbedPane.addTab("Misc calculations", null, miscPanel, null);
		// Overwrites the static field, so the newest frame's panel serves getElementLimits.
		formulaGeneratorPanel = new FormulaGeneratorPanel();
		outerTabbedPane.addTab("Molecular formula generator", null, formulaGeneratorPanel, null);
		getContentPane().add(outerTabbedPane, BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(null);

		// The frame stays hidden; a caller must call setVisible(true) to show it.
		setVisible(false);
	}

	/**
	 * Orders the selector as active positive-polarity adducts, then the neutral "M", then active
	 * negative-polarity ones. The first positive adduct, or "M" if there are none, becomes the
	 * default selection.
	 */
	private void constructAdductList()
	{
		ArrayList<Adduct> list = new ArrayList<Adduct> ();
		list.addAll(Arrays.asList(ClusterFinderCore.getAdductList().getActiveAdductsForPolarity(Polarity.Positive)));
		list.add(ClusterFinderCore.getAdductList().getAdductByName("M"));
		list.addAll(Arrays.asList(ClusterFinderCore.getAdductList().getActiveAdductsForPolarity(Polarity.Negative)));
		adducts = list.toArray(new Adduct[list.size()]);
	}

	/**
	 * The renderer set up here is attached to the plot only later, in updateGraphDisplay, at
	 * dataset index 1; series 0 is hidden from the legend.
	 */
	private void initChartPanel()
	{
		// create the series/plots
		chartPanel = new IroaChartPanel(PlotType.SPECTRUM);
		chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

		defaultRenderer = new IroaMassSpectrumRenderer(Color.RED, 3.0f);
		labelGenerator = new SpectraItemLabelGenerator(chartPanel);
		defaultRenderer.setBaseItemLabelGenerator(labelGenerator);
		defaultRenderer.setBaseItemLabelsVisible(true);
		defaultRenderer.setBaseItemLabelPaint(IroaChartPanel.LABEL_COLOR);
		defaultRenderer.setSeriesVisibleInLegend(0, false);

	}
	
	/**
	 * Each command is tested on its own and unknown commands are ignored; the literal third
	 * command opens the editor dialog held statically by MainWindow.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		final String command = event.getActionCommand();
		
		if(command.equals(CALCULATE_ISOTOPE_DISTRIBUTION)) calculateIsotopeDistribution();
		if(command.equals(TOGGLE_CAPSLOCK)) toggleCapslock();
		if(command.equals("Show adducts/modifications editor")) MainWindow.chemModEditorDialog.setVisible(true);
	}

	/**
	 * Removing the filter (null) stops upper-casing only for text typed afterwards; text already
	 * in the field keeps its case.
	 */
	private void toggleCapslock()
	{
		AbstractDocument ad = (AbstractDocument) formulaValueField.getDocument();
		if(capsCheckBox.isSelected()) ad.setDocumentFilter(filter);
		else ad.setDocumentFilter(null);
	}
	
	/**
	 * If the %C13 value or the formula is invalid, a warning is shown and the table and chart keep
	 * their previous results. Only an impossible adduct clears them.
	 */
	private void calculateIsotopeDistribution()
	{
		// The text is committed through the field's formatter, which keeps values within 0 to 100,
		// and the field starts at 1.1.
		try
		{
			carbon13percentValueField.commitEdit();
		} catch(ParseException e)
		{
			MessageBox.showWarningMsg("Invalid %C13 value");
			return;
		}
		// Casting to Number rather than Double accepts whatever Number subclass the formatter
		// produces.
		double c13abundance = ((Number) carbon13percentValueField.getValue()).doubleValue();

		final String formulaString = formulaValueField.getText().trim();
		// Reset first so that a failed parse leaves it null and the null check below skips the
		// calculation.
		queryFormula = null;

		try
		{
			// CDK reads unknown element symbols as pseudo atoms; groupMass refuses them
			MassDifference.groupMass(formulaString, MolMassSource.FORMULA);
			// Parsed with major isotopes only; the isotope pattern itself comes from the complete
			// adduct formula below.
			queryFormula = MolecularFormulaManipulator
					.getMajorIsotopeMolecularFormula(formulaString,
													DefaultChemObjectBuilder.getInstance());

		} catch(Exception e)
		{
			MessageBox.showWarningMsg("Invalid formula");
		}

		if(queryFormula != null)
		{

			// Combines the typed formula with the selected adduct; the generator below works on
			// the resulting complete formula and charge.
			final Adduct currentAdduct = new AdductImpl(formulaString, (Adduct) adductSelector.getSelectedItem());
			
			// When the adduct cannot be formed from this formula, the table rows and chart
			// datasets are cleared, so stale results are not shown.
			if(!currentAdduct.isPossible())
			{
				((IsotopePatternTableModel) isotopePatternTable.getModel()).setRowCount(0);
				chartPanel.removeAllDataSets();
				return;
			}

			
			
			// A new generator is built on every calculation so the current %C13 abundance is
			// always used.
			ipGenerator = new IsotopePatternGeneratorCTudjust(0.01, c13abundance);
			IsotopePattern pattern = ipGenerator.getIsotopes(currentAdduct.getCompleteAdductFormula());
			isoPattern = MassSpectrumUtils.collapseCloseMasses(pattern, 100.0);
			// Set after collapsing, since the collapsed pattern is a new object that is then
			// handed to both the table and the chart.
			isoPattern.setCharge(currentAdduct.getCharge());

			// Table and chart are both fed from isoPattern, so they always show the same
			// calculation.
			isotopePatternTable.setTableModelFromIsotopePattern(isoPattern);
			updateGraphDisplay();
		}
	}

	
	
	/**
	 * Redraws the chart from isoPattern, so it must run after calculateIsotopeDistribution has set
	 * that field.
	 */
	private void updateGraphDisplay()
	{
		featureMs = new ScanDataSet("MS", isoPattern);
	
		// Index 1 is used for the pattern; any dataset at index 0 is left untouched.
		chartPanel.getXYPlot().setRenderer(1, defaultRenderer);
		chartPanel.getXYPlot().setDataset(1, featureMs);

		// mass axis
		msRange = new Range(featureMs.getMassRange().getMin(),
							featureMs.getMassRange().getMax());

		// Narrow patterns are widened to three times their span on each side. For example, 500.0
		// to 505.0 has length 5 and centre 502.5, giving an axis from 495.0 to 510.0. At 23 or
		// more, the domain axis is not changed here.
		if(msRange.getLength() < 23.0)
		{
			minMass = msRange.getCentralValue() - (msRange.getLength() * 1.5);
			maxMass = msRange.getCentralValue() + (msRange.getLength() * 1.5);
			chartPanel.getXYPlot().getDomainAxis().setRange(new Range(minMass, maxMass));
		}

		// intensity axis
		maxIntensity = featureMs.getHighestIntensity(featureMs.getMassRange());
		// Adds 10% headroom above the tallest peak, so a maximum of 100 gives an axis from 0 to
		// 110.
		chartPanel.getXYPlot().getRangeAxis().setRange(new Range(0.0, maxIntensity * 1.1));

	}

	/**
	 * Carbon limits are left as they are, so any earlier setCarbonLimits call still applies; a
	 * CDKException is only printed, and the tab stays selected.
	 */
	public void generateFormulas(Double mz, Adduct ad)
	{
		outerTabbedPane.setSelectedComponent(formulaGeneratorPanel);
		formulaGeneratorPanel.setMz(mz);
		formulaGeneratorPanel.setAdduct(ad);
		try {
			formulaGeneratorPanel.generateMolecularFormulas();
		} catch (CDKException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Min and max carbons are set to the same value, so 6 limits results to exactly six carbons.
	 */
	public void generateFormulas(double mz, Adduct ad, int numCarbons) 
	{
		outerTabbedPane.setSelectedComponent(formulaGeneratorPanel);
		formulaGeneratorPanel.setMz(mz);
		formulaGeneratorPanel.setAdduct(ad);
		formulaGeneratorPanel.setCarbonLimits(numCarbons, numCarbons);
		try {
			formulaGeneratorPanel.generateMolecularFormulas();
		} catch (CDKException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Works only after a constructor has set the static panel, and reads the panel of the latest
	 * frame built.
	 */
	public static ElementRule getElementLimits()
	{
		return formulaGeneratorPanel.getElementLimits();
	}
}
