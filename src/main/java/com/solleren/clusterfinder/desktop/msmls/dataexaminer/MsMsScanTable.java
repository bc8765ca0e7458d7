/*
 * Shows an MS/MS scan as a single-selection table. Its popup menu copies the rows to the system
 * clipboard as tab-separated lines of m/z and intensity, either raw or scaled so the largest
 * intensity becomes 100. Copying reads column 0 as m/z and column 1 as a Double intensity back
 * from the table model.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.GUIUtils;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

public class MsMsScanTable extends CfTable implements ActionListener
{
	private static final String COPY_MSMS = "Copy MSMS";
	private static final String COPY_NORM_MSMS = "Copy normalized MSMS";

	private MsMsTableModel model;
	private JPopupMenu popupMenu;
	/**
	 * actionPerformed does not use these references; it tells the items apart by their command
	 * strings.
	 */
	private Object copyMsMenuItem;
	private Object copyNormMsMenuItem;
	private NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
	private DecimalFormat intensityFormat = new DecimalFormat("###.##");

	public MsMsScanTable()
	{
		model = new MsMsTableModel();
		this.setModel(model);

		popupMenu = new JPopupMenu();
		copyMsMenuItem = GUIUtils.addMenuItem(popupMenu, COPY_MSMS, this);
		copyNormMsMenuItem = GUIUtils.addMenuItem(popupMenu, COPY_NORM_MSMS, this);

		setComponentPopupMenu(popupMenu);

		finalizeRendering();
	}

	private void finalizeRendering()
	{
		this.getTableHeader().setResizingAllowed(true);

		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public void clearTable()
	{
		model.setRowCount(0);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// The command strings are the same labels that were passed to addMenuItem.
		if (event.getActionCommand().equals(COPY_MSMS))
			copyMs(false);

		if (event.getActionCommand().equals(COPY_NORM_MSMS))
			copyMs(true);
	}

	private void copyMs(boolean normalize)
	{
		StringBuffer ms = new StringBuffer();

		if (normalize)
		{
			// find the max
			double max = 0.0d;
			
			// The first pass finds the largest intensity. The cast means column 1 must hold Double
			// values.
			for (int i = 0; i < this.getModel().getRowCount(); i++)
			{
				double intensity = (Double) this.getModel().getValueAt(i, 1);
				if (intensity > max)
					max = intensity;
			}
			
			// then compute against that max
			for (int i = 0; i < this.getModel().getRowCount(); i++)
			{
				ms.append(mzFormat.format(this.getModel().getValueAt(i, 0)));
				ms.append("\t");
				// normalizing as needed
				double norm = 100 * ((Double) this.getModel().getValueAt(i, 1) / max);
				ms.append(intensityFormat.format(norm));
				ms.append("\n");
			}
		}
		else
		{
			for (int i = 0; i < this.getModel().getRowCount(); i++)
			{
				ms.append(mzFormat.format(this.getModel().getValueAt(i, 0)));
				ms.append("\t");
				// Raw intensities are written with at most two decimals, so 1234.567 becomes
				// "1234.57".
				ms.append(intensityFormat.format(this.getModel().getValueAt(i, 1)));
				ms.append("\n");
			}
		}

		// copy ms to clipboard
		StringSelection stringSelection = new StringSelection(ms.toString());
		Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		// No clipboard owner is given, so nothing is notified when other content replaces this
		// text.
		clpbrd.setContents(stringSelection, null);
	}
}
