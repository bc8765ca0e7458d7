/*
 * Frame that gathers chromatogram extraction settings. The file list is filled per acquisition
 * method by populateFileList; setActivePolarity and selectFile then change the selection, and they
 * only see files already listed. After the extract command, the listener reads the settings
 * through the getters. Text fields are parsed on each read: bad m/z input gives an empty array, a
 * bad window gives 0, and bad retention time bounds fall back to the selected files' full range.
 */
package com.solleren.clusterfinder.desktop.chromextract;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.RawDataFileUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Setup of a chromatogram extraction: files, plot mode, m/z values with their window, MS level and
 * retention time range. The buttons send "EXTRACT_XICS" and "CANCEL_XIC_EXTRACTION" to the
 * listener, which then reads the settings through the getters.
 */
public class XicSetupFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Backs fileList; the selected entries are the files getFilesToProcess returns.
	 */
	private final DefaultListModel<RawDataFile> fileListModel = new DefaultListModel<>();
	private final JList<RawDataFile> fileList = new JList<>(fileListModel);
	private final JComboBox<ChromatogramPlotMode> plotModeBox = new JComboBox<>(ChromatogramPlotMode.values());
	private final JTextField mzField = new JTextField();
	/**
	 * Default window of 20, read in whichever PrecisionMeasure errorTypeBox has selected.
	 */
	private final JTextField windowField = new JTextField("20");
	private final JComboBox<PrecisionMeasure> errorTypeBox = new JComboBox<>(PrecisionMeasure.values());
	/**
	 * MS level runs from 1 to 10 and starts at 1.
	 */
	private final JSpinner msLevelSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
	private final JTextField rtMinField = new JTextField();
	private final JTextField rtMaxField = new JTextField();

	public XicSetupFrame(ActionListener listener) {
		super("Extract chromatograms");
		// Hiding keeps the entered settings for the next time the frame is shown.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		plotModeBox.setSelectedItem(ChromatogramPlotMode.XIC);
		mzField.setToolTipText("One or more m/z values, separated by commas or spaces");
		rtMinField.setToolTipText("Leave empty for the whole retention time range");
		rtMaxField.setToolTipText("Leave empty for the whole retention time range");

		// Two columns: each label is followed by its input, so rows follow the order of the add
		// calls.
		JPanel settings = new JPanel(new GridLayout(0, 2, 5, 5));
		settings.add(new JLabel("Plot type"));
		settings.add(plotModeBox);
		settings.add(new JLabel("M/Z to extract"));
		settings.add(mzField);
		settings.add(new JLabel("M/Z window"));
		settings.add(windowField);
		settings.add(new JLabel("Window units"));
		settings.add(errorTypeBox);
		settings.add(new JLabel("MS level"));
		settings.add(msLevelSpinner);
		settings.add(new JLabel("RT from"));
		settings.add(rtMinField);
		settings.add(new JLabel("RT to"));
		settings.add(rtMaxField);

		JScrollPane fileScroll = new JScrollPane(fileList);
		fileScroll.setBorder(BorderFactory.createTitledBorder("Data files"));

		JPanel buttons = new JPanel();
		JButton extractButton = new JButton("Extract");
		extractButton.setActionCommand("EXTRACT_XICS");
		extractButton.addActionListener(listener);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("CANCEL_XIC_EXTRACTION");
		cancelButton.addActionListener(listener);
		buttons.add(extractButton);
		buttons.add(cancelButton);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(fileScroll, BorderLayout.CENTER);
		content.add(settings, BorderLayout.EAST);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Given a fixed size instead of being packed.
		setSize(800, 350);
	}

	/**
	 * Lists the project's files of the given acquisition methods.
	 */
	public void populateFileList(Set<AcquisitionMethod> methods) {
		// Cleared first so repeated calls don't duplicate entries; files are grouped by method in
		// the set's iteration order.
		fileListModel.clear();
		for (AcquisitionMethod am : methods) {
			for (RawDataFile file : ClusterFinderCore.getCurrentProject().getFilesForMethod(am))
				fileListModel.addElement(file);
		}
	}

	/**
	 * Selects the listed files whose acquisition method has the polarity of the active method.
	 */
	public void setActivePolarity() {
		AcquisitionMethod active = ClusterFinderCore.getCurrentProject().getActiveAcquisitionMethod();
		// Cleared before the null check, so without an active method no file ends up selected.
		fileList.clearSelection();
		if (active == null)
			return;
		for (int i = 0; i < fileListModel.size(); i++) {
			AcquisitionMethod am = fileListModel.get(i).getAcquisitionMethod();
			// Files that have no acquisition method are never selected.
			if (am != null && am.getMethodPolarity() == active.getMethodPolarity())
				fileList.addSelectionInterval(i, i);
		}
	}

	public void selectFile(RawDataFile file) {
		// Replaces the selection with this single file and scrolls the list to it.
		fileList.setSelectedValue(file, true);
	}

	public RawDataFile[] getFilesToProcess() {
		// Files come back in list order, not in the order they were clicked.
		return fileList.getSelectedValuesList().toArray(new RawDataFile[0]);
	}

	/**
	 * The entered m/z values; empty if any of them is not a number.
	 */
	public double[] getMzToExtract() {
		ArrayList<Double> masses = new ArrayList<>();
		// Splits on runs of commas, semicolons and whitespace; for example "301.1, 455.2;500"
		// gives three values. An empty field splits to a single empty token, which is skipped,
		// giving an empty array.
		for (String s : mzField.getText().trim().split("[,;\\s]+")) {
			if (s.isEmpty())
				continue;
			try {
				masses.add(Double.parseDouble(s));
			} catch (NumberFormatException e) {
				// One bad token discards every value: "301.1, abc" gives an empty array.
				return new double[0];
			}
		}
		return masses.stream().mapToDouble(Double::doubleValue).toArray();
	}

	public ChromatogramPlotMode getPlotMode() {
		return (ChromatogramPlotMode) plotModeBox.getSelectedItem();
	}

	/**
	 * The m/z window in the units of getMzErrorType; 0 if it is not a number.
	 */
	public double getExtractionWindow() {
		try {
			// Empty or non-numeric text, for example "abc", gives 0.
			return Double.parseDouble(windowField.getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public PrecisionMeasure getMzErrorType() {
		return (PrecisionMeasure) errorTypeBox.getSelectedItem();
	}

	/**
	 * The entered retention time range; a bound left empty or not a number is taken from the
	 * selected files' whole range at the MS level.
	 */
	public Range getRtRange() {
		// The full range is computed for the selected files at the chosen MS level, even when both
		// fields are filled. For example, with "2" and an empty field and a full range of 0.5 to
		// 30, the result is 2 to 30.
		Range total = RawDataFileUtils.findTotalRTRange(getFilesToProcess(), getMsLevel());
		return new Range(parse(rtMinField, total.getMin()), parse(rtMaxField, total.getMax()));
	}

	public Integer getMsLevel() {
		// The cast holds because the spinner model was built from int values.
		return (Integer) msLevelSpinner.getValue();
	}

	/**
	 * Shared by both retention time fields; any text that Double.parseDouble rejects, including
	 * empty text, gives the fallback.
	 */
	private static double parse(JTextField field, double fallback) {
		try {
			return Double.parseDouble(field.getText().trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
