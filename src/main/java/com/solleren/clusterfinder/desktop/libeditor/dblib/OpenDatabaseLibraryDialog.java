/*
 * Modal dialog for choosing a database library. Changing the polarity box calls
 * populateDatabaseSelector, which reloads the library box from the database. Selecting a library
 * updates the description label. The editor calls resetDialog or setActiveLibrary before showing
 * the dialog, and reads getSelectedLibrary when the load command arrives. Cancel only hides the
 * dialog.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user choose a database library of one polarity. The load button sends
 * LOAD_SELECTED_FROM_DB_COMMAND to the library database editor, which then reads
 * getSelectedLibrary().
 */
public class OpenDatabaseLibraryDialog extends JDialog {

	/**
	 * Only positive and negative polarity are offered.
	 */
	private final JComboBox<Polarity> polarityBox = new JComboBox<>(new Polarity[] { Polarity.Positive, Polarity.Negative });
	private final JComboBox<DatabaseLibrary> libraryBox = new JComboBox<>();
	/**
	 * A single space keeps the label's height while no description is shown.
	 */
	private final JLabel descriptionLabel = new JLabel(" ");

	public OpenDatabaseLibraryDialog(LibraryDatabaseEditor editor) {
		super(editor, "Open library from database", true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		JPanel selectors = new JPanel(new GridLayout(3, 2, 5, 5));
		selectors.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		selectors.add(new JLabel("Polarity"));
		selectors.add(polarityBox);
		selectors.add(new JLabel("Library"));
		selectors.add(libraryBox);
		selectors.add(new JLabel("Description"));
		selectors.add(descriptionLabel);
		add(selectors, BorderLayout.CENTER);

		// Every polarity change queries the database again.
		polarityBox.addActionListener(e -> populateDatabaseSelector());
		libraryBox.addActionListener(e -> descriptionLabel.setText(getSelectedLibrary() == null ? " "
				: getSelectedLibrary().getLibraryDescription()));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton loadButton = new JButton("Load library");
		loadButton.setActionCommand(LibraryDatabaseEditor.LOAD_SELECTED_FROM_DB_COMMAND);
		loadButton.addActionListener(editor);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> setVisible(false));
		buttons.add(loadButton);
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(loadButton);
		pack();
	}

	/**
	 * Reloads the libraries of the selected polarity from the database.
	 */
	public void populateDatabaseSelector() {
		// Starts as an empty array, so a failed query still leaves an empty, usable library box
		// after the error dialog.
		DatabaseLibrary[] libs = new DatabaseLibrary[0];
		try {
			libs = DatabaseUtils.loadLibrariesForPolarity((Polarity) polarityBox.getSelectedItem());
		} catch (Exception e) {
			new ErrorDialog("Failed to read the library list from the database!", e);
		}
		libraryBox.setModel(new SortedComboBoxModel<DatabaseLibrary>(libs));
		// The first item is selected explicitly; when the list is empty, no item is selected and
		// getSelectedLibrary returns null.
		libraryBox.setSelectedItem(libs.length > 0 ? libraryBox.getItemAt(0) : null);
		// Packed again because the new library names can change the needed width.
		pack();
	}

	public void resetDialog() {
		polarityBox.setSelectedItem(Polarity.Positive);
		populateDatabaseSelector();
	}

	/**
	 * Shows the libraries of the given polarity and selects the one with the given id.
	 */
	public void setActiveLibrary(String libraryId, Polarity polarity) {
		polarityBox.setSelectedItem(polarity);
		populateDatabaseSelector();
		for (int i = 0; i < libraryBox.getItemCount(); i++) {
			// The search runs over every item, so if several libraries share the id the last one
			// is selected; with no match the first library stays selected.
			if (libraryBox.getItemAt(i).getLibraryId().equals(libraryId)) libraryBox.setSelectedIndex(i);
		}
	}

	/**
	 * @return the chosen library, or null if the list is empty
	 */
	public DatabaseLibrary getSelectedLibrary() {
		// The cast holds because the box's model is built only from DatabaseLibrary items.
		return (DatabaseLibrary) libraryBox.getSelectedItem();
	}
}
