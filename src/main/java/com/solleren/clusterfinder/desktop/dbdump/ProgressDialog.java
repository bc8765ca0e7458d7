/*
 * A dialog of 600 by 300 pixels that shows the task progress panel shared through
 * DatabaseDumpFrame's task controller. It is centered on screen and starts hidden, so the caller
 * decides when to show it.
 */
package com.solleren.clusterfinder.desktop.dbdump;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class ProgressDialog extends JDialog {
	
	private static final long serialVersionUID = -1226501596771317648L;
    private static SimpleTaskProgressPanel progressPanel;

	public ProgressDialog(Frame owner, boolean modal)
    {
        super(owner, modal);

        // The panel comes from the shared controller, so every dialog shows the same progress
        // panel instance.
        progressPanel = DatabaseDumpFrame.taskController.getTaskProgressPanel();

        setTitle("Operation in progress ...");
        setSize(new Dimension(600, 300));
        setPreferredSize(new Dimension(600, 300));
        // The window close button does nothing, so the user cannot dismiss the dialog while an
        // operation runs.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(progressPanel, BorderLayout.CENTER);

        pack();

        // Set dialog location to the center
        setLocationRelativeTo(null);

        // Hide this dialog
        setVisible(false);
    }	

}
