/*
 * Modal dialog that lists the MLS libraries and exports the selected one to an SDF file. Pressing
 * Export with a row selected opens a save chooser preset to SDF files. On approval it hands a
 * LibrarySDFExportTask to the task controller and closes. Cancel, Escape or a declined chooser
 * leave the project untouched; Enter triggers the export through the default button.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner.libexport;

import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.desktop.msmls.plexdesigner.libselect.MlsLibraryListingTable;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msmls.LibrarySDFExportTask;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MlsLibraryExportDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 5878196359866775795L;

    /**
     * Loaded once per class from the application's icon directory.
     */
    private static final Icon exportLibraryIcon = new ImageIcon(ClusterFinderCore.iconDir + "/LibraryExport.png");

    private JButton saveButton;
    private MlsLibraryListingTable table;

    /**
     * Action command that actionPerformed matches to recognise the export button.
     */
    public static final String EXPORT_MLS_LIBRARY_TO_SDF = "Export MLS library compounds in SDF format";

    public MlsLibraryExportDialog() {
        this.setTitle("Export MLS library to SDF");
        this.setIconImage(((ImageIcon) exportLibraryIcon).getImage());

        this.setPreferredSize(new Dimension(300, 300));
        this.setSize(new Dimension(300, 300));
        // Application-modal: other windows of the application are blocked until this dialog
        // closes.
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        this.setResizable(true);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel dataPanel = new JPanel();
        dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        this.getContentPane().add(dataPanel, BorderLayout.CENTER);
        dataPanel.setLayout(new BorderLayout(0, 0));

        table = new MlsLibraryListingTable();
        JScrollPane scrollPane = new JScrollPane(table);
        dataPanel.add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        FlowLayout flowLayout = (FlowLayout) buttonPanel.getLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        JButton btnCancel = new JButton("Cancel");

        buttonPanel.add(btnCancel);

        saveButton = new JButton("Export MLS library");
        saveButton.setActionCommand(EXPORT_MLS_LIBRARY_TO_SDF);
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // Shared by the Cancel button and the Escape key so both simply dispose the dialog.
        ActionListener cancelAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        };
        btnCancel.addActionListener(cancelAction);

        JRootPane rootPane = SwingUtilities.getRootPane(saveButton);
        // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child component has focus.
        rootPane.registerKeyboardAction(cancelAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.setDefaultButton(saveButton);

        pack();
    }

    /**
     * Preselects a row by dataset id; if no library has that id, the selection stays as it was.
     */
    public void selectLibrary(int standardLibraryId) {
        table.selectLibrary(standardLibraryId);
    }

    public StandardLibrary getSelectedLibrary() {
        return table.getSelectedLibrary();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(EXPORT_MLS_LIBRARY_TO_SDF)) {
            StandardLibrary lib = table.getSelectedLibrary();

            // No row selected means there is nothing to export, so the click is ignored.
            if (lib == null)
                return;

            JFileChooser chooser = new JFileChooser(ClusterFinderCore.library);
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            chooser.setBorder(new EmptyBorder(10, 10, 10, 10));
            // The chooser's own events carry its commands rather than the export command, so they
            // fall through the check in this method.
            chooser.addActionListener(this);
            // With the accept-all filter removed, the SDF filter below is the only one offered.
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            chooser.getActionMap().get("viewTypeDetails").actionPerformed(null); // show file-details

            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "SDF files", "SDF", "sdf");
            chooser.addChoosableFileFilter(filter);

            // Suggests the library's dataset name with an .SDF suffix, e.g. a library named Lib1
            // gives Lib1.SDF in the start directory.
            chooser.setSelectedFile(new File(lib.getDatasetName() + ".SDF"));

            int ret = chooser.showSaveDialog(getContentPane());
            // Any result other than approval, such as cancelling the chooser, keeps the dialog
            // open for another try.
            if (ret == JFileChooser.APPROVE_OPTION) {
                LibrarySDFExportTask task = new LibrarySDFExportTask(lib, chooser.getSelectedFile());
                ClusterFinderCore.getTaskController().addTask(task);

                // The dialog closes right after the task is queued, without waiting for the export
                // to finish.
                dispose();
            }
        }
    }
}
