package com.solleren.clusterfinder.desktop.projecttree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog to choose a new color for the selected raw data files. OK stores the chosen color and
 * sends ProjectTreeMouseHandler.CHOOSE_FILE_COLOR to the listener; Cancel clears it and hides.
 */
public class FileColorDialog extends JDialog {

	/**
	 * A field, so when the same dialog is shown again the chooser starts from the last color.
	 */
	private final JColorChooser colorChooser = new JColorChooser();
	private Color newColor;

	public FileColorDialog(final ActionListener listener) {
		setTitle("Choose file color");
		getContentPane().add(colorChooser, BorderLayout.CENTER);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The color is stored before the listener is called so that it can read
				// getNewColor. OK does not hide the dialog; that is left to the listener.
				newColor = colorChooser.getColor();
				listener.actionPerformed(new ActionEvent(FileColorDialog.this, ActionEvent.ACTION_PERFORMED,
						ProjectTreeMouseHandler.CHOOSE_FILE_COLOR));
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cleared so a color from an earlier OK is not reported after Cancel.
				newColor = null;
				setVisible(false);
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * @return the color chosen with OK, or null if none was chosen
	 */
	public Color getNewColor() {
		return newColor;
	}

}
