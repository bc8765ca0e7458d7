/*
 * Shows a Swing open-file dialog in the system look and feel that accepts only files, and returns
 * the chosen File or null. Both getFile variants build a chooser, one of them also setting its
 * title, and hand it to chooseTheFile, which shows the dialog and reads the result.
 */
package com.solleren.clusterfinder.utils;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class IroaGetFile {
	  private String fileOpenBoxTitle;

	  /**
	   * Applies the platform's native look and feel before each chooser is built. If it cannot be
	   * loaded, the exception is ignored and the dialog still opens.
	   */
	  private void setLookAndFeel() {
		    try {
		      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    }
		    catch (UnsupportedLookAndFeelException unsupportedLookAndFeelException) {}
		    catch (ClassNotFoundException classNotFoundException) {}
		    catch (InstantiationException instationException) {}
		    catch (IllegalAccessException illegalAccessException) {}
		  }

		  private JFileChooser getFileChooser() {
		    setLookAndFeel();
		    JFileChooser fc = new JFileChooser();
		    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		    return fc;
		  }
		  
		  private JFileChooser getFileChooser(String dialogTitle) {
			    setLookAndFeel();
			    JFileChooser fc = new JFileChooser();
			    fc.setDialogTitle(dialogTitle);
			    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			    return fc;
			  }

		  public File getFile() {
		    JFileChooser fc = getFileChooser();
		    return chooseTheFile(fc);
		  }
		  
		  public File getFile(String dialogTitle) {
			    JFileChooser fc = getFileChooser(dialogTitle);
			    return chooseTheFile(fc);
			  }

		  /**
		   * Blocks until the dialog closes. On approval, a directory selection reopens the same
		   * chooser recursively until a file is picked or the dialog is dismissed. Cancel or an
		   * error returns null.
		   */
		  private File chooseTheFile(JFileChooser fc) {
			    File result = null;
			    int returnVal = fc.showOpenDialog(new JFrame());
			    if (returnVal == JFileChooser.APPROVE_OPTION) {
			      result = fc.getSelectedFile();
			      if (result.isDirectory()) {
			        result = chooseTheFile(fc);
			      }
			    }
			    else {
			      result = null;
			    }
			    return result;
			  }
}
