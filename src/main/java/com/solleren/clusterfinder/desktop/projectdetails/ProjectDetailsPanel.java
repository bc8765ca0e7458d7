/*
 * Shows the details of one project as a titled panel with a two-column grid: bold captions on the
 * left, value labels on the right. The constructor sets the border and grid layout, then builds
 * every row once. setValues copies text from a project into the value labels, and clearData blanks
 * them. The "Standard library" row is only created when the run mode is "MLSDiscovery"; otherwise
 * its value label stays null, and both update methods check for that before touching it.
 */
package com.solleren.clusterfinder.desktop.projectdetails;

import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.LibraryUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ProjectDetailsPanel extends JPanel {

    private JLabel projectNameLabel;
    private JLabel projectNameValue;
    private JLabel projectSummaryLabel;
    private JLabel projectSummaryValue;
    private JLabel projectCategoryLabel;
    private JLabel projectCategoryValue;
    private JLabel projectBaseDirLabel;
    private JLabel projectBaseDirValue;
    private JLabel emailLabel;
    private JLabel emailValue;
    
    /**
     * One bold font shared by every caption label so that the captions look alike; value labels
     * keep the default font.
     */
    private Font labelFont = new Font("Tahoma", Font.BOLD, 12);
    /**
     * Stays null unless createLabels ran in "MLSDiscovery" mode, so every use must check it for
     * null first.
     */
    private JLabel libraryNameValue;

    public ProjectDetailsPanel() {
        TitledBorder border = new TitledBorder(null, "Project details", TitledBorder.LEADING, TitledBorder.TOP, new Font("Arial", Font.BOLD, 14), null);
        setBorder(border);
        
        // The layout has to be set before createLabels adds its children, because the
        // GridBagConstraints passed to add only take effect under a GridBagLayout.
        GridBagLayout gbl_labelPanel = new GridBagLayout();
        // Minimum widths in pixels: 100 for the caption column and 200 for the value column.
        gbl_labelPanel.columnWidths = new int[]{100, 200};
        gbl_labelPanel.rowHeights = new int[]{0, 0, 0, 0, 0}; 
        setLayout(gbl_labelPanel);
        
        createLabels(); 
    }
     
    private void createLabels() {
        // Grid row for the next caption/value pair, increased after each pair. Rows after the
        // optional library row therefore shift down: in "MLSDiscovery" mode Directory lands on row
        // 4 and email on row 5, otherwise on rows 3 and 4.
        int lineCount = 0;
        
        // Name label
        projectNameLabel = new JLabel("Name");
        projectNameLabel.setFont(labelFont);
        GridBagConstraints gbc_projNameLabel = new GridBagConstraints();
        // Right-aligns the caption so that it sits next to its value.
        gbc_projNameLabel.anchor = GridBagConstraints.EAST;
        // Insets are top, left, bottom, right; the extra 5 on the right keeps a gap between the
        // caption and the value column.
        gbc_projNameLabel.insets = new Insets(5, 10, 5, 5);
        gbc_projNameLabel.gridx = 0;
        gbc_projNameLabel.gridy = lineCount;
        add(projectNameLabel, gbc_projNameLabel);
        
        projectNameValue = new JLabel();
        GridBagConstraints gbc_projNameValueLabel = new GridBagConstraints();
        // The value label stretches across its cell, so long text uses the column's full width.
        gbc_projNameValueLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_projNameValueLabel.insets = new Insets(5, 10, 5, 0);
        gbc_projNameValueLabel.gridx = 1;
        gbc_projNameValueLabel.gridy = lineCount;
        add(projectNameValue, gbc_projNameValueLabel);   
        lineCount++;
        
        // Project summary label
        projectSummaryLabel = new JLabel("Description");
        projectSummaryLabel.setFont(labelFont);
        GridBagConstraints gbc_projSummaryLabel = new GridBagConstraints();
        gbc_projSummaryLabel.anchor = GridBagConstraints.EAST;
        gbc_projSummaryLabel.insets = new Insets(5, 10, 5, 5);
        gbc_projSummaryLabel.gridx = 0;
        gbc_projSummaryLabel.gridy = lineCount;
        add(projectSummaryLabel, gbc_projSummaryLabel);
        
        projectSummaryValue = new JLabel();
        GridBagConstraints gbc_projSummaryValueLabel = new GridBagConstraints();
        gbc_projSummaryValueLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_projSummaryValueLabel.insets = new Insets(5, 10, 5, 0);
        gbc_projSummaryValueLabel.gridx = 1;
        gbc_projSummaryValueLabel.gridy = lineCount;
        add(projectSummaryValue, gbc_projSummaryValueLabel); 
        lineCount++;
 
        // Project category label
        projectCategoryLabel = new JLabel("Type");
        projectCategoryLabel.setFont(labelFont);
        GridBagConstraints gbc_ProjCatLabel = new GridBagConstraints();
        gbc_ProjCatLabel.anchor = GridBagConstraints.EAST;
        gbc_ProjCatLabel.insets = new Insets(5, 10, 5, 5);
        gbc_ProjCatLabel.gridx = 0;
        gbc_ProjCatLabel.gridy = lineCount;
        add(projectCategoryLabel, gbc_ProjCatLabel);

        projectCategoryValue = new JLabel();
        GridBagConstraints gbc_projCatValueLabel = new GridBagConstraints();
        gbc_projCatValueLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_projCatValueLabel.insets = new Insets(5, 10, 5, 0);
        gbc_projCatValueLabel.gridx = 1;
        gbc_projCatValueLabel.gridy = lineCount;
        add(projectCategoryValue, gbc_projCatValueLabel);        
        lineCount++;
        
        // Standard library label
        if (ClusterFinderCore.getRunMode().equals("MLSDiscovery")) {
            JLabel libraryNameLabel = new JLabel("Standard library");
            libraryNameLabel.setFont(labelFont);
            GridBagConstraints gbc_libraryNameLabel = new GridBagConstraints();
            gbc_libraryNameLabel.anchor = GridBagConstraints.EAST;
            gbc_libraryNameLabel.insets = new Insets(5, 10, 5, 5);
            gbc_libraryNameLabel.gridx = 0;
            gbc_libraryNameLabel.gridy = lineCount;
            add(libraryNameLabel, gbc_libraryNameLabel);

            libraryNameValue = new JLabel();
            GridBagConstraints gbc_libraryNameValue = new GridBagConstraints();
            gbc_libraryNameValue.fill = GridBagConstraints.HORIZONTAL;
            gbc_libraryNameValue.insets = new Insets(5, 10, 5, 0);
            gbc_libraryNameValue.gridx = 1;
            gbc_libraryNameValue.gridy = lineCount;
            add(libraryNameValue, gbc_libraryNameValue);  
            lineCount++;
        }
             
        // Directory label
        projectBaseDirLabel = new JLabel("Directory");
        projectBaseDirLabel.setFont(labelFont);
        GridBagConstraints gbc_BaseDirLabel = new GridBagConstraints();
        gbc_BaseDirLabel.anchor = GridBagConstraints.EAST;
        gbc_BaseDirLabel.insets = new Insets(5, 10, 5, 5);
        gbc_BaseDirLabel.gridx = 0;
        gbc_BaseDirLabel.gridy = lineCount;
        add(projectBaseDirLabel, gbc_BaseDirLabel);
        
        projectBaseDirValue = new JLabel();
        GridBagConstraints gbc_projBaseDirValueLabel = new GridBagConstraints();
        gbc_projBaseDirValueLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_projBaseDirValueLabel.insets = new Insets(5, 10, 5, 0);
        gbc_projBaseDirValueLabel.gridx = 1;
        gbc_projBaseDirValueLabel.gridy = lineCount;
        add(projectBaseDirValue, gbc_projBaseDirValueLabel);
        lineCount++;          

        // User email label
        emailLabel = new JLabel("email");
        emailLabel.setFont(labelFont);
        GridBagConstraints gbc_emailLabel = new GridBagConstraints();
        gbc_emailLabel.anchor = GridBagConstraints.EAST;
        // The email row is the last row, so its bottom inset is 0 rather than 5.
        gbc_emailLabel.insets = new Insets(5, 10, 0, 5);
        gbc_emailLabel.gridx = 0;
        gbc_emailLabel.gridy = lineCount;
        add(emailLabel, gbc_emailLabel);

        emailValue = new JLabel();
        GridBagConstraints gbc_emailValueLabel = new GridBagConstraints();
        gbc_emailValueLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_emailValueLabel.insets = new Insets(5, 10, 0, 0);
        gbc_emailValueLabel.gridx = 1;
        gbc_emailValueLabel.gridy = lineCount;
        add(emailValue, gbc_emailValueLabel);
    }

    /**
     * Fills the value labels from the given project. The project and each object returned by its
     * getters are dereferenced directly, so a null at any of those points throws a
     * NullPointerException before later labels are set.
     */
    public void setValues(ClusterFinderProject currentProject) {
        emailValue.setText(currentProject.getUser().getUserEmail());
        projectCategoryValue.setText(currentProject.getLibraryProjectClass().getName());
        
        StandardLibrary[] allLibs = LibraryUtils.getLibraryList();
        // Scans the whole library list for an entry whose dataset id matches the project's
        // standard library id. If none matches, the library label keeps its previous text. If
        // several match, the last one wins.
        for (StandardLibrary lib : allLibs) {
            // the library row only exists in MLSDiscovery mode
            if (libraryNameValue != null && lib.getDatasetId() == currentProject.getStandardLibraryId()) {
                libraryNameValue.setText(lib.getDatasetName());
            }
        }
        
        projectNameValue.setText(currentProject.getProjectInformation().getProjectName());
        projectSummaryValue.setText(currentProject.getProjectInformation().getProjectDescription());
        projectBaseDirValue.setText(currentProject.getProjectInformation().getProjectPath());
        // Repaints the panel after all the labels have been updated so that the new texts show
        // together.
        repaint();
    }

    /**
     * Blanks only the value labels; the captions and grid rows stay in place.
     */
    public void clearData() {
        emailValue.setText("");
        projectCategoryValue.setText("");
        
        projectNameValue.setText("");
        projectSummaryValue.setText("");
        projectBaseDirValue.setText("");
        
        if (libraryNameValue != null) {
            libraryNameValue.setText("");
        }        
    }
}
