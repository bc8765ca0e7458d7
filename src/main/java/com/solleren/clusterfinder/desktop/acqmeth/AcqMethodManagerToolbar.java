/*
 * Provides the method manager's toolbar with three icon buttons for adding, editing and removing.
 * Their command strings are the ones AcqMethodManagerDialog.actionPerformed tests for.
 */
package com.solleren.clusterfinder.desktop.acqmeth;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class AcqMethodManagerToolbar extends CommonToolbar 
{

	/**
	 * Field initializers run after the superclass constructor, so these two buttons are added
	 * before the delete button created in the constructor body. They use the inherited
	 * commandListener field, because an initializer cannot see the constructor argument.
	 */
	private JButton addMethodButton = IroaGUI.addButton(this, null, addMethodIcon, commandListener, "Add new separation method", "Add new separation method", buttonDimension); 
	private JButton deleteMethodButton;
	private JButton editMethodButton = IroaGUI.addButton(this, null, editMethodIcon, commandListener, "Edit separation method", "Edit separation method", buttonDimension); 

	/**
	 * These icons are static, so they are loaded once, before any toolbar instance and its field
	 * initializers.
	 */
	private static final Icon addMethodIcon = new ImageIcon(ClusterFinderCore.iconDir+"/addMethod_24.png");
	private static final Icon deleteMethodIcon = new ImageIcon(ClusterFinderCore.iconDir+"/removeMethod_24.png");
	private static final Icon editMethodIcon = new ImageIcon(ClusterFinderCore.iconDir+"/edit_24.png");

	private static final Dimension buttonDimension = new Dimension(26,26);
	
	ShowHelpAction shAction;

	public AcqMethodManagerToolbar(ActionListener commandListener) {
		super(commandListener);
		deleteMethodButton = IroaGUI.addButton(this, null, deleteMethodIcon, this.commandListener, "Remove separation method", "Remove separation method", buttonDimension);

	}

}
