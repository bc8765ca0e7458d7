package com.solleren.clusterfinder.desktop.projecttree;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Drag support for the project tree: the selected nodes are dragged out as their names, one per
 * line. The tree itself accepts no drops.
 */
public class ProjectTreeDnDHandler extends TransferHandler {

	@Override
	public int getSourceActions(JComponent c) {
		// Only MOVE is offered; a target that takes only COPY refuses the drag.
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		TreePath[] paths = ((JTree) c).getSelectionPaths();
		// With no selection no transferable is made, so no drag starts.
		if (paths == null)
			return null;
		StringBuilder names = new StringBuilder();
		for (TreePath path : paths)
			names.append(path.getLastPathComponent()).append('\n');
		return new StringSelection(names.toString().trim());
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Refusing every import keeps drops off the tree.
		return false;
	}

}
