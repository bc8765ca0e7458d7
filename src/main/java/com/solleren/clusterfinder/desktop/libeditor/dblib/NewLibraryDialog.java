/*
 * Modal dialog for entering a library's name, description and polarity, used both to create a
 * library and to edit an existing one. Its buttons forward their action commands to the listener
 * given at construction, which is also the dialog's owner frame, and that listener reads the
 * entered values back through the getters. Callers prepare it with resetDialog for a blank form or
 * setFromLibrary for an existing library, and may relabel the confirm button with
 * setDefaultCommand before showing it. The dialog starts hidden, and Escape only hides it.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class NewLibraryDialog extends JDialog {

	private JTextField libraryDescriptionField;
	private JTextField libraryNameField;
	private JPanel panel;
	private JButton cancelButton;
	private JButton createLibraryButton;
	private JLabel acquisitionMethodLabel;
	private JComboBox<Polarity> polaritySelector;
	public final static String newLibText = "Create new ...";
	public final static String updateLibText = "Update details ...";
	
	/**
	 * Create the dialog.
	 */
	public NewLibraryDialog(ActionListener listener) {
		// The listener doubles as the owner frame, so it must be a Frame or this cast throws
		// ClassCastException. The true argument makes the dialog modal.
		super((Frame) listener, "Create new library", true);
		// pack() at the end of the constructor replaces this fixed size, sizing the dialog from
		// the panel's preferred size.
		setSize(new Dimension(500, 141));
		setResizable(false);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		panel.setPreferredSize(new Dimension(500, 250));
		panel.setSize(new Dimension(500, 250));
		panel.setBorder(new EmptyBorder(20, 20, 20, 20));
		getContentPane().add(panel, BorderLayout.CENTER);
		ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();
		ClusterFinderCore.getConfiguration().getRTtolerance().getTolerance();
		// Three columns (labels, then two value columns) and rows 0 to 4. Name and description
		// span columns 1 and 2, polarity sits alone in column 1, row 3 stays empty, and row 4
		// holds Cancel and the confirm button, both anchored right.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 198, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gridBagLayout);
		
		JLabel libNameLabel = new JLabel("Library name: ");
		GridBagConstraints gbc_libNameLabel = new GridBagConstraints();
		gbc_libNameLabel.insets = new Insets(0, 0, 5, 5);
		gbc_libNameLabel.anchor = GridBagConstraints.EAST;
		gbc_libNameLabel.gridx = 0;
		gbc_libNameLabel.gridy = 0;
		panel.add(libNameLabel, gbc_libNameLabel);
		
		libraryNameField = new JTextField();
		GridBagConstraints gbc_libraryNameField = new GridBagConstraints();
		gbc_libraryNameField.gridwidth = 2;
		gbc_libraryNameField.fill = GridBagConstraints.HORIZONTAL;
		gbc_libraryNameField.insets = new Insets(0, 0, 5, 0);
		gbc_libraryNameField.gridx = 1;
		gbc_libraryNameField.gridy = 0;
		panel.add(libraryNameField, gbc_libraryNameField);
		
		JLabel libDescriptionLabel = new JLabel("Description: ");
		GridBagConstraints gbc_libDescriptionLabel = new GridBagConstraints();
		gbc_libDescriptionLabel.anchor = GridBagConstraints.EAST;
		gbc_libDescriptionLabel.insets = new Insets(0, 0, 5, 5);
		gbc_libDescriptionLabel.gridx = 0;
		gbc_libDescriptionLabel.gridy = 1;
		panel.add(libDescriptionLabel, gbc_libDescriptionLabel);
		
		libraryDescriptionField = new JTextField();
		GridBagConstraints gbc_libraryDescriptionField = new GridBagConstraints();
		gbc_libraryDescriptionField.gridwidth = 2;
		gbc_libraryDescriptionField.fill = GridBagConstraints.HORIZONTAL;
		gbc_libraryDescriptionField.insets = new Insets(0, 0, 5, 0);
		gbc_libraryDescriptionField.gridx = 1;
		gbc_libraryDescriptionField.gridy = 1;
		panel.add(libraryDescriptionField, gbc_libraryDescriptionField);
		
		createLibraryButton = new JButton(newLibText);
		// This initial command differs from newLibText. Once setDefaultCommand is called, the
		// command equals whatever text was passed in.
		createLibraryButton.setActionCommand("Create new library");
		createLibraryButton.addActionListener(listener);
		
		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Hide new library dialog");
		cancelButton.addActionListener(listener);
		
		acquisitionMethodLabel = new JLabel("Acquisition method: ");
		GridBagConstraints gbc_acquisitionMethodLabel = new GridBagConstraints();
		gbc_acquisitionMethodLabel.anchor = GridBagConstraints.EAST;
		gbc_acquisitionMethodLabel.insets = new Insets(0, 0, 5, 5);
		gbc_acquisitionMethodLabel.gridx = 0;
		gbc_acquisitionMethodLabel.gridy = 2;
		panel.add(acquisitionMethodLabel, gbc_acquisitionMethodLabel);
		
		polaritySelector = new JComboBox<Polarity>();
		polaritySelector.setPreferredSize(new Dimension(200, 30));
		polaritySelector.setMaximumSize(new Dimension(350, 30));
		polaritySelector.setToolTipText("Select polarity");
		// The selector offers exactly Positive and Negative.
		polaritySelector.setModel(new DefaultComboBoxModel<Polarity>(new Polarity[]{Polarity.Positive, Polarity.Negative}));
		GridBagConstraints gbc_polaritySelector = new GridBagConstraints();
		gbc_polaritySelector.insets = new Insets(0, 0, 5, 5);
		gbc_polaritySelector.fill = GridBagConstraints.HORIZONTAL;
		gbc_polaritySelector.gridx = 1;
		gbc_polaritySelector.gridy = 2;
		panel.add(polaritySelector, gbc_polaritySelector);
		GridBagConstraints gbc_cancelButton = new GridBagConstraints();
		gbc_cancelButton.anchor = GridBagConstraints.EAST;
		gbc_cancelButton.insets = new Insets(0, 0, 0, 5);
		gbc_cancelButton.gridx = 1;
		gbc_cancelButton.gridy = 4;
		panel.add(cancelButton, gbc_cancelButton);
		GridBagConstraints gbc_createLibraryButton = new GridBagConstraints();
		gbc_createLibraryButton.anchor = GridBagConstraints.EAST;
		gbc_createLibraryButton.gridx = 2;
		gbc_createLibraryButton.gridy = 4;
		panel.add(createLibraryButton, gbc_createLibraryButton);

		// Confirm using enter
		JRootPane rootPane = SwingUtilities.getRootPane(createLibraryButton);
		// The root pane is looked up from the button, which is already inside the dialog's content
		// pane, so Enter triggers the confirm button from anywhere in the dialog.
		rootPane.setDefaultButton(createLibraryButton);
		// hide using ESC
	       ActionListener escListener = new ActionListener() {

	           @Override
	           public void actionPerformed(ActionEvent e) {
	        	   NewLibraryDialog.this.setVisible(false);
	           }
	       };
	       // Escape neither disposes the dialog nor sends a command to the listener, so the
	       // instance and its field values stay reusable.
	       rootPane.registerKeyboardAction( escListener, KeyStroke.getKeyStroke(
	               KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW );

	    
		// Centring relative to null places the dialog in the middle of the screen. It stays hidden
		// until a caller shows it.
		pack();
		this.setLocationRelativeTo(null);
		setVisible(false);
	}

	
		
	public void setPolarity(Polarity polarity) {
		this.polaritySelector.setSelectedItem(polarity);		
	}
	public Polarity getLibraryPolarity() {
		// Returns null when the selection was cleared, for example after resetDialog with no open
		// project.
		return (Polarity) polaritySelector.getSelectedItem();
	}
	
	public String getLibraryDescription() {
		return libraryDescriptionField.getText();		
	}
	
	public String getLibraryName() {
		return libraryNameField.getText();		
	}
	
	
	/**
	 * Clears name and description, then selects the polarity of the current project's active
	 * acquisition method by scanning the model. With no project the selection is cleared. With a
	 * project but no active method, or with a method polarity not in the model, the previous
	 * selection is kept.
	 */
	public void resetDialog() {
		// clear library details
		libraryNameField.setText("");
		libraryDescriptionField.setText("");
		ClusterFinderProject currentProject = ClusterFinderCore.getCurrentProject();
		if(currentProject != null) {
			if(currentProject.getActiveAcquisitionMethod() != null) {
			
			for(int i = 0 ; i < polaritySelector.getModel().getSize(); i++) {
				Polarity pol = polaritySelector.getModel().getElementAt(i);
				if(pol.equals( currentProject.getActiveAcquisitionMethod().getMethodPolarity() )) {
					polaritySelector.setSelectedIndex(i);
				}			
			}
			}
		}else {
			polaritySelector.setSelectedIndex(-1);
		}
		
	}
	
	
	/**
	 * Pre-fill fields with library details
	 * @param activeDatabaseLibrary
	 */
	public void setFromLibrary(DatabaseLibrary activeDatabaseLibrary) {
		// set library details
		libraryNameField.setText(activeDatabaseLibrary.getLibraryName());
		libraryDescriptionField.setText(activeDatabaseLibrary.getLibraryDescription());
		// On this non-editable combo box, a polarity other than Positive or Negative leaves the
		// selection unchanged. The library argument must not be null, since its getters are called
		// directly.
		polaritySelector.setSelectedItem(activeDatabaseLibrary.getPolarity());		
	}
	
	/**
	 * Sets both the visible text and the action command, so the listener receives exactly this
	 * string. For example, setDefaultCommand(updateLibText) makes the confirm button send "Update
	 * details ..." instead of "Create new library".
	 */
	public void setDefaultCommand(String text) {
		createLibraryButton.setText(text);
		createLibraryButton.setActionCommand(text);
		
	}

}
