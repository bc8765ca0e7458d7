/*
 * Builds the chemical modification editor's toolbar: create, edit and delete buttons, then a
 * separator, then import and export buttons. Each button uses its command's name as both action
 * command and tooltip. Each button reports to commandListener, which comes from CommonToolbar and
 * is set up by the super constructor with the parent dialog.
 */
package com.solleren.clusterfinder.desktop.chmod;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.main.MainActionCommands;
import com.solleren.clusterfinder.utils.CommonToolbar;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Toolbar of the chemical modifications editor; the buttons send the MainActionCommands names
 * the editor dialog compares.
 */
public class ChemModEditorToolbar extends CommonToolbar {

    private static final long serialVersionUID = 4907375346402829514L;

    /**
     * Icons are loaded from the shared icon directory. A file that cannot be loaded gives an icon
     * without a positive width, and addButton checks for exactly that.
     */
    private static final Icon newModIcon = new ImageIcon(ClusterFinderCore.iconDir + "/addAdduct.png");
    private static final Icon editModIcon = new ImageIcon(ClusterFinderCore.iconDir + "/editAdduct.png");
    private static final Icon deleteModIcon = new ImageIcon(ClusterFinderCore.iconDir + "/delete.png");
    private static final Icon importModsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/loadList_32.png");
    private static final Icon exportModsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/exportList_32.png");
    /**
     * Size of every icon button, also passed as the separator size between the two button groups.
     */
    private static final Dimension buttonDimension = new Dimension(35, 35);

    public ChemModEditorToolbar(ChemModEditorDialog parent) {
        super(parent);
        addButton(newModIcon, MainActionCommands.NEW_MODIFICATION_COMMAND);
        addButton(editModIcon, MainActionCommands.EDIT_MODIFICATION_COMMAND);
        addButton(deleteModIcon, MainActionCommands.DELETE_MODIFICATION_COMMAND);
        addSeparator(buttonDimension);
        addButton(importModsIcon, MainActionCommands.IMPORT_MODIFICATIONS_COMMAND);
        addButton(exportModsIcon, MainActionCommands.EXPORT_MODIFICATIONS_COMMAND);
    }

    /**
     * A button for the command; without its icon file the command name is shown as text instead.
     */
    private void addButton(Icon icon, MainActionCommands command) {
        // The width test decides the button kind: a loaded image gives an icon button, anything
        // else gives a text button labelled with the command name.
        JButton button = icon.getIconWidth() > 0 ? new JButton(icon) : new JButton(command.getName());
        button.setActionCommand(command.getName());
        button.setToolTipText(command.getName());
        button.addActionListener(commandListener);
        // Not focusable, so clicking a button does not take keyboard focus away from the component
        // that holds it.
        button.setFocusable(false);
        // Only icon buttons are fixed at 35×35; text buttons keep their own preferred size so the
        // command name fits.
        if (icon.getIconWidth() > 0)
            button.setPreferredSize(buttonDimension);
        add(button);
    }
}
