/*
 * Builds the library database editor's toolbar: a fixed row of 35x35 icon buttons grouped by
 * separators, each wired to the command listener given at construction, plus a combo box of
 * project libraries. Callers refresh the combo from a project with
 * populateLibrarySelectorFromProject and read the user's choice back with getSelectedLibrary.
 * updateLinkedStatus and updateLockedStatus flip a toggle button between two states by swapping
 * its icon, tooltip and action command together, so the listener receives a different command
 * depending on the current state. The same listener also gets the combo box item events, attached
 * only once the model has been rebuilt.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;

public class LibraryDatabaseEditorToolbar extends CommonToolbar {

	private JButton newLibraryButton;
	private JButton editLibraryInfoButton;
	private JButton appendLibraryButton;
	private JButton clearLibraryButton;
	private JButton exportLibraryButton;
	private JButton exportAllLibrariesButton;
	private JButton mergeLibrariesButton;
	private JButton exportFilteredLibraryButton;
	private JButton deleteSelectedButton;
	private JButton unlockButton;
	private JButton loadLibraryFromDatabaseButton;
	private JButton saveLibraryToDatabaseButton;
	private JButton deleteSelectedLibraryButton;
	private JButton enableSelectedButton;
	private JButton disableSelectedButton;
	private JButton showActiveLibraryButton;
	private JButton batchExportButton;
	private JButton createDbDumpButton;
	private JButton loadDbDumpButton;
	private JButton linkButton;
	
	/**
	 * The icons are static, so each image file under ClusterFinderCore.iconDir is loaded once per
	 * class and shared by every toolbar instance. The paired icons, lockIcon/unlockIcon and
	 * linkIcon/unlinkIcon, are swapped in by the update methods below.
	 */
	private static final Icon newLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/newLibrary_32.png");
	private static final Icon editLibraryInfoIcon = new ImageIcon(ClusterFinderCore.iconDir + "/edit.png");
	private static final Icon exportLibIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExport.png");
	private static final Icon exportLibFilteredIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExportFiltered.png");
	private static final Icon appendLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryAppend.png");
	private static final Icon clearLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/libraryClear.png");
	private static final Icon deleteSelectedIcon = new ImageIcon(ClusterFinderCore.iconDir + "/removeCompound.png");
	private static final Icon enableSelectedIcon = new ImageIcon(ClusterFinderCore.iconDir + "/checkbox Full_32.png");
	private static final Icon disableSelectedIcon = new ImageIcon(ClusterFinderCore.iconDir + "/checkboxEmpty_32.png");
	private static final Icon lockIcon = new ImageIcon(ClusterFinderCore.iconDir + "/locked_32.png");
	private static final Icon unlockIcon = new ImageIcon(ClusterFinderCore.iconDir + "/unlocked_32.png");
	private static final Icon openLibraryFromDatabaseIcon = new ImageIcon(ClusterFinderCore.iconDir + "/openFromDatabase_32.png");
	private static final Icon saveLibraryToDatabaseIcon = new ImageIcon(ClusterFinderCore.iconDir + "/saveToDatabase_32.png");
	private static final Icon deleteLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/deleteLibrary.png");
	private static final Icon activeLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/activeLibrary_32.png");
	private static final Icon mergeLibrariesIcon = new ImageIcon(ClusterFinderCore.iconDir + "/mergeLibraries_32.png");
	private static final Icon batchExportIcon = new ImageIcon(ClusterFinderCore.iconDir + "/batchExport_32.png");
	private static final Icon createDbDumpIcon = new ImageIcon(ClusterFinderCore.iconDir + "/createDbDump_32.png");
	private static final Icon loadDbDumpIcon = new ImageIcon(ClusterFinderCore.iconDir + "/loadDbDump_32.png");
	private static final Icon linkIcon = new ImageIcon(ClusterFinderCore.iconDir + "/link_32.png");
	private static final Icon unlinkIcon = new ImageIcon(ClusterFinderCore.iconDir + "/unlink_32.png");
	/**
	 * Every button and every separator uses this size, so the gap between button groups is as wide
	 * as one button.
	 */
	private static final Dimension buttonDimension = new Dimension(35, 35);
	private ShowHelpAction shAction;
	// The database libraries 
	private DatabaseLibrary[] dbLibs;
	/**
	 * Buttons are added in display order, so the order of these calls is the left-to-right order
	 * on the toolbar. Each addSeparator call starts a new group: create/edit, load/append/merge,
	 * enable/disable, delete/clear/delete library, export, dump, and link.
	 */
	public LibraryDatabaseEditorToolbar(ActionListener commandListener) {
		super(commandListener);
		newLibraryButton = IroaGUI.addButton(this, null, newLibraryIcon, commandListener, "Show new library dialog", "Show new library dialog", buttonDimension);
		editLibraryInfoButton = IroaGUI.addButton(this, null, editLibraryInfoIcon, commandListener, "Edit library information dialog","Edit library information dialog", buttonDimension);
		this.addSeparator(buttonDimension);
		loadLibraryFromDatabaseButton = IroaGUI.addButton(this, null, openLibraryFromDatabaseIcon, commandListener, "Load library from database dialog", "Load library from database dialog", buttonDimension);
		appendLibraryButton = IroaGUI.addButton(this, null, appendLibraryIcon, commandListener, "Append libraries from disk to current library", "Append libraries from disk to current library", buttonDimension);
		mergeLibrariesButton = IroaGUI.addButton(this, null, mergeLibrariesIcon, commandListener, "Merge database libraries dialog", "Merge database libraries dialog", buttonDimension);
		// Merge starts disabled, and no method in this class enables it again.
		mergeLibrariesButton.setEnabled(false);
		this.addSeparator(buttonDimension);
		enableSelectedButton = IroaGUI.addButton(this, null, enableSelectedIcon, commandListener, "Enable selected entries", "Enable selected entries", buttonDimension);
		disableSelectedButton = IroaGUI.addButton(this, null, disableSelectedIcon, commandListener, "Disable selected entries", "Disable selected entries", buttonDimension);
		this.addSeparator(buttonDimension);
		deleteSelectedButton = IroaGUI.addButton(this, null, deleteSelectedIcon, commandListener, "Delete selected entries from the library", "Delete selected entries from the library", buttonDimension);
		clearLibraryButton = IroaGUI.addButton(this, null, clearLibraryIcon, commandListener, "Clear all entries from the library", "Clear all entries from the library", buttonDimension);
		deleteSelectedLibraryButton = IroaGUI.addButton(this, null, deleteLibraryIcon, commandListener, "Delete selected library", "Delete selected library", buttonDimension);
		this.addSeparator(buttonDimension);
		exportLibraryButton = IroaGUI.addButton(this, null, exportLibIcon, commandListener, "Export library to file", "Export library to file", buttonDimension);
		exportFilteredLibraryButton = IroaGUI.addButton(this, null, exportLibFilteredIcon, commandListener, "Export filtered entries only", "Export filtered entries only", buttonDimension);
		batchExportButton = IroaGUI.addButton(this, null, batchExportIcon, commandListener, "Show \"Export multiple libraries\" dialog", "Show \"Export multiple libraries\" dialog", buttonDimension);
		this.addSeparator(buttonDimension);
		createDbDumpButton = IroaGUI.addButton(this, null, createDbDumpIcon, commandListener, "Export database dump", "Export database dump", buttonDimension);
		loadDbDumpButton = IroaGUI.addButton(this, null, loadDbDumpIcon, commandListener, "Import database dump", "Import database dump", buttonDimension);
		this.addSeparator(buttonDimension);
		// The link button starts in the unlinked state, so its icon and text must match the else
		// branch of updateLinkedStatus for the first toggle to stay consistent.
		linkButton = IroaGUI.addButton(this, null, unlinkIcon, commandListener, "Link library to project", "Link library to project", buttonDimension);
	}
	/**
	 * The command listener must also implement ItemListener, or this cast throws
	 * ClassCastException while the toolbar is being built. This field initializer runs after
	 * super(commandListener) and before the constructor body.
	 */
	private ItemListener externalItemListener = (ItemListener) commandListener;
	private JComboBox librarySelectorComboBox;
	
	/**
	 * Rebuilds the library combo box from the project with one entry per acquisition method that
	 * has a compound library, then selects the active method's library. The external listener is
	 * detached first so that replacing the model and setting the selection send no item events to
	 * it.
	 */
	public void populateLibrarySelectorFromProject(ClusterFinderProject project) {
		librarySelectorComboBox.removeItemListener(externalItemListener);
		// A null project leaves an empty combo box with no selection.
		if(project == null) {
			DefaultComboBoxModel<CompoundLibrary> model = new DefaultComboBoxModel(new CompoundLibrary[]{});
			librarySelectorComboBox.setModel(model);
			return;
		}
		ArrayList<CompoundLibrary> projectLibs = new ArrayList<CompoundLibrary>();
		// Methods without a library are skipped, so the combo can hold fewer entries than the
		// project has methods. For example, three methods with one of them unmapped give two
		// entries.
		for(AcquisitionMethod am : project.getAcquisitionMethods()) {
			if(project.getCompoundLibraryForMethod(am) != null)
				projectLibs.add(project.getCompoundLibraryForMethod(am));
		}
		DefaultComboBoxModel<CompoundLibrary> model = new DefaultComboBoxModel<CompoundLibrary>(projectLibs.toArray(new CompoundLibrary[projectLibs.size()]));
		librarySelectorComboBox.setModel(model);
		
		
		// activeLibrary stays null when there is no active method or that method has no library,
		// which sends control to the clearing branch below.
		CompoundLibrary activeLibrary = null;
		AcquisitionMethod activeMethod = project.getActiveAcquisitionMethod();
		if(activeMethod != null) {
			activeLibrary = project.getCompoundLibraryForMethod(activeMethod);
		}
		
		if (activeLibrary != null)
			librarySelectorComboBox.setSelectedItem(activeLibrary);
		else {
			// Index -1 clears the selection, so getSelectedLibrary returns null rather than the
			// first entry, which DefaultComboBoxModel selects by default for a non-empty array.
			librarySelectorComboBox.setSelectedIndex(-1);
		}
		// The listener is attached again only after the selection is final, so the first event it
		// gets comes from the user.
		librarySelectorComboBox.addItemListener(externalItemListener);
	}
	/**
	 * Get the library currently selected from the drop down menu
	 * @return CompoundLibrary, null if none selected
	 */
	public CompoundLibrary getSelectedLibrary() {
		// The model is filled only with CompoundLibrary values in
		// populateLibrarySelectorFromProject, which is what this cast relies on.
		return (CompoundLibrary) librarySelectorComboBox.getSelectedItem();
	}
	
	/**
	 * Switch the status of the linking button and the associated action command
	 * @param libraryLinked
	 */
	public void updateLinkedStatus(boolean libraryLinked) {
		// When linked, the button offers the opposite action: it shows the linked icon and sends
		// the unlink command; when not linked it does the reverse. The same text serves as tooltip
		// and action command, so the listener must match these exact strings.
		if(libraryLinked == true) {
			linkButton.setActionCommand("Unlink library from project");
			linkButton.setToolTipText("Unlink library from project");
			linkButton.setIcon(linkIcon);
		}else {
			linkButton.setActionCommand("Link library to project");
			linkButton.setToolTipText("Link library to project");
			linkButton.setIcon(unlinkIcon);
		}		
	}
	
	
	/**
	 * Locking follows the same toggle pattern: a locked database shows the lock icon and offers
	 * the unlock command, and an unlocked one shows the open icon and offers the lock command.
	 */
	public void updateLockedStatus(boolean vendorDatabaseLocked) {
		if(vendorDatabaseLocked == true) {
			unlockButton.setActionCommand("Unlock compound database for editing");
			unlockButton.setToolTipText("Unlock compound database for editing");
			unlockButton.setIcon(lockIcon);
		}
		else {
			unlockButton.setActionCommand("Lock compound database for editing");
			unlockButton.setToolTipText("Lock compound database for editing");
			unlockButton.setIcon(unlockIcon);			
		}
	}
	
}
