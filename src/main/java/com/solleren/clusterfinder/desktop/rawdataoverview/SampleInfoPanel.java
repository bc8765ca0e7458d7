package com.solleren.clusterfinder.desktop.rawdataoverview;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * SampleInfoPanel to show information about the samples currently in use.
 * 
 */
public class SampleInfoPanel extends JPanel {

    /**
     * Holds only one fixed text label. No sample data is displayed.
     */
    public SampleInfoPanel(){
        // add a temporary label
        JLabel tempLabel = new JLabel("Sample information");
        add(tempLabel);
    }
}
