/*
 * Builds the formula generator panel, in which the user enters an m/z value, a ppm error, a
 * polarity and an adduct, and then starts a background search for molecular formulas. On "Generate
 * formulas", generateMolecularFormulas turns the ion m/z into a neutral mass and builds a CDK
 * tolerance rule from it. It takes the element limits from the element table and queues a
 * FormulaGeneratorTask with the core task controller. The panel listens to that task, and
 * statusChanged fills the result table once it finishes. Polarity and adduct are linked: changing
 * the polarity rebuilds the adduct list, so activePolarity has to stay in step with the polarity
 * combo box.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.formula.rules.ElementRule;
import org.openscience.cdk.formula.rules.ToleranceRangeRule;
import org.openscience.cdk.interfaces.IMolecularFormulaSet;

public class FormulaGeneratorPanel extends JPanel implements ActionListener, ItemListener, TaskListener {

    private JFormattedTextField mzTextField;
    private JComboBox<Polarity> polarityComboBox;
    private JComboBox<Adduct> adductComboBox;
    private JButton btnGenerate;

    /**
     * Comes from the shared configuration. It formats the m/z field and also parses it back, so
     * the displayed text and the parsed value follow the same pattern.
     */
    private static final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    /**
     * Shows the ppm error with two decimals; the same format parses the field in
     * generateMolecularFormulas.
     */
    public static final DecimalFormat ppmFormat = new DecimalFormat("#.00");

    private JLabel lblErrorPpm;

    private JFormattedTextField ppmTextField;
    /**
     * The polarity whose adducts the adduct combo box holds at the moment. itemStateChanged
     * compares against it so that the list is rebuilt only on a real change.
     */
    private Polarity activePolarity;
    private static final String GENERATE_FORMULA_COMMAND = "GENERATE_FORMULA";
    private static final String RESET_ELEMENTS_COMMAND = "RESET_ELEMENTS";
    private JSplitPane splitPane;

    private JPanel panel_1;

    private JScrollPane elementsScrollPane;

    private JScrollPane resultsScrollPane;

    /**
     * Becomes true on the first paint, so the divider split in paint is set only once.
     */
    private boolean painted;

    private FormulaResultTable formulaResultTable;

    private ElementSelectionTable elementSelectionTable;

    private JButton resetElementsButton;

    /**
     * Create the panel.
     */
    public FormulaGeneratorPanel() {
        // Lays out a two-row GridBagLayout form at the top (mass, ppm error and reset in the first
        // row; polarity, adduct and generate in the second), with a split pane below it: element
        // limits on the left, results on the right.
        setLayout(new BorderLayout(0, 0));
        setPreferredSize(new Dimension(600, 550));

        painted = false;

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        add(panel, BorderLayout.NORTH);
        GridBagLayout gbl_panel = new GridBagLayout();
        gbl_panel.columnWeights = new double[] {0.0, 1.0, 0.0, 0.0, 0.0};
        gbl_panel.columnWidths = new int[] {109, 0, 78, 97, 139};
        gbl_panel.rowWeights = new double[] {0.0, 0.0};
        panel.setLayout(gbl_panel);

        JLabel mzLabel = new JLabel("Input mass");
        mzLabel.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gbc_mzLabel = new GridBagConstraints();
        gbc_mzLabel.anchor = GridBagConstraints.EAST;
        gbc_mzLabel.insets = new Insets(0, 0, 5, 5);
        gbc_mzLabel.gridx = 0;
        gbc_mzLabel.gridy = 0;
        panel.add(mzLabel, gbc_mzLabel);

        mzTextField = new JFormattedTextField(mzFormat);
        mzTextField.setColumns(10);
        GridBagConstraints gbc_mzTextField = new GridBagConstraints();
        gbc_mzTextField.fill = GridBagConstraints.HORIZONTAL;
        gbc_mzTextField.insets = new Insets(0, 0, 5, 5);
        gbc_mzTextField.gridx = 1;
        gbc_mzTextField.gridy = 0;
        panel.add(mzTextField, gbc_mzTextField);

        lblErrorPpm = new JLabel("Error, ppm");
        GridBagConstraints gbc_lblErrorPpm = new GridBagConstraints();
        gbc_lblErrorPpm.anchor = GridBagConstraints.EAST;
        gbc_lblErrorPpm.insets = new Insets(0, 0, 5, 5);
        gbc_lblErrorPpm.gridx = 2;
        gbc_lblErrorPpm.gridy = 0;
        panel.add(lblErrorPpm, gbc_lblErrorPpm);

        ppmTextField = new JFormattedTextField(ppmFormat);
        ppmTextField.setColumns(6);
        // The ppm field starts from the configured m/z tolerance rather than from a fixed value.
        ppmTextField.setText(ppmFormat.format(
                ClusterFinderCore.getConfiguration().getMZtolerance()
                        .getPpmTolerance()
        ));
        GridBagConstraints gbc_ppmTextField = new GridBagConstraints();
        gbc_ppmTextField.fill = GridBagConstraints.HORIZONTAL;
        gbc_ppmTextField.insets = new Insets(0, 0, 5, 5);
        gbc_ppmTextField.gridx = 3;
        gbc_ppmTextField.gridy = 0;
        panel.add(ppmTextField, gbc_ppmTextField);

        resetElementsButton = new JButton("Reset element limits");
        resetElementsButton.setActionCommand(RESET_ELEMENTS_COMMAND);
        resetElementsButton.addActionListener(this);
        GridBagConstraints gbc_resetElementsButton = new GridBagConstraints();
        gbc_resetElementsButton.fill = GridBagConstraints.HORIZONTAL;
        gbc_resetElementsButton.insets = new Insets(0, 0, 5, 0);
        gbc_resetElementsButton.gridx = 4;
        gbc_resetElementsButton.gridy = 0;
        panel.add(resetElementsButton, gbc_resetElementsButton);

        JLabel lblPolarity = new JLabel("Polarity");
        GridBagConstraints gbc_lblPolarity = new GridBagConstraints();
        gbc_lblPolarity.anchor = GridBagConstraints.EAST;
        gbc_lblPolarity.insets = new Insets(0, 0, 0, 5);
        gbc_lblPolarity.gridx = 0;
        gbc_lblPolarity.gridy = 1;
        panel.add(lblPolarity, gbc_lblPolarity);

        polarityComboBox = new JComboBox<Polarity>();

        DefaultComboBoxModel<Polarity> polModel = new DefaultComboBoxModel<>(new Polarity[] {
                Polarity.Positive,
                Polarity.Negative});

        // Set to match the initial selection before the listener is attached, so the first real
        // polarity change is seen as a change.
        activePolarity = Polarity.Positive;
        polarityComboBox.setModel(polModel);
        polarityComboBox.setSelectedItem(Polarity.Positive);
        polarityComboBox.addItemListener(this);
        GridBagConstraints gbc_polarityComboBox = new GridBagConstraints();
        gbc_polarityComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_polarityComboBox.insets = new Insets(0, 0, 0, 5);
        gbc_polarityComboBox.gridx = 1;
        gbc_polarityComboBox.gridy = 1;
        panel.add(polarityComboBox, gbc_polarityComboBox);

        JLabel adductLabel = new JLabel("Adduct");
        GridBagConstraints gbc_adductLabel = new GridBagConstraints();
        gbc_adductLabel.anchor = GridBagConstraints.EAST;
        gbc_adductLabel.insets = new Insets(0, 0, 0, 5);
        gbc_adductLabel.gridx = 2;
        gbc_adductLabel.gridy = 1;
        panel.add(adductLabel, gbc_adductLabel);

        adductComboBox = new JComboBox<Adduct>();

        // The initial list holds the active positive adducts; as in the list built on a
        // polarity switch, the neutral "M" adduct is added too.
        DefaultComboBoxModel<Adduct> adductModel = new DefaultComboBoxModel<>(
                ClusterFinderCore.getAdductList().getActiveAdductsForPolarity(Polarity.Positive));
        adductModel.addElement(ClusterFinderCore.getAdductList().getAdductByName("M"));
        adductComboBox.setModel(adductModel);
        // M+H is the default for the positive list, which matches the default picked in
        // itemStateChanged for positive polarity.
        adductComboBox.setSelectedItem(
                ClusterFinderCore.getAdductList().getAdductByName("M+H"));
        GridBagConstraints gbc_adductComboBox = new GridBagConstraints();
        gbc_adductComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_adductComboBox.insets = new Insets(0, 0, 0, 5);
        gbc_adductComboBox.gridx = 3;
        gbc_adductComboBox.gridy = 1;
        panel.add(adductComboBox, gbc_adductComboBox);

        btnGenerate = new JButton("Generate formulas");
        btnGenerate.setActionCommand(GENERATE_FORMULA_COMMAND);
        btnGenerate.addActionListener(this);
        GridBagConstraints gbc_btnGenerate = new GridBagConstraints();
        gbc_btnGenerate.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnGenerate.anchor = GridBagConstraints.NORTH;
        gbc_btnGenerate.gridx = 4;
        gbc_btnGenerate.gridy = 1;
        panel.add(btnGenerate, gbc_btnGenerate);

        splitPane = new JSplitPane();
        splitPane.setDividerSize(2);
        add(splitPane, BorderLayout.CENTER);

        elementSelectionTable = new ElementSelectionTable();
        elementsScrollPane = new JScrollPane(elementSelectionTable);
        elementsScrollPane.setViewportView(elementSelectionTable);
        elementsScrollPane
                .setPreferredSize(elementSelectionTable.getPreferredScrollableViewportSize());
        splitPane.setLeftComponent(elementsScrollPane);

        formulaResultTable = new FormulaResultTable();

        resultsScrollPane = new JScrollPane(formulaResultTable);
        resultsScrollPane.setViewportView(formulaResultTable);

        resultsScrollPane
                .setPreferredSize(formulaResultTable.getPreferredScrollableViewportSize());
        splitPane.setRightComponent(resultsScrollPane);
    }

    /**
     * setDividerLocation(0.5) works from the split pane's current size, so it is applied on the
     * first paint, when the pane has been sized. setResizeWeight(0.5) then shares any later resize
     * equally between both sides.
     */
    public void paint(Graphics g) {
        super.paint(g);

        if (!painted) {
            painted = true;
            splitPane.setDividerLocation(0.5);
            splitPane.setResizeWeight(0.5);
        }

    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // JComboBox sends a DESELECTED event for the old item and a SELECTED event for the new
        // one; only the SELECTED event is handled, so each change is handled once.
        if (event.getStateChange() != ItemEvent.SELECTED)
            return;

        // Selecting the polarity that is already active, for example through setPolarity or
        // setAdduct, leaves the adduct list and its selection alone.
        if (activePolarity.equals(polarityComboBox.getSelectedItem()))
            return;

        activePolarity = (Polarity) polarityComboBox.getSelectedItem();
        SortedComboBoxModel adductModel = new SortedComboBoxModel<>(
                ClusterFinderCore.getAdductList().getActiveAdductsForPolarity(activePolarity));

        // add the neutral adduct
        adductModel.addElement(ClusterFinderCore.getAdductList().getAdductByName("M"));

        // Swapping the model drops the former adduct selection, so a default for the new polarity
        // is chosen right after: M+H for positive, M-H for negative.
        adductComboBox.setModel(adductModel);

        if (activePolarity.equals(Polarity.Positive))
            adductComboBox.setSelectedItem(ClusterFinderCore.getAdductList().getAdductByName("M+H"));

        if (activePolarity.equals(Polarity.Negative))
            adductComboBox.setSelectedItem(ClusterFinderCore.getAdductList().getAdductByName("M-H"));
    }

    public void setMz(double mz) {
        mzTextField.setText(mzFormat.format(mz));
    }

    /**
     * Goes through the combo box, so the adduct list is rebuilt by itemStateChanged only when the
     * polarity really differs.
     */
    public void setPolarity(Polarity newPolarity) {
        polarityComboBox.setSelectedItem(newPolarity);
    }

    /**
     * The neutral "M" adduct has no polarity of its own, so for it the polarity comes from the
     * current project's active acquisition method; any other adduct supplies its own polarity. The
     * polarity is set before the adduct because a polarity change replaces the adduct model and
     * would overwrite an earlier adduct selection.
     */
    public void setAdduct(Adduct newAdduct) {
        Polarity pol;

        pol = ClusterFinderCore.getCurrentProject()
                .getActiveAcquisitionMethod()
                .getMethodPolarity();
        if (!newAdduct.equals(ClusterFinderCore.getAdductList().getAdductByName("M")))
            pol = newAdduct.getPolarity();

        polarityComboBox.setSelectedItem(pol);
        adductComboBox.setSelectedItem(newAdduct);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        if (command.equals(GENERATE_FORMULA_COMMAND)) {
            try {
                generateMolecularFormulas();
            } catch (CDKException e) {
                e.printStackTrace();
            }
        }

        // The reset clears every row first and then lets the model reload its default element
        // limits, so no edited rows remain.
        if (command.equals(RESET_ELEMENTS_COMMAND)) {
            try {
                ElementSelectionTableModel model =
                        (ElementSelectionTableModel) elementSelectionTable.getModel();
                model.setRowCount(0);

                model.populateDefaultModel();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Empty fields are rejected with a message box. Text that fails to parse makes parseNumber
     * throw a NumberFormatException, which leaves before any task is queued. A successful call
     * only queues the task; results arrive later through statusChanged.
     */
    public void generateMolecularFormulas() throws CDKException {

        if (mzTextField.getText().isEmpty()) {
            MessageBox.showErrorMsg("Please specify the mass!");
            return;
        }

        if (ppmTextField.getText().isEmpty()) {
            MessageBox.showErrorMsg("Please specify the mass error!");
            return;
        }

        double ppm = parseNumber(ppmFormat, ppmTextField.getText());
        double mz = parseNumber(mzFormat, mzTextField.getText());

        Adduct ad = (Adduct) adductComboBox.getSelectedItem();

        // get the charge of the ion
        int charge;
        // An adduct with charge 0 (such as the neutral M) counts as charge 1, so the m/z is used
        // as it is; otherwise the charge is taken as an absolute value, so negative ions scale the
        // same way.
        charge = 1;

        if (ad.getCharge() != 0)
            charge = Math.abs(ad.getCharge());

        // uncharge the ion
        double mass =
                (mz * charge - ad.getMassCorrection()) / (double) (ad.getOligoState());

        Range massRange = MassSpectrumUtils.createPpmMassRange(mass, ppm);
        // The tolerance rule takes an absolute mass error, so the ppm range is turned into the
        // distance from the mass to the upper bound of that range.
        double error = massRange.getMax() - mass;


        ToleranceRangeRule toleranceRule = new ToleranceRangeRule();
        toleranceRule.setParameters(new Object[] {mass, error});

        ElementRule elementLimits = elementSelectionTable.getElementLimits();
        FormulaGeneratorTask fgt = new FormulaGeneratorTask(elementLimits, toleranceRule, mass);
        // The panel must be registered before the task is handed to the controller, so that it
        // receives the FINISHED status.
        fgt.addTaskListener(this);
        ClusterFinderCore.getTaskController().addTask(fgt);

    }

    @Override
    public void statusChanged(TaskEvent e) {
        // Only FINISHED events are handled, and only from a source whose class is exactly
        // FormulaGeneratorTask.
        if (e.getStatus() == TaskStatus.FINISHED) {

            if (e.getSource().getClass().equals(FormulaGeneratorTask.class)) {
                IMolecularFormulaSet formulas = ((FormulaGeneratorTask) e.getSource()).getFormulas();
                double mass = ((FormulaGeneratorTask) e.getSource()).getMass();

                // The table is filled from the m/z text and the adduct selected when the task
                // finishes, not from the values used when it was started.
                double mz = parseNumber(mzFormat, mzTextField.getText());

                Adduct ad = (Adduct) adductComboBox.getSelectedItem();
                formulaResultTable.setTableModelFromFormulaGeneratorResults(formulas, mz, ad);
            }
        }

    }

    /**
     * Turns the checked ParseException into an unchecked NumberFormatException carrying the text.
     * NumberFormat.parse reads the longest leading number it can, so trailing characters after a
     * valid number are ignored.
     */
    private static double parseNumber(NumberFormat format, String text) {
        try {
            return format.parse(text).doubleValue();
        } catch (ParseException e) {
            throw new NumberFormatException(text);
        }
    }

    public ElementRule getElementLimits() {
        return elementSelectionTable.getElementLimits();
    }

    public void setCarbonLimits(int numCarbonsMin, int numCarbonsMax) {
        elementSelectionTable.setCarbonLimits(numCarbonsMin, numCarbonsMax);
    }

    /**
     * The carbon limit getters and setters pass straight through to the element selection table.
     */
    public int[] getCarbonLimits() {
        return elementSelectionTable.getCarbonLimits();
    }

    public int[] getDefaultCarbonLimits() {
        return elementSelectionTable.getDefaultCarbonLimits();
    }
}
