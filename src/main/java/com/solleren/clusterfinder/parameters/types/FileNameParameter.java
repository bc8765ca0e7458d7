/*
 * Holds a File edited as a path in a text field, next to a Browse button whose file chooser fills
 * in that field. Values move between parameter and panel through the text field at index 0, so the
 * panel's child order matters. An empty path reads as null, and the chooser can be limited to
 * directories or to one extension.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.w3c.dom.Element;

/**
 * A file path, edited in a text field with a Browse button, stored as the path.
 */
public class FileNameParameter extends AbstractUserParameter<File, JPanel> {

    /**
     * Both are null when there is no filter; a filter is set only when extension is given.
     */
    private final String extensionDescription, extension;
    /**
     * When true, the Browse button chooses directories.
     */
    protected boolean directories = false;

    public FileNameParameter(String name, String description) {
        this(name, description, null, null);
    }

    /**
     * @param extension file extension without the dot, offered as the chooser's filter
     */
    public FileNameParameter(String name, String description, String extensionDescription, String extension) {
        super(name, description, null);
        this.extensionDescription = extensionDescription;
        this.extension = extension;
    }

    /**
     * A panel holding the text field (component 0) and the Browse button.
     */
    @Override
    public JPanel createEditingComponent(ActionListener listener) {
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        final JTextField field = textField(25, listener);
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (directories) chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (extension != null) chooser.setFileFilter(new FileNameExtensionFilter(extensionDescription, extension));
            // Opens the chooser at the typed path when there is one.
            if (!field.getText().trim().isEmpty()) chooser.setSelectedFile(new File(field.getText().trim()));
            if (chooser.showDialog(panel, "Select") == JFileChooser.APPROVE_OPTION) {
                // A cancelled chooser leaves the text as it was; choosing a file changes only the
                // text, and the value follows when setValueFromComponent is called.
                field.setText(chooser.getSelectedFile().getPath());
            }
        });
        // Added first so that it is component 0, which both value methods read; adding anything
        // before it would break them.
        panel.add(field, BorderLayout.CENTER);
        panel.add(browse, BorderLayout.EAST);
        return panel;
    }

    @Override
    public void setValueFromComponent(JPanel component) {
        String text = ((JTextField) component.getComponent(0)).getText().trim();
        // A blank path gives null, so the setup dialog asks for a value.
        value = text.isEmpty() ? null : new File(text);
    }

    @Override
    public void setValueToComponent(JPanel component, File newValue) {
        ((JTextField) component.getComponent(0)).setText(newValue.getPath());
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        String text = xmlElement.getTextContent().trim();
        // Empty text keeps the current value instead of setting an empty path.
        if (!text.isEmpty()) value = new File(text);
    }
}
