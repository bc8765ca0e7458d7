/*
 * Library editor toolbar with two export buttons and a help button, each created through
 * IroaGUI.addButton with a command string ("EXPORT_LIBRARY", "EXPORT_LIBRARY_FILTERED" or "Show
 * help window") and commandListener. Pressing F1 anywhere in the focused window runs the
 * ShowHelpAction bound to the help button.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class LibEditorToolbar extends CommonToolbar {

    private JButton helpButton;
    
    /**
     * Instance initializers run after the CommonToolbar constructor and before the constructor
     * body, so these two buttons are created before the help button. The static icons and
     * dimension declared below are already set by then.
     */
    private JButton exportLibraryButton = IroaGUI.addButton(this, null, exportLibIcon, commandListener,
            "EXPORT_LIBRARY", "Export library",
            buttonDimension);
    private JButton exportFilteredLibraryButton = IroaGUI.addButton(this, null, exportLibFilteredIcon, commandListener,
            "EXPORT_LIBRARY_FILTERED", "Export filtered library",
            buttonDimension);    


    private static final Icon exportLibIcon
            = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExport_24.png");
    private static final Icon exportLibFilteredIcon
            = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExportFiltered_24.png");

    private static final Icon helpIcon
            = new ImageIcon(ClusterFinderCore.iconDir + "/help_24.png");
    
    private static final Dimension buttonDimension = new Dimension(26, 26);


/**
 * Its Action.NAME value is the key used in both the input map and the action map, which links the
 * F1 keystroke to this action.
 */
ShowHelpAction shAction = new ShowHelpAction();

    public LibEditorToolbar(ActionListener listener) {
        super(listener);
        
        helpButton = IroaGUI.addButton(this, null, helpIcon, commandListener,
                "Show help window", "Show help window", buttonDimension
        );
        // help action
       helpButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), shAction.getValue(Action.NAME));
        helpButton.getActionMap().put(shAction.getValue(Action.NAME), shAction);      
    }


}
