/*
 * Toolbar for the library merger with five icon buttons in three groups separated by spacers:
 * append and clear, full and filtered export, and the MS calculator. Each button sends its action
 * command to the listener passed to the constructor, and LibMergerPanel dispatches on those exact
 * strings.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class LibMergerToolbar extends CommonToolbar {

    private JButton appendLibraryButton;
    private JButton clearLibraryButton;
    private JButton exportLibraryButton;
    private JButton exportFilteredLibraryButton;
    private JButton showMsCalcButton;
    /**
     * Icons are loaded once per class from the configured icon directory and are shared by every
     * toolbar instance.
     */
    private static final Icon appendLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryAppend.png");
    private static final Icon clearLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/libraryClear.png");
    private static final Icon exportLibIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExport.png");
    private static final Icon exportLibFilteredIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExportFiltered.png");
    private static final Icon msCalcIcon = new ImageIcon(ClusterFinderCore.iconDir + "/calculator.png");
    private static final Dimension buttonDimension = new Dimension(35, 35);
    ShowHelpAction shAction;
    

    public LibMergerToolbar(ActionListener listener) {
        super(listener);
        
        // Buttons use the commandListener field inherited from CommonToolbar. The command strings
        // APPEND_LIBRARY, RESET_LIBRARY, EXPORT_LIBRARY, EXPORT_LIBRARY_FILTERED and SHOW_MS_CALC
        // must stay in step with the panel's handler.
        appendLibraryButton = IroaGUI.addButton(this, null, appendLibraryIcon, commandListener, "APPEND_LIBRARY", "Append libraries from disk to current library", buttonDimension);
        clearLibraryButton = IroaGUI.addButton(this, null, clearLibraryIcon, commandListener, "RESET_LIBRARY", "Remove appended libraries", buttonDimension);

        this.addSeparator(buttonDimension);
        
        exportLibraryButton = IroaGUI.addButton(this, null, exportLibIcon, commandListener, "EXPORT_LIBRARY", "Export library", buttonDimension);
        exportFilteredLibraryButton = IroaGUI.addButton(this, null, exportLibFilteredIcon, commandListener, "EXPORT_LIBRARY_FILTERED", "Export filtered library", buttonDimension);

        this.addSeparator(buttonDimension);
        
        showMsCalcButton = IroaGUI.addButton(this, null, msCalcIcon, commandListener, "SHOW_MS_CALC", "Show MS calculator", buttonDimension);



    }
}
