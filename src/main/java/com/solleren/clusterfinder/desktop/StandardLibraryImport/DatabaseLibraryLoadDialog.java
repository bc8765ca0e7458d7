/*
 * Modal dialog that shows one selector row per acquisition method of the current project and, on
 * confirm, queues a database load task for each method whose chosen library differs from the one
 * it already has. The constructor leaves the selector panel empty, so updateUiFromCurrentProject
 * must rebuild the rows from the project before the dialog is shown. The dialog listens to every
 * task it queues. When a task finishes, statusChanged stores the loaded library for its method
 * with that method's polarity, and refreshes the main window's library editor if that method is
 * the active one.
 */
package com.solleren.clusterfinder.desktop.StandardLibraryImport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryLoadFromDatabaseTask;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Dialog window to select acquisition method - library pairs for loading
 *
 */
public class DatabaseLibraryLoadDialog extends JDialog implements ActionListener, TaskListener{

    private ClusterFinderProject currentProject = null;
    private JPanel panel;
    private JButton cancelButton;
    private JButton importButton;
    private JPanel selectorPanel;
    
    public static final String LIB_LOAD_COMMAND = "Load libraries";
    public static final String CANCEL_COMMAND = "Cancel";
    
    /**
     * Create the dialog.
     */
    public DatabaseLibraryLoadDialog() {
        super(ClusterFinderCore.getMainWindow(), "Load libraries from database", true);
        setLocationRelativeTo(null);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        GridBagLayout gbl_buttonPanel = new GridBagLayout();
        gbl_buttonPanel.columnWidths = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        gbl_buttonPanel.rowHeights = new int[]{0, 0};
        // Only column 9 has weight, so it takes all extra width. Because the import button spans
        // columns 8–9 with horizontal fill, it stretches, while Cancel in column 6 keeps its
        // preferred size.
        gbl_buttonPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        gbl_buttonPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        buttonPanel.setLayout(gbl_buttonPanel);
        {

            cancelButton = new JButton("Cancel");
            cancelButton.setActionCommand(CANCEL_COMMAND);
            cancelButton.addActionListener(this);
            GridBagConstraints gbc_cancelButton = new GridBagConstraints();
            gbc_cancelButton.insets = new Insets(0, 0, 0, 5);
            gbc_cancelButton.gridx = 6;
            gbc_cancelButton.gridy = 0;
            buttonPanel.add(cancelButton, gbc_cancelButton);
        }
        {
            importButton = new JButton("Load libraries");
            importButton.setActionCommand(LIB_LOAD_COMMAND);
            importButton.addActionListener(this);
            GridBagConstraints gbc_importButton = new GridBagConstraints();
            gbc_importButton.gridwidth = 2;
            gbc_importButton.fill = GridBagConstraints.HORIZONTAL;
            gbc_importButton.gridx = 8;
            gbc_importButton.gridy = 0;
            buttonPanel.add(importButton, gbc_importButton);
        }
        {
            selectorPanel = new JPanel();
            selectorPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            getContentPane().add(selectorPanel, BorderLayout.WEST);
            selectorPanel.setLayout(new BoxLayout(selectorPanel, BoxLayout.Y_AXIS));
        }
        // This works only after the button is in the content pane, since otherwise no root pane is
        // found. Setting the default button makes Enter trigger the load.
        JRootPane rootPane = SwingUtilities.getRootPane(importButton);
        rootPane.setDefaultButton(importButton);
        
        ActionListener escListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape hide the dialog whichever child has focus, matching
        // Cancel.
        rootPane.registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // Packing before positioning lets the centring use the dialog's final size.
        this.pack();
        this.setLocationRelativeTo(ClusterFinderCore.getMainWindow());
        setVisible(false);
    }

    @Override
    public void statusChanged(TaskEvent e) {
        // Only FINISHED events are handled, so other statuses leave the project untouched.
        if (e.getStatus() == TaskStatus.FINISHED){
            // This is an exact class comparison, so events from subclasses of the load task are
            // ignored.
            if (e.getSource().getClass().equals(MassSpecLibraryLoadFromDatabaseTask.class)){
                MassSpecLibraryLoadFromDatabaseTask task = (MassSpecLibraryLoadFromDatabaseTask)e.getSource();
                
                CompoundLibrary newLibrary = task.getActiveLibrary();
                // The library takes its polarity from the method it was loaded for before it is
                // stored.
                newLibrary.setPolarity(task.getLibraryMethod().getMethodPolarity());
                
                // The project is looked up when the task finishes, not when it was queued.
                ClusterFinderCore.getCurrentProject().setCompoundLibraryForMethod(newLibrary, task.getLibraryMethod());
                
                // update the library view if the loaded library is the active library
                
                if (task.getLibraryMethod().equals(ClusterFinderCore.getCurrentProject().getActiveAcquisitionMethod())){
                    // The editor is given the task's DatabaseLibrary rather than the
                    // CompoundLibrary stored above.
                    MainWindow.libraryDatabaseEditor.setActiveDatabaseLibrary(task.getDblibrary());
                    MainWindow.libraryDatabaseEditor.showActiveLibrary();
                }   
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // A command matches at most one of these checks; unknown commands do nothing.
        if (command.equals(LIB_LOAD_COMMAND))
            loadSelectedLibraries();
        if (command.equals(CANCEL_COMMAND))
            setVisible(false);
    }

    private void loadSelectedLibraries() {
        // Hiding first closes the modal dialog at once; the loading itself runs through the task
        // controller.
        setVisible(false);
        for (Component c : selectorPanel.getComponents()){
            // Components other than selector rows are skipped.
            if (c instanceof MethodLibrarySelectionPanel){
                MethodLibrarySelectionPanel mls = (MethodLibrarySelectionPanel)c;
                DatabaseLibrary dbl = mls.getSelectedLibrary();
                CompoundLibrary methodLib = ClusterFinderCore.getCurrentProject().getCompoundLibraryForMethod(mls.getAcqMethod());
                
                boolean loadLib = true;
                
                // Example: the method holds a library with id X. If X is selected again, nothing
                // is queued; a different id, or no current library, queues a load. With no
                // selection nothing is queued and the existing library stays.
                if (methodLib != null && dbl != null){
                    if (methodLib.getLibraryId().equals(dbl.getLibraryId())){
                        loadLib = false;
                    }
                }
                
                if (dbl != null && loadLib){
                    MassSpecLibraryLoadFromDatabaseTask loadTask = new MassSpecLibraryLoadFromDatabaseTask(dbl);                 
                    loadTask.setLibraryMethod(mls.getAcqMethod());
                    // Registering the dialog as listener routes the finished task back to
                    // statusChanged.
                    loadTask.addTaskListener(this);
                    ClusterFinderCore.getTaskController().addTask(loadTask);
                }
            }
        }
    }

    public void updateUiFromCurrentProject() {
        
        ClusterFinderProject currentProject = ClusterFinderCore.getCurrentProject();
       
        // Old rows are removed so that repeated calls do not stack duplicates.
        this.selectorPanel.removeAll();
        
        for (AcquisitionMethod am : currentProject.getAcquisitionMethods()){
            CompoundLibrary lib = currentProject.getCompoundLibraryForMethod(am);
            MethodLibrarySelectionPanel methodPanel = new MethodLibrarySelectionPanel(am);
            // The row starts on the method's current library, which can be null, as
            // loadSelectedLibraries also allows.
            methodPanel.setSelectedLibrary(lib);
            
            selectorPanel.add(methodPanel);
        }
        
        // Packing resizes the dialog to the new number of rows.
        this.pack();
        this.revalidate();
        this.repaint();
        
    }

}
