/*
 * Lets the user edit the text of some project tree nodes in a text field that uses the tree's
 * smaller font. Editing starts only when a mouse event lands on a raw file, peak list, XIC data
 * set or averaged spectrum node.
 */
package com.solleren.clusterfinder.desktop.projecttree;

import com.solleren.clusterfinder.data.PeakList;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class ProjectTreeEditor extends DefaultCellEditor {

	private JTree projectTree;

	ProjectTreeEditor(JTree projectTree) {
		super(new JTextField());
		this.projectTree = projectTree;
		this.getComponent().setFont(ProjectTreeByFileRenderer.smallerFont);
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		// Only mouse events can start editing, and the event's coordinates are mapped to the row
		// under the pointer; any other event, including null, returns false.
		if (e instanceof MouseEvent) {

			TreePath clickedPath = projectTree.getPathForLocation(((MouseEvent) e).getX(), ((MouseEvent) e).getY());

			// A click outside every row yields no path.
			if (clickedPath == null)
				return false;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) clickedPath.getLastPathComponent();

			Object editedObject = node.getUserObject();

			// This check replaces the superclass test, so the text field's usual click count to
			// start editing is not consulted here.
			return (editedObject instanceof RawDataFile || editedObject instanceof PeakList || editedObject instanceof XICDataSet
					|| editedObject instanceof AveragedMassSpectrum);
		}
		return false;
	}

}
