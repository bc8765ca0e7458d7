/*
 * Shows the identity of one chemical entity as a grid of bold caption labels beside value labels:
 * name, formula, exact mass, and its KEGG, PubChem, HMDB, CAS, ChEBI, METLIN and ChemSpider IDs.
 * The grid is built in two passes, rows 1 to 6 in createLabelPanel and rows 7 to 10 in the
 * constructor. setPanelDataFromChemicalEntity first blanks the value labels through clearPanel and
 * then fills them from an entity, so one panel can show one entity after another.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CompoundDataPanel extends JPanel {
	private JLabel compoundNameLabel;
	private JLabel compoundNameTextLabel;
	private JLabel compoundMolFormulaLabel;
	private JLabel compoundMolFormulaTextLabel;
	private JLabel exactMasslablel;
	private JLabel exactMassTextlablel;
	private JLabel keggIdLabel;
	private JLabel keggIdTextLabel;
	private JLabel casLabel;
	private JLabel casTextLabel;
	private JLabel chebiLabel;
	private JLabel chebiTextLabel;
	private JLabel hmdbLabel;
	private JLabel hmdbTextLabel;
	private JLabel metlinLabel;
	private JLabel metlinTextLabel;
	private JLabel pubChemCpdLabel;
	private JLabel pubChemCpdTextLabel;
	private JLabel pubChemSubstTextLabel;
	/**
	 * Read once when the class is initialized, so the core configuration must already be available
	 * before the first panel is created.
	 */
	private final static NumberFormat mzFormat = ClusterFinderCore
			.getConfiguration().getMZFormat();

	/**
	 * Inner grid that holds every caption and value label and is the only child added directly to
	 * this panel.
	 */
	private JPanel labelPanel;
	private JLabel lblChemspiderId;
	private JLabel chemspiderTextLabel;

	public CompoundDataPanel() {
		// A left-aligned flow layout keeps the grid at its preferred size in the top left corner
		// instead of stretching it.
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		this.setLayout(flowLayout);
		// Must run before the rows below are added, because it creates labelPanel.
		createLabelPanel();
		add(labelPanel);

		// In rowHeights, row 7 has a minimum height of 15, like the empty margin row 0.
		this.casLabel = new JLabel("CAS#");
		this.casLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblCAS = new GridBagConstraints();
		gbc_lblCAS.anchor = GridBagConstraints.EAST;
		gbc_lblCAS.insets = new Insets(0, 0, 5, 5);
		gbc_lblCAS.gridx = 1;
		gbc_lblCAS.gridy = 7;
		labelPanel.add(this.casLabel, gbc_lblCAS);

		this.casTextLabel = new JLabel();
		GridBagConstraints gbc_textField_cas = new GridBagConstraints();
		gbc_textField_cas.insets = new Insets(0, 0, 5, 5);
		gbc_textField_cas.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_cas.gridx = 2;
		gbc_textField_cas.gridy = 7;
		labelPanel.add(this.casTextLabel, gbc_textField_cas);

		this.chebiLabel = new JLabel("CHEBI ID");
		this.chebiLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblChebi = new GridBagConstraints();
		gbc_lblChebi.anchor = GridBagConstraints.EAST;
		gbc_lblChebi.insets = new Insets(0, 0, 5, 5);
		gbc_lblChebi.gridx = 1;
		gbc_lblChebi.gridy = 8;
		labelPanel.add(this.chebiLabel, gbc_lblChebi);

		this.chebiTextLabel = new JLabel();
		GridBagConstraints gbc_chebiText = new GridBagConstraints();
		gbc_chebiText.insets = new Insets(0, 0, 5, 5);
		gbc_chebiText.fill = GridBagConstraints.HORIZONTAL;
		gbc_chebiText.gridx = 2;
		gbc_chebiText.gridy = 8;
		labelPanel.add(this.chebiTextLabel, gbc_chebiText);

		this.metlinLabel = new JLabel("METLIN ID");
		this.metlinLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblMetlin = new GridBagConstraints();
		gbc_lblMetlin.anchor = GridBagConstraints.EAST;
		gbc_lblMetlin.insets = new Insets(0, 0, 5, 5);
		gbc_lblMetlin.gridx = 1;
		gbc_lblMetlin.gridy = 9;
		labelPanel.add(this.metlinLabel, gbc_lblMetlin);

		this.metlinTextLabel = new JLabel();
		GridBagConstraints gbc_metlinText = new GridBagConstraints();
		gbc_metlinText.insets = new Insets(0, 0, 5, 5);
		gbc_metlinText.fill = GridBagConstraints.HORIZONTAL;
		gbc_metlinText.gridx = 2;
		gbc_metlinText.gridy = 9;
		labelPanel.add(this.metlinTextLabel, gbc_metlinText);

		lblChemspiderId = new JLabel("ChemSpider ID");
		lblChemspiderId.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblChemspiderId = new GridBagConstraints();
		gbc_lblChemspiderId.anchor = GridBagConstraints.EAST;
		// The bottom inset is 0 because this is the last row, while every row above keeps 5 pixels
		// below it.
		gbc_lblChemspiderId.insets = new Insets(0, 0, 0, 5);
		gbc_lblChemspiderId.gridx = 1;
		gbc_lblChemspiderId.gridy = 10;
		labelPanel.add(lblChemspiderId, gbc_lblChemspiderId);

		this.chemspiderTextLabel = new JLabel("");
		GridBagConstraints gbc_chemspiderTextLabel = new GridBagConstraints();
		gbc_chemspiderTextLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_chemspiderTextLabel.insets = new Insets(0, 0, 0, 5);
		gbc_chemspiderTextLabel.gridx = 2;
		gbc_chemspiderTextLabel.gridy = 10;
		labelPanel.add(chemspiderTextLabel, gbc_chemspiderTextLabel);
	}

	/**
	 * Creates labelPanel with its GridBagLayout and fills rows 1 to 6 (name, formula, exact mass,
	 * KEGG, PubChem, HMDB): captions go in column 1, anchored right, and values go in column 2.
	 */
	private void createLabelPanel() {
		this.labelPanel = new JPanel();
		this.labelPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		this.labelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Eleven minimum heights for rows 0 to 10: row 0 is an empty 15-pixel top margin, row 7 is
		// held at 15 or more, and the others size to their labels.
		gridBagLayout.rowHeights = new int[] { 15, 0, 0, 0, 0, 0, 0, 15, 0, 0,
				0 };
		// Minimum column widths: 15 for column 0, which holds no label, 80 each for the caption
		// column 1 and the value column 2, and 15 for column 3, which only the two-column value
		// cells reach into.
		gridBagLayout.columnWidths = new int[] { 15, 80, 80, 15 };
		this.labelPanel.setLayout(gridBagLayout);

		this.compoundNameLabel = new JLabel("Name");
		this.compoundNameLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = 1;
		labelPanel.add(this.compoundNameLabel, gbc_lblName);

		this.compoundNameTextLabel = new JLabel();
		GridBagConstraints gbc_compoundNameText = new GridBagConstraints();
		// The name, formula and exact mass values span columns 2 and 3 with no right inset, so
		// their longer texts get the extra width, while the ID values use column 2 alone with a
		// 5-pixel right inset.
		gbc_compoundNameText.gridwidth = 2;
		gbc_compoundNameText.insets = new Insets(0, 0, 5, 0);
		gbc_compoundNameText.fill = GridBagConstraints.HORIZONTAL;
		gbc_compoundNameText.gridx = 2;
		gbc_compoundNameText.gridy = 1;
		labelPanel.add(this.compoundNameTextLabel, gbc_compoundNameText);

		this.compoundMolFormulaLabel = new JLabel("Formula");
		this.compoundMolFormulaLabel
				.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblMolecularFormula = new GridBagConstraints();
		gbc_lblMolecularFormula.anchor = GridBagConstraints.EAST;
		gbc_lblMolecularFormula.insets = new Insets(0, 0, 5, 5);
		gbc_lblMolecularFormula.gridx = 1;
		gbc_lblMolecularFormula.gridy = 2;
		labelPanel.add(this.compoundMolFormulaLabel, gbc_lblMolecularFormula);

		this.compoundMolFormulaTextLabel = new JLabel();
		GridBagConstraints gbc_compoundMolFormulaText = new GridBagConstraints();
		gbc_compoundMolFormulaText.gridwidth = 2;
		gbc_compoundMolFormulaText.insets = new Insets(0, 0, 5, 0);
		gbc_compoundMolFormulaText.fill = GridBagConstraints.HORIZONTAL;
		gbc_compoundMolFormulaText.gridx = 2;
		gbc_compoundMolFormulaText.gridy = 2;
		labelPanel.add(this.compoundMolFormulaTextLabel, gbc_compoundMolFormulaText);

		this.exactMasslablel = new JLabel("Exact mass");
		this.exactMasslablel.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblExactMass = new GridBagConstraints();
		gbc_lblExactMass.anchor = GridBagConstraints.EAST;
		gbc_lblExactMass.insets = new Insets(0, 0, 5, 5);
		gbc_lblExactMass.gridx = 1;
		gbc_lblExactMass.gridy = 3;
		labelPanel.add(this.exactMasslablel, gbc_lblExactMass);

		this.exactMassTextlablel = new JLabel();
		GridBagConstraints gbc_exactMassText = new GridBagConstraints();
		gbc_exactMassText.gridwidth = 2;
		gbc_exactMassText.insets = new Insets(0, 0, 5, 0);
		gbc_exactMassText.fill = GridBagConstraints.HORIZONTAL;
		gbc_exactMassText.gridx = 2;
		gbc_exactMassText.gridy = 3;
		labelPanel.add(this.exactMassTextlablel, gbc_exactMassText);

		this.keggIdLabel = new JLabel("KEGG ID");
		this.keggIdLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblKeggId = new GridBagConstraints();
		gbc_lblKeggId.anchor = GridBagConstraints.EAST;
		gbc_lblKeggId.insets = new Insets(0, 0, 5, 5);
		gbc_lblKeggId.gridx = 1;
		gbc_lblKeggId.gridy = 4;
		labelPanel.add(this.keggIdLabel, gbc_lblKeggId);

		this.keggIdTextLabel = new JLabel();
		GridBagConstraints gbc_textField_1_kegg = new GridBagConstraints();
		gbc_textField_1_kegg.insets = new Insets(0, 0, 5, 5);
		gbc_textField_1_kegg.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_1_kegg.gridx = 2;
		gbc_textField_1_kegg.gridy = 4;
		labelPanel.add(this.keggIdTextLabel, gbc_textField_1_kegg);

		this.pubChemCpdLabel = new JLabel("PubChem ID");
		this.pubChemCpdLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblPubchemId = new GridBagConstraints();
		gbc_lblPubchemId.anchor = GridBagConstraints.EAST;
		gbc_lblPubchemId.insets = new Insets(0, 0, 5, 5);
		gbc_lblPubchemId.gridx = 1;
		gbc_lblPubchemId.gridy = 5;
		labelPanel.add(this.pubChemCpdLabel, gbc_lblPubchemId);
		this.pubChemCpdTextLabel = new JLabel();
		GridBagConstraints gbc_textField_1_pch = new GridBagConstraints();
		gbc_textField_1_pch.insets = new Insets(0, 0, 5, 5);
		gbc_textField_1_pch.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_1_pch.gridx = 2;
		gbc_textField_1_pch.gridy = 5;
		labelPanel.add(this.pubChemCpdTextLabel, gbc_textField_1_pch);

		this.hmdbLabel = new JLabel("HMDB ID");
		this.hmdbLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblHmdb = new GridBagConstraints();
		gbc_lblHmdb.anchor = GridBagConstraints.EAST;
		gbc_lblHmdb.insets = new Insets(0, 0, 5, 5);
		gbc_lblHmdb.gridx = 1;
		gbc_lblHmdb.gridy = 6;
		labelPanel.add(this.hmdbLabel, gbc_lblHmdb);

		this.hmdbTextLabel = new JLabel();
		GridBagConstraints gbc_hmdbText = new GridBagConstraints();
		gbc_hmdbText.insets = new Insets(0, 0, 5, 5);
		gbc_hmdbText.fill = GridBagConstraints.HORIZONTAL;
		gbc_hmdbText.gridx = 2;
		gbc_hmdbText.gridy = 6;
		labelPanel.add(this.hmdbTextLabel, gbc_hmdbText);
	}

	/**
	 * Requires a non-null entity whose ID list and ID sources are non-null, or the calls below
	 * throw. Values are set as given, so a null name or formula leaves that label blank.
	 */
	public void setPanelDataFromChemicalEntity(ChemicalEntity ce) {
		// Blanking every value first stops an ID source that the new entity lacks from keeping the
		// previous entity's ID.
		clearPanel();
		// The full name also goes into the tooltip, so it can still be read when the label is too
		// narrow to show it all.
		this.compoundNameTextLabel.setText(ce.getPreferredName());
		this.compoundNameTextLabel.setToolTipText(ce.getPreferredName());
		this.compoundMolFormulaTextLabel.setText(ce.getMolecularFormula());
		// Exact mass is shown as the String.valueOf of the getter's result rather than through
		// mzFormat.
		this.exactMassTextlablel.setText(String.valueOf(ce.getExactMass()));
		// Each ID is tested against every source on its own, so with two KEGG IDs A then B the
		// label ends up showing B; IDs from other sources are skipped.
		for (CompoundId cid : ce.getIdList()) {
			if (cid.getIdSource().equals(CompoundIdSource.KEGG))
				this.keggIdTextLabel.setText(cid.getId());
			if (cid.getIdSource().equals(CompoundIdSource.CAS))
				this.casTextLabel.setText(cid.getId());
			if (cid.getIdSource().equals(CompoundIdSource.CHEBI))
				this.chebiTextLabel.setText(cid.getId());
			if (cid.getIdSource().equals(CompoundIdSource.HMDB))
				this.hmdbTextLabel.setText(cid.getId());
			if (cid.getIdSource().equals(CompoundIdSource.METLIN))
				this.metlinTextLabel.setText(cid.getId());
			if (cid.getIdSource().equals(CompoundIdSource.PUBCHEM))
				this.pubChemCpdTextLabel.setText(cid.getId());
			if(cid.getIdSource().equals(CompoundIdSource.CHEMSPIDER))
				this.chemspiderTextLabel.setText(cid.getId());
		}

	}

	/**
	 * Resets the ten value labels to empty text and leaves the captions and layout as they are, so
	 * the panel can be filled again.
	 */
	public void clearPanel() {
		this.compoundNameTextLabel.setText("");
		this.compoundMolFormulaTextLabel.setText("");
		this.exactMassTextlablel.setText("");
		this.keggIdTextLabel.setText("");
		this.casTextLabel.setText("");
		this.chebiTextLabel.setText("");
		this.hmdbTextLabel.setText("");
		this.metlinTextLabel.setText("");
		this.pubChemCpdTextLabel.setText("");
		this.chemspiderTextLabel.setText("");

	}
}
