/*
 * A fixed-size 300 by 200 panel of caption and value rows that describe one acquisition method.
 * The constructor lays out empty value labels through createLabels. showMethodInfo then fills
 * name, description, polarity and MS level from the method, and takes the sample count and library
 * from the current project when one is open. updateSampleNumber and showLibrary later overwrite a
 * single value without touching the rest.
 */
package com.solleren.clusterfinder.desktop.rawdataimport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Class and GUI panel that showes chosen method info, i.e. crucial parameters.
  *
 */
@SuppressWarnings("serial")
public class MethodInfoPanel extends JPanel {

    private JLabel methodNameLabel;
    private JLabel methodNameValueLabel;

    private JLabel methodDescriptionLabel;
    private JLabel methodDescriptionValueLabel;
    
    private JLabel methodPolarityLabel;
    private JLabel methodPolarityValueLabel;
    
    private JLabel msLevelLabel;
    private JLabel msLevelValueLabel;
    
    /**
     * Shared bold font for the captions; the library caption builds an equal Font of its own
     * instead of using this field.
     */
    private Font labelFont = new Font("Tahoma", Font.BOLD, 11);
    
    private JLabel lblOfSamples;
    private JLabel numSamplesValueLabel;
    
    private JLabel lblLibrary;
    private JLabel libraryNameLabel;
    
    /**
     * Create the panel.
     */
    public MethodInfoPanel() {

    	// Minimum, maximum and preferred sizes are all 300 by 200, so layouts that honour these
    	// hints keep the panel at that size. Alignment 0 pins it to the top and left in box
    	// layouts.
    	setMinimumSize(new Dimension(300, 200));
    	setMaximumSize(new Dimension(300, 200));
    	setAlignmentY(0.0f);
		setPreferredSize(new Dimension(300, 200));
		setAlignmentX(0.0f);
		
		setBorder(new EmptyBorder(10, 10, 10, 10));
		
		GridBagLayout gbl_labelPanel = new GridBagLayout();
		// Minimum column widths of 100 and 180 pixels, plus the 10 pixel border on each side, add
		// up to the 300 pixel panel width.
		gbl_labelPanel.columnWidths = new int[]{100, 180};
		setLayout(gbl_labelPanel);
		
		createLabels();

    }  
    
    /**
     * Builds six caption and value rows, 0 to 5: name, description, sample count, polarity, MS
     * level and library. Captions sit right-aligned in column 0 and values in column 1. Most
     * constraint variable names follow their rows; the exceptions are gbc_researcherValueLabel,
     * which lays out both the sample-count and the MS-level values, and gbc_lblNewLabel, which
     * lays out the library name.
     */
    private void createLabels() {
    	
    	GridBagConstraints gbc_methodNameLabel;
    	GridBagConstraints gbc_methodNameValueLabel;
    	GridBagConstraints gbc_methodDescriptionLabel;
    	GridBagConstraints gbc_methodDescriptionValueLabel;
      	GridBagConstraints gbc_msLevelLabel;
    	GridBagConstraints gbc_researcherValueLabel;
    	GridBagConstraints gbc_methodPolarityLabel;
    	GridBagConstraints gbc_methodPolarityValueLabel;
    	
		methodNameLabel = new JLabel("Method name");
		methodNameLabel.setFont(labelFont);
		gbc_methodNameLabel = new GridBagConstraints();
		gbc_methodNameLabel.anchor = GridBagConstraints.EAST;
		// Captions get 5 pixels below and 5 to the right, which separates them from their values;
		// value cells keep a right inset of 0.
		gbc_methodNameLabel.insets = new Insets(0, 0, 5, 5);
		gbc_methodNameLabel.gridx = 0;
		gbc_methodNameLabel.gridy = 0;
		add(methodNameLabel, gbc_methodNameLabel);
		
		methodNameValueLabel = new JLabel("");
		gbc_methodNameValueLabel = new GridBagConstraints();
		gbc_methodNameValueLabel.anchor = GridBagConstraints.WEST;
		gbc_methodNameValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_methodNameValueLabel.gridx = 1;
		gbc_methodNameValueLabel.gridy = 0;
		add(methodNameValueLabel, gbc_methodNameValueLabel);
				
	    methodDescriptionLabel = new JLabel("Description");
	    methodDescriptionLabel.setFont(labelFont);
		gbc_methodDescriptionLabel = new GridBagConstraints();
		gbc_methodDescriptionLabel.anchor = GridBagConstraints.EAST;
		gbc_methodDescriptionLabel.insets = new Insets(0, 0, 5, 5);
		gbc_methodDescriptionLabel.gridx = 0;
		gbc_methodDescriptionLabel.gridy = 1;
		add(methodDescriptionLabel, gbc_methodDescriptionLabel);
		
		methodDescriptionValueLabel = new JLabel("");
		gbc_methodDescriptionValueLabel = new GridBagConstraints();
		// The value stretches across the full width of column 1 instead of shrinking to its text,
		// as the anchored name value does.
		gbc_methodDescriptionValueLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_methodDescriptionValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_methodDescriptionValueLabel.gridx = 1;
		gbc_methodDescriptionValueLabel.gridy = 1;
		add(methodDescriptionValueLabel, gbc_methodDescriptionValueLabel);        
			
		GridBagConstraints gbc_lblOfSamples;
		lblOfSamples = new JLabel("# of samples");
		lblOfSamples.setFont(labelFont);
		gbc_lblOfSamples = new GridBagConstraints();
		gbc_lblOfSamples.anchor = GridBagConstraints.EAST;
		gbc_lblOfSamples.insets = new Insets(0, 0, 5, 5);
		gbc_lblOfSamples.gridx = 0;
		gbc_lblOfSamples.gridy = 2;
		add(lblOfSamples, gbc_lblOfSamples);
		
		numSamplesValueLabel = new JLabel("");		
		gbc_researcherValueLabel = new GridBagConstraints();
		gbc_researcherValueLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_researcherValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_researcherValueLabel.gridx = 1;
		gbc_researcherValueLabel.gridy = 2;
		add(numSamplesValueLabel, gbc_researcherValueLabel);
		
		
		methodPolarityLabel = new JLabel("Polarity");
		methodPolarityLabel.setFont(labelFont);
		gbc_methodPolarityLabel = new GridBagConstraints();
		gbc_methodPolarityLabel.anchor = GridBagConstraints.EAST;
		gbc_methodPolarityLabel.insets = new Insets(0, 0, 5, 5);
		gbc_methodPolarityLabel.gridx = 0;
		gbc_methodPolarityLabel.gridy = 3;
		add(methodPolarityLabel, gbc_methodPolarityLabel);
		
		methodPolarityValueLabel = new JLabel("");
		gbc_methodPolarityValueLabel = new GridBagConstraints();
		gbc_methodPolarityValueLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_methodPolarityValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_methodPolarityValueLabel.gridx = 1;
		gbc_methodPolarityValueLabel.gridy = 3;
		add(methodPolarityValueLabel, gbc_methodPolarityValueLabel);
		
		
		msLevelLabel = new JLabel("MS level");
		msLevelLabel.setFont(labelFont);
		gbc_msLevelLabel = new GridBagConstraints();
		gbc_msLevelLabel.anchor = GridBagConstraints.EAST;
		gbc_msLevelLabel.insets = new Insets(0, 0, 5, 5);
		gbc_msLevelLabel.gridx = 0;
		gbc_msLevelLabel.gridy = 4;
		add(msLevelLabel, gbc_msLevelLabel);
		
		msLevelValueLabel = new JLabel("");		
		// A new constraints object goes into the reused variable. GridBagLayout copies constraints
		// when a component is added, so row 2 keeps its own settings.
		gbc_researcherValueLabel = new GridBagConstraints();
		gbc_researcherValueLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_researcherValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_researcherValueLabel.gridx = 1;
		gbc_researcherValueLabel.gridy = 4;
		add(msLevelValueLabel, gbc_researcherValueLabel);
		
		
		lblLibrary = new JLabel("Library");
		lblLibrary.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblLibrary = new GridBagConstraints();
		gbc_lblLibrary.anchor = GridBagConstraints.EAST;
		// The last row has no bottom inset because nothing follows it.
		gbc_lblLibrary.insets = new Insets(0, 0, 0, 5);
		gbc_lblLibrary.gridx = 0;
		gbc_lblLibrary.gridy = 5;
		add(lblLibrary, gbc_lblLibrary);
		
		libraryNameLabel = new JLabel("");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel.gridx = 1;
		gbc_lblNewLabel.gridy = 5;
		add(libraryNameLabel, gbc_lblNewLabel);
		

    }
    
    /**
     * A null method leaves every label as it was. The MS level is turned into text by string
     * concatenation, so a level of 2 shows as "2".
     */
    public void showMethodInfo(AcquisitionMethod methodToShow){
    	
    	if(methodToShow!=null){
			methodNameValueLabel.setText( methodToShow.getMethodName() );
			methodDescriptionValueLabel.setText( methodToShow.getMethodDescription() );
			methodPolarityValueLabel.setText(methodToShow.getMethodPolarity().toString());
			msLevelValueLabel.setText("" + methodToShow.getMsLevel());
    		
    		//Show sample count and library assigned to method
    		if(ClusterFinderCore.getCurrentProject()!=null){
    			numSamplesValueLabel.setText(Integer.toString( ClusterFinderCore.getCurrentProject().getFilesForMethod(methodToShow).length ));
    			CompoundLibrary library = ClusterFinderCore.getCurrentProject().getCompoundLibraryForMethod(methodToShow);
    			// The label is cleared when the method has no library, so a library name shown for
    			// an earlier method does not stay on screen.
    			if(library!=null){
    				libraryNameLabel.setText(library.getLibraryName());
    			}else{
    				libraryNameLabel.setText("");
    			}
    				
    		}
    	}
    }
    /**
     * Called by RawDataLoaderPanel whenever its file table changes, with the table's row count.
     */
    public void updateSampleNumber(int newNumber){
    	numSamplesValueLabel.setText( Integer.toString(newNumber) );
    }
    
    /**
     * A null library clears the label; otherwise only the name is shown.
     */
    public void showLibrary(DatabaseLibrary lib){
    	if(lib!=null){
    		libraryNameLabel.setText(lib.getLibraryName());
    	}else{
    		libraryNameLabel.setText("");
    	}
    }
}
