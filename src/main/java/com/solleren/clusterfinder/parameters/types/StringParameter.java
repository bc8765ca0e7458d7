/*
 * Holds free text. Typed text is trimmed when read from the field, while text loaded from XML is
 * taken as it is, including surrounding whitespace.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.event.ActionListener;

import javax.swing.JTextField;

import org.w3c.dom.Element;

/**
 * Free text, edited in a text field and stored as the element text.
 */
public class StringParameter extends AbstractUserParameter<String, JTextField> {

    public StringParameter(String name, String description) {
        super(name, description, null);
    }

    @Override
    public JTextField createEditingComponent(ActionListener listener) {
        return textField(20, listener);
    }

    @Override
    public void setValueFromComponent(JTextField component) {
        // Because of the trim, an all-blank field yields an empty string, never null.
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
}
