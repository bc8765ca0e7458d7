/*
 * Builds the data examiner's button bar in four groups divided by separators. Each button is made
 * through the private add helper, so all of them share one size and the inherited commandListener.
 * Two buttons are kept in fields because their icon, action command and tooltip are swapped by
 * treeExpanded/treeCollapsed and treeGroupedByFile/treeGroupedByType. The owner must call those
 * methods to keep each button in step with the tree. The help button also gets an F1 key binding.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Toolbar of the data examiner. Every button sends one of the commands handled by
 * DataExaminerPanel.actionPerformed.
 */
@SuppressWarnings("serial")
public class DataExaminerToolbar extends CommonToolbar {

    /**
     * Icons are loaded once per class from ClusterFinderCore.iconDir. ImageIcon does not throw on
     * a missing file; the button simply shows no image.
     */
    private static final Icon saveIcon = new ImageIcon(ClusterFinderCore.iconDir + "/save.png");
    private static final Icon expandTreeIcon = new ImageIcon(ClusterFinderCore.iconDir + "/expandTree_24.png");
    private static final Icon collapseTreeIcon = new ImageIcon(ClusterFinderCore.iconDir + "/collapseTree_24.png");
    private static final Icon byFileIcon = new ImageIcon(ClusterFinderCore.iconDir + "/File.png");
    private static final Icon byTypeIcon = new ImageIcon(ClusterFinderCore.iconDir + "/FeatureCollection.png");
    private static final Icon sortByNameIcon = new ImageIcon(ClusterFinderCore.iconDir + "/sortByName_24.png");
    private static final Icon sortByMassIcon = new ImageIcon(ClusterFinderCore.iconDir + "/sortByMass_24.png");
    private static final Icon filterIcon = new ImageIcon(ClusterFinderCore.iconDir + "/targetSearch24.png");
    private static final Icon showAllIcon = new ImageIcon(ClusterFinderCore.iconDir + "/restore_24.png");
    private static final Icon xicIcon = new ImageIcon(ClusterFinderCore.iconDir + "/xic_24.png");
    private static final Icon clearXicIcon = new ImageIcon(ClusterFinderCore.iconDir + "/clearxic_24.png");
    private static final Icon averageMsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/avgSpectrum_24.png");
    private static final Icon clearAverageMsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/clearAvgSpectrum_24.png");
    private static final Icon searchIcon = new ImageIcon(ClusterFinderCore.iconDir + "/targetSearch32.png");
    private static final Icon dataTableIcon = new ImageIcon(ClusterFinderCore.iconDir + "/dataTable.png");
    private static final Icon exportLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExport.png");
    private static final Icon saveToDatabaseIcon = new ImageIcon(ClusterFinderCore.iconDir + "/saveToDatabase_32.png");
    private static final Icon libraryEditorIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryManage.png");
    private static final Icon exportResultsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/Rexport.png");
    private static final Icon calculatorIcon = new ImageIcon(ClusterFinderCore.iconDir + "/calculator.png");
    private static final Icon helpIcon = new ImageIcon(ClusterFinderCore.iconDir + "/help.png");
    private static final Icon exitIcon = new ImageIcon(ClusterFinderCore.iconDir + "/cancel16.png");

    /**
     * The same 35x35 size is used both for every button and for the gaps made by addSeparator.
     */
    private static final Dimension buttonDimension = new Dimension(35, 35);

    /**
     * This button starts in the "expand" state and is flipped by treeExpanded and treeCollapsed.
     */
    private JButton expandCollapseButton;
    /**
     * This button starts by offering grouping by type, which matches a tree that is first grouped
     * by file.
     */
    private JButton groupButton;

    public DataExaminerToolbar(DataExaminerPanel panel) {
        super(panel);

        // This command is literal text rather than a DataExaminerPanel constant, so any change to
        // it must be matched wherever the command string is compared. The same applies to the
        // other literal commands below.
        add("Save project", saveIcon, "Save project");
        addSeparator(buttonDimension);
        expandCollapseButton = add(DataExaminerPanel.EXPAND_TREE, expandTreeIcon, "Expand all bins");
        groupButton = add(DataExaminerPanel.GROUP_TREE_BY_TYPE, byTypeIcon, "Group items by type");
        add("Sort by name", sortByNameIcon, "Sort features by name");
        add("Sort by neutral mass", sortByMassIcon, "Sort features by neutral mass");
        add(DataExaminerPanel.SHOW_FEATURE_FILTER, filterIcon, "Filter features");
        add(DataExaminerPanel.SHOW_ALL_FEATURES, showAllIcon, "Show all features");
        addSeparator(buttonDimension);
        add(DataExaminerPanel.CREATE_XIC, xicIcon, "Extract chromatogram");
        add(DataExaminerPanel.CLEAR_XIC, clearXicIcon, "Clear chromatogram panel");
        add(DataExaminerPanel.AVERAGE_MS, averageMsIcon, "Average MS");
        add(DataExaminerPanel.CLEAR_AVERAGE_MS, clearAverageMsIcon, "Clear average MS");
        addSeparator(buttonDimension);
        add(DataExaminerPanel.RUN_COMPOUND_SEARCH, searchIcon, "Run compound search");
        add(DataExaminerPanel.SHOW_DATA_TABLE, dataTableIcon, "Show data table");
        add(DataExaminerPanel.EXPORT_LIBRARY, exportLibraryIcon, "Export library");
        add(DataExaminerPanel.SAVE_LIBRARY_TO_DATABASE, saveToDatabaseIcon, "Save library to database");
        add("Show compound library database editor", libraryEditorIcon, "Show compound library database editor");
        add(DataExaminerPanel.EXPORT_RESULTS, exportResultsIcon, "Export results");
        addSeparator(buttonDimension);
        add("Show MS calculator", calculatorIcon, "Show MS calculator");
        // The help button is kept in a local variable only so the F1 binding can be attached to
        // it.
        JButton helpButton = add("Show help window", helpIcon, "Show help window");
        ShowHelpAction shAction = new ShowHelpAction();
        // WHEN_IN_FOCUSED_WINDOW makes F1 fire while any component of the window has focus, not
        // only the button. The action's NAME value is the key that links this input map entry to
        // the action map entry on the next line.
        helpButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), shAction.getValue(AbstractAction.NAME));
        helpButton.getActionMap().put(shAction.getValue(AbstractAction.NAME), shAction);
        add("Exit program", exitIcon, "Exit program");
    }

    private JButton add(String command, Icon icon, String toolTip) {
        // All buttons go through this helper so they share the listener and size; the returned
        // button lets the callers above keep or rebind it.
        return IroaGUI.addButton(this, null, icon, commandListener, command, toolTip, buttonDimension);
    }

    /**
     * Change button to "collapse tree".
     */
    public void treeExpanded() {
        expandCollapseButton.setIcon(collapseTreeIcon);
        // After this swap, the next click sends COLLAPSE_TREE. Icon, command and tooltip are
        // changed together so they always agree.
        expandCollapseButton.setActionCommand(DataExaminerPanel.COLLAPSE_TREE);
        expandCollapseButton.setToolTipText("Collapse all bins");
    }

    /**
     * Change button to "expand tree".
     */
    public void treeCollapsed() {
        expandCollapseButton.setIcon(expandTreeIcon);
        expandCollapseButton.setActionCommand(DataExaminerPanel.EXPAND_TREE);
        expandCollapseButton.setToolTipText("Expand all bins");
    }

    /**
     * The tree is grouped by file, so the button offers grouping by type.
     */
    public void treeGroupedByFile() {
        groupButton.setIcon(byTypeIcon);
        groupButton.setActionCommand(DataExaminerPanel.GROUP_TREE_BY_TYPE);
        // Unlike the expand button, the tooltip here is the command constant's own text.
        groupButton.setToolTipText(DataExaminerPanel.GROUP_TREE_BY_TYPE);
    }

    /**
     * The tree is grouped by type, so the button offers grouping by file.
     */
    public void treeGroupedByType() {
        // The icon shows the grouping the button will switch to (by file), not the current one.
        groupButton.setIcon(byFileIcon);
        groupButton.setActionCommand(DataExaminerPanel.GROUP_TREE_BY_FILE);
        groupButton.setToolTipText(DataExaminerPanel.GROUP_TREE_BY_FILE);
    }
}
