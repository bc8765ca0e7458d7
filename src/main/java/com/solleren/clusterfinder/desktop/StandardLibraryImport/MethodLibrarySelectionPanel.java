/*
 * Shows an acquisition method's name beside a combo box that lists the database libraries matching
 * that method's polarity, plus a proposed new library named after the method.
 * populateDatabaseSelector builds that list and replaces the combo box model. It reads the current
 * method, so it can only run once a method is set, either by the one-argument constructor or by
 * setMethod. getSelectedLibrary and setSelectedLibrary then read or change the choice, and
 * libraries are matched by id rather than by object identity.
 */
package com.solleren.clusterfinder.desktop.StandardLibraryImport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class MethodLibrarySelectionPanel extends JPanel {

	private JComboBox<DatabaseLibrary> libSelector;
	/**
	 * Holds the libraries last put into the selector and is rebuilt on every
	 * populateDatabaseSelector call.
	 */
	private DatabaseLibrary[] dbLibs;
	/**
	 * Stays null after the no-argument constructor until setMethod is called, and
	 * populateDatabaseSelector dereferences it.
	 */
	private AcquisitionMethod acqMethod;
	private JLabel methodNameLabel;

	public MethodLibrarySelectionPanel(AcquisitionMethod acqMethod) {
		this.acqMethod=acqMethod;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		methodNameLabel = new JLabel(acqMethod.getMethodName());
		GridBagConstraints gbc_methodNameLabel = new GridBagConstraints();
		gbc_methodNameLabel.insets = new Insets(0, 0, 0, 5);
		gbc_methodNameLabel.anchor = GridBagConstraints.EAST;
		gbc_methodNameLabel.gridx = 0;
		gbc_methodNameLabel.gridy = 0;
		add(methodNameLabel, gbc_methodNameLabel);

		libSelector = new JComboBox<DatabaseLibrary>();
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 1;
		gbc_comboBox.gridy = 0;
		add(libSelector, gbc_comboBox);
		populateDatabaseSelector();
	}
	
	/**
	 * Builds the same layout as the other constructor but leaves the label blank and the selector
	 * empty.
	 */
	public MethodLibrarySelectionPanel() {
		// No method yet; the selector is filled once setMethod is called
		this.acqMethod=null;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		methodNameLabel = new JLabel("");
		GridBagConstraints gbc_methodNameLabel = new GridBagConstraints();
		gbc_methodNameLabel.insets = new Insets(0, 0, 0, 5);
		gbc_methodNameLabel.anchor = GridBagConstraints.EAST;
		gbc_methodNameLabel.gridx = 0;
		gbc_methodNameLabel.gridy = 0;
		add(methodNameLabel, gbc_methodNameLabel);

		libSelector = new JComboBox<DatabaseLibrary>();
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 1;
		gbc_comboBox.gridy = 0;
		add(libSelector, gbc_comboBox);
	}
	
	/**
	 * When showName is false the method name is replaced by a generic "Library: " label. The
	 * selector is then rebuilt for the new method's polarity, which discards any earlier
	 * selection.
	 */
	public void setMethod(AcquisitionMethod newMethod, boolean showName){
		this.acqMethod=newMethod;
		if (showName) methodNameLabel.setText(newMethod.getMethodName());
		else methodNameLabel.setText("Library: ");
		populateDatabaseSelector();
	}
	
	public void setSelectorEnabled(boolean enabled){
		libSelector.setEnabled(enabled);
	}
	
	public void populateDatabaseSelector(){

		// Uniqueness comes from libIds and not from this set, so when two library objects share an
		// id only the first one returned is kept.
		HashSet<DatabaseLibrary> matchingLibs= new HashSet<DatabaseLibrary>();
		HashSet<String> libIds = new HashSet<String>();
		try {
			
			DatabaseLibrary[] methLibs = DatabaseUtils.loadLibrariesForPolarity(acqMethod.getMethodPolarity());
			for (DatabaseLibrary l : methLibs){
				if (!libIds.contains(l.getLibraryId())){
					libIds.add(l.getLibraryId());
					matchingLibs.add(l);
				}
			}
			
			//Add empty library with name based on method name
			
			String methodLibraryName = acqMethod.getMethodName()+" library";
			if (!DatabaseUtils.isLibraryNameInDatabase(methodLibraryName)){
				DatabaseLibrary emptyMethodLibrary = new DatabaseLibrary(methodLibraryName,acqMethod.getMethodPolarity());
				libIds.add(emptyMethodLibrary.getLibraryId());
				matchingLibs.add(emptyMethodLibrary);
			}
		} catch (Exception e1) {
		}


		dbLibs = matchingLibs.toArray(new DatabaseLibrary[matchingLibs.size()]);
		// SortedComboBoxModel orders the entries, so the HashSet's iteration order does not
		// matter.
		if (dbLibs.length>0)libSelector.setModel(new SortedComboBoxModel<DatabaseLibrary>(dbLibs));
		else libSelector.setModel( new SortedComboBoxModel<DatabaseLibrary>());
	}

	public AcquisitionMethod getAcqMethod() {
		return acqMethod;
	}


	/**
	 * Returns null when nothing is selected, which includes the case where setSelectedLibrary
	 * found no match.
	 */
	public DatabaseLibrary getSelectedLibrary(){
		if (libSelector.getSelectedIndex()>-1)
			return (DatabaseLibrary)libSelector.getSelectedItem();
		return null;
	}
	
	public void setSelectedLibrary(CompoundLibrary selected){
		// Clearing first means that a null or unmatched argument leaves nothing selected instead
		// of keeping the previous choice.
		libSelector.setSelectedIndex(-1);
		if (selected!=null){
			for (int i=0;i<libSelector.getItemCount();i++) {
				DatabaseLibrary item = libSelector.getItemAt(i);
				if (item.getLibraryId().equals(selected.getLibraryId())){
					libSelector.setSelectedIndex(i);
					return;
				}
			}
		} 
	}
}
