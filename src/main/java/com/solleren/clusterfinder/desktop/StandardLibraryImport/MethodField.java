/*
 * A text field that carries its acquisition method, so the dialog can find the path field for a
 * given method among the panel's components.
 */
package com.solleren.clusterfinder.desktop.StandardLibraryImport;

import com.solleren.clusterfinder.data.AcquisitionMethod;

import javax.swing.JTextField;

public class MethodField extends JTextField {
	private AcquisitionMethod acqMethod;
	public MethodField(AcquisitionMethod acqMethod){
		this.acqMethod = acqMethod;
	}
	public MethodField(AcquisitionMethod acqMethod,int width){
		this.acqMethod = acqMethod;
		this.setColumns(width);
	}
	/**
	 * @return the acqMethod
	 */
	public AcquisitionMethod getAcqMethod() {
		return acqMethod;
	}
}
