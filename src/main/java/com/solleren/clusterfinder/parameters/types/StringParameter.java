package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.UserParameter;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

/**
 * Free text, edited in a text field and stored as the element text.
 */
public class StringParameter implements UserParameter<String, JTextField>, Cloneable {

    private final String name, description;
    protected String value;
    private boolean advanced = true;

    public StringParameter(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isAdvanced() {
        return advanced;
    }

    @Override
    public void setAdvancedStatus(boolean advanced) {
        this.advanced = advanced;
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        if (value != null) return true;
        errorMessages.add(name + " is not set");
        return false;
    }

    @Override
    public JTextField createEditingComponent(ActionListener listener) {
        JTextField field = new JTextField(20);
        if (listener instanceof DocumentListener) field.getDocument().addDocumentListener((DocumentListener) listener);
        return field;
    }

    @Override
    public void setValueFromComponent(JTextField component) {
        value = component.getText().trim();
    }

    @Override
    public void setValueToComponent(JTextField component, String newValue) {
        component.setText(newValue);
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        value = xmlElement.getTextContent();
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (value != null) xmlElement.setTextContent(value);
    }

    @Override
    public StringParameter cloneParameter() {
        try {
            return (StringParameter) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
