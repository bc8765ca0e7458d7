package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.impl.CompoundId;
import com.solleren.clusterfinder.desktop.libeditor.dblib.FeatureInfoEditor;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Dialog to edit the compound data of one library feature, using the feature info editor of the
 * library database editor. "Update information" writes the edits into the feature, and into the
 * database when the feature is stored there; undo reloads the feature.
 */
public class LibraryFeatureEditor extends JDialog implements ActionListener {

	private final FeatureInfoEditor featureInfoEditor;
	private LibraryFeature currentFeature;

	/**
	 * @param handler the library table's mouse handler that opens this editor
	 */
	public LibraryFeatureEditor(ActionListener handler) {
		setTitle("Edit library entry");
		// Modal, so the code that opens the editor waits until it is hidden.
		setModal(true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// the feature form makes its update button the main window's default button: keep the old one
		JRootPane mainRootPane = ((JFrame) ClusterFinderCore.getDesktop()).getRootPane();
		JButton mainDefault = mainRootPane.getDefaultButton();
		// The default button must be read before this constructor runs and restored after it.
		featureInfoEditor = new FeatureInfoEditor(this);
		mainRootPane.setDefaultButton(mainDefault);
		getContentPane().add(featureInfoEditor, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);
	}

	public void loadLibraryFeature(LibraryFeature lf) {
		currentFeature = lf;
		featureInfoEditor.clearPanel();
		featureInfoEditor.loadFeatureData(lf);
		setTitle("Edit library entry: " + lf.getChemicalEntity().getPreferredName());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands that arrive before any feature is loaded are ignored.
		if (currentFeature == null) return;
		// Edits reach the feature only on save, so reloading it discards them.
		if (e.getActionCommand().equals("UNDO_EDITS")) loadLibraryFeature(currentFeature);
		// If verification fails, nothing is written and the dialog stays open.
		if (e.getActionCommand().equals("SAVE_EDITS") && featureInfoEditor.verifyFeatureData()) {
			ChemicalEntity ce = currentFeature.getChemicalEntity();
			ce.setPreferredName(featureInfoEditor.getFeatureName());
			ce.setMolecularFormula(featureInfoEditor.getFormula());
			ce.setSmiles(featureInfoEditor.getSmiles());
			currentFeature.setRetention(featureInfoEditor.getRt());
			setId(ce, CompoundIdSource.PUBCHEM, featureInfoEditor.getPubChem());
			setId(ce, CompoundIdSource.KEGG, featureInfoEditor.getKegg());
			setId(ce, CompoundIdSource.CAS, featureInfoEditor.getCas());
			setId(ce, CompoundIdSource.HMDB, featureInfoEditor.getHmdb());
			// The feature has already been changed in memory here. A failed database write shows
			// the error and keeps the dialog open.
			try {
				if (DatabaseUtils.isFeatureInDatabase(currentFeature.getFeatureId()))
					DatabaseUtils.updateLibraryFeatureData(currentFeature);
			} catch (Exception ex) {
				new ErrorDialog("Failed to update feature data!", ex);
				return;
			}
			// The dialog is hidden only after a successful save.
			setVisible(false);
		}
	}

	/**
	 * An empty id removes the id of that source, as in the library database editor.
	 */
	private static void setId(ChemicalEntity ce, CompoundIdSource source, String id) {
		// The id must not be null. An existing id of that source is changed in place; otherwise a
		// new one is added.
		if (id.isEmpty()) ce.deleteIdForSource(source);
		else if (ce.getIdForSource(source) == null) ce.addId(new CompoundId(id, source));
		else ce.getIdForSource(source).setId(id);
	}
}
