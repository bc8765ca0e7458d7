/*
 * Shows a QuantDataTable in a scrolling window titled "Quantitative data". The table shows only
 * the model's default column until populateFromDiscoveryProject is called, and each call rereads
 * the current project. Closing hides the frame, so the same frame and table can be shown again.
 */
package com.solleren.clusterfinder.desktop.datatable;

import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

//includes a jtable and a scroll pane
public class QuantTableFrame extends JFrame {
    /**
     * Loaded once for the class from the icon directory path.
     */
    private static final ImageIcon frameIcon = new ImageIcon(
            ClusterFinderCore.iconDir + "/dataTable.png");

    private JScrollPane scrollPane;
    private QuantDataTable dataTable;

    public QuantTableFrame() {
        super("Quantitative data");
        setIconImage(frameIcon.getImage());
        setSize(new Dimension(800, 600));
        setPreferredSize(new Dimension(800, 600));
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setLocationRelativeTo(null);

        dataTable = new QuantDataTable();
        scrollPane = new JScrollPane(dataTable);
        scrollPane.setViewportView(dataTable);
        scrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.getContentPane().add(scrollPane, BorderLayout.CENTER);

    }

    /**
     * Safe to call repeatedly, since the model clears its rows before rebuilding them.
     */
    public void populateFromDiscoveryProject() {
        dataTable.setModelFromDiscoveryProject();
    }
}
