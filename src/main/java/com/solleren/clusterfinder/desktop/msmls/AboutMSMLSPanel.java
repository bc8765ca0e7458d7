/*
 * Builds a fixed-size white panel with a logo image at the top, an HTML description with a website
 * link and the running program's version in the centre, and a bold notice at the bottom. The
 * constructor assembles everything once. The static icon and dimensions are created when the class
 * is first used and shared by all instances.
 */
package com.solleren.clusterfinder.desktop.msmls;

import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AboutMSMLSPanel extends JPanel {
    /**
     * The icon is loaded from the application's icon directory during class initialization. If the
     * file is missing, ImageIcon gives an empty icon and does not throw.
     */
    final static Icon iroaIcon = new ImageIcon(ClusterFinderCore.iconDir + "/IROAlogo.png");
    final static Dimension buttonDimension = new Dimension(655, 80);
    final static Dimension panelDimension = new Dimension(700, 400);
    
    public AboutMSMLSPanel() {
        super(new BorderLayout());

        setBorder(new EmptyBorder(10, 10, 10, 10));
        // Preferred, minimum and current size are all set to 700 by 400, so a layout that honours
        // any of them shows the panel at that size however long the text is.
        setPreferredSize(panelDimension);
        setMinimumSize(panelDimension);
        setSize(panelDimension);
        setBackground(Color.WHITE);

        JLabel picLabel = new JLabel(iroaIcon);
        add(picLabel, BorderLayout.NORTH);

        // The leading html tag makes JLabel render the string as HTML. The newline characters
        // therefore have no effect, and the div elements decide the line breaks. The version
        // string is appended last so it appears below the website link.
        String labelText = "<html><div><font size=+1>IROA technology is a protocol \n"
                + "which makes metabolic profiling and metabolomics so easy \n"
                + "to do that anyone can do it in less time than it currently \n"
                + "takes to prepare the samples for shipment to an expensive CRO. \n"
                + "</font></div>\n"
                + "<div><font size=+1>ClusterFinder&trade; LibraryBuilder provides the necessary software tools \n"
                + "to create and manage compound MS and MS/MS libraries for ClusterFinder&trade;.\n"
                + "</font></div>\n"
                + "<h4>Website</h4>\n"
                + "<div>\n"
                + "<a href=\"http://www.vendor.example\" target=\"_blank\">http://www.vendor.example</a>\n"
                + "</div><br><div>\n"
                + ClusterFinderCore.getClusterFinderVersion() + "<br></div>\n";
        
        JLabel aboutText = new JLabel(labelText);
        this.add(aboutText, BorderLayout.CENTER);

        JLabel copyRight = new JLabel("<html><b> Sample Works LLC 2013");
        this.add(copyRight, BorderLayout.SOUTH);
    }
}
