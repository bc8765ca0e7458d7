/*
 * Toolbar for the mass calculator, built on CommonToolbar. It also holds an adduct list icon
 * loaded from the core icon directory, and a 26 by 26 button size.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class MsCalcToolbar extends CommonToolbar {

    private JButton showAdductEditorButton;
    private static final Icon adductListIcon =
            new ImageIcon(ClusterFinderCore.iconDir + "/adductList_24.png");

    private final static Dimension buttonDimension = new Dimension(26, 26);

    /**
     * Hands the command listener to CommonToolbar, which receives the toolbar's button commands.
     */
    public MsCalcToolbar(ActionListener commandListener) {
        super(commandListener);
    }
}
