/*
 * Toolbar with three icon buttons for exporting libraries: tab-delimited for the active method,
 * tab-delimited for all methods in one file, and CEF. Each button sends its action command string
 * to commandListener, which CommonToolbar sets up from the masterFrame passed to the constructor.
 */
package com.solleren.clusterfinder.desktop.msmls.export;

import com.solleren.clusterfinder.desktop.visualization.plots.IroaGUI;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CommonToolbar;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Tool bar to export libraries
 */
@SuppressWarnings("serial")
public class LibExportToolbar extends CommonToolbar
{
	/**
	 * Loaded once, from the configured icon directory, when the class is initialized.
	 */
	final static Icon saveTsvIcon= new ImageIcon(ClusterFinderCore.iconDir+"/exportTsv.png"),
			saveTsvAllIcon= new ImageIcon(ClusterFinderCore.iconDir+"/exportTsvAll.png"),
			saveCefIcon= new ImageIcon(ClusterFinderCore.iconDir+"/exportCef.png");
	
	final static Dimension buttonDimension= new Dimension(35, 35);

	public LibExportToolbar(ActionListener masterFrame)
	{
		super(masterFrame);
		
		// The command strings identify each button to the listener, so they must stay in step with
		// the code that compares them.
		IroaGUI.addButton(this, null, saveTsvIcon, commandListener,
				"SAVE_TSV_LIBRARY",
				"Save library in TAB-delimited format", buttonDimension);
		
		IroaGUI.addButton(this, null, saveTsvAllIcon, commandListener,
				"SAVE_TSV_LIBRARY_ALL",
				"Save libraries for all methods in single TAB-delimited file", buttonDimension);
		
		IroaGUI.addButton(this, null, saveCefIcon, commandListener,
				"SAVE_CEF_LIBRARY",
				"Save library in CEF format", buttonDimension);
	}

}
