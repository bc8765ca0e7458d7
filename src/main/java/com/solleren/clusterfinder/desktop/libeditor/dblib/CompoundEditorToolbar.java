/*
 * A toolbar for the annotations tab, built on CommonToolbar with the listener it is given. It adds
 * three icon buttons of its own, for adding, editing and deleting an annotation, whose action
 * commands are CompoundEditorPanel's constants, so that panel's actionPerformed can dispatch their
 * clicks. Icons and button size are static and shared by every instance.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CompoundEditorToolbar extends CommonToolbar {

    private JButton saveEditsButton;
    private JButton undoEditsButton;
    private JButton addAnnotationButton;
    private JButton editAnnotationButton;
    private JButton deleteAnnotationButton;


    /**
     * Loaded once when the class initializes, each path being ClusterFinderCore.iconDir joined
     * with the file name.
     */
    private static final Icon saveEditsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/save.png");
    private static final Icon undoEditsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/undo.png");
    private static final Icon addAnnotationIcon = new ImageIcon(ClusterFinderCore.iconDir + "/addAnnotation.png");
    private static final Icon editAnnotationIcon = new ImageIcon(ClusterFinderCore.iconDir + "/editAnnotation.png");
    private static final Icon deleteAnnotationIcon = new ImageIcon(ClusterFinderCore.iconDir + "/deleteAnnotation.png");

    /**
     * Shared 35 by 35 size passed for every button.
     */
    private static final Dimension buttonDimension = new Dimension(35, 35);

    ShowHelpAction shAction;


    public CompoundEditorToolbar(ActionListener commandListener) {
        super(commandListener);

        // Each button is given the command listener and a CompoundEditorPanel command constant,
        // plus an icon and a tooltip-like text describing the action.
        addAnnotationButton = IroaGUI.addButton(this, null, addAnnotationIcon, commandListener, CompoundEditorPanel.NEW_ANNOTATION_COMMAND, "Add new annotation", buttonDimension);
        editAnnotationButton = IroaGUI.addButton(this, null, editAnnotationIcon, commandListener, CompoundEditorPanel.EDIT_ANNOTATION_COMMAND, "Edit selected annotation", buttonDimension);
        deleteAnnotationButton = IroaGUI.addButton(this, null, deleteAnnotationIcon, commandListener, CompoundEditorPanel.DELETE_ANNOTATION_COMMAND, "Delete selected annotation", buttonDimension);
    }
}
