/*
 * Modal dialog that edits the body of one feature annotation. It holds the annotation being edited
 * and whether it is new, while the compound editor panel, as the action listener of both buttons,
 * decides what Save and Cancel do. A caller prepares it with initNewAnnotation or loadAnnotation
 * before showing it. On Save the listener reads isNew, getCurrentAnnotation and getAnnotationText,
 * and cancelAnnotation clears the text and the held annotation and hides the dialog.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib.annotation;

import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFeatureAnnotation;
import com.solleren.clusterfinder.desktop.libeditor.dblib.CompoundEditorPanel;
import com.solleren.clusterfinder.desktop.libeditor.dblib.LibraryDatabaseEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits the text of one annotation of a library feature. Save and Cancel send SAVE_ANNOTATION and
 * CANCEL_ANNOTATION to the compound editor panel, which stores the annotation.
 */
public class AnnotationDialog extends JDialog {

	private final JTextArea annotationText = new JTextArea();
	/**
	 * Set by initNewAnnotation or loadAnnotation and null after cancelAnnotation; the listener
	 * reads it back on Save.
	 */
	private LibraryFeatureAnnotation currentAnnotation;
	/**
	 * True after initNewAnnotation and false after loadAnnotation, so the listener can tell adding
	 * an annotation from updating one.
	 */
	private boolean isNew;

	public AnnotationDialog(LibraryDatabaseEditor owner, CompoundEditorPanel listener) {
		super(owner, "Annotation", true);
		// Closing only hides the dialog, so the same instance is reused; closing through the
		// window frame sends no command to the listener and leaves the text and held annotation as
		// they are.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		annotationText.setLineWrap(true);
		annotationText.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(annotationText);
		scroll.setPreferredSize(new Dimension(450, 250));
		add(scroll, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton saveButton = new JButton("Save");
		// The listener tells the two buttons apart only by these action commands.
		saveButton.setActionCommand(CompoundEditorPanel.SAVE_ANNOTATION_COMMAND);
		saveButton.addActionListener(listener);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand(CompoundEditorPanel.CANCEL_ANNOTATION_COMMAND);
		cancelButton.addActionListener(listener);
		buttons.add(saveButton);
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Starts a new, empty annotation of the feature, created now.
	 */
	public void initNewAnnotation(LibraryFeature feature) {
		Date now = new Date();
		// The id is "FA_" followed by a random UUID string, so each new annotation gets its own
		// id; the body starts empty and created and modified share the same instant.
		currentAnnotation = new LibraryFeatureAnnotation(feature, "FA_" + UUID.randomUUID().toString(), "", now, now);
		isNew = true;
		annotationText.setText("");
		// Needs the feature's chemical entity to be set, since its preferred name goes into the
		// title.
		setTitle("New annotation for " + feature.getChemicalEntity().getPreferredName());
	}

	public void loadAnnotation(LibraryFeatureAnnotation annotation) {
		currentAnnotation = annotation;
		isNew = false;
		annotationText.setText(annotation.getAnnotationBody());
		// Moves the caret back to the start so the scroll pane shows a long body from its first
		// line.
		annotationText.setCaretPosition(0);
		setTitle("Edit annotation");
	}

	public boolean isNew() {
		return isNew;
	}

	public LibraryFeatureAnnotation getCurrentAnnotation() {
		return currentAnnotation;
	}

	public String getAnnotationText() {
		// Returns the text as typed now; the held annotation's body is not changed by the dialog,
		// so saving must copy this text into it.
		return annotationText.getText();
	}

	public void cancelAnnotation() {
		annotationText.setText("");
		// Null marks that no annotation is in progress.
		currentAnnotation = null;
		setVisible(false);
	}
}
