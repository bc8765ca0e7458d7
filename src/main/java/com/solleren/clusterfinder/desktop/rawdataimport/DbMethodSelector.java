/*
 * A modal dialog that lists acquisition methods in a single-selection table and lets the caller
 * read back the chosen one. The caller fills the table through populateMethodsTable and reads the
 * choice through getSelectedMethod. The dialog's only button passes its click to the listener
 * given at construction, with the action command "Accept selected method". That caller-side
 * listener decides when to read the selection and close the dialog.
 */
package com.solleren.clusterfinder.desktop.rawdataimport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.desktop.acqmeth.AcqMethodTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that displays raw data acquisition methods in a table
 * and lets the user select one of them.
 *
 */
public class DbMethodSelector extends JDialog {

	/**
	 * Kept so the button can be wired to it in the constructor; the dialog itself never handles
	 * the click.
	 */
	private ActionListener actionListener;
	
	private final JButton selectMethodButton;
	private AcqMethodTable methodTable;

	/**
	 * Create the dialog.
	 */
	public DbMethodSelector(Frame owner,  ActionListener listener) {
		
		super(owner);
		
		setSize(new Dimension(600, 250));
		setTitle("Select acquisition method");
		// APPLICATION_MODAL blocks input to every other window of the application while the dialog
		// is visible.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		
		actionListener = listener;
		
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		selectMethodButton = new JButton("Load select method");
		selectMethodButton.addActionListener(actionListener);
		// The command string is read when the button fires, so setting it after registering the
		// listener still reaches the listener; a listener that compares commands must match this
		// text exactly.
		selectMethodButton.setActionCommand("Accept selected method");
		
		JPanel buttonPanel = new JPanel();
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new BorderLayout(0, 0));
		buttonPanel.add(selectMethodButton, BorderLayout.EAST);
		
		JScrollPane scrollPane = new JScrollPane();
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		
		methodTable = new AcqMethodTable();
		// Single selection means getSelectedRow always names the one chosen row, or -1 when none
		// is chosen.
		methodTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		scrollPane.add( methodTable );
		scrollPane.setViewportView(methodTable);

	}
	
	public void populateMethodsTable(AcquisitionMethod[] methodList){
		methodTable.populateTable(methodList);
			
	}
	/**
	 * Returns null when no row is selected. Otherwise it casts the value in column 0 of the
	 * selected row, so that column of AcqMethodTable must hold the AcquisitionMethod object
	 * itself.
	 */
	public AcquisitionMethod getSelectedMethod(){
		AcquisitionMethod selectedMethod = null;
		if(methodTable.getSelectedRow() >= 0){
			selectedMethod = (AcquisitionMethod)methodTable.getValueAt(methodTable.getSelectedRow(), 0);
		}
		return selectedMethod;
	}

}
