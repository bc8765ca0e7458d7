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
    
    private Font labelFont = new Font("Tahoma", Font.BOLD, 11);
    
    private JLabel lblOfSamples;
    private JLabel numSamplesValueLabel;
    
    private JLabel lblLibrary;
    private JLabel libraryNameLabel;
    
    /**
     * Create the panel.
     */
    public MethodInfoPanel() {

    	// Minimum, maximum and preferred sizes are all 300 by 200, so layouts cannot stretch or
    	// shrink the panel.
    	setMinimumSize(new Dimension(300, 200));
    	setMaximumSize(new Dimension(300, 200));
    	setAlignmentY(0.0f);
		setPreferredSize(new Dimension(300, 200));
		setAlignmentX(0.0f);
		
		setBorder(new EmptyBorder(10, 10, 10, 10));
		
		GridBagLayout gbl_labelPanel = new GridBagLayout();
		// Two columns: bold captions at 100 pixels wide, values at 180 pixels, which fits the
		// fixed 300-pixel panel width with its 10-pixel borders.
		gbl_labelPanel.columnWidths = new int[]{100, 180};
		setLayout(gbl_labelPanel);
		
		createLabels();

    }  
    
    /**
     * Builds six caption and value rows, 0 to 5: name, description, sample count, polarity, MS
     * level and library. Captions sit right-aligned in column 0 and values in column 1. The
     * constraint variable names do not match the rows they lay out.
     */
    private void createLabels() {
    	
    	GridBagConstraints gbc_projNameLabel;
    	GridBagConstraints gbc_projNameValueLabel;
    	GridBagConstraints gbc_projSummaryLabel;
    	GridBagConstraints gbc_projSummaryValueLabel;
      	GridBagConstraints gbc_researcherLabel;
    	GridBagConstraints gbc_researcherValueLabel;
    	GridBagConstraints gbc_BaseDirLabel;
    	GridBagConstraints gbc_projBaseDirValueLabel;
    	
		methodNameLabel = new JLabel("Method name");
		methodNameLabel.setFont(labelFont);
		gbc_projNameLabel = new GridBagConstraints();
		gbc_projNameLabel.anchor = GridBagConstraints.EAST;
		gbc_projNameLabel.insets = new Insets(0, 0, 5, 5);
		gbc_projNameLabel.gridx = 0;
		gbc_projNameLabel.gridy = 0;
		add(methodNameLabel, gbc_projNameLabel);
		
		methodNameValueLabel = new JLabel("");
		gbc_projNameValueLabel = new GridBagConstraints();
		gbc_projNameValueLabel.anchor = GridBagConstraints.WEST;
		gbc_projNameValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_projNameValueLabel.gridx = 1;
		gbc_projNameValueLabel.gridy = 0;
		add(methodNameValueLabel, gbc_projNameValueLabel);
				
	    methodDescriptionLabel = new JLabel("Description");
	    methodDescriptionLabel.setFont(labelFont);
		gbc_projSummaryLabel = new GridBagConstraints();
		gbc_projSummaryLabel.anchor = GridBagConstraints.EAST;
		gbc_projSummaryLabel.insets = new Insets(0, 0, 5, 5);
		gbc_projSummaryLabel.gridx = 0;
		gbc_projSummaryLabel.gridy = 1;
		add(methodDescriptionLabel, gbc_projSummaryLabel);
		
		methodDescriptionValueLabel = new JLabel("");
		gbc_projSummaryValueLabel = new GridBagConstraints();
		gbc_projSummaryValueLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_projSummaryValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_projSummaryValueLabel.gridx = 1;
		gbc_projSummaryValueLabel.gridy = 1;
		add(methodDescriptionValueLabel, gbc_projSummaryValueLabel);        
			
		GridBagConstraints gbc_lblOfMethods;
		lblOfSamples = new JLabel("# of samples");
		lblOfSamples.setFont(labelFont);
		gbc_lblOfMethods = new GridBagConstraints();
		gbc_lblOfMethods.anchor = GridBagConstraints.EAST;
		gbc_lblOfMethods.insets = new Insets(0, 0, 5, 5);
		gbc_lblOfMethods.gridx = 0;
		gbc_lblOfMethods.gridy = 2;
		add(lblOfSamples, gbc_lblOfMethods);
		
		numSamplesValueLabel = new JLabel("");		
		gbc_researcherValueLabel = new GridBagConstraints();
		gbc_researcherValueLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_researcherValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_researcherValueLabel.gridx = 1;
		gbc_researcherValueLabel.gridy = 2;
		add(numSamplesValueLabel, gbc_researcherValueLabel);
		
		
		methodPolarityLabel = new JLabel("Polarity");
		methodPolarityLabel.setFont(labelFont);
		gbc_BaseDirLabel = new GridBagConstraints();
		gbc_BaseDirLabel.anchor = GridBagConstraints.EAST;
		gbc_BaseDirLabel.insets = new Insets(0, 0, 5, 5);
		gbc_BaseDirLabel.gridx = 0;
		gbc_BaseDirLabel.gridy = 3;
		add(methodPolarityLabel, gbc_BaseDirLabel);
		
		methodPolarityValueLabel = new JLabel("");
		gbc_projBaseDirValueLabel = new GridBagConstraints();
		gbc_projBaseDirValueLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_projBaseDirValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_projBaseDirValueLabel.gridx = 1;
		gbc_projBaseDirValueLabel.gridy = 3;
		add(methodPolarityValueLabel, gbc_projBaseDirValueLabel);
		
		
		msLevelLabel = new JLabel("MS level");
		msLevelLabel.setFont(labelFont);
		gbc_researcherLabel = new GridBagConstraints();
		gbc_researcherLabel.anchor = GridBagConstraints.EAST;
		gbc_researcherLabel.insets = new Insets(0, 0, 5, 5);
		gbc_researcherLabel.gridx = 0;
		gbc_researcherLabel.gridy = 4;
		add(msLevelLabel, gbc_researcherLabel);
		
		msLevelValueLabel = new JLabel("");		
		// The constraint object from the sample-count row is replaced with a new one here, so that
		// row keeps its own constraints.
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
     * Fills the value labels from the given method; null leaves every label as it was. Polarity
     * must not be null, since toString is called on it. Sample count and library are only
     * refreshed when a project is open, so with no project they keep whatever earlier values they
     * had.
     */
    public void showMethodInfo(AcquisitionMethod methodToShow){
    	
    	if(methodToShow!=null){
			methodNameValueLabel.setText( methodToShow.getMethodName() );
			methodDescriptionValueLabel.setText( methodToShow.getMethodDescription() );
			methodPolarityValueLabel.setText(methodToShow.getMethodPolarity().toString());
			msLevelValueLabel.setText("" + methodToShow.getMsLevel());
    		
    		//Show sample count and library assigned to method
    		if(ClusterFinderCore.getCurrentProject()!=null){
    			// The count is the number of files the project holds for this method, for example
    			// 3 files gives "3".
    			numSamplesValueLabel.setText(Integer.toString( ClusterFinderCore.getCurrentProject().getFilesForMethod(methodToShow).length ));
    			CompoundLibrary library = ClusterFinderCore.getCurrentProject().getCompoundLibraryForMethod(methodToShow);
    			if(library!=null){
    				libraryNameLabel.setText(library.getLibraryName());
    			}else{
    				// Clears any library name left over from a method shown earlier.
    				libraryNameLabel.setText("");
    			}
    				
    		}
    	}
    }
    /**
     * Sets the sample count directly; the loader panel calls this with the file table's row count
     * whenever that table changes.
     */
    public void updateSampleNumber(int newNumber){
    	numSamplesValueLabel.setText( Integer.toString(newNumber) );
    }
    
    /**
     * A null library clears the name shown.
     */
    public void showLibrary(DatabaseLibrary lib){
    	if(lib!=null){
    		libraryNameLabel.setText(lib.getLibraryName());
    	}else{
    		libraryNameLabel.setText("");
    	}
    }
}
