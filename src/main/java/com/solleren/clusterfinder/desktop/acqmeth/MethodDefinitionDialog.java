/*
 * Edits an acquisition method's name, description, polarity and MS level in a window. A caller
 * fills the form with loadMethod, sets the save button's wording with setTask and gets save events
 * through the constructor's listener; validateMethodParameters checks the form and, when it
 * passes, writes it into the loaded method. Polarity differs: the item listener writes each new
 * choice straight into the method and refreshes the library selector, while methodPolarity keeps
 * the value restored on cancel and checked against the current project. The optional database
 * button lists methods of the shown polarity and loads the accepted one.
 */
package com.solleren.clusterfinder.desktop.acqmeth;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.desktop.StandardLibraryImport.MethodLibrarySelectionPanel;
import com.solleren.clusterfinder.desktop.rawdataimport.DbMethodSelector;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.TextUtils;
import com.solleren.clusterfinder.utils.gui.ShowHelpAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Composer and editor for acquisition methods. Use this to add new acquisition
 * methods or to change parameters of an existing method.
 *
 */
public class MethodDefinitionDialog extends JFrame implements ActionListener, ItemListener {

    public static final String EDIT_METHOD = "EDIT_METHOD";
    public static final String CREATE_METHOD = "CREATE_METHOD";
    /**
     * Holds EDIT_METHOD or CREATE_METHOD once setTask has matched one of them; null before that.
     */
    private String currentTask;
    private JTextField methodNameTextField;
    private JTextField methodDescriptionTextField;
    private JLabel methodNameLabel;
    private JLabel methodDescriptionLabel;
    private JLabel polarityLabel;
    private JLabel msLevelLabel;
    private JComboBox polarityChooser;
    private JComboBox msLevelChooser;
    private JButton saveButton;
    private JButton cancelButton;
    private static final ImageIcon frameIcon = new ImageIcon(ClusterFinderCore.iconDir + "/edit.png");
    private static final Icon dbAddIcon = new ImageIcon(ClusterFinderCore.iconDir + "/database_add_24.png");
    private static final Icon dbOpenIcon = new ImageIcon(ClusterFinderCore.iconDir + "/database_open_from_24.png");
    /**
     * The method being edited, changed in place; it is null until loadMethod runs, and both cancel
     * and the polarity listener dereference it, so loadMethod must come first.
     */
    private AcquisitionMethod currentMethod;
    /**
     * Polarity of currentMethod when it was loaded or last validated; this is the baseline that
     * cancel restores and the project check compares against.
     */
    private Polarity methodPolarity;
    /**
     * Name and description accepted by the latest validation; a refused name leaves the earlier
     * value here.
     */
    private String methodName;
    private String methodDescription;
    private int methodMsLevel;
    /**
     * Kept for reference; the save button is wired to the constructor argument directly.
     */
    private ActionListener listener;
    private boolean methodValid;
    private boolean hasChanged;
    private ShowHelpAction shAction;
    private JPanel panel;
    private JButton loadFromDbButton;
    private DbMethodSelector dbMethodSelector;
    private MethodLibrarySelectionPanel methodLibrarySelectionPanel;

    /**
     * Constructor to initialize new dialog
     *
     * @param listenerComp a listener object that should be informed of an
     * event, sent by this component
     */
    public MethodDefinitionDialog(ActionListener listenerComp, boolean showLoadFromDbButton) {

        listener = listenerComp;

        setIconImage(frameIcon.getImage());
        setSize(new Dimension(500, 200));
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        panel = new JPanel();
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        getContentPane().add(panel, BorderLayout.CENTER);
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Rows 0 to 3 share any extra height while rows 4 to 6 (load button, library panel,
        // buttons) keep their natural height; columns 2 and 4 stretch, and columns 0 and 5 are
        // fixed margins.
        gridBagLayout.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0, 0.0, 0.0, 0.0};
        gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 1.0, 0.0};
        gridBagLayout.columnWidths = new int[]{15, 100, 150, 20, 200, 15};
        gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 30, 0, 0};
        panel.setLayout(gridBagLayout);

        methodNameLabel = new JLabel("Method name");
        GridBagConstraints gbc_lblName = new GridBagConstraints();
        gbc_lblName.anchor = GridBagConstraints.EAST;
        gbc_lblName.insets = new Insets(0, 0, 5, 5);
        gbc_lblName.gridx = 1;
        gbc_lblName.gridy = 0;
        panel.add(methodNameLabel, gbc_lblName);

        methodNameTextField = new JTextField();
        GridBagConstraints gbc_textField_2 = new GridBagConstraints();
        gbc_textField_2.gridwidth = 3;
        gbc_textField_2.insets = new Insets(0, 0, 5, 5);
        gbc_textField_2.fill = GridBagConstraints.HORIZONTAL;
        gbc_textField_2.gridx = 2;
        gbc_textField_2.gridy = 0;
        panel.add(methodNameTextField, gbc_textField_2);
        methodNameTextField.setColumns(10);

        methodDescriptionLabel = new JLabel("Method description");
        GridBagConstraints gbc_methodDescriptionLabel = new GridBagConstraints();
        gbc_methodDescriptionLabel.anchor = GridBagConstraints.EAST;
        gbc_methodDescriptionLabel.insets = new Insets(0, 0, 5, 5);
        gbc_methodDescriptionLabel.gridx = 1;
        gbc_methodDescriptionLabel.gridy = 1;
        panel.add(methodDescriptionLabel, gbc_methodDescriptionLabel);

        methodDescriptionTextField = new JTextField();
        GridBagConstraints gbc_textField_3 = new GridBagConstraints();
        gbc_textField_3.gridwidth = 3;
        gbc_textField_3.insets = new Insets(0, 0, 5, 5);
        gbc_textField_3.fill = GridBagConstraints.HORIZONTAL;
        gbc_textField_3.gridx = 2;
        gbc_textField_3.gridy = 1;
        panel.add(methodDescriptionTextField, gbc_textField_3);
        methodDescriptionTextField.setColumns(10);

        polarityLabel = new JLabel("Polarity");
        GridBagConstraints gbc_polarityLabel = new GridBagConstraints();
        gbc_polarityLabel.anchor = GridBagConstraints.EAST;
        gbc_polarityLabel.insets = new Insets(0, 0, 5, 5);
        gbc_polarityLabel.gridx = 1;
        gbc_polarityLabel.gridy = 2;
        panel.add(polarityLabel, gbc_polarityLabel);

        // Only the two polarities are offered; the new combo box already selects the first one
        // before the listener is attached, so no item event fires here.
        polarityChooser = new JComboBox(new DefaultComboBoxModel(new Polarity[]{Polarity.Positive, Polarity.Negative}));
        polarityChooser.addItemListener(this);
        GridBagConstraints gbc_polarityChooser = new GridBagConstraints();
        gbc_polarityChooser.insets = new Insets(0, 0, 5, 5);
        gbc_polarityChooser.fill = GridBagConstraints.HORIZONTAL;
        gbc_polarityChooser.gridx = 2;
        gbc_polarityChooser.gridy = 2;
        panel.add(polarityChooser, gbc_polarityChooser);

        msLevelLabel = new JLabel("MS level");
        GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
        gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
        gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
        gbc_lblNewLabel.gridx = 3;
        gbc_lblNewLabel.gridy = 2;
        panel.add(msLevelLabel, gbc_lblNewLabel);

        // Only MS levels 1 and 2 are offered; on this uneditable box, setting any other value
        // leaves the previous choice in place.
        msLevelChooser = new JComboBox(new Integer[]{1, 2});
        GridBagConstraints gbc_msLevelChooser = new GridBagConstraints();
        gbc_msLevelChooser.insets = new Insets(0, 0, 5, 5);
        gbc_msLevelChooser.fill = GridBagConstraints.HORIZONTAL;
        gbc_msLevelChooser.gridx = 4;
        gbc_msLevelChooser.gridy = 2;
        panel.add(msLevelChooser, gbc_msLevelChooser);

        if (showLoadFromDbButton) {

            loadFromDbButton = new JButton("Load different method from database");
            loadFromDbButton.setActionCommand("Load method from database");
            loadFromDbButton.addActionListener(this);
            loadFromDbButton.setIcon(dbOpenIcon);
            GridBagConstraints gbc_loadFromDbButton = new GridBagConstraints();
            gbc_loadFromDbButton.gridwidth = 3;
            gbc_loadFromDbButton.fill = GridBagConstraints.HORIZONTAL;
            gbc_loadFromDbButton.insets = new Insets(0, 0, 5, 5);
            gbc_loadFromDbButton.gridx = 2;
            gbc_loadFromDbButton.gridy = 4;
            panel.add(loadFromDbButton, gbc_loadFromDbButton);
        }

        methodLibrarySelectionPanel = new MethodLibrarySelectionPanel();
        GridBagConstraints gbc_libSelectorPanel = new GridBagConstraints();
        gbc_libSelectorPanel.gridwidth = 3;
        gbc_libSelectorPanel.fill = GridBagConstraints.HORIZONTAL;
        gbc_libSelectorPanel.insets = new Insets(0, 0, 5, 5);
        gbc_libSelectorPanel.gridx = 2;
        gbc_libSelectorPanel.gridy = 5;
        panel.add(methodLibrarySelectionPanel, gbc_libSelectorPanel);

        cancelButton = new JButton("Cancel");
        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnCancel.insets = new Insets(0, 0, 0, 5);
        gbc_btnCancel.gridx = 2;
        gbc_btnCancel.gridy = 6;
        panel.add(cancelButton, gbc_btnCancel);

        saveButton = new JButton("Save changes");
        // Save events go to the outside listener, not to this dialog, so checking and storing are
        // up to that listener; setTask changes the command it receives.
        saveButton.addActionListener(listenerComp);
        saveButton.setActionCommand("Create new method");
        saveButton.setToolTipText("Save changes to method parameters");
        GridBagConstraints gbc_btnSaveChages = new GridBagConstraints();
        gbc_btnSaveChages.insets = new Insets(0, 0, 0, 5);
        gbc_btnSaveChages.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnSaveChages.gridx = 4;
        gbc_btnSaveChages.gridy = 6;
        panel.add(saveButton, gbc_btnSaveChages);

        // The button is already inside this frame, so this is the frame's own root pane; making
        // save the default button lets Enter trigger it.
        JRootPane rootPane = SwingUtilities.getRootPane(saveButton);
        rootPane.setDefaultButton(saveButton);
        ActionListener escListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The polarity chooser writes into the method at once, so cancel puts back the
                // polarity it had before the edit.
                currentMethod.setMethodPolarity(methodPolarity);
                MethodDefinitionDialog.this.setVisible(false);
            }
        };
        cancelButton.addActionListener(escListener);
        // Escape anywhere in the window runs the same restore-and-hide as the Cancel button.
        rootPane.registerKeyboardAction(escListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // F1 is bound through the content pane's input and action maps, keyed by the help action's
        // name.
        shAction = new ShowHelpAction();
        ((JComponent) getContentPane()).getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                shAction.getValue(Action.NAME));
        ((JComponent) getContentPane()).getActionMap().put(
                shAction.getValue(Action.NAME), shAction);

        // The selector is handed this dialog, and actionPerformed below handles the "Accept
        // selected method" command.
        dbMethodSelector = new DbMethodSelector((Frame) SwingUtilities.getWindowAncestor(this),
                this);
        dbMethodSelector.setVisible(false);
        // pack() resizes the frame to the layout's preferred size; the frame stays hidden until a
        // caller shows it.
        pack();
        setLocationRelativeTo(null);
        setVisible(false);
    }

    /**
     * Lets callers close the database selector without accepting a method.
     */
    public void hideMethodSelector() {
        dbMethodSelector.setVisible(false);
    }

    /**
     * Initializes popup, transfers current method into editable control
     *
     * @param methodToEdit the method to be edited
     */
    public void loadMethod(AcquisitionMethod methodToEdit) {
        // Example: a Negative method is loaded; clearEditor quietly sets Positive, then the
        // chooser is set back to Negative, and itemStateChanged sees no difference, so nothing is
        // written.
        clearEditor();
        // Reloading the same method, as after a refused save, keeps the polarity from before the
        // edit.
        if (methodToEdit != currentMethod)
            methodPolarity = methodToEdit.getMethodPolarity();
        currentMethod = methodToEdit;
        setTitle("Edit parameters for " + currentMethod.getMethodName() + " method");
        hasChanged = false;
        methodNameTextField.setText(currentMethod.getMethodName());
        methodDescriptionTextField.setText(currentMethod.getMethodDescription());
        polarityChooser.setSelectedItem(currentMethod.getMethodPolarity());
        // An MS level other than 1 or 2 is not in the list, so the 1 set by clearEditor stays
        // shown.
        msLevelChooser.setSelectedItem(currentMethod.getMsLevel());
        methodLibrarySelectionPanel.setMethod(currentMethod, false);
    }

    /**
     * Checks the form, shows all problems in one warning dialog, and only when every check passes
     * copies the values into currentMethod and makes the chosen polarity the new baseline; returns
     * whether it passed.
     */
    public boolean validateMethodParameters() {

        boolean editIsValid = true;
        ArrayList<String> warnings = new ArrayList<>();

        //validate method name
        String newName = methodNameTextField.getText().trim();
        if (!newName.isEmpty()) {
            boolean nameIsFree = true;
            for (AcquisitionMethod am : ClusterFinderCore.getAvailableAcquisitionMethods()) {
                // Matching by name alone would flag the method itself, so a hit counts only when
                // its id differs; keeping a method's unchanged name therefore passes.
                if (am.getMethodName().equals(newName) && !am.getMethodId().equals(currentMethod.getMethodId())) {
                    warnings.add("A different method with this name is already in the database, please change the name!");
                    editIsValid = false;
                    nameIsFree = false;
                    break;
                }
            }
            if (nameIsFree) {
                methodName = newName;
            }
        } else {
            warnings.add("Method name can not be empty!");
            editIsValid = false;
        }

        //validate method description
        String newDescription = methodDescriptionTextField.getText().trim();
        if (!newDescription.isEmpty()) {
            methodDescription = newDescription;
        } else {
            // An empty description falls back to the name, e.g. name "A" with no description
            // stores "A" for both; with both empty, the name check has already refused the edit.
            if (!newName.isEmpty()) {
                methodDescription = newName;
            } else {
                editIsValid = false;
            }
        }

        //check polarity-vs-project constraint
        for (AcquisitionMethod am : ClusterFinderCore.getCurrentProject().getAcquisitionMethods()) {
            // This compares against the polarity the method had before the edit.
            // itemStateChanged has already written the new one into currentMethod, which may be
            // the project's own method object.
            if (am.getMethodId().equals(currentMethod.getMethodId())) {
                // Example: a project method was Positive and the chooser now shows Negative;
                // currentMethod already says Negative, but methodPolarity still holds Positive, so
                // the change is caught and refused.
                if (!methodPolarity.equals((Polarity) polarityChooser.getSelectedItem())) {
                    String msg = currentMethod.getMethodName() + " is part of the currently active project.\n"
                            + "You can't change the polarity of this method - you have to delete it from the project first!";
                    warnings.add(msg);
                    editIsValid = false;
                }
            }
        }

        //display warning message, if necessary                        
        if (warnings.size() > 0) {
            String message = TextUtils.implode("\n", warnings);
            JOptionPane.showMessageDialog(this, message, "Warning", JOptionPane.WARNING_MESSAGE);
        }

        //transfer data from form controls into fields of the edited method object
        if (editIsValid) {
            currentMethod.setMethodName(methodName);
            currentMethod.setMethodDescription(methodDescription);
            currentMethod.setMethodPolarity((Polarity) polarityChooser.getSelectedItem());
            // Moving the baseline here means a later cancel keeps the saved polarity rather than
            // the older one.
            methodPolarity = currentMethod.getMethodPolarity();
            currentMethod.setMsLevel((Integer) msLevelChooser.getSelectedItem());
        }

        return editIsValid;
    }

    /**
     * Resets the form to an empty name and description, positive polarity and MS level 1. The
     * polarity is reset with the item listener detached, so the loaded method is not changed.
     */
    public void clearEditor() {
        methodNameTextField.setText("");
        methodDescriptionTextField.setText("");
        // Without detaching, the switch to Positive would reach itemStateChanged and write
        // Positive into the method that is still loaded.
        polarityChooser.removeItemListener(this);
        polarityChooser.setSelectedItem(Polarity.Positive);
        polarityChooser.addItemListener(this);
        msLevelChooser.setSelectedItem(1);
    }

    public AcquisitionMethod getCurrentMethod() {
        return this.currentMethod;
    }

    /**
     * Task strings other than the two constants leave the button and currentTask as they were.
     */
    public void setTask(String panelTask) {
        if (panelTask.equals(MethodDefinitionDialog.EDIT_METHOD)) {
            currentTask = MethodDefinitionDialog.EDIT_METHOD;
            saveButton.setActionCommand("Save changes to method");
            saveButton.setText("Save changes");
        }
        if (panelTask.equals(MethodDefinitionDialog.CREATE_METHOD)) {
            currentTask = MethodDefinitionDialog.CREATE_METHOD;
            saveButton.setActionCommand("Create new method");
            saveButton.setText("Create new method");
        }
    }

    //MethodDefinitionDialog also listens to its own events
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // Only methods with the polarity shown in the chooser are offered, e.g. with Negative
        // selected every positive method is left out.
        if (command.equals("Load method from database")) {
            Polarity activePolarity = (Polarity) polarityChooser.getSelectedItem();
            ArrayList<AcquisitionMethod> validMethods = new ArrayList<>();
            for (AcquisitionMethod am : ClusterFinderCore.getAvailableAcquisitionMethods()) {
                if (am.getMethodPolarity().equals(activePolarity)) {
                    validMethods.add(am);
                }
            }
            dbMethodSelector.populateMethodsTable(validMethods.toArray(new AcquisitionMethod[validMethods.size()]));
            dbMethodSelector.setLocationRelativeTo(null);
            dbMethodSelector.setVisible(true);
        }
        // The accepted method is a different object, so loadMethod takes its polarity as the new
        // baseline.
        if (command.equals("Accept selected method")) {
            loadMethod(dbMethodSelector.getSelectedMethod());
            dbMethodSelector.setVisible(false);
        }

    }

    /**
     * Asks the selector directly, so the result is whatever is selected there now.
     */
    public AcquisitionMethod getSelectedDatabaseMethod() {
        return dbMethodSelector.getSelectedMethod();
    }

    /**
     * Enables or disables both ways of choosing from the database together.
     */
    public void setDbLoadButtonsActive(boolean active) {
        // the load button only exists if it was requested in the constructor
        if (loadFromDbButton != null) {
            loadFromDbButton.setEnabled(active);
        }
        methodLibrarySelectionPanel.setSelectorEnabled(active);
    }

    /**
     * Read from the selection panel on each call rather than stored here.
     */
    public DatabaseLibrary getMethodLibrary() {
        return methodLibrarySelectionPanel.getSelectedLibrary();
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // A combo box change sends DESELECTED for the old item and SELECTED for the new one; only
        // the latter is acted on.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            Polarity newPolarity = (Polarity) event.getItem();
            // Equal polarities are skipped, so when loadMethod sets the chooser to the method's
            // own polarity, nothing changes and the library list is not repopulated.
            if (!currentMethod.getMethodPolarity().equals(newPolarity)) {
                currentMethod.setMethodPolarity(newPolarity);
                methodLibrarySelectionPanel.populateDatabaseSelector();
            }            
        }
    }
}
