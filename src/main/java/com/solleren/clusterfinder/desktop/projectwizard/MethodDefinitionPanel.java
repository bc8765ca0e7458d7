/*
 * Lets the user build the set of acquisition methods for a new project. A method is added either
 * by typing a new one, which is saved to the database first, or by picking one from a database
 * selector dialog. Both paths put the chosen methods into the sorted set definedMethods and
 * refresh the table from it, and deletion rebuilds the table from what is left. actionPerformed
 * sends button commands to addMethod, removeMethod or the selector. The final set is read with
 * getDefinedMethods.
 */
package com.solleren.clusterfinder.desktop.projectwizard;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.desktop.acqmeth.AcqMethodTable;
import com.solleren.clusterfinder.desktop.acqmeth.AcqMethodTableModel;
import com.solleren.clusterfinder.desktop.rawdataimport.DbMethodSelector;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class MethodDefinitionPanel extends JPanel implements
		ActionListener {

	private ActionListener listener;

	/**
	 * Loaded once for all instances from the application's icon directory.
	 */
	private static final Icon addIcon = new ImageIcon(
			ClusterFinderCore.iconDir + "/plus16.png");
	private JLabel methodNameLabel;
	private JLabel descriptionLabel;
	private JLabel lblMethodPolarity;
	private JLabel lblMsDepth;
	private JTextField methodName;
	private JTextArea methodDescription;
	private JComboBox comboBoxPolarity;
	private JComboBox comboBoxMS;
	private JButton btnAddMethod;
	private JScrollPane methodListScrollPanel;
	private AcqMethodTable methodsTable;
	/**
	 * The methods chosen in this step. It is a TreeSet, so contains and iteration order follow the
	 * ordering of the method type, and the table rows are built from this set.
	 */
	private TreeSet<AcquisitionMethod> definedMethods;
	private JButton deleteMethodButton;
	private JButton loadFromDbButton;
	/**
	 * Created hidden in the constructor and shown only when the load-from-database button is
	 * pressed.
	 */
	private DbMethodSelector dbMethodSelector;

	private static final String ADD_METHOD_COMMAND = "ADD_METHOD";
	private static final String DELETE_METHOD_COMMAND = "DELETE_METHOD";
	private static final String LOAD_METHOD_FROM_DB_COMMAND = "LOAD_METHOD_FROM_DB";

	public MethodDefinitionPanel(ActionListener listener) {
		setBorder(new EmptyBorder(10, 10, 10, 10));

		this.listener = listener;

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		// Column 1 is the only column with weight, so it takes extra width; the first and last
		// columns and row 0 act as 15-pixel margins.
		gridBagLayout.columnWidths = new int[] { 15, 100, 18, 200, 20, 49, 15 };
		gridBagLayout.rowHeights = new int[] { 15, 0, 0, 0, 0, 0, 0, 32, 0 };
		setLayout(gridBagLayout);

		methodListScrollPanel = new JScrollPane();
		methodListScrollPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "Selected methods",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		methodListScrollPanel.setSize(new Dimension(600, 120));
		methodListScrollPanel.setPreferredSize(new Dimension(600, 120));
		methodListScrollPanel.setMinimumSize(new Dimension(120, 80));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 5, 5);
		// The table spans all 7 columns and rows 1 to 4; the buttons sit in row 5 and the
		// definition form in row 7.
		gbc_panel.gridwidth = 7;
		gbc_panel.gridheight = 4;
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 1;
		add(methodListScrollPanel, gbc_panel);
		
		methodsTable = new AcqMethodTable();
		methodListScrollPanel.add(methodsTable);
		// setViewportView is what puts the table inside the scroll pane's scrolling view.
		methodListScrollPanel.setViewportView(methodsTable);
		
		loadFromDbButton = new JButton("Load method from database");
		loadFromDbButton.addActionListener(this);
		
		deleteMethodButton = new JButton("Delete selected method");
		deleteMethodButton.addActionListener(this);
		deleteMethodButton.setActionCommand(DELETE_METHOD_COMMAND);
		GridBagConstraints gbc_deleteMethodButton = new GridBagConstraints();
		gbc_deleteMethodButton.fill = GridBagConstraints.HORIZONTAL;
		gbc_deleteMethodButton.gridwidth = 2;
		gbc_deleteMethodButton.insets = new Insets(0, 0, 5, 5);
		gbc_deleteMethodButton.gridx = 1;
		gbc_deleteMethodButton.gridy = 5;
		add(deleteMethodButton, gbc_deleteMethodButton);
		
		
		loadFromDbButton.setActionCommand(LOAD_METHOD_FROM_DB_COMMAND);
		GridBagConstraints gbc_loadFromDbButton = new GridBagConstraints();
		gbc_loadFromDbButton.gridwidth = 3;
		gbc_loadFromDbButton.fill = GridBagConstraints.HORIZONTAL;
		gbc_loadFromDbButton.insets = new Insets(0, 0, 5, 5);
		gbc_loadFromDbButton.gridx = 3;
		gbc_loadFromDbButton.gridy = 5;
		add(loadFromDbButton, gbc_loadFromDbButton);
		
		JPanel newMethodDefinitionPanel = new JPanel();
		newMethodDefinitionPanel.setBorder(new TitledBorder(null,"Define new method", TitledBorder.LEADING,	TitledBorder.TOP, null, null));
		GridBagLayout gridBagLayoutMd = new GridBagLayout();
		gridBagLayoutMd.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0};
		gridBagLayoutMd.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0, 0.0};
		newMethodDefinitionPanel.setLayout(gridBagLayoutMd);
		
		methodNameLabel = new JLabel("Method name");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		newMethodDefinitionPanel.add(methodNameLabel, gbc_lblName);
		// This default name is the same string addMethod falls back to if the field cannot be
		// read.
		methodName = new JTextField("LC-MS method 1");
		GridBagConstraints gbc_nameField = new GridBagConstraints();
		gbc_nameField.gridwidth = 2;
		gbc_nameField.insets = new Insets(0, 0, 5, 5);
		gbc_nameField.fill = GridBagConstraints.HORIZONTAL;
		gbc_nameField.gridx = 1;
		gbc_nameField.gridy = 0;
		newMethodDefinitionPanel.add(methodName, gbc_nameField);
		methodName.setColumns(10);
		
		lblMethodPolarity = new JLabel("Method polarity");
		GridBagConstraints gbc_lblMethodPolarity = new GridBagConstraints();
		gbc_lblMethodPolarity.anchor = GridBagConstraints.EAST;
		gbc_lblMethodPolarity.insets = new Insets(0, 0, 5, 5);
		gbc_lblMethodPolarity.gridx = 3;
		gbc_lblMethodPolarity.gridy = 0;
		newMethodDefinitionPanel.add(lblMethodPolarity, gbc_lblMethodPolarity);
		// Only these two polarities can be chosen, so the cast in addMethod always gets a
		// Polarity.
		comboBoxPolarity = new JComboBox(new Polarity[] { Polarity.Positive, Polarity.Negative });
		GridBagConstraints gbc_comboBoxPolarity = new GridBagConstraints();
		gbc_comboBoxPolarity.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxPolarity.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxPolarity.gridx = 4;
		gbc_comboBoxPolarity.gridy = 0;
		newMethodDefinitionPanel.add(comboBoxPolarity, gbc_comboBoxPolarity);
		
		
		descriptionLabel = new JLabel("Method description");
		GridBagConstraints gbc_lblDescription = new GridBagConstraints();
		gbc_lblDescription.anchor = GridBagConstraints.EAST;
		gbc_lblDescription.insets = new Insets(0, 0, 5, 5);
		gbc_lblDescription.gridx = 0;
		gbc_lblDescription.gridy = 1;
		newMethodDefinitionPanel.add(descriptionLabel, gbc_lblDescription);
		methodDescription = new JTextArea("LC-MS method 1");
		GridBagConstraints gbc_methodDescription = new GridBagConstraints();
		gbc_methodDescription.gridheight = 2;
		gbc_methodDescription.gridwidth = 2;
		gbc_methodDescription.insets = new Insets(0, 0, 5, 5);
		gbc_methodDescription.fill = GridBagConstraints.BOTH;
		gbc_methodDescription.gridx = 1;
		gbc_methodDescription.gridy = 1;
		newMethodDefinitionPanel.add(methodDescription, gbc_methodDescription);
		methodDescription.setColumns(10);
		
		lblMsDepth = new JLabel("MS depth");
		GridBagConstraints gbc_lblMsDepth = new GridBagConstraints();
		gbc_lblMsDepth.anchor = GridBagConstraints.EAST;
		gbc_lblMsDepth.insets = new Insets(0, 0, 5, 5);
		gbc_lblMsDepth.gridx = 3;
		gbc_lblMsDepth.gridy = 1;
		newMethodDefinitionPanel.add(lblMsDepth, gbc_lblMsDepth);
		btnAddMethod = new JButton("Add method to database and project");
		btnAddMethod.addActionListener(this);
		btnAddMethod.setIcon(addIcon);
		btnAddMethod.setActionCommand(ADD_METHOD_COMMAND);
		btnAddMethod.setToolTipText("Add new method");
		GridBagConstraints gbc_btnAddMethod = new GridBagConstraints();
		gbc_btnAddMethod.gridwidth = 4;
		gbc_btnAddMethod.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnAddMethod.insets = new Insets(0, 0, 0, 5);
		gbc_btnAddMethod.gridx = 1;
		gbc_btnAddMethod.gridy = 3;
		newMethodDefinitionPanel.add(btnAddMethod, gbc_btnAddMethod);
		
		// MS depth is limited to 1 or 2, stored as Integer so that addMethod can unbox it to an
		// int.
		comboBoxMS = new JComboBox(new Integer[] { 1, 2 });
		GridBagConstraints gbc_comboBoxMS = new GridBagConstraints();
		gbc_comboBoxMS.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxMS.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxMS.gridx = 4;
		gbc_comboBoxMS.gridy = 1;
		newMethodDefinitionPanel.add(comboBoxMS, gbc_comboBoxMS);


		GridBagConstraints gbc_newMethodDefinitionPanel = new GridBagConstraints();
		gbc_newMethodDefinitionPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_newMethodDefinitionPanel.gridwidth = 7;
		gbc_newMethodDefinitionPanel.insets = new Insets(0, 0, 5, 0);
		gbc_newMethodDefinitionPanel.gridx = 0;
		gbc_newMethodDefinitionPanel.gridy = 7;
		add(newMethodDefinitionPanel, gbc_newMethodDefinitionPanel);
		
		definedMethods = new TreeSet<>();
		// The selector is given this panel as its listener and is hidden until the load button
		// shows it.
		dbMethodSelector = new DbMethodSelector((Frame) SwingUtilities.getWindowAncestor(this), this); 
		dbMethodSelector.setVisible(false);
	}
	
	/**
	 * Fills the table straight from the project; definedMethods is not changed by this call.
	 */
	public void listDefinedMethods(ClusterFinderProject currentProject) {
		methodsTable.setModelFromProject(currentProject);
	}
	
	/**
	 * Adds the method named in the form. If that name already exists in the database, the user can
	 * reuse the stored method or cancel. Otherwise a new method is built from the form, saved, and
	 * then read back from the reloaded method list, so the set always holds the database copy and
	 * never the locally built object.
	 */
	public void addMethod() {
		// These defaults apply only if a document read below fails.
		String methodNameString = "LC-MS method 1";
		String methodDescriptionString = "LC-MS method 1";
		Polarity methodPolarity = SimpleAcquisitionMethod.DEFAULT_METHOD_POLARITY;
		int msLevel = 1;
		Document methodNameDoc = methodName.getDocument();
		try {
			methodNameString = methodNameDoc.getText(0, methodNameDoc.getLength()).trim();
		} catch (BadLocationException e) {
		}
		// The name is checked before anything else from the form is read, because a name that is
		// already stored may mean reusing that method.
		boolean isInDataBase = DatabaseUtils.isAcquisitionMethodNameInDatabase(methodNameString);
		if (isInDataBase) {
			// Take the same method
			// First check if user wants to take the method with such name from database or wants to define a new one
			int selectedValue = JOptionPane.showConfirmDialog(this,  
					methodNameString + " already exists in database, do you want to use it instead?" + "\n(To define a new method select \"NO\" and change the name of the new method)",
					"Method already in database...", 
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Any answer other than Yes, including closing the dialog, leaves the set and the
			// table unchanged, so the user can rename the method and try again.
			if (selectedValue != JOptionPane.OK_OPTION) {
				return;
			}
			// Every available method with this exact name that is not yet in the set is added, and
			// the table is filled again after each addition.
			for (AcquisitionMethod am: ClusterFinderCore.getAvailableAcquisitionMethods()) {
				if (am.getMethodName().equals(methodNameString) && !definedMethods.contains(am)) {
					definedMethods.add(am);
					methodsTable.populateTable(definedMethods.toArray(new AcquisitionMethod[definedMethods.size()]));
				}
			}
			return;
		} 
		Document methodDescriptionDoc = methodDescription.getDocument();
		try {
			methodDescriptionString = methodDescriptionDoc.getText(0, methodDescriptionDoc.getLength()).trim();
		} catch (BadLocationException e) {
		}
		methodPolarity  = (Polarity) comboBoxPolarity.getSelectedItem();
		// Both casts hold because each combo box has only values of that one type.
		msLevel = (Integer) comboBoxMS.getSelectedItem();
		// Define new method
		AcquisitionMethod newMethod = new SimpleAcquisitionMethod(methodNameString, methodDescriptionString, methodPolarity, msLevel);
		try {
			DatabaseUtils.addAcquisitionMethodToDatabase(newMethod);
		} catch (Exception e) {
		}
		// Reloads the application's method list so the method just saved is included, and then
		// selects it by name, the same way the reuse path above does.
		ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
		for (AcquisitionMethod am: ClusterFinderCore.getAvailableAcquisitionMethods()) {
			if (am.getMethodName().equals(methodNameString) && !definedMethods.contains(am)) {
				definedMethods.add(am);
				methodsTable.populateTable(definedMethods.toArray(new AcquisitionMethod[definedMethods.size()]));
			}
		}
	}
	
	/**
	 * Removes the method from the set, clears every table row and adds one row for each remaining
	 * method in set order, so the table always matches the set.
	 */
	public void removeMethod(AcquisitionMethod methodToRemove) {
		definedMethods.remove(methodToRemove);
		((AcqMethodTableModel) methodsTable.getModel()).setRowCount(0);
		for (AcquisitionMethod am : definedMethods) {
			((AcqMethodTableModel) methodsTable.getModel()).addMethodInformation(am);
		}
	}

	/**
	 * @return instructions text for this wizard step
	 */
	public String getStepInstructions() {
		return "<html><p>In order to import raw data files into the project you have to define at least one data acquisition method (e.g. \"LC-MS positive\").\n" + 
				"If you intend to analyse together data asquired by different methods you have to define multiple acquisition methods using \"Add method\" button\n" +
				"Defined methods are listed in the table below method definition form.\n" +
				"You may alway add, remove or edit methods later using appropriate tools on the \"Project setup\" panel.</p></html>";
	}
	
	/**
	 * Each command is tested in turn. The three button commands come from the constant strings set
	 * in the constructor, and the selector's command is matched by its literal text.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(ADD_METHOD_COMMAND)) 
			addMethod();
		if (command.equals(DELETE_METHOD_COMMAND)) {
			// getSelectedRow returns -1 when no row is selected, so the delete button does nothing
			// then.
			if (methodsTable.getSelectedRow() >= 0) {
				// Column 0 holds the method object itself, so it can be cast back and passed to
				// removeMethod.
				AcquisitionMethod methodToRemove = (AcquisitionMethod) methodsTable.getValueAt(methodsTable.getSelectedRow(), 0);
				removeMethod(methodToRemove);
			}
		}
		if (command.equals(LOAD_METHOD_FROM_DB_COMMAND)) {
			// The selector lists every method in the application's list, including methods already
			// in the set; duplicates are caught when the user accepts one.
			TreeSet<AcquisitionMethod> methods = ClusterFinderCore.getAvailableAcquisitionMethods(); 
			dbMethodSelector.populateMethodsTable(methods.toArray(new AcquisitionMethod[methods.size()]));
			dbMethodSelector.setLocationRelativeTo(this);
			dbMethodSelector.setVisible(true);
		}
		
		if (command.equals("Accept selected method")) {
			AcquisitionMethod methodToAdd = dbMethodSelector.getSelectedMethod();
			// A null selection skips the adding step, but the dialog is still hidden below.
			if (methodToAdd != null) {
				if (!definedMethods.contains(methodToAdd)) {
					// first remove any method with the same name (but different characteristics: description, polarity)
					ArrayList<AcquisitionMethod> toRemove = new ArrayList<>(); 
					// Methods with the same name are collected first and removed afterwards, so
					// the set is not changed while it is being iterated. For example, if the set
					// holds "LC-MS pos" with one polarity and the user accepts a stored "LC-MS
					// pos" with another polarity, the old entry is removed and the new one takes
					// its place.
					for (AcquisitionMethod am: definedMethods) {
						if (am.getMethodName().equals(methodToAdd.getMethodName())) {
							toRemove.add(am);
						}
					}
					for (AcquisitionMethod am : toRemove)
						removeMethod(am);
					// Only one row is appended here, with no full rebuild, because removeMethod
					// has already brought the table back in line with the set.
					definedMethods.add(methodToAdd);
					((AcqMethodTableModel) methodsTable.getModel()).addMethodInformation(methodToAdd);
				} else {
					// Shown when an identical method is already in the set; the set stays
					// unchanged.
					MessageBox.showWarningMsg("Method " + methodToAdd.getMethodName() + " already in the list!");
				}
			}
			// The selector is hidden on every accept, whether a method was added, rejected or
			// nothing was selected.
			dbMethodSelector.setVisible(false);
		}
	}

	/**
	 * Returns the panel's own set, not a copy, so later changes made in this panel show up in it.
	 */
	public TreeSet<AcquisitionMethod> getDefinedMethods() {
		return definedMethods;
	}
}
