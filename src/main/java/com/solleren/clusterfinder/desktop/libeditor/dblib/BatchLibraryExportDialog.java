/*
 * A modal dialog where the user ticks database libraries in a table and chooses one directory to
 * export them to. A vertical split pane puts the library table, with Select all and Deselect all
 * buttons handled by this dialog, above a directory-only file chooser whose own buttons are
 * hidden. The Export button's event goes to the listener given to the constructor, which can then
 * read the choices through getSelectedLibraries and getExportDirectory. populateLibraryTable fills
 * the table from the database, and Cancel or Escape only hides the dialog.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.utils.DatabaseUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class BatchLibraryExportDialog extends JDialog implements ActionListener {

    private LibraryInfoTable libraryInfoTable;
    private JSplitPane splitPane;
    private JScrollPane scrollPane;
    private JFileChooser fileChooser;
    /**
     * Set on the first paint, so the divider is reset only once and later user drags of the
     * divider are kept.
     */
    private boolean painted;
    private JPanel panel;
    private JButton exportButton;
    private JButton cancelButton;
    private JPanel buttonPanel;
    private JPanel libraryButtonPanel;
    private JButton selectAllButton;
    private JButton deselectAllButton;

    private static final String SELECT_ALL = "Select all";
    private static final String DESELECT_ALL = "Deselect all";

    /**
     * parentFrame is cast to Frame to become the dialog's owner, so the object passed must be both
     * a Frame and an ActionListener or a ClassCastException is thrown. It also receives the Export
     * button's events.
     */
    public BatchLibraryExportDialog(ActionListener parentFrame) {
        super((Frame) parentFrame, "Batch export libraries", true);
        setPreferredSize(new Dimension(600, 800));
        setSize(new Dimension(600, 800));
        painted = false;

        splitPane = new JSplitPane();
        // A proportional divider location has no effect while the split pane is not yet realized
        // on screen, which is why paint sets it again on the first paint.
        splitPane.setDividerLocation(0.5);
        splitPane.setResizeWeight(0.5);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        panel = new JPanel(new BorderLayout(0, 0));
        panel.setPreferredSize(new Dimension(600, 400));
        panel.setSize(new Dimension(600, 400));
        libraryInfoTable = new LibraryInfoTable();
        scrollPane = new JScrollPane(libraryInfoTable);
        scrollPane.setSize(new Dimension(600, 400));
        scrollPane.setViewportView(libraryInfoTable);
        scrollPane.setPreferredSize(new Dimension(600, 400));

        panel.add(scrollPane, BorderLayout.CENTER);
        splitPane.setLeftComponent(panel);

        libraryButtonPanel = new JPanel();
        FlowLayout libraryButtonLayout = (FlowLayout) libraryButtonPanel.getLayout();
        libraryButtonLayout.setAlignment(FlowLayout.RIGHT);
        panel.add(libraryButtonPanel, BorderLayout.SOUTH);

        deselectAllButton = new JButton(DESELECT_ALL);
        deselectAllButton.setActionCommand(DESELECT_ALL);
        deselectAllButton.addActionListener(this);
        libraryButtonPanel.add(deselectAllButton);

        selectAllButton = new JButton(SELECT_ALL);
        selectAllButton.setActionCommand(SELECT_ALL);
        selectAllButton.addActionListener(this);
        libraryButtonPanel.add(selectAllButton);

        fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // With the chooser's approve and cancel buttons hidden, its selection is only read when
        // getExportDirectory is called.
        fileChooser.setControlButtonsAreShown(false);
        splitPane.setRightComponent(fileChooser);

        buttonPanel = new JPanel();
        FlowLayout buttonLayout = (FlowLayout) buttonPanel.getLayout();
        buttonLayout.setAlignment(FlowLayout.RIGHT);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        exportButton = new JButton("Export");
        exportButton.setActionCommand("Export multiple libraries");
        // Export is routed to the parent and not to this dialog's actionPerformed; the action
        // command "Export multiple libraries" is what identifies it there.
        exportButton.addActionListener(parentFrame);
        buttonPanel.add(exportButton);

        cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);

        // The root pane is reached through the button, which is already inside this dialog's
        // content pane; making Export the default button lets Enter trigger it.
        JRootPane rootPane = SwingUtilities.getRootPane(exportButton);
        rootPane.setDefaultButton(exportButton);

        // Shared by Cancel and the Escape key; hiding rather than disposing keeps the dialog, its
        // table and its chooser state for the next time it is shown.
        ActionListener escListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };

        cancelButton.addActionListener(escListener);
        rootPane.registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack();

        setLocationRelativeTo(null);
        setVisible(false);
    }


    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (!painted) {
            painted = true;
            splitPane.setDividerLocation(0.5);
            splitPane.setResizeWeight(0.5);
        }
    }

    /**
     * With no directory selected, the chooser's current directory is used, so a user who has only
     * navigated into a folder exports into that folder.
     */
    public File getExportDirectory() {
        File exportDir = fileChooser.getSelectedFile();
        if (exportDir == null) {
            exportDir = fileChooser.getCurrentDirectory();
        }
        return exportDir;
    }

    /**
     * Column 0 holds each row's Boolean tick and column 1 its DatabaseLibrary; the unboxing cast
     * throws if a tick cell is null. The set is empty when no row is ticked.
     */
    public Set<DatabaseLibrary> getSelectedLibraries() {
        Set<DatabaseLibrary> selected = new HashSet<>();
        for (int i = 0; i < libraryInfoTable.getRowCount(); i++) {
            if ((boolean)libraryInfoTable.getValueAt(i, 0)){
                selected.add((DatabaseLibrary) libraryInfoTable.getValueAt(i, 1));
            }
        }
        return selected;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        // Both tests run independently, and any other command changes nothing.
        if (command.equals(SELECT_ALL)) {
            for (int i = 0; i < libraryInfoTable.getRowCount(); i++) {
                libraryInfoTable.setValueAt(true, i, 0);
            }
        }

        if (command.equals(DESELECT_ALL)) {
            for (int i = 0; i < libraryInfoTable.getRowCount(); i++) {
                libraryInfoTable.setValueAt(false, i, 0);
            }
        }
    }

    /**
     * Positive and negative polarity libraries are merged into one set before it replaces the
     * table model. A load that throws is printed and skipped, so the other polarity is still
     * shown. Merging identical libraries depends on DatabaseLibrary's equals and hashCode.
     */
    public void populateLibraryTable() {
        Set<DatabaseLibrary> libraries = new HashSet<>();

        DatabaseLibrary[] libs = null;
        try {
            libs = DatabaseUtils.loadLibrariesForPolarity(Polarity.Positive);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (libs != null) libraries.addAll(Arrays.asList(libs));

        try {
            libs = DatabaseUtils.loadLibrariesForPolarity(Polarity.Negative);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (libs != null) libraries.addAll(Arrays.asList(libs));

        libraryInfoTable.setModelFromLibList(libraries);
    }

}
