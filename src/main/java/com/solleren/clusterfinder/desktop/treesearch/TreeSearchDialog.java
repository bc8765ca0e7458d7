/*
 * Modal dialog, owned by the desktop frame, that collects filter criteria for a tree: a name text,
 * a base peak m/z range and a retention range. The Search button sends FILTER_TREE to the listener
 * given to the constructor, and that caller reads the criteria back through getNameLookupString,
 * getMzWindow and getRtWindow. Cancel and Clear form are handled by the dialog itself. Cancel and
 * Escape only hide the dialog, so the typed values stay in place for the next showing until Clear
 * form empties them. The number fields parse with formats fetched once from the shared
 * configuration when the class is loaded.
 */
package com.solleren.clusterfinder.desktop.treesearch;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.Range;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class TreeSearchDialog extends JDialog implements ActionListener {

	private JFormattedTextField rtMinTextField;
	private JFormattedTextField mzMinTextField;
	private JPanel panel;
	private JButton cancelButton;
	private JButton searchButton;
	/**
	 * These are static, so the configuration must already be available when this class is first
	 * used, and later changes to it are not picked up.
	 */
	private final static NumberFormat mzFormat = ClusterFinderCore
			.getConfiguration().getMZFormat();
	private final static NumberFormat rtFormat = ClusterFinderCore
			.getConfiguration().getRTFormat();
	private JLabel lblAnd;
	private JFormattedTextField mzMaxTextField;
	private JLabel lblAnd_1;
	private JFormattedTextField rtMaxTextField;
	private JButton clearFormButton;
	private JLabel lblNameLike;
	private JTextField nameTextField;

	/**
	 * FILTER_TREE is the command the external listener has to test for; the other two are consumed
	 * by this dialog.
	 */
	public static final String FILTER_TREE = "FILTER_TREE";
	public static final String CANCEL_FILTER_TREE = "CANCEL_FILTER_TREE";
	public static final String CLEAR_FORM = "CLEAR_FORM";

	public TreeSearchDialog(ActionListener listener) {
		// The owner is cast to Frame, so getDesktop must return a Frame or construction fails with
		// ClassCastException.
		super((Frame) ClusterFinderCore.getDesktop(), "Filter the tree", true);
		// This size is replaced by the pack() call at the end, which sizes the dialog from the
		// panel's 450 by 170 preferred size plus its border.
		setSize(new Dimension(300, 150));
		setResizable(false);
		getContentPane().setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		panel.setPreferredSize(new Dimension(450, 170));
		panel.setSize(new Dimension(450, 170));
		panel.setBorder(new EmptyBorder(20, 20, 20, 20));
		getContentPane().add(panel, BorderLayout.CENTER);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 3 has the only weight of 1.0, so it takes all spare width and the maximum fields
		// stretch; the trailing MIN_VALUE entries are the usual filler column and row.
		gridBagLayout.columnWidths = new int[] { 0, 120, 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		panel.setLayout(gridBagLayout);

		lblNameLike = new JLabel("Name like  ");
		GridBagConstraints gbc_lblNameLike = new GridBagConstraints();
		gbc_lblNameLike.anchor = GridBagConstraints.EAST;
		gbc_lblNameLike.insets = new Insets(0, 0, 5, 5);
		gbc_lblNameLike.gridx = 0;
		gbc_lblNameLike.gridy = 0;
		panel.add(lblNameLike, gbc_lblNameLike);

		nameTextField = new JTextField();
		GridBagConstraints gbc_nameTextField = new GridBagConstraints();
		// The name field spans columns 1 to 3, lining up with the min/"and"/max cells in the rows
		// below.
		gbc_nameTextField.gridwidth = 3;
		gbc_nameTextField.insets = new Insets(0, 0, 5, 0);
		gbc_nameTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_nameTextField.gridx = 1;
		gbc_nameTextField.gridy = 0;
		panel.add(nameTextField, gbc_nameTextField);

		JLabel lblMzRange = new JLabel("Base peak m/z between  ");
		GridBagConstraints gbc_lblMzRange = new GridBagConstraints();
		gbc_lblMzRange.insets = new Insets(0, 0, 5, 5);
		gbc_lblMzRange.anchor = GridBagConstraints.EAST;
		gbc_lblMzRange.gridx = 0;
		gbc_lblMzRange.gridy = 1;
		panel.add(lblMzRange, gbc_lblMzRange);

		mzMinTextField = new JFormattedTextField(mzFormat);
		GridBagConstraints gbc_minMzTextField = new GridBagConstraints();
		gbc_minMzTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_minMzTextField.insets = new Insets(0, 0, 5, 5);
		gbc_minMzTextField.gridx = 1;
		gbc_minMzTextField.gridy = 1;
		panel.add(mzMinTextField, gbc_minMzTextField);

		lblAnd = new JLabel(" and ");
		GridBagConstraints gbc_lblAnd = new GridBagConstraints();
		gbc_lblAnd.anchor = GridBagConstraints.EAST;
		gbc_lblAnd.insets = new Insets(0, 0, 5, 5);
		gbc_lblAnd.gridx = 2;
		gbc_lblAnd.gridy = 1;
		panel.add(lblAnd, gbc_lblAnd);

		mzMaxTextField = new JFormattedTextField(mzFormat);
		GridBagConstraints gbc_maxMzTextField = new GridBagConstraints();
		gbc_maxMzTextField.insets = new Insets(0, 0, 5, 0);
		gbc_maxMzTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_maxMzTextField.gridx = 3;
		gbc_maxMzTextField.gridy = 1;
		panel.add(mzMaxTextField, gbc_maxMzTextField);

		JLabel lblRtRange = new JLabel("Retention, min between ");
		GridBagConstraints gbc_lblRtRange = new GridBagConstraints();
		gbc_lblRtRange.anchor = GridBagConstraints.EAST;
		gbc_lblRtRange.insets = new Insets(0, 0, 5, 5);
		gbc_lblRtRange.gridx = 0;
		gbc_lblRtRange.gridy = 2;
		panel.add(lblRtRange, gbc_lblRtRange);

		rtMinTextField = new JFormattedTextField(rtFormat);
		GridBagConstraints gbc_rtMinTextField = new GridBagConstraints();
		gbc_rtMinTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_rtMinTextField.insets = new Insets(0, 0, 5, 5);
		gbc_rtMinTextField.gridx = 1;
		gbc_rtMinTextField.gridy = 2;
		panel.add(rtMinTextField, gbc_rtMinTextField);

		lblAnd_1 = new JLabel(" and ");
		GridBagConstraints gbc_lblAnd_1 = new GridBagConstraints();
		gbc_lblAnd_1.anchor = GridBagConstraints.EAST;
		gbc_lblAnd_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblAnd_1.gridx = 2;
		gbc_lblAnd_1.gridy = 2;
		panel.add(lblAnd_1, gbc_lblAnd_1);

		rtMaxTextField = new JFormattedTextField(rtFormat);
		GridBagConstraints gbc_rtMaxTextField = new GridBagConstraints();
		gbc_rtMaxTextField.insets = new Insets(0, 0, 5, 0);
		gbc_rtMaxTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_rtMaxTextField.gridx = 3;
		gbc_rtMaxTextField.gridy = 2;
		panel.add(rtMaxTextField, gbc_rtMaxTextField);

		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand(TreeSearchDialog.CANCEL_FILTER_TREE);
		cancelButton.addActionListener(this);
		GridBagConstraints gbc_cancelButton = new GridBagConstraints();
		gbc_cancelButton.anchor = GridBagConstraints.EAST;
		gbc_cancelButton.insets = new Insets(0, 0, 0, 5);
		gbc_cancelButton.gridx = 0;
		gbc_cancelButton.gridy = 4;
		panel.add(cancelButton, gbc_cancelButton);

		// ESC listener
		ActionListener escListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TreeSearchDialog.this.setVisible(false);
			}
		};

		// Registered on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape hides the dialog
		// whichever field has focus, the same as Cancel.
		this.getRootPane().registerKeyboardAction(escListener,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		clearFormButton = new JButton("Clear form");
		clearFormButton.setActionCommand(TreeSearchDialog.CLEAR_FORM);
		clearFormButton.addActionListener(this);
		GridBagConstraints gbc_clearFormButton = new GridBagConstraints();
		gbc_clearFormButton.anchor = GridBagConstraints.EAST;
		gbc_clearFormButton.insets = new Insets(0, 0, 0, 5);
		gbc_clearFormButton.gridx = 1;
		gbc_clearFormButton.gridy = 4;
		panel.add(clearFormButton, gbc_clearFormButton);

		searchButton = new JButton("Search ...");
		searchButton.setActionCommand(TreeSearchDialog.FILTER_TREE);
		// Search is wired to the caller's listener, not to this dialog, so this class's
		// actionPerformed never receives FILTER_TREE.
		searchButton.addActionListener(listener);
		GridBagConstraints gbc_searchButton = new GridBagConstraints();
		gbc_searchButton.fill = GridBagConstraints.HORIZONTAL;
		gbc_searchButton.gridx = 3;
		gbc_searchButton.gridy = 4;
		panel.add(searchButton, gbc_searchButton);

		// As default button, Search is also triggered by Enter in any field.
		getRootPane().setDefaultButton(searchButton);

		this.pack();
	}

	/**
	 * Returns null when either retention field is empty, so one filled bound alone gives no
	 * filter. Both bounds go to the Range constructor; if it throws, the user sees an error box
	 * and null is returned as well. The caller therefore gets null both for "no retention filter"
	 * and for a rejected pair. For example "2" and "" give null with no message.
	 */
	public Range getRtWindow() {

		Range rtRange = null;

		if (!rtMinTextField.getText().isEmpty()
				&& !rtMaxTextField.getText().isEmpty()) {
			// The committed field values are read outside the try, so grouped or
			// locale-specific digits are handled by the configured format.
			double rtMin = ((Number) rtMinTextField.getValue()).doubleValue();
			double rtMax = ((Number) rtMaxTextField.getValue()).doubleValue();
			try {
				rtRange = new Range(rtMin, rtMax);
			} catch (Exception e) {
				MessageBox
						.showErrorMsg("Minimal retentionn should be smaller than maximum!");
			}
		}

		return rtRange;
	}

	/**
	 * Same rules as getRtWindow: null on an empty field or a rejected range, and the values are
	 * read outside the try.
	 */
	public Range getMzWindow() {

		// If Range refuses, say, a minimum of 300 with a maximum of 200, the m/z error message
		// appears and the caller gets null just as if the fields were blank.
		Range mzRange = null;

		if (!mzMinTextField.getText().isEmpty()
				&& !mzMaxTextField.getText().isEmpty()) {
			double mzMin = ((Number) mzMinTextField.getValue()).doubleValue();
			double mzMax = ((Number) mzMaxTextField.getValue()).doubleValue();
			try {
				mzRange = new Range(mzMin, mzMax);
			} catch (Exception e) {
				MessageBox
						.showErrorMsg("Minimal m/z should be smaller than maximum!");
			}
		}

		return mzRange;
	}

	/**
	 * Leading and trailing spaces are removed, so a blank or all-space field returns an empty
	 * string.
	 */
	public String getNameLookupString() {
		return nameTextField.getText().trim();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The two checks are independent ifs, but the commands differ, so at most one branch runs
		// per event.
		String command = event.getActionCommand();
		if (command.equals(CANCEL_FILTER_TREE)) {
			setVisible(false);
		}
		if (command.equals(CLEAR_FORM)) {
			// Emptying the text is what makes getRtWindow and getMzWindow return null again,
			// because they test getText() for emptiness.
			nameTextField.setText("");
			rtMinTextField.setText("");
			rtMaxTextField.setText("");
			mzMinTextField.setText("");
			mzMaxTextField.setText("");
		}
	}
}
