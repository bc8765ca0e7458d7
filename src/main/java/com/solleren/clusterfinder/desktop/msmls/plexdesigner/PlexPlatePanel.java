/*
 * Shows a compound plate under a titled border in two tabs, a plate map and a compound table, with
 * a plate toolbar on top. The caller's listener receives selection events from the compound table.
 * Cast to ActionListener, it also drives the toolbar, so it must implement both interfaces.
 * populateTablesFromPlate fills both tabs from one plate. The row helpers read or change plate map
 * rows by model index, and the selection helpers turn the compound table's selected view row into
 * its entity.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundMultiplexPlate;
import com.solleren.clusterfinder.utils.gui.table.TableCellListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")

public class PlexPlatePanel extends JPanel implements ActionListener {
	private JTabbedPane tabbedPane;
	private PlateCompoundTable plateCompoundTable;
	private JScrollPane plexCpdTableScrollPane;
	private PlateMapTable plateMapTable;
	private JScrollPane plexPlateMapScrollPane;
	private TableCellListener plateMapCellListener;
	private Action plateMapAction;
	private PlexPlateToolbar toolBar;

	public PlexPlatePanel(ListSelectionListener listener) {
		super(new BorderLayout(0, 0));

		this.setBorder(new TitledBorder(null, "Compound plate map",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);

		plateMapTable = new PlateMapTable();
		plexPlateMapScrollPane = new JScrollPane(plateMapTable);
		plexPlateMapScrollPane.setViewportView(plateMapTable);
		tabbedPane.addTab("Plate map", plexPlateMapScrollPane);

		plateCompoundTable = new PlateCompoundTable();
		plateCompoundTable.getSelectionModel().addListSelectionListener(
				listener);
		plexCpdTableScrollPane = new JScrollPane(plateCompoundTable);
		plexCpdTableScrollPane.setViewportView(plateCompoundTable);
		tabbedPane.addTab("Compound table", plexCpdTableScrollPane);

		add(tabbedPane, BorderLayout.CENTER);

		toolBar = new PlexPlateToolbar((ActionListener) listener);
		add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Returns null unless the compound table tab is the one showing, so a selection left in the
	 * hidden tab is ignored.
	 */
	public ChemicalEntity getSelectedCompoundFromTable() {
		ChemicalEntity ce = null;

		if (tabbedPane.getSelectedComponent().equals(plexCpdTableScrollPane)) {
			ce = getCompoundAtRow();
		}
		return ce;
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void populateTablesFromPlate(CompoundMultiplexPlate plate) {
		plateMapTable.setModelFromMultiplexPlate(plate);
		plateCompoundTable.setModelFromMultiplexPlate(plate);
	}

	public void setPlateMapAction(Action action) {
		this.plateMapAction = action;

		// Each call makes a new TableCellListener, which hands plate map cell edits to the given
		// action.
		plateMapCellListener = new TableCellListener(plateMapTable,
				plateMapAction);

	}

	public ListSelectionModel getCompoundTableSelectionModel() {
		return plateCompoundTable.getSelectionModel();
	}

	/**
	 * rowNumber is a model row. Column 0 holds the checkbox and is skipped, so the array has one
	 * entry for each remaining column, and a cell with no entity yields a null entry.
	 */
	public ChemicalEntity[] getCompoundsForRow(int rowNumber) {
		ArrayList<ChemicalEntity> rowCompounds = new ArrayList<ChemicalEntity>();

		plateMapTable.getModel().getColumnCount();

		// skip the checkbox
		for (int i = 1; i < plateMapTable.getModel().getColumnCount(); i++) {
			rowCompounds.add((ChemicalEntity) plateMapTable.getModel()
					.getValueAt(rowNumber, i));
		}

		return rowCompounds
				.toArray(new ChemicalEntity[rowCompounds.size()]);
	}

	public void toggleRowSelection(int rowNumber, boolean isSelected) {

		plateMapTable.getModel().getColumnCount();

		// skip the checkbox
		for (int i = 1; i < plateMapTable.getModel().getColumnCount(); i++) {
			// Cells with no entity are skipped. Firing data changed afterwards makes the table
			// repaint the entities whose selection changed.
			if (plateMapTable.getModel().getValueAt(rowNumber, i) != null)
				((ChemicalEntity) plateMapTable.getModel()
						.getValueAt(rowNumber, i)).setSelected(isSelected);
		}

		((PlateMapTableModel) plateMapTable.getModel()).fireTableDataChanged();
	}

	public ChemicalEntity getCompoundAtRow() {
		ChemicalEntity cpd = null;

		// only when a row is selected
		if (plateCompoundTable.getSelectedRow() >= 0) {
			// The selected row is a view index, and converting it to a model index picks the right
			// entity when the table is sorted or filtered. getSelectedRow returns -1 when nothing
			// is selected, and the result then stays null.
			int modelRow = plateCompoundTable
					.convertRowIndexToModel(plateCompoundTable.getSelectedRow());

			cpd = ((PlateCompoundTableModel) plateCompoundTable.getModel())
					.getEntityAtRow(modelRow);
		}

		return cpd;
	}

	public void populatePlateSelector(int activeLibId) {
		// Passes the call to the toolbar, which replaces its plate list with that library's
		// plates.
		toolBar.populatePlateSelector(activeLibId);
	}

}
