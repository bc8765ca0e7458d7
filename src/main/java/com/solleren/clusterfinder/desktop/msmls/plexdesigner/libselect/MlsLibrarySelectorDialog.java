/*
 * Modal dialog that lists the MLS libraries and leaves the switch itself to the caller. The Switch
 * button fires the listener passed to the constructor with the command "Switch MLS library". That
 * listener can then read getSelectedLibrary and dispose the dialog. Cancel and Escape only dispose
 * it.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner.libselect;

import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class MlsLibrarySelectorDialog extends JDialog {

	private static final long serialVersionUID = 5878196359866775795L;
	
	private static final Icon selectLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir+"/selectLibrary.png");
	
	private JButton switchButton;
	private MlsLibraryListingTable table;	
	
	/**
	 * The given listener receives only the switch button's events; cancelling is handled inside
	 * the dialog.
	 */
	public MlsLibrarySelectorDialog(ActionListener listener) {
		this.setTitle("Switch MLS library");
		this.setIconImage(((ImageIcon)selectLibraryIcon).getImage());
		
		this.setPreferredSize(new Dimension(300, 300));
		this.setSize(new Dimension(300, 300));
		// Blocks the rest of the application until the dialog is closed.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		this.setResizable(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		this.getContentPane().add(dataPanel, BorderLayout.CENTER);
		dataPanel.setLayout(new BorderLayout(0, 0));
		
		table = new MlsLibraryListingTable();
		JScrollPane scrollPane = new JScrollPane(table);
		dataPanel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		JButton btnCancel = new JButton("Cancel");

		buttonPanel.add(btnCancel);
		
		switchButton = new JButton("Switch MLS library");
		// Callers can match on this command string to tell a switch request from their other
		// actions.
		switchButton.setActionCommand("Switch MLS library");
		switchButton.addActionListener(listener);
		buttonPanel.add(switchButton);

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

		// One action serves both the Cancel button and the Escape key.
		ActionListener cancelAction = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		};
		btnCancel.addActionListener(cancelAction);

		JRootPane rootPane = SwingUtilities.getRootPane(switchButton);
		// Registered on the root pane so Escape closes the dialog wherever focus is inside it.
		rootPane.registerKeyboardAction(cancelAction, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Enter activates the switch button and so notifies the caller's listener.
		rootPane.setDefaultButton(switchButton);

		pack();
	}
	
	/**
	 * Selects the row whose dataset id matches; an unknown id changes nothing.
	 */
	public void selectLibrary(int standardLibraryId) {
		table.selectLibrary(standardLibraryId);
	}
	
	/**
	 * Returns null when no row is selected, so the listener must check before switching.
	 */
	public StandardLibrary getSelectedLibrary() {
		return table.getSelectedLibrary();
	}
}
