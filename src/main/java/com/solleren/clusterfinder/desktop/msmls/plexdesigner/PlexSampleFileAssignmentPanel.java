/*
 * Swing panel with two file lists for one sample: files not assigned to any sample on the left,
 * files of the current sample on the right, and Add/Remove buttons between them. The buttons only
 * send the action commands ADD_FILE_TO_SAMPLE and REMOVE_FILE_FROM_SAMPLE to the listener given at
 * construction. That listener must also be a ListDataListener, since both list models report their
 * changes to it. Public methods expose the selections, refill or prune either list, and
 * setFileButtons matches the button state to the list contents, which the list-changing methods do
 * not do themselves.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataListener;

/**
 * Panel listing the available and assigned files for a sample.
 */
@SuppressWarnings("serial")
public class PlexSampleFileAssignmentPanel extends JPanel {

    private JPanel addRemoveFileButtonPanel;
    private JButton btnAddFile;
    private JButton btnRemoveFile;
    private JLabel lblAvailableFiles;
    private JLabel lblSelectedFiles;
    private JList<RawDataFile> availableFileList;
    private JList<RawDataFile> sampleFileList;
    /**
     * Package-private, so other classes in this package can reach the list models and scrollers
     * directly.
     */
    DefaultListModel<RawDataFile> availFileListModel;
    DefaultListModel<RawDataFile> sampleFileListModel;
    JScrollPane availFileListScroller;
    JScrollPane sampleFileListScroller;
    private ActionListener listener;
    private static final Icon addFileIcon = new ImageIcon(ClusterFinderCore.iconDir + "/goNext.png");
    private static final Icon removeFileIcon = new ImageIcon(ClusterFinderCore.iconDir + "/remove.png");

    /**
     * Instantiates the panel.
     * @param listener The listener
     */
    public PlexSampleFileAssignmentPanel(ActionListener listener) {
        this.listener = listener;
        // The titled border set here is the one setFileSelectorTitle later retitles.
        this.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Assign files to sample", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagLayout gbl_this = new GridBagLayout();
        // Three columns of 200, 50 and 200 pixels and two rows; row 0 holds the labels, and only
        // row 1, with the lists, takes extra height.
        gbl_this.columnWidths = new int[]{200, 50, 200};
        gbl_this.rowHeights = new int[]{0, 0};
        // Each column's weight is the larger of this override and its components' weightx, giving
        // 1.0, 0.1 (button panel) and 0.45 (right label); extra width is split in that ratio, so
        // 155 spare pixels become about 100, 10 and 45.
        gbl_this.columnWeights = new double[]{1.0D, 0.0D, 0.0D};
        gbl_this.rowWeights = new double[]{0.0D, 1.0D};
        this.setLayout(gbl_this);
        this.lblAvailableFiles = new JLabel("Available files");
        GridBagConstraints gbc_lblAvailableFiles = new GridBagConstraints();
        gbc_lblAvailableFiles.weightx = 0.45D;
        gbc_lblAvailableFiles.insets = new Insets(0, 0, 5, 5);
        gbc_lblAvailableFiles.gridx = 0;
        gbc_lblAvailableFiles.gridy = 0;
        this.add(this.lblAvailableFiles, gbc_lblAvailableFiles);
        this.lblSelectedFiles = new JLabel("Selected files");
        GridBagConstraints gbc_lblSelectedFiles = new GridBagConstraints();
        gbc_lblSelectedFiles.weightx = 0.45D;
        gbc_lblSelectedFiles.insets = new Insets(0, 0, 5, 0);
        gbc_lblSelectedFiles.gridx = 2;
        gbc_lblSelectedFiles.gridy = 0;
        this.add(this.lblSelectedFiles, gbc_lblSelectedFiles);
        this.availFileListScroller = new JScrollPane();
        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        // The list scrollers fill their whole cells, so they grow with the cells when the panel
        // resizes.
        gbc_scrollPane.fill = GridBagConstraints.BOTH;
        gbc_scrollPane.insets = new Insets(0, 0, 0, 5);
        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 1;
        this.add(this.availFileListScroller, gbc_scrollPane);
        // The list gets its model later, in initializeLists.
        this.availableFileList = new JList();
        this.availFileListScroller.setViewportView(this.availableFileList);
        this.availableFileList.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null));
        this.addRemoveFileButtonPanel = new JPanel();
        GridBagConstraints gbc_addRemoveFileButtonPanel = new GridBagConstraints();
        gbc_addRemoveFileButtonPanel.weightx = 0.1D;
        gbc_addRemoveFileButtonPanel.fill = GridBagConstraints.BOTH;
        gbc_addRemoveFileButtonPanel.insets = new Insets(0, 0, 0, 5);
        gbc_addRemoveFileButtonPanel.gridx = 1;
        gbc_addRemoveFileButtonPanel.gridy = 1;
        this.add(this.addRemoveFileButtonPanel, gbc_addRemoveFileButtonPanel);
        GridBagLayout gbl_addRemoveFileButtonPanel = new GridBagLayout();
        gbl_addRemoveFileButtonPanel.columnWidths = new int[]{45};
        // Four rows of 60, 45, 45 and 60 pixels; each button spans two rows, Add in rows 0–1 and
        // Remove in rows 2–3.
        gbl_addRemoveFileButtonPanel.rowHeights = new int[]{60, 45, 45, 60};
        gbl_addRemoveFileButtonPanel.columnWeights = new double[]{0.0D};
        gbl_addRemoveFileButtonPanel.rowWeights = new double[]{0.0D, 0.0D, 0.0D, 0.0D};
        this.addRemoveFileButtonPanel.setLayout(gbl_addRemoveFileButtonPanel);
        this.btnAddFile = new JButton("Add file", addFileIcon);
        this.btnAddFile.addActionListener(listener);
        // The listener tells the two buttons apart by these command strings.
        this.btnAddFile.setActionCommand("ADD_FILE_TO_SAMPLE");
        GridBagConstraints gbc_btnAddFile = new GridBagConstraints();
        gbc_btnAddFile.gridheight = 2;
        gbc_btnAddFile.gridx = 0;
        gbc_btnAddFile.gridy = 0;
        this.addRemoveFileButtonPanel.add(this.btnAddFile, gbc_btnAddFile);


        this.btnRemoveFile = new JButton("Remove file", removeFileIcon);
        this.btnRemoveFile.addActionListener(listener);
        this.btnRemoveFile.setActionCommand("REMOVE_FILE_FROM_SAMPLE");
        GridBagConstraints gbc_btnRemoveFile = new GridBagConstraints();
        gbc_btnRemoveFile.gridheight = 2;
        gbc_btnRemoveFile.insets = new Insets(0, 0, 5, 0);
        gbc_btnRemoveFile.gridx = 0;
        gbc_btnRemoveFile.gridy = 2;
        this.addRemoveFileButtonPanel.add(this.btnRemoveFile, gbc_btnRemoveFile);

        this.sampleFileListScroller = new JScrollPane();
        GridBagConstraints gbc_scrollPane_1 = new GridBagConstraints();
        gbc_scrollPane_1.fill = GridBagConstraints.BOTH;
        gbc_scrollPane_1.gridx = 2;
        gbc_scrollPane_1.gridy = 1;
        this.add(this.sampleFileListScroller, gbc_scrollPane_1);

        this.sampleFileList = new JList();
        this.sampleFileListScroller.setViewportView(this.sampleFileList);
        this.sampleFileList.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null));

        // Runs last because it uses both buttons and both JLists created above.
        initializeLists();
    }

    /**
     * Initializes the file JLists in the panel.
     */
    private void initializeLists() {
        this.availFileListModel = new DefaultListModel();
        // The cast requires the constructor's listener to implement ListDataListener as well;
        // otherwise a ClassCastException is thrown here.
        this.availFileListModel.addListDataListener((ListDataListener) this.listener);
        this.availableFileList.setModel(availFileListModel);
        this.availableFileList.setVisibleRowCount(-1);
        // The model was just created and is empty, so Add always starts disabled; the same holds
        // for Remove below.
        if (this.availFileListModel.isEmpty()) {
            this.btnAddFile.setEnabled(false);
        }
        this.sampleFileListModel = new DefaultListModel();
        this.sampleFileListModel.addListDataListener((ListDataListener) this.listener);
        this.sampleFileList.setModel(sampleFileListModel);
        this.sampleFileList.setVisibleRowCount(-1);
        if (this.sampleFileListModel.isEmpty()) {
            this.btnRemoveFile.setEnabled(false);
        }
    }

    /**
     * Returns an array of the RawDataFile objects selected in the AvailableFileList
     * @return The RawDataFile objects
     */
    public RawDataFile[] getSelectedAvailableFiles() {
        // Returns the selected values in list order, or an empty array when nothing is selected.
        List<RawDataFile> availSelected = this.availableFileList.getSelectedValuesList();
        return availSelected.toArray(new RawDataFile[availSelected.size()]);
    }

    /**
     * Returns an array of the selected files in the SampleFileList.
     * @return The selected RawDataFile objects
     */
    public RawDataFile[] getSelectedLinkedFiles() {
        List<RawDataFile> linkedSelected = this.sampleFileList.getSelectedValuesList();
        return linkedSelected.toArray(new RawDataFile[linkedSelected.size()]);
    }

    /**
     * Loads the files for a sample into the SampleFileList.
     * @param sampleToLoad The sample to use.
     */
    public void loadSampleFiles(ExperimentalSample sampleToLoad) {
        // The list is cleared first so it shows only this sample's files; contains() skips any
        // file the sample lists twice.
        this.sampleFileListModel.clear();
        if (sampleToLoad.getDataFiles().length > 0) {
            for (RawDataFile df : sampleToLoad.getDataFiles()) {
                if (!this.sampleFileListModel.contains(df)) {
                    this.sampleFileListModel.addElement(df);
                }
            }
        }
    }

    /**
     * Removes selected RawDataFile objects from the AvailableFileList.
     * @param filesToRemove The selected files to remove.
     */
    public void removeAvailableFiles(RawDataFile[] filesToRemove) {
        for (RawDataFile df : filesToRemove) {
            // removeElement deletes the first equal entry and ignores files that are not in the
            // list.
            this.availFileListModel.removeElement(df);
        }
    }

    /**
     * Removes the selected RawDataFile objects from the assigned SampleFileList.
     * @param filesToRemove The selected RawDataFile objects to remove.
     */
    public void removeSampleFiles(RawDataFile[] filesToRemove) {
            // Uses the same per-file removal for the assigned list; the button state is left to
            // setFileButtons.
            for (RawDataFile df : filesToRemove) {
                this.sampleFileListModel.removeElement(df);
            }
    }

    /**
     * Clears the files from the SampleFileList.
     */
    public void clearSampleFilesList() {
        this.sampleFileListModel.clear();
    }

    /**
     * Populates the AvailableFileList from the project without files already assigned to a Sample.
     * @param activeAcqMethod The active AcquisitionMethod to list available files.
     */
    public void populateAvailableFileList(AcquisitionMethod activeAcqMethod) {
        availFileListModel.clear();
        // Gathers every file assigned to any sample of the experiment design, so a file given to
        // one sample never shows as available for another.
        Set<RawDataFile> assignedFiles = new HashSet<>();
        for (ExperimentalSample es: ClusterFinderCore.getExperimentDesign().getAllSamples()) {
            if (es.getDataFiles().length > 0) {
                for (RawDataFile df : es.getDataFiles()) {
                    assignedFiles.add(df);
                }
            }
        }
        ArrayList<RawDataFile> availableFiles = new ArrayList<>();
        // Keeps the project's files for the given method that no sample holds; with files A, B and
        // C and B on a sample, the list shows A and C. Matching uses RawDataFile equals and
        // hashCode.
        for (RawDataFile df : ClusterFinderCore.getCurrentProject().getFilesForMethod(activeAcqMethod)) {
            if (!assignedFiles.contains(df)) {
                availableFiles.add(df);
            }
        }
        if (availableFiles.size() > 0) {
            for (RawDataFile df : availableFiles) {
                // Skips a file that the project lists more than once.
                if (!availFileListModel.contains(df)) {
                    this.availFileListModel.addElement(df);
                }
            }
        }
    }

    /**
     * These set the buttons directly, whatever the lists contain; setFileButtons instead derives
     * the state from the lists.
     */
    public void enableAddFile() {this.btnAddFile.setEnabled(true);}
    public void disableAddFile() {this.btnAddFile.setEnabled(false);}
    public void enableRemoveFile() {this.btnRemoveFile.setEnabled(true);}
    public void disableRemoveFile() {this.btnRemoveFile.setEnabled(false);}

    /**
     * Enables each button only when the list it acts on has entries: Add needs available files and
     * Remove needs assigned files.
     */
    public void setFileButtons() {
        if (this.availFileListModel.isEmpty()) {
            this.btnAddFile.setEnabled(false);
        } else {
            this.btnAddFile.setEnabled(true);
        }
        if (this.sampleFileListModel.isEmpty()) {
            this.btnRemoveFile.setEnabled(false);
        } else {
            this.btnRemoveFile.setEnabled(true);
        }
    }

    /**
     * Relies on the border still being the TitledBorder set in the constructor.
     */
    public void setFileSelectorTitle(String newTitle) {
        ((TitledBorder)this.getBorder()).setTitle(newTitle);
    }
}
