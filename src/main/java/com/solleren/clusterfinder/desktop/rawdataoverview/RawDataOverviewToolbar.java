/*
 * Builds the raw data overview toolbar on top of CommonToolbar: an expand/collapse tree button, a
 * group of four chromatogram and average-spectrum buttons, and a help button, split by separators
 * and all sized 26 by 26 pixels. Every button reports clicks to commandListener, inherited from
 * CommonToolbar. treeExpanded and treeCollapsed only change the look and action command of the
 * tree button, so the caller must invoke them after it changes the tree for the button to offer
 * the opposite action. F1 anywhere in the focused window runs the help action.
 */
package com.solleren.clusterfinder.desktop.rawdataoverview;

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
import javax.swing.KeyStroke;

/**
 * RawDataOverviewToolbar contains the buttons of the raw data overview.
 * 
 */
public class RawDataOverviewToolbar extends CommonToolbar {

    

    /**
     * Icons are static, so each image is loaded once from ClusterFinderCore.iconDir when the class
     * initializes and is shared by every toolbar instance.
     */
    private static final Icon xicIcon = new ImageIcon(ClusterFinderCore.iconDir + "/xic_24.png");
    private static final Icon clearXicIcon = new ImageIcon(ClusterFinderCore.iconDir + "/clearxic_24.png");
    private static final Icon averageSpectrumIcon = new ImageIcon(ClusterFinderCore.iconDir + "/avgSpectrum_24.png");
    private static final Icon clearAverageSpectrumIcon = new ImageIcon(ClusterFinderCore.iconDir + "/clearAvgSpectrum_24.png");
    private static final Icon expandTreeIcon = new ImageIcon(ClusterFinderCore.iconDir + "/expandTree_24.png");
    private static final Icon collapseTreeIcon = new ImageIcon(ClusterFinderCore.iconDir + "/collapseTree_24.png");
    private static final Icon helpIcon = new ImageIcon(ClusterFinderCore.iconDir + "/help_24.png");

    /**
     * One shared size for all buttons and both separators keeps the toolbar evenly spaced.
     */
    private static final Dimension buttonDimension = new Dimension(26, 26);
    
    /**
     * Instance field initializers run right after the CommonToolbar constructor returns and before
     * the constructor body below, so this button is placed ahead of the first separator and can
     * already use commandListener if the superclass set it.
     */
    private JButton expandCollapseTreeButton =
            IroaGUI.addButton(this, null,
                    expandTreeIcon, commandListener, "Expand tree",
                    "Expand tree",buttonDimension);
    private JButton xicButton;
    private JButton clearXicButton;
    private JButton averageSpectrumButton;
    private JButton clearAverageSpectrumButton;
    private JButton helpButton;

    private ShowHelpAction shAction;

    /**
     * Constructor for the toolbar
     * @param listener An ActionListener that receives button clicks.
     */
    public RawDataOverviewToolbar(ActionListener listener) {
        super(listener);

        // add other buttons with separator between the two sets
        addSeparator(buttonDimension);

        xicButton = IroaGUI.addButton(this, null, xicIcon, commandListener, "Extract chromatogram",
                "Extract chromatogram", buttonDimension);
        clearXicButton = IroaGUI.addButton(this, null, clearXicIcon, commandListener, "Clear chromatogram panel",
                "Clear chromatogram panel", buttonDimension);
        averageSpectrumButton = IroaGUI.addButton(this, null, averageSpectrumIcon,commandListener, "Extract average MS",
                "Extract average MS", buttonDimension);
        clearAverageSpectrumButton = IroaGUI.addButton(this, null, clearAverageSpectrumIcon, commandListener, "Clear average MS panel",
                "Clear average MS panel", buttonDimension);
        
        // The second separator sets the help button apart at the end of the toolbar.
        addSeparator(buttonDimension);



        helpButton = IroaGUI.addButton(this, null, helpIcon, commandListener, "Show help window",
                "Show help window", buttonDimension);

        // F1 is bound to the help action through the button's input and action maps, keyed by the
        // action's name; WHEN_IN_FOCUSED_WINDOW makes the key work wherever focus is in the
        // window, and the key calls ShowHelpAction itself rather than going through
        // commandListener.
        shAction = new ShowHelpAction();
        helpButton.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                shAction.getValue(Action.NAME));
        helpButton.getActionMap().put(shAction.getValue(Action.NAME), shAction);


    }

    /**
     * Change button to "collapse tree".
     */
    public void treeExpanded() {
        // Only the button changes here; the listener must treat the new command "Collapse tree" as
        // a request to collapse, since it now differs from the initial command.
        expandCollapseTreeButton.setIcon(collapseTreeIcon);
        expandCollapseTreeButton.setActionCommand("Collapse tree");
        expandCollapseTreeButton.setToolTipText("Collapse all bins");
    }

    /**
     * Change button to "expand tree"
     */
    public void treeCollapsed() {
        // Restores the initial icon and the command "Expand tree", so the button toggles back and
        // forth with treeExpanded.
        expandCollapseTreeButton.setIcon(expandTreeIcon);
        expandCollapseTreeButton.setActionCommand("Expand tree");
        expandCollapseTreeButton.setToolTipText("Expand all bins");
    }

    
}
