/*
 * Swing form for editing one library feature's name, molecular formula, SMILES, retention time and
 * four database identifiers. A caller fills it with loadFeatureData, calls verifyFeatureData
 * before saving, and then reads each value back through the trimmed getters. Both buttons send
 * their clicks to the ActionListener passed to the constructor, which tells them apart by the
 * commands "SAVE_EDITS" and "UNDO_EDITS" and decides what saving or undoing means. The form never
 * writes back to a LibraryFeature itself.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.TextUtils;
import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.formula.MolecularFormula;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class FeatureInfoEditor extends JPanel
{

	/**
	 * Plain text inputs. Every getter returns their text trimmed, so leading and trailing spaces
	 * never reach the caller.
	 */
	private JTextField compoundNameTextField;
	private JTextField compoundSmilesStringTextField;
	private JTextField compoundMolFormulaTextField;
	private JTextField keggTextField;
	private JTextField pubChemTextField;
	private JTextField casTextField;
	
	/**
	 * Retention uses retentionFormat, so the text shown by loadFeatureData and the text parsed by
	 * getRt follow the same number format.
	 */
	private JFormattedTextField compoundRetentionTextField;
	private JFormattedTextField binChargeField;

	private JLabel compoundNameLabel;
	private JLabel compoundSmilesLabel;
	private JLabel compoundMolFormulaLabel;
	private JLabel compoundRetentionLabel;
	private JLabel compoundChargeLabel;
	private JLabel keggIdLabel;
	private JLabel pubChemLabel;
	private JLabel casLabel;

	/**
	 * A sorted model for a method selector, declared here but not placed in the layout.
	 */
	private SortedComboBoxModel methodBoxModel;

	// formats used for mz and retention values
	private final static NumberFormat mzFormat = ClusterFinderCore
			.getConfiguration().getMZFormat();
	/**
	 * Both formats are read from the ClusterFinderCore configuration when the class is first
	 * loaded, so that configuration must exist before any editor is created.
	 */
	private final static NumberFormat retentionFormat = ClusterFinderCore
			.getConfiguration().getRTFormat();

	private JButton updateInfoButton;
	private JButton undoChangesButton;

	/**
	 * Icons are loaded once per class from ClusterFinderCore.iconDir and shared by every editor
	 * instance.
	 */
	private static final Icon updateInfoIcon = new ImageIcon(ClusterFinderCore.iconDir
			+ "/save.png");
	private static final Icon undoIcon = new ImageIcon(ClusterFinderCore.iconDir
			+ "/undo.png");

	/**
	 * CDK builder created in the constructor; verifyFeatureData needs it to parse the formula
	 * text.
	 */
	private IChemObjectBuilder builder;
	/**
	 * Hold the last formula and SMILES parse made by verifyFeatureData. Each is overwritten only
	 * when its field is non-empty and the parse succeeds.
	 */
	private MolecularFormula mf;
	private IAtomContainer molecule;
	private boolean formulaValid;
	private boolean smilesValid;
	private boolean hasChanged;

	public static final String allMethods = "All methods";
	public static final double maxMzRtValue = 100000.0d;
	private JLabel lblSmiles;
	private LibraryFeature currentFeature;
	private JTextField smilesTextField;

	/**
	 * Each pattern is anchored with ^ and $, so find() in verifyFeatureData succeeds only when the
	 * whole trimmed text matches, not a substring.
	 */
	private Pattern keggIdPattern;
	private Pattern pubchemIdPattern;
	private Pattern casPattern;
	private Pattern hmdbPattern;
	/**
	 * One matcher field reused by every identifier check; it holds only the last check's matcher.
	 */
	private Matcher regexMatcher;
	/**
	 * Receives the action events of both buttons.
	 */
	private ActionListener alistener;
	private JLabel lblHmdbId;
	private JTextField hmdbTextField;

	/**
	 * The listener must be non-null for the buttons to do anything, and the desktop from
	 * ClusterFinderCore must already be a JFrame, because initPanel casts it.
	 */
	public FeatureInfoEditor( ActionListener listener )
	{
		// This assignment must come before initPanel, because the buttons register alistener while
		// the panel is built; reversing the two lines would register null.
		alistener = listener;
		initPanel();
		// Examples: KEGG "C12345" passes but "C1234" fails, since exactly five digits must follow
		// C. PubChem must be digits only, so "12 34" fails. CAS "123-45-6" passes. HMDB "HMDB0001"
		// passes, but "hmdb0001" fails because matching is case-sensitive.
		keggIdPattern = Pattern.compile( "^C\\d{5}$" );
		pubchemIdPattern = Pattern.compile( "^\\d+$" );
		casPattern = Pattern.compile( "^\\d+-\\d+-\\d+$" );
		hmdbPattern = Pattern.compile( "^HMDB\\d+$" );

		builder = DefaultChemObjectBuilder.getInstance();	
	}

	/**
	 * Lays the form out on a four-column GridBag grid. Columns 0 and 2 hold right-aligned labels,
	 * and columns 1 and 3 take any extra width. The form runs to seven rows, with the two buttons
	 * in the last row.
	 */
	private void initPanel()
	{
		setMaximumSize( new Dimension( 400, 300 ) );
		setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Row 2, the SMILES row, gets weight 0, so extra vertical space goes to the other rows and
		// the SMILES field keeps its preferred height.
		gridBagLayout.rowWeights = new double[] { 1.0, 1.0, 0.0, 1.0, 1.0, 1.0,
				1.0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0, 0.0, 1.0 };
		// These are minimum widths in pixels; the column weights decide how any extra width is
		// shared.
		gridBagLayout.columnWidths = new int[] { 111, 150, 80, 120};
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		setLayout( gridBagLayout );

		compoundNameLabel = new JLabel( "Name " );
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.insets = new Insets( 0, 0, 5, 5 );
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		add( compoundNameLabel, gbc_lblName );

		compoundNameTextField = new JTextField();
		GridBagConstraints gbc_compoundNameTextField = new GridBagConstraints();
		
		// The name field spans columns 1 to 3. The formula field below spans only columns 1 to 2,
		// leaving column 3 of that row empty.
		gbc_compoundNameTextField.gridwidth = 3;
		gbc_compoundNameTextField.insets = new Insets( 0, 0, 5, 0 );
		gbc_compoundNameTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_compoundNameTextField.gridx = 1;
		gbc_compoundNameTextField.gridy = 0;
		add( compoundNameTextField, gbc_compoundNameTextField );
		compoundNameTextField.setColumns( 10 );

		
		compoundMolFormulaLabel = new JLabel( "Molecular formula " );
		GridBagConstraints gbc_lblMolecularFormula = new GridBagConstraints();
		gbc_lblMolecularFormula.anchor = GridBagConstraints.EAST;
		gbc_lblMolecularFormula.insets = new Insets( 0, 0, 5, 5 );
		gbc_lblMolecularFormula.gridx = 0;
		gbc_lblMolecularFormula.gridy = 1;
		add( compoundMolFormulaLabel, gbc_lblMolecularFormula );

		compoundMolFormulaTextField = new JTextField();
		GridBagConstraints gbc_compoundMolFormulaTextField = new GridBagConstraints();
		gbc_compoundMolFormulaTextField.gridwidth = 2;
		gbc_compoundMolFormulaTextField.insets = new Insets( 0, 0, 5, 5 );
		gbc_compoundMolFormulaTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_compoundMolFormulaTextField.gridx = 1;
		gbc_compoundMolFormulaTextField.gridy = 1;
		add( compoundMolFormulaTextField, gbc_compoundMolFormulaTextField );
		compoundMolFormulaTextField.setColumns( 10 );
		
		lblSmiles = new JLabel( "SMILES " );
		GridBagConstraints gbc_lblSmiles = new GridBagConstraints();
		gbc_lblSmiles.anchor = GridBagConstraints.EAST;
		gbc_lblSmiles.insets = new Insets( 0, 0, 5, 5 );
		gbc_lblSmiles.gridx = 0;
		gbc_lblSmiles.gridy = 2;
		add( lblSmiles, gbc_lblSmiles );

		// Like the name field, SMILES spans the full width, because SMILES strings are usually
		// long.
		smilesTextField = new JTextField();
		GridBagConstraints gbc_smilesTextField = new GridBagConstraints();
		gbc_smilesTextField.gridwidth = 3;
		gbc_smilesTextField.insets = new Insets( 0, 0, 5, 0 );
		gbc_smilesTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_smilesTextField.gridx = 1;
		gbc_smilesTextField.gridy = 2;
		add( smilesTextField, gbc_smilesTextField );
		smilesTextField.setColumns( 10 );


		compoundRetentionLabel = new JLabel( "Retention time, min." );
		GridBagConstraints gbc_lblRetentionFrom = new GridBagConstraints();
		gbc_lblRetentionFrom.anchor = GridBagConstraints.EAST;
		gbc_lblRetentionFrom.insets = new Insets( 0, 0, 5, 5 );
		gbc_lblRetentionFrom.gridx = 0;
		gbc_lblRetentionFrom.gridy = 3;
		add( compoundRetentionLabel, gbc_lblRetentionFrom );

		// Retention takes only column 1. Rows 4 and 5 pair a left identifier with a right one:
		// PubChem with HMDB, and CAS with KEGG.
		compoundRetentionTextField = new JFormattedTextField( retentionFormat );
		GridBagConstraints gbc_compoundRetentionTextField = new GridBagConstraints();
		gbc_compoundRetentionTextField.insets = new Insets( 0, 0, 5, 5 );
		gbc_compoundRetentionTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_compoundRetentionTextField.gridx = 1;
		gbc_compoundRetentionTextField.gridy = 3;
		add( compoundRetentionTextField, gbc_compoundRetentionTextField );
		compoundRetentionTextField.setColumns( 10 );

		pubChemLabel = new JLabel( "PubChem ID" );
		GridBagConstraints gbc_lblPubchemId = new GridBagConstraints();
		gbc_lblPubchemId.anchor = GridBagConstraints.EAST;
		gbc_lblPubchemId.insets = new Insets( 0, 0, 5, 5 );
		gbc_lblPubchemId.gridx = 0;
		gbc_lblPubchemId.gridy = 4;
		add( pubChemLabel, gbc_lblPubchemId );

		pubChemTextField = new JTextField();
		GridBagConstraints gbc_textField_1_pch = new GridBagConstraints();
		gbc_textField_1_pch.insets = new Insets( 0, 0, 5, 5 );
		gbc_textField_1_pch.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_1_pch.gridx = 1;
		gbc_textField_1_pch.gridy = 4;
		add( pubChemTextField, gbc_textField_1_pch );
		pubChemTextField.setColumns( 10 );
				
		lblHmdbId = new JLabel( "HMDB ID" );
		GridBagConstraints gbc_lblHmdbId = new GridBagConstraints();
		gbc_lblHmdbId.anchor = GridBagConstraints.EAST;
		gbc_lblHmdbId.insets = new Insets( 0, 0, 5, 5 );
		gbc_lblHmdbId.gridx = 2;
		gbc_lblHmdbId.gridy = 4;
		add( lblHmdbId, gbc_lblHmdbId );
		
		hmdbTextField = new JTextField();
		GridBagConstraints gbc_hmdbTextField = new GridBagConstraints();
		gbc_hmdbTextField.insets = new Insets(0, 0, 5, 0);
		gbc_hmdbTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_hmdbTextField.gridx = 3;
		gbc_hmdbTextField.gridy = 4;
		add( hmdbTextField, gbc_hmdbTextField );
		hmdbTextField.setColumns( 10 );

		
		casLabel = new JLabel( "CAS#" );
		GridBagConstraints gbc_lblCAS = new GridBagConstraints();
		gbc_lblCAS.anchor = GridBagConstraints.EAST;
		gbc_lblCAS.insets = new Insets( 0, 0, 5, 5 );
		gbc_lblCAS.gridx = 0;
		gbc_lblCAS.gridy = 5;
		add( casLabel, gbc_lblCAS );

		// Created with no format, so it behaves as free text. The CAS check happens only through
		// casPattern in verifyFeatureData.
		casTextField = new JFormattedTextField();
		GridBagConstraints gbc_textField_cas = new GridBagConstraints();
		gbc_textField_cas.insets = new Insets( 0, 0, 5, 5 );
		gbc_textField_cas.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_cas.gridx = 1;
		gbc_textField_cas.gridy = 5;
		add( casTextField, gbc_textField_cas );
		casTextField.setColumns( 10 );
		
		// The undo button is created here, but its icon, command and position are set after the
		// KEGG row is added.
		undoChangesButton = new JButton( "Undo changes" );
		undoChangesButton.addActionListener( alistener );

		
		keggIdLabel = new JLabel( "KEGG ID" );
		GridBagConstraints gbc_lblKeggId = new GridBagConstraints();
		gbc_lblKeggId.anchor = GridBagConstraints.EAST;
		gbc_lblKeggId.insets = new Insets( 0, 0, 5, 5 );
		gbc_lblKeggId.gridx = 2;
		gbc_lblKeggId.gridy = 5;
		add( keggIdLabel, gbc_lblKeggId );

		keggTextField = new JTextField();
		GridBagConstraints gbc_textField_1_kegg = new GridBagConstraints();
		gbc_textField_1_kegg.insets = new Insets( 0, 0, 5, 0 );
		gbc_textField_1_kegg.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_1_kegg.gridx = 3;
		gbc_textField_1_kegg.gridy = 5;
		add( keggTextField, gbc_textField_1_kegg );
		keggTextField.setColumns( 10 );
		
		// "UNDO_EDITS" is the command string the listener compares against to tell this button
		// from the save button.
		undoChangesButton.setIcon( undoIcon );
		undoChangesButton.setActionCommand( "UNDO_EDITS" );
		undoChangesButton.setToolTipText( "Undo changes" );
		GridBagConstraints gbc_undoChangesButton = new GridBagConstraints();
		gbc_undoChangesButton.fill = GridBagConstraints.BOTH;
		gbc_undoChangesButton.insets = new Insets( 0, 0, 0, 5 );
		gbc_undoChangesButton.gridx = 1;
		gbc_undoChangesButton.gridy = 6;
		add( undoChangesButton, gbc_undoChangesButton );

		updateInfoButton = new JButton( "Update information" );
		updateInfoButton.addActionListener( alistener );

		// "SAVE_EDITS" marks the save button. It is also made the default button of the desktop
		// frame's root pane, so pressing Enter anywhere in that frame fires it. The cast throws
		// ClassCastException if the desktop is not a JFrame.
		updateInfoButton.setIcon( updateInfoIcon );
		updateInfoButton.setActionCommand( "SAVE_EDITS" );
		updateInfoButton.setToolTipText( "Update information" );

		( (JFrame) ClusterFinderCore.getDesktop() ).getRootPane()
				.setDefaultButton( updateInfoButton );
		GridBagConstraints gbc_updateInfoButton = new GridBagConstraints();

		gbc_updateInfoButton.gridwidth = 2;
		gbc_updateInfoButton.fill = GridBagConstraints.BOTH;
		gbc_updateInfoButton.gridx = 2;
		gbc_updateInfoButton.gridy = 6;
		add( updateInfoButton, gbc_updateInfoButton );
	}

	/**
	 * Empties all eight inputs. Call it before loadFeatureData when switching features, because
	 * loadFeatureData leaves an identifier field untouched when the new feature has no value for
	 * it.
	 */
	public void clearPanel()
	{
		compoundNameTextField.setText("");
		compoundMolFormulaTextField.setText("");
		smilesTextField.setText("");
		compoundRetentionTextField.setText("");
		pubChemTextField.setText("");
		keggTextField.setText("");
		casTextField.setText("");
		hmdbTextField.setText("");
	}
	
	/**
	 * Copies a feature's values into the fields. Name, formula, SMILES and retention are always
	 * overwritten. Each identifier is written only when the entity has an entry for that source
	 * and its id is non-empty.
	 */
	public void loadFeatureData(LibraryFeature lf)
	{
		ChemicalEntity ce = lf.getChemicalEntity();
		compoundNameTextField.setText( ce.getPreferredName() );

		compoundMolFormulaTextField.setText( ce.getMolecularFormula() );
		// A null SMILES, or the marker "noSmiles", is shown as an empty field. getSmiles then
		// returns "", not the marker.
		String smiles = "";
		if( ce.getSmiles() != null && !ce.getSmiles().equals( "noSmiles" ))
		{
			smiles = ce.getSmiles(); 	
		}
		
		smilesTextField.setText( smiles );
		
		// Formatting through retentionFormat lets getRt parse the shown text back. With a
		// two-decimal format, for example, 3.456 would appear as "3.46" and be read back as 3.46.
		compoundRetentionTextField.setText( retentionFormat.format( lf.getRetentionTime() ));
		
		// getIdForSource is called up to three times per source. The first two calls only guard
		// against a missing entry or an empty id.
		if( ce.getIdForSource( CompoundIdSource.PUBCHEM ) != null && !ce.getIdForSource( CompoundIdSource.PUBCHEM ).getId().isEmpty() )
			pubChemTextField.setText( ce.getIdForSource( CompoundIdSource.PUBCHEM ).getId() );

		if( ce.getIdForSource( CompoundIdSource.KEGG ) != null && !ce.getIdForSource( CompoundIdSource.KEGG ).getId().isEmpty() )
			keggTextField.setText( ce.getIdForSource( CompoundIdSource.KEGG ).getId() );
		
		if( ce.getIdForSource( CompoundIdSource.CAS ) != null && !ce.getIdForSource( CompoundIdSource.CAS ).getId().isEmpty() )
			casTextField.setText( ce.getIdForSource( CompoundIdSource.CAS ).getId() );
		
		if( ce.getIdForSource( CompoundIdSource.HMDB ) != null && !ce.getIdForSource( CompoundIdSource.HMDB ).getId().isEmpty() )
			hmdbTextField.setText( ce.getIdForSource( CompoundIdSource.HMDB ).getId() );
	}
	
	/**
	 * Runs every check without stopping at the first failure, so the user sees all problems in one
	 * message. Returns true only if no check added a warning. It validates format only and never
	 * writes the values anywhere.
	 */
	public boolean verifyFeatureData()
	{
		// verified and the warnings list change together: each failed check both adds a message
		// and clears the flag.
		boolean verified = true;
		
		ArrayList<String> warnings = new ArrayList<String>();
		
		// Name and retention are required. The other fields are checked only when they contain
		// non-whitespace text, so leaving them blank is accepted.
		if( compoundNameTextField.getText().trim().isEmpty() )
		{
			warnings.add( "Name can not be empty." );
			verified = false;
		}
		
		// Only emptiness is checked here; text that retentionFormat cannot parse still passes and
		// makes getRt throw later.
		if( compoundRetentionTextField.getText().trim().isEmpty() )
		{
			warnings.add( "Retention can not be empty." );
			verified = false;
		}
		
		if( !pubChemTextField.getText().trim().isEmpty() )
		{
			regexMatcher = pubchemIdPattern.matcher( pubChemTextField.getText().trim() );
			// Because of the ^ and $ anchors, find() here means the whole trimmed text matches.
			if( !regexMatcher.find() )
			{
				warnings.add( "PubChem Id is in wrong format (should contain numbers only and no spaces)." );
				verified = false;
			}
		}

		if( !keggTextField.getText().trim().isEmpty() )
		{
			regexMatcher = keggIdPattern.matcher( keggTextField.getText().trim() );
			if( !regexMatcher.find() )
			{
				warnings.add( "KEGG Id is in wrong format." );
				verified = false;
			}
		}
		
		if( !casTextField.getText().trim().isEmpty() )
		{
			regexMatcher =  casPattern.matcher( casTextField.getText().trim() );
			if( !regexMatcher.find() )
			{
				warnings.add( "CAS number is in wrong format." );
				verified = false;
			}
		}

		if( !hmdbTextField.getText().trim().isEmpty() )
		{
			regexMatcher =  hmdbPattern.matcher( hmdbTextField.getText().trim() );
			if( !regexMatcher.find() )
			{
				warnings.add( "HMDB ID is in wrong format." );
				verified = false;
			}
		}
		//verify molecular formula
		
		if( !compoundMolFormulaTextField.getText().trim().isEmpty() )
		{
			// Any exception from parsing, or from computing the major-isotope mass, marks the
			// formula invalid. The mass value itself is discarded; the call only tests that the
			// parsed formula can be massed.
			try
			{
				mf = (MolecularFormula)MolecularFormulaManipulator.getMolecularFormula(compoundMolFormulaTextField
						.getText().trim(), builder );
				MolecularFormulaManipulator.getMajorIsotopeMass( mf );	
			}
			catch( Exception e )
			{
				warnings.add( "Formula string not valid." );
				verified = false;
			}
		}

		if( !smilesTextField.getText().trim().isEmpty() )
		{
			try
			{
				// A fresh SmilesParser is built for each check. Any exception it throws marks the
				// SMILES invalid.
				molecule = new SmilesParser( DefaultChemObjectBuilder
						.getInstance() ).parseSmiles(smilesTextField
						.getText().trim());
			}
			catch( Exception e )
			{
				warnings.add( "SMILES string not valid." );
				verified = false;
			}
		}
		
		// The warnings are joined with newlines into one text, so one dialog lists every failed
		// check. Nothing is shown when all checks pass.
		if( warnings.size() > 0 )
		{
			String message =TextUtils.implode( "\n", warnings); 
			MessageBox.showWarningMsg( message);
		
		}
		
		return verified;
	}
	
	/**
	 * Returns the field text, not a stored value, so it reflects unsaved edits whether or not
	 * verifyFeatureData was called.
	 */
	public String getFeatureName()
	{
		return compoundNameTextField.getText().trim();
	}
	
	public String getFormula()
	{
		return compoundMolFormulaTextField.getText().trim();
	}
	
	public String getSmiles()
	{
		return smilesTextField.getText().trim();
	}
	
	/**
	 * Parses the trimmed field text with retentionFormat. Text that retentionFormat cannot parse
	 * throws NumberFormatException, and an empty field also throws.
	 */
	public double getRt()
	{
		try
		{
			return  retentionFormat.parse(compoundRetentionTextField.getText().trim()).doubleValue();
		}
		catch( ParseException e )
		{
			// ParseException is checked, so it is rethrown as the unchecked NumberFormatException;
			// callers catch that type, not ParseException.
			throw new NumberFormatException(e.getMessage());
		}
	}
	
	/**
	 * These identifier getters return "" for a blank field, so an empty string here means no id
	 * was entered.
	 */
	public String getPubChem()
	{
		return pubChemTextField.getText().trim();
	}

	public String getKegg()
	{
		return keggTextField.getText().trim();
	}
	
	
	public String getCas()
	{
		return casTextField.getText().trim();
	}
	
	
	public String getHmdb()
	{
		return hmdbTextField.getText().trim();
	}
	
}
