/*
 * Sorted combo box model built from an array of items, adding only a selectionAllowed flag that
 * starts true.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

public class FileSelectorComboModel extends SortedComboBoxModel {
    private boolean selectionAllowed = true;

    public FileSelectorComboModel(Object[] items) {
        super(items);
    }
}
