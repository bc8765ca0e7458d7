/*
 * Draws each node of the project tree as a label whose icon, font and text colour depend on the
 * type or string held as the node's user object. The superclass first builds the label with its
 * default text and colours. A chain of independent checks then restyles it, and finally the child
 * count is appended to the text. Icons, fonts and colours are statics created once and shared by
 * every renderer instance; the three fonts are package-visible so the tree's cell editor can use
 * the same smaller font.
 */
package com.solleren.clusterfinder.desktop.projecttree;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.AdductXICCollection;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.MassList;
import com.solleren.clusterfinder.data.PeakList;
import com.solleren.clusterfinder.data.PeakListRow;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedFeatureMassSpectrum;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.data.impl.FeatureIsotopicPattern;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.CompoundFeatureXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.ECCDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.ClusterFinderProject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ProjectTreeByFileRenderer extends DefaultTreeCellRenderer {

	private static final Icon projectIcon = new ImageIcon(ClusterFinderCore.iconDir + "/Project.png");
	private static final Icon dataFileIcon = new ImageIcon(ClusterFinderCore.iconDir + "/File.png");
	private static final Icon scanCollectionIcon = new ImageIcon(ClusterFinderCore.iconDir + "/ScanCollection.png");
	private static final Icon spectrumIcon = new ImageIcon(ClusterFinderCore.iconDir + "/spectrumicon.png");
	private static final Icon featureCollectionIcon = new ImageIcon(ClusterFinderCore.iconDir + "/FeatureCollection.png");
	private static final Icon peakListIcon = new ImageIcon(ClusterFinderCore.iconDir + "/peaklisticon_single.png");
	private static final Icon peakIcon = new ImageIcon(ClusterFinderCore.iconDir + "/peakicon.png");
	private static final Icon chromatogramCollectionIcon = new ImageIcon(ClusterFinderCore.iconDir + "/ChromatogramCollection.png");
	private static final Icon chromatogramIcon = new ImageIcon(ClusterFinderCore.iconDir + "/chromatogram.png");
	private static final Icon chromatogramIconBlue = new ImageIcon(ClusterFinderCore.iconDir + "/chromatogramBlue.png");
	private static final Icon spectrumCollectionIcon = new ImageIcon(ClusterFinderCore.iconDir + "/SpectrumCollection.png");
	private static final Icon averageSpectrumIcon = new ImageIcon(ClusterFinderCore.iconDir + "/avgSpectrum24.png");
	private static final Icon rawFilesIcon = new ImageIcon(ClusterFinderCore.iconDir + "/RawFiles.png");
	private static final Icon compoundFeatureCollectionIcon = new ImageIcon(ClusterFinderCore.iconDir + "/CompoundCollection.png");
	private static final Icon compoundFeaturePatternIcon = new ImageIcon(ClusterFinderCore.iconDir + "/cpdFeature.png");
	private static final Icon compoundFeatureFoundIcon = new ImageIcon(ClusterFinderCore.iconDir + "/cpdFeatureFound.png");
	private static final Icon compoundFeatureNotFoundIcon = new ImageIcon(ClusterFinderCore.iconDir + "/cpdFeatureNotFound.png");
	private static final Icon compoundFeatureFlaggedIcon = new ImageIcon(ClusterFinderCore.iconDir + "/cpdFeatureFlagged_32.png");
	private static final Icon featureIonChromatogramsIcon = new ImageIcon(ClusterFinderCore.iconDir + "/ionChroms.png");
	private static final Icon eccIcon = new ImageIcon(ClusterFinderCore.iconDir + "/ecc24.png");
	private static final Icon avgFeatureSpectrumIcon = new ImageIcon(ClusterFinderCore.iconDir + "/avgFeatureSpectrum.png");
	private static final Icon adductXICFolderIcon = new ImageIcon(ClusterFinderCore.iconDir + "/AdductXICFolder.png");

	/**
	 * Package-visible so ProjectTreeEditor can give its text field the same smaller font; the big
	 * font marks top-level and grouping nodes, the smaller one files and data sets, the small one
	 * single scans, mass lists and rows.
	 */
	static final Font bigFont = new Font("SansSerif", Font.PLAIN, 12);
	static final Font smallerFont = new Font("SansSerif", Font.PLAIN, 11);
	static final Font smallFont = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * One-pixel empty border on each side, set on the label at every call.
	 */
	private static final Border border = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	/**
	 * Text colours for compound features: red for a positive acquisition method, blue for a
	 * negative one.
	 */
	private static final Color positiveColor = new Color(255, 0, 0);
	private static final Color negativeColor = new Color(0, 0, 255);

	private static final Color positiveSelectedColor = new Color(50, 0, 0);
	private static final Color negativeSelectedColor = new Color(0, 0, 50);

	/**
	 * Because the default folder and leaf icons are cleared, a node whose user object matches none
	 * of the render checks is drawn with no icon.
	 */
	public ProjectTreeByFileRenderer() {

		super();

		// clear the default folder and leaf icons
		setOpenIcon(null);
		setClosedIcon(null);
		setLeafIcon(null);

		// Selected rows get a pale yellow background with black text, but a type check in the
		// render method can still replace that text colour.
		setBackgroundSelectionColor(new Color(255, 255, 200));
		setTextSelectionColor(Color.BLACK);

	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object node, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {

		// The superclass sets the text from the node's string form, picks the open, closed or leaf
		// icon (null here), and resets the foreground for the selection state, so colours from
		// earlier rows do not carry over.
		JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, node, sel, expanded, leaf, row, hasFocus);

		label.setBorder(border);

		// Assumes every tree node is a DefaultMutableTreeNode; any other node type fails this
		// cast.
		DefaultMutableTreeNode treeNode = ((DefaultMutableTreeNode) node);

		Object embeddedObject = treeNode.getUserObject();

		// The checks are not exclusive: each matching block runs in order, so when an object
		// matches several types, the last matching block's icon and font win.
		if (embeddedObject instanceof ClusterFinderProject) {
			label.setIcon(projectIcon);
			label.setFont(bigFont);
		}

		if (embeddedObject == "Files") {
			label.setFont(bigFont);
			label.setIcon(rawFilesIcon);
		}

		if (embeddedObject == "Compound features") {
			label.setFont(bigFont);
			label.setIcon(compoundFeatureCollectionIcon);
		}

		if (embeddedObject == "IROA features") {
			label.setFont(bigFont);
			label.setIcon(featureCollectionIcon);
		}

		if (embeddedObject == "Scans") {
			label.setFont(bigFont);
			label.setIcon(scanCollectionIcon);
		}

		if (embeddedObject == "Chromatograms") {
			label.setFont(bigFont);
			label.setIcon(chromatogramCollectionIcon);
		}

		if (embeddedObject == "User spectra") {
			label.setFont(bigFont);
			label.setIcon(spectrumCollectionIcon);
		}

		if (embeddedObject instanceof AcquisitionMethod) {
			label.setFont(bigFont);
			label.setIcon(rawFilesIcon);
		}

		if (embeddedObject instanceof RawDataFile) {
			label.setFont(smallerFont);
			// Each raw file is drawn in the colour returned by that file.
			label.setForeground(((RawDataFile) embeddedObject).getFileColor());
			label.setIcon(dataFileIcon);
		}

		if (embeddedObject instanceof Scan) {
			final Scan s = ((Scan) embeddedObject);
			label.setIcon(spectrumIcon);
			label.setFont(smallFont);
			// Scans with an MS level above 1 are red and all others blue; for example, level 2
			// gives red and level 1 gives blue.
			if(s.getMSLevel() > 1) {
				label.setForeground(Color.red);
			} else {
				label.setForeground(Color.blue);
			}
		}

		
		if (embeddedObject instanceof MassList) {
			label.setIcon(peakListIcon);
			label.setFont(smallFont);
		}


		
		
		if (embeddedObject instanceof PeakList) {
			label.setFont(smallerFont);
			label.setIcon(peakListIcon);
		}

		if (embeddedObject instanceof PeakListRow) {
			final PeakListRow r = (PeakListRow) embeddedObject;
			label.setIcon(peakIcon);
			label.setFont(smallFont);

			// Rows with a preferred identity are red; other rows keep the foreground set by the
			// superclass.
			if (r.getPreferredPeakIdentity() != null)
				label.setForeground(Color.red);

		}

		if (embeddedObject instanceof XICDataSet) {
			label.setFont(smallerFont);
			label.setIcon(chromatogramIcon);
		}

		if (embeddedObject instanceof AveragedMassSpectrum) {
			label.setFont(smallerFont);
			label.setIcon(averageSpectrumIcon);
		}

		if (embeddedObject instanceof CompoundFeatureBin) {
			label.setFont(smallerFont);
			label.setIcon(compoundFeatureCollectionIcon);
		}

		if (embeddedObject instanceof CompoundFeature) {
			label.setFont(smallerFont);
			// Detected features get the found icon and others the not-found icon; the flag check
			// then overrides either, so a flagged feature shows the flagged icon whatever its
			// detection state.
			if(((CompoundFeature) embeddedObject).isDetected()) {
				label.setIcon(compoundFeatureFoundIcon);
			} else {
				label.setIcon(compoundFeatureNotFoundIcon);
			}
			
			if(((CompoundFeature) embeddedObject).isFlagged()) {
				label.setIcon(compoundFeatureFlaggedIcon);
			}
			
			// The colour follows the acquisition method's polarity, and any other polarity leaves
			// the superclass colour; both getAcquisitionMethod() and getMethodPolarity() are
			// called without null checks, so each must return non-null.
			if(((CompoundFeature) embeddedObject).getAcquisitionMethod().getMethodPolarity().equals(Polarity.Negative))
				label.setForeground(negativeColor);
			if(((CompoundFeature) embeddedObject).getAcquisitionMethod().getMethodPolarity().equals(Polarity.Positive))
				label.setForeground(positiveColor);
		}

		if (embeddedObject instanceof AveragedFeatureMassSpectrum) {
			label.setFont(smallerFont);
			label.setIcon(avgFeatureSpectrumIcon);
		}

		if (embeddedObject instanceof CompoundFeatureXICDataSet) {
			label.setFont(smallerFont);
			label.setIcon(featureIonChromatogramsIcon);
		}

		if (embeddedObject instanceof ECCDataSet) {
			label.setFont(smallerFont);
			label.setIcon(eccIcon);
		}

		if (embeddedObject instanceof FeatureIsotopicPattern) {
			label.setFont(smallerFont);
			label.setIcon(compoundFeaturePatternIcon);
		}
		
		if(embeddedObject instanceof AdductXICCollection) {
			label.setFont(smallerFont);
			label.setIcon(adductXICFolderIcon);
		}

		if(embeddedObject instanceof AdductXICDataSet) {
			label.setFont(smallerFont);
			label.setIcon(chromatogramIcon);
		}

		// If a fragment XIC data set is also an XICDataSet, this block replaces the plain
		// chromatogram icon chosen above with the blue one.
		if (embeddedObject instanceof FragmentXICDataSet) {
			label.setFont(smallerFont);
			label.setIcon(chromatogramIconBlue);
		}

		// append the number of children to any node that has some
		if (treeNode.getChildCount() > 0) {
			// For example, a "Scans" node with 3 children reads "Scans (3)"; leaves and empty
			// groups keep their plain text.
			label.setText(label.getText() + " (" + treeNode.getChildCount() + ")");
		}

		// The superclass hands back the renderer itself, so JTree reuses this same label for every
		// cell it paints.
		return label;

	}

}
