/*
 * Mouse and menu handler for a library table. A press selects the row under the pointer, and a
 * right press opens one of two popup menus chosen by the type of the value in column 1 of that
 * row. The menu items send their commands back to this same object, whose actionPerformed reads
 * the selected row again as a model index and acts by entity type. Editing goes through one
 * LibraryFeatureEditor dialog, created hidden in the constructor and reused for every edit.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.gui.GUIUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class LibTableMouseHandler extends MouseAdapter implements ActionListener {

    private JTable libTable;
    private LibraryFeatureEditor libraryFeatureEditor;
    private static final Icon deleteIcon = new ImageIcon(ClusterFinderCore.iconDir + "/delete24.png");
    private static final Icon toggleIcon = new ImageIcon(ClusterFinderCore.iconDir + "/switch24.png");
    private static final Icon editIcon = new ImageIcon(ClusterFinderCore.iconDir + "/edit24.png");
    private static final Icon searchIcon = new ImageIcon(ClusterFinderCore.iconDir + "/targetSearch24.png");
    
    private JPopupMenu compoundFeaturePopupMenu;
    private JPopupMenu libraryFeaturePopupMenu;
    
    private JMenuItem removeCompoundFeature;
    private JMenuItem toggleCompoundFeature;
    private JMenuItem editCompoundFeature;
    private JMenuItem removeLibraryFeature;
    private JMenuItem toggleLibraryFeature;
    private JMenuItem editLibraryFeature;
    private JMenuItem searchData;

    public LibTableMouseHandler(JTable table) {

        this.libTable = table;

        // Compound Feature popup menu
        compoundFeaturePopupMenu = new JPopupMenu();
        // The compound-feature menu offers only deletion, while the library-feature menu below
        // offers edit, find, toggle and delete. Both delete items share the DELETE_ENTRY command
        // and are told apart by entity type in actionPerformed.
        removeCompoundFeature = GUIUtils.addMenuItem(compoundFeaturePopupMenu, "Delete entry", this, "DELETE_ENTRY");
        removeCompoundFeature.setIcon(deleteIcon);

        // Library Feature popup menu
        libraryFeaturePopupMenu = new JPopupMenu();
        
        editLibraryFeature = GUIUtils.addMenuItem(libraryFeaturePopupMenu, "Edit entry", this, "EDIT_ENTRY");
        editLibraryFeature.setIcon(editIcon);
        
        searchData = GUIUtils.addMenuItem(libraryFeaturePopupMenu, "Find in samples", this, "FIND_ENTRY");
        searchData.setIcon(searchIcon);
        
        toggleLibraryFeature = GUIUtils.addMenuItem(libraryFeaturePopupMenu, "Toggle entry", this, "TOGGLE_ENTRY");
        toggleLibraryFeature.setIcon(toggleIcon);
        
        removeLibraryFeature = GUIUtils.addMenuItem(libraryFeaturePopupMenu, "Delete entry", this, "DELETE_ENTRY");
        removeLibraryFeature.setIcon(deleteIcon);

        // Dialog
        libraryFeatureEditor = new LibraryFeatureEditor(this);
        // The editor receives this handler at construction and stays hidden until EDIT_ENTRY shows
        // it.
        libraryFeatureEditor.setVisible(false);

    }

    @Override
    public void mousePressed(MouseEvent event) {
        Point point = event.getPoint();
        int currentRow = libTable.rowAtPoint(point);
        // rowAtPoint gives -1 for a press outside any row, which leaves the selection and the
        // menus untouched. A press on a row with any button, not only the right one, selects that
        // single row.
        if (currentRow > -1) {
            libTable.setRowSelectionInterval(currentRow, currentRow);
            // Column 1 is read through the view, so the value depends on the table's current
            // column order.
            Object clickedObject = libTable.getValueAt(libTable.getSelectedRow(), 1);
            if (SwingUtilities.isRightMouseButton(event)) {
                if (clickedObject instanceof CompoundFeature) {
                    compoundFeaturePopupMenu.show(event.getComponent(),
                            event.getX(), event.getY());
                }
                if (clickedObject instanceof LibraryFeature) {
                    libraryFeaturePopupMenu.show(event.getComponent(),
                            event.getX(), event.getY());
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // This relies on the row that mousePressed selected before the popup appeared. The view
        // index is converted so the value comes from the model even when the table is sorted or
        // filtered.
        int selectedRow = libTable.convertRowIndexToModel(libTable.getSelectedRow());
        Object entity = libTable.getModel().getValueAt(selectedRow, 1);

        if (command.equals("DELETE_ENTRY")) {

            // Deletion first asks for confirmation and continues only on OK. For a library
            // feature, a warning then names the entity and its primary adduct.
            int choice = MessageBox.showChoiceMsg("Are you sure you want to remove selected entry?");

            if (choice == JOptionPane.OK_OPTION) {

                if (entity instanceof CompoundFeature) {
                    CompoundFeature feature = (CompoundFeature) entity;
                }
                if (entity instanceof LibraryFeature) {
                    LibraryFeature lf = (LibraryFeature) entity;
                    MessageBox.showWarningMsg("Deleting " + lf.getChemicalEntity().getPreferredName() + " (" + lf.getPrimaryAdduct().getName() + ")");
                }

            }
        }
        
        // Toggling asks for no confirmation; for a library feature it shows a warning naming the
        // entity and its primary adduct.
        if (command.equals("TOGGLE_ENTRY")) {
                     
                if (entity instanceof CompoundFeature) {
                    CompoundFeature feature = (CompoundFeature) entity;
                }
                if (entity instanceof LibraryFeature) {
                    LibraryFeature lf = (LibraryFeature) entity;
                    MessageBox.showWarningMsg("Toggle " + lf.getChemicalEntity().getPreferredName() + " (" + lf.getPrimaryAdduct().getName() + ")");
                }
        
        }
        
        if (command.equals("EDIT_ENTRY")) {
            if (entity instanceof CompoundFeature) {
                CompoundFeature feature = (CompoundFeature) entity;
            }
            if (entity instanceof LibraryFeature) {
                LibraryFeature lf = (LibraryFeature) entity;
                // The feature is loaded into the editor before it is made visible, so the dialog
                // opens showing that entry.
                libraryFeatureEditor.loadLibraryFeature(lf);
                libraryFeatureEditor.setVisible(true);
            }

        }
        
        if (command.equals("FIND_ENTRY")) {
            if (entity instanceof CompoundFeature) {
                CompoundFeature feature = (CompoundFeature) entity;
            }
            if (entity instanceof LibraryFeature) {
                LibraryFeature lf = (LibraryFeature) entity;
                // Builds a "name (adduct)" label from the preferred name and the primary adduct
                // name, which is shown in the prompt to proceed.
                String fName = lf.getChemicalEntity().getPreferredName() + " (" + lf.getPrimaryAdduct().getName() + ")";
                MessageBox.showChoiceMsg("This will discard previous results for\n" +  fName + "\nProceed ?");
            }
           

        }

    }

}
