/*
 * Turns a component into a drop target that accepts only file-list drags, as copies, and passes
 * the dropped files to a listener as an array. The drag is checked when it enters and checked
 * again on release. If the files cannot be read, the failure is logged and the drop is reported as
 * failed.
 */
package com.solleren.clusterfinder.utils.gui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes a component accept files dragged onto it from the system, and hands them to a listener.
 * Does nothing where no window can be shown.
 */
public class FileDrop {

	private static final Logger logger = Logger.getLogger(FileDrop.class.getName());

	/**
	 * Receives the files dropped on the component.
	 */
	public interface Listener {
		void filesDropped(File[] files);
	}

	public FileDrop(Component component, Listener listener) {
		// Creating a DropTarget throws in a headless environment, so the constructor returns
		// before that point.
		if (GraphicsEnvironment.isHeadless())
			return;
		new DropTarget(component, DnDConstants.ACTION_COPY, new DropTargetAdapter() {

			@Override
			public void dragEnter(DropTargetDragEvent e) {
				if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					e.acceptDrag(DnDConstants.ACTION_COPY);
				else
					e.rejectDrag();
			}

			@Override
			public void drop(DropTargetDropEvent e) {
				if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					e.rejectDrop();
					return;
				}
				// The drop must be accepted before its transfer data is read, and dropComplete
				// then tells the drag source whether it succeeded.
				e.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					List<?> files = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					listener.filesDropped(files.toArray(new File[files.size()]));
					e.dropComplete(true);
				} catch (Exception ex) {
					logger.log(Level.WARNING, "Failed to read dropped files", ex);
					e.dropComplete(false);
				}
			}
		}, true);
	}
}
