/*
 * Builds the toolbar for the raw data import panel. Every button carries one of DataImportPanel's
 * command strings as its action command, which goes to the listener given to the constructor. The
 * four method buttons are created in field initializers, which Java runs after the CommonToolbar
 * constructor and before the constructor body. They therefore come before the separator and the
 * two raw file buttons added in the constructor.
 */
package com.solleren.clusterfinder.desktop.rawdataimport;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class DataImportToolbar extends CommonToolbar{
    
    /**
     * The static icons and buttonDimension are initialized when the class loads, so they are ready
     * here, though they are declared below.
     */
    private JButton addMethodButton
            = IroaGUI.addButton(this, null, addMethodIcon,
            commandListener, DataImportPanel.ADD_NEW_SEPARATION_METHOD, 
            DataImportPanel.ADD_NEW_SEPARATION_METHOD, buttonDimension);
    private JButton removeMethodButton
            = IroaGUI.addButton(this, null, removeMethodIcon,
            commandListener, DataImportPanel.REMOVE_SEPARATION_METHOD,
            DataImportPanel.REMOVE_SEPARATION_METHOD, buttonDimension);
    private JButton editMethodButton
            = IroaGUI.addButton(this, null, editMethodIcon,
            commandListener, DataImportPanel.EDIT_SEPARATION_METHOD, 
            DataImportPanel.EDIT_SEPARATION_METHOD, buttonDimension);
    private JButton activateMethodButton
            = IroaGUI.addButton(this, null, activateMethodIcon,
            commandListener, DataImportPanel.ACTIVATE_METHOD_FILES, 
            DataImportPanel.ACTIVATE_METHOD_FILES, buttonDimension);    
    private JButton activateAllButton;
    private JButton addRawFilesButton;
    private JButton removeRawFilesButton;
    
    private static final Icon addMethodIcon = 
            new ImageIcon(ClusterFinderCore.iconDir + "/addMethod_24.png");
    private static final Icon removeMethodIcon = 
            new ImageIcon(ClusterFinderCore.iconDir + "/removeMethod_24.png");
    private static final Icon editMethodIcon = 
            new ImageIcon(ClusterFinderCore.iconDir + "/edit_24.png");
    private static final Icon activateMethodIcon = 
            new ImageIcon(ClusterFinderCore.iconDir + "/activateMethod_24.png");
    private static final Icon activateAllIcon = 
            new ImageIcon(ClusterFinderCore.iconDir + "/addAll_24.png");
    private static final Icon addRawFilesIcon = 
            new ImageIcon(ClusterFinderCore.iconDir + "/addRawFile_24.png");
    private static final Icon removeRawFilesIcon = 
            new ImageIcon(ClusterFinderCore.iconDir + "/removeRawFile_24.png");
    
    /**
     * The same 26 by 26 size is used for every button and for the separator.
     */
    private static final Dimension buttonDimension = new Dimension(26, 26);
    
    ShowHelpAction shAction;
    /**
     * The listener is passed up to CommonToolbar, and the raw file buttons read it back through
     * the inherited field.
     */
    public DataImportToolbar(ActionListener commandListener) {
        super(commandListener);
        addSeparator(buttonDimension);
        addRawFilesButton
                = IroaGUI.addButton(this, null, addRawFilesIcon,
                this.commandListener, DataImportPanel.ADD_RAW_DATA_FILES, DataImportPanel.ADD_RAW_DATA_FILES,buttonDimension);
        removeRawFilesButton
                = IroaGUI.addButton(this, null, removeRawFilesIcon,
                this.commandListener, DataImportPanel.REMOVE_RAW_DATA_FILES, DataImportPanel.REMOVE_RAW_DATA_FILES,buttonDimension);
    }

    
    
}
