/*
 * Upper-cases text as it enters a document, both when it is inserted by typing and when it
 * replaces a selection, as in pasting. Null text, as in a pure deletion through replace, is passed
 * on unchanged.
 */
package com.solleren.clusterfinder.utils.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that turns all typed or pasted text to upper case.
 */
public class UppercaseDocumentFilter extends DocumentFilter {

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
			throws BadLocationException {
		super.insertString(fb, offset, text == null ? null : text.toUpperCase(), attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		super.replace(fb, offset, length, text == null ? null : text.toUpperCase(), attrs);
	}
}
