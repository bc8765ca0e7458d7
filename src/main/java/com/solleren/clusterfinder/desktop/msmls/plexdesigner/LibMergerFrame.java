/*
 * Window hosting a LibMergerPanel for merging existing libraries. It is built hidden, and closing
 * it only hides it, so the same frame and its panel state can be shown again.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.desktop.libeditor.LibMergerPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class LibMergerFrame extends JFrame {
    private LibMergerPanel libMergerPanel;

    /**
     * Create the frame.
     */
    public LibMergerFrame() {
        super("Merge existing libraries");
        setResizable(true);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        libMergerPanel = new LibMergerPanel();
        getContentPane().add(libMergerPanel, BorderLayout.CENTER);
        // Packing first gives the frame its size, which setLocationRelativeTo(null) uses to centre
        // it on screen.
        pack();
        setLocationRelativeTo(null);
        setVisible(false);
    }
}
