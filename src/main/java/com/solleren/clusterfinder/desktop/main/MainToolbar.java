package com.solleren.clusterfinder.desktop.main;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;

import java.awt.Dimension;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * Toolbar of the main window holding the acquisition method selector: "All methods" and the
 * methods of the current project, by name. Changes made by the program do not reach the
 * listener; only the user's choices do.
 */
public class MainToolbar extends JToolBar {

	public static final String ALL_METHODS = "All methods";

	private final JComboBox<String> methodSelector = new JComboBox<>();
	private final ItemListener methodListener;

	public MainToolbar(ItemListener methodListener) {
		this.methodListener = methodListener;
		setFloatable(false);
		add(new JLabel(" Acquisition method: "));
		methodSelector.setMaximumSize(new Dimension(300, 26));
		methodSelector.setPreferredSize(new Dimension(300, 26));
		add(methodSelector);
		// Added once here. populateMethodSelector and select take it off and put it back around
		// their own changes.
		methodSelector.addItemListener(methodListener);
	}

	/** Lists the methods of the current project and selects its active method. */
	public void populateMethodSelector() {
		// Taken off first, because removeAllItems, adding the first item to an empty box and
		// setSelectedItem all fire item events. Adding it back at the end passes only the user's
		// choices to the data examiner.
		methodSelector.removeItemListener(methodListener);
		methodSelector.removeAllItems();
		// Always at index 0. It stays selected when the project has no active method.
		methodSelector.addItem(ALL_METHODS);
		ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
		// Expects a current project. Methods that share a name appear once per method, and
		// selecting that name picks the first of them.
		for (AcquisitionMethod am : project.getAcquisitionMethods())
			methodSelector.addItem(am.getMethodName());
		if (project.getActiveAcquisitionMethod() != null)
			methodSelector.setSelectedItem(project.getActiveAcquisitionMethod().getMethodName());
		methodSelector.addItemListener(methodListener);
	}

	public void setAllMethodsOption() {
		select(ALL_METHODS);
	}

	public void setSelectedMethod(AcquisitionMethod am) {
		// With null the current selection stays.
		if (am != null)
			select(am.getMethodName());
	}

	private void select(String item) {
		methodSelector.removeItemListener(methodListener);
		methodSelector.setSelectedItem(item);
		methodSelector.addItemListener(methodListener);
	}
}
