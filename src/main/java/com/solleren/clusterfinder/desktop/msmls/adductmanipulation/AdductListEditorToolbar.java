/*
 * Toolbar for the adduct editor. Every button sends its action command, such as NEW_ADDUCT_DIALOG,
 * DELETE_ADDUCT or EXPORT_ADDUCTS, to one shared listener that tells them apart by that string.
 * Components appear in the order they are added: select-all and reset from field initializers,
 * then create, edit and delete, a modification-type combo box, then load and export, with
 * separators between the groups. The same listener object also receives the combo box's item
 * events.
 */
package com.solleren.clusterfinder.desktop.msmls.adductmanipulation;

import com.solleren.clusterfinder.data.ModificationType;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class AdductListEditorToolbar extends CommonToolbar {

    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * these two buttons come first on the toolbar. The commandListener used here cannot be the
     * constructor parameter, which is out of scope in an initializer.
     */
    private JButton selectAllButton = IroaGUI.addButton(this, null, AdductListEditorToolbar.selectAllIcon, commandListener, "SELECT_ALL", "Select all", AdductListEditorToolbar.buttonDimension);
    private JButton resetToDefaultButton = IroaGUI.addButton(this, null, AdductListEditorToolbar.resetToDefaultIcon, commandListener, "SELECT_DEFAULT", "Reset to default", AdductListEditorToolbar.buttonDimension);
    private JButton newAdductButton;
    private JButton deleteAdductButton;
    private JButton editAdductButton;
    private JButton loadAdductsButton;
    private JButton exportAdductsButton;
    private static final Icon selectAllIcon = new ImageIcon(ClusterFinderCore.iconDir + "/selectAll.png");
    private static final Icon resetToDefaultIcon = new ImageIcon(ClusterFinderCore.iconDir + "/data_restore32.png");
    private static final Icon newAdductIcon = new ImageIcon(ClusterFinderCore.iconDir + "/addAdduct.png");
    private static final Icon deleteAdductIcon = new ImageIcon(ClusterFinderCore.iconDir + "/delete.png");
    private static final Icon editAdductIcon = new ImageIcon(ClusterFinderCore.iconDir + "/editAdduct.png");
    private static final Icon loadAdductsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/loadList_32.png");
    private static final Icon exportAdductsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/exportList_32.png");
    /**
     * The 35 by 35 size is used for every icon button and for each separator.
     */
    private static final Dimension buttonDimension = new Dimension(35, 35);
    private JComboBox<ModificationType> typeSelector;
    private JLabel typeSelLabel;
    
public AdductListEditorToolbar (ActionListener commandListener) {
        super(commandListener);

        addSeparator(buttonDimension);
        newAdductButton = IroaGUI.addButton(this, null, newAdductIcon, commandListener, "NEW_ADDUCT_DIALOG", "Create new adduct", buttonDimension);
        editAdductButton = IroaGUI.addButton(this, null, editAdductIcon, commandListener, "EDIT_ADDUCT_DIALOG", "Edit adduct", buttonDimension);
        deleteAdductButton = IroaGUI.addButton(this, null, deleteAdductIcon, commandListener, "DELETE_ADDUCT", "Delete selected adduct", buttonDimension);
        
        addSeparator(buttonDimension);
        // The combo box lists every ModificationType constant in declaration order, and the first
        // constant starts out selected.
        typeSelector = new JComboBox<> (ModificationType.values());
        typeSelector.setPreferredSize(new Dimension(250, 30));
        typeSelector.setToolTipText("Select adduct type");
        // The cast throws ClassCastException at construction if the listener does not also
        // implement ItemListener.
        typeSelector.addItemListener((ItemListener)commandListener);
        add (typeSelector);
        
        addSeparator(buttonDimension);
        // The listener must match this exact command string, including the trailing underscore.
        loadAdductsButton = IroaGUI.addButton(this, null, loadAdductsIcon, commandListener, "LOAD_ADDUCTS_", "Load adducts / modifications from file", buttonDimension);
        exportAdductsButton = IroaGUI.addButton(this, null, exportAdductsIcon, commandListener, "EXPORT_ADDUCTS", "Export adducts / modifications to file", buttonDimension);
    }
    
    /**
     * A programmatic change of selection fires an item event to the same listener, just as a user
     * pick would. Choosing the item that is already selected fires nothing.
     */
    public void setModificationType (ModificationType modType) {
        typeSelector.setSelectedItem(modType);
    }
}
