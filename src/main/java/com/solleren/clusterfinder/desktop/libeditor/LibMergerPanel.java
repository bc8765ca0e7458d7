/*
 * Library-merging panel that adds a toolbar to the inherited LEPanel layout and dispatches the
 * toolbar's commands through actionPerformed. Appending runs in the background: the chosen files
 * go to a MassSpecLibraryImportTask on the shared task controller with this panel as listener, and
 * statusChanged appends each library the task created once it finishes. Both export commands
 * gather the features held in column 2 of the table. They hand them to one LibraryDumpFrame in
 * MERGE mode, which is created hidden in the constructor and reused for every export.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.msmls.export.LibraryDumpFrame;
import com.solleren.clusterfinder.desktop.msmls.export.LibraryExportMode;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportTask;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class LibMergerPanel extends LEPanel {

    private LibMergerToolbar lmToolbar;
    private LibraryDumpFrame libraryDumpFrame;
    private File baseDir;

    public LibMergerPanel() {
        super();
        lmToolbar = new LibMergerToolbar(this);
        this.add(lmToolbar, BorderLayout.NORTH);
        libraryDumpFrame = new LibraryDumpFrame(LibraryExportMode.MERGE);
        libraryDumpFrame.setLocationRelativeTo(null);
        libraryDumpFrame.setVisible(false);

        // The home directory preference sets the folder where the file chooser opens.
        baseDir = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();
    }

    @Override
    public void statusChanged(TaskEvent e) {
        // Only finished events from a source whose class is exactly MassSpecLibraryImportTask are
        // handled, so events from a subclass are ignored. The created objects are cast to a
        // CompoundLibrary array.
        if (e.getStatus() == TaskStatus.FINISHED && e.getSource().getClass().equals(MassSpecLibraryImportTask.class)) {
            for (CompoundLibrary cl : (CompoundLibrary[]) e.getSource().getCreatedObjects()) {
                appendLibrary(cl);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // Each command string matches one set on a LibMergerToolbar button; unknown commands do
        // nothing.
        String command = event.getActionCommand();

        if (command.equals("EXPORT_LIBRARY")) {
            exportLibrary();
        }

        if (command.equals("EXPORT_LIBRARY_FILTERED")) {
            exportFilteredLibrary();
        }

        if (command.equals("SHOW_MS_CALC")) {
            MainWindow.msCalculator.setVisible(true);
        }

        if (command.equals("APPEND_LIBRARY")) {
            appendLibrariesToList();
        }

        if (command.equals("RESET_LIBRARY")) {
            resetPanel();
        }

    }

    @Override
    protected void exportFilteredLibrary() {

        ArrayList<CompoundFeature> cFeatures = new ArrayList<>();
        ArrayList<LibraryFeature> lFeatures = new ArrayList<>();

        // Walks the view rows and maps each one to its model row, so only rows that pass the
        // table's current filter are exported, in view order. The active flag is not checked here.
        for (int row = 0; row < libListTable.getRowCount(); row++) {

            Object feature = libListTable.getModel().getValueAt(libListTable.convertRowIndexToModel(row), 2);

            if (feature instanceof CompoundFeature) {
                cFeatures.add((CompoundFeature) feature);
            }
            if (feature instanceof LibraryFeature) {
                lFeatures.add((LibraryFeature) feature);
            }

        }

        libraryDumpFrame.setExportFeatures(cFeatures, lFeatures);
        libraryDumpFrame.setVisible(true);
    }

    @Override
    protected void exportLibrary() {

        ArrayList<CompoundFeature> cFeatures = new ArrayList<>();
        ArrayList<LibraryFeature> lFeatures = new ArrayList<>();

        // Unlike the filtered export, this visits every model row regardless of filtering. A
        // feature is included only if its own isActive flag is true; the Enabled cell value is not
        // consulted.
        for (int row = 0; row < libListTable.getModel().getRowCount(); row++) {

            Object feature = libListTable.getModel().getValueAt(row, 2);

            if (feature instanceof CompoundFeature && ((CompoundFeature) feature).isActive()) {
                cFeatures.add((CompoundFeature) feature);
            }
            if (feature instanceof LibraryFeature && ((LibraryFeature) feature).isActive()) {
                lFeatures.add((LibraryFeature) feature);
            }

        }

        libraryDumpFrame.setExportFeatures(cFeatures, lFeatures);
        libraryDumpFrame.setVisible(true);
    }

    /**
     * Returns null when the dialog is cancelled or fails, otherwise the selected files. The choice
     * is limited to the CEF extension because the accept-all filter is removed.
     */
    private File[] getSelectedLibraries() {

        File[] selectedLibs = null;

        // Open file chooser
        JFileChooser chooser = new JFileChooser(baseDir);
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new FileNameExtensionFilter("Library files", LibraryFormat.CEF.getExtension()));
        int returnVal = chooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            selectedLibs = chooser.getSelectedFiles();
        }

        return selectedLibs;
    }
    
    private void appendLibrariesToList(){
        
        File selectedLibs[] = getSelectedLibraries();
        
        // Nothing is started when no file was chosen; otherwise the import runs through the task
        // controller and its results arrive later through statusChanged.
        if(selectedLibs != null && selectedLibs.length > 0){
            MassSpecLibraryImportTask lit = new MassSpecLibraryImportTask(selectedLibs, true);
            lit.addTaskListener(this);
            ClusterFinderCore.getTaskController().addTask(lit);
        }
        
    }
    

}
