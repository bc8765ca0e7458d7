/*
 * Manages the stored acquisition methods through a toolbar above a single-selection table, with
 * one MethodDefinitionDialog reused for both creating and editing. Every action arrives as a
 * string command in actionPerformed, which dispatches to create, save or delete. Each of these
 * writes to the database through DatabaseUtils, reloads the methods into ClusterFinderCore and
 * refills the table from there, so the table shows the reloaded list rather than local edits.
 * Edits and deletions also check the currently open project: edits keep its method copies in step,
 * and a method the project uses cannot be deleted.
 */
package com.solleren.clusterfinder.desktop.acqmeth;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class AcqMethodManagerDialog extends JDialog implements ActionListener {
	
	private AcqMethodManagerToolbar toolbar;
	private AcqMethodTable methodTable;
	/**
	 * This one editor instance is reused, and setTask is given CREATE_METHOD or EDIT_METHOD before
	 * it is shown.
	 */
	private MethodDefinitionDialog methodDefinitionDialogue;

	
	public AcqMethodManagerDialog(){
		super(ClusterFinderCore.getMainWindow(), "Manage acquisition methods", false);
		setMinimumSize(new Dimension(600, 300));
		setPreferredSize(new Dimension(600, 300));
		setSize(new Dimension(600, 300));
		
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		
		toolbar = new AcqMethodManagerToolbar(this);
		panel.add(toolbar, BorderLayout.NORTH);
		
		JScrollPane scrollPane = new JScrollPane();
		panel.add(scrollPane, BorderLayout.CENTER);
		
		methodTable = new AcqMethodTable();
		methodTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.add(methodTable);
		scrollPane.setViewportView(methodTable);
		panel.add(scrollPane,BorderLayout.CENTER);
		
		methodDefinitionDialogue = new MethodDefinitionDialog(this, false);
		pack();
		setLocationRelativeTo(null);
		// This call goes through the override below with false, so no database load happens during
		// construction.
		setVisible(false);

	}
	

	
	/* (non-Javadoc)
	 * @see java.awt.Dialog#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Because methods are reloaded each time the dialog is shown, methods added or changed
		// elsewhere appear whenever it opens.
		if (visible){
			ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
			methodTable.populateTable(ClusterFinderCore.getAvailableAcquisitionMethods());
		}
		super.setVisible(visible);
	}



	@Override
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		// Each command is checked by an independent exact text comparison, and a command that
		// matches none of them does nothing.
		if (command.equals("Add new separation method")){
			// The editor is cleared before a blank SimpleAcquisitionMethod is loaded, so no fields
			// carry over from an earlier edit.
			methodDefinitionDialogue.clearEditor();
			methodDefinitionDialogue.loadMethod(new SimpleAcquisitionMethod());
			methodDefinitionDialogue.setTask("CREATE_METHOD");
			methodDefinitionDialogue.setVisible(true);
		}
		if (command.equals("Edit separation method")){
			//Load existing method
			AcquisitionMethod selected = methodTable.getSelectedMethod();
			// With no row selected, the edit command does nothing.
			if (selected!=null){
				methodDefinitionDialogue.loadMethod(selected);
				methodDefinitionDialogue.setTask("EDIT_METHOD");
				methodDefinitionDialogue.setVisible(true);
			}
		}
		
		if (command.equals("Create new method")){
			createNewAcquisitionMethod();
		}
		
		
		if (command.equals("Remove separation method")){
			deleteSeparationMethod();
		}
		
		if (command.equals("Save changes to method")){
			saveChangesToExistingMethod();
		}
	}




	private void createNewAcquisitionMethod() {
		// If validation fails, nothing is saved and the editor stays open.
		if (methodDefinitionDialogue.validateMethodParameters()){
			AcquisitionMethod newMethod = methodDefinitionDialogue.getCurrentMethod();
			
			//Save to database
			try {
				DatabaseUtils.addAcquisitionMethodToDatabase(newMethod);
				ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
			} catch (Exception e) {
				// A failed insert is reported, but the table is still refreshed and the editor
				// still closed.
				new ErrorDialog("Failed to load new method in the database!", e);
			}
			ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
			methodTable.populateTable(ClusterFinderCore.getAvailableAcquisitionMethods());
			methodDefinitionDialogue.setVisible(false);
			
		}
	}
	
	private void saveChangesToExistingMethod(){
		AcquisitionMethod editedMethod = methodDefinitionDialogue.getCurrentMethod();
		
		// The editor closes only when the update succeeds; on failure the error is shown and the
		// editor stays open for another try.
		if(methodDefinitionDialogue.validateMethodParameters()){
			try {
				//Save changes to database
				DatabaseUtils.updateAcquisitionMethodData(editedMethod);
			} catch (Exception e) {
				new ErrorDialog("Failed to save changes to the method in the database!", e);
				return;
			}
			//Reload all methods and display again
			ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
			methodTable.populateTable(ClusterFinderCore.getAvailableAcquisitionMethods());
			methodDefinitionDialogue.setVisible(false);
			//If changes were applied to the current project, update 
			for (AcquisitionMethod method : ClusterFinderCore.getCurrentProject().getAcquisitionMethods()){
				//Compare based on id
				if (method.getMethodId().equals(editedMethod.getMethodId())){
					method.setMethodName(editedMethod.getMethodName());
					method.setMethodDescription(editedMethod.getMethodDescription());
					method.setMsLevel(editedMethod.getMsLevel());
					ClusterFinderCore.getMainWindow().getMainPanel().refreshMethodData();
				}
			}

		}
	}

	private void deleteSeparationMethod() {
		AcquisitionMethod methodToDelete = methodTable.getSelectedMethod();
		// Deletion is refused while the open project holds a method with the same id, so the
		// project never refers to a removed method.
		if (methodToDelete!=null){
			//If method exists in currently loaded project cancel task
			for (AcquisitionMethod am : ClusterFinderCore.getCurrentProject().getAcquisitionMethods()){
				if (am.getMethodId().equals(methodToDelete.getMethodId()))
				{
					String message = methodToDelete.getMethodName()+" is part of the currently active project.\nYou have to delete the method from the project first!";
					JOptionPane.showMessageDialog(this,message,"Error",JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}

		if(methodToDelete!=null){
			String message ="Are you sure you want to remove selected method?";
			// Only an explicit Yes goes ahead; choosing No or closing the prompt keeps the method.
			int choice = JOptionPane.showConfirmDialog( this, message ,"Please choose",JOptionPane.YES_NO_OPTION);
			if (choice==JOptionPane.YES_OPTION){
				//Remove from database
				try {
					DatabaseUtils.deleteAcquisitionMethod(methodToDelete);
				} catch (Exception e) {
					// A failed delete is only printed, and the table is still reloaded, so the
					// method stays listed if it was not removed.
					e.printStackTrace();
				}
				//Reload all methods and display again
				ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
				methodTable.populateTable(ClusterFinderCore.getAvailableAcquisitionMethods());
			}

		}

	}


}
