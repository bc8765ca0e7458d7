/*
 * A Browse button tied to one acquisition method; it registers the given listener and sends the
 * per-method browse command, so the dialog can tell from the event source which method's field to
 * fill.
 */
package com.solleren.clusterfinder.desktop.StandardLibraryImport;

import com.solleren.clusterfinder.data.AcquisitionMethod;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public class MethodButton extends JButton {
	private AcquisitionMethod acqMethod;
	public MethodButton(AcquisitionMethod acqMethod,ActionListener listener){
		super("Browse");
		this.acqMethod = acqMethod;
		this.addActionListener(listener);
		this.setActionCommand(FileLibraryImportDialog.LIB_BROWSE_COMMAND);
	}
	/**
	 * @return the acqMethod
	 */
	public AcquisitionMethod getAcqMethod() {
		return acqMethod;
	}
}
