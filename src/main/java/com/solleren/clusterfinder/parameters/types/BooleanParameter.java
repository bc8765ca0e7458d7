/*
 * Holds a Boolean edited in a plain check box; the selection is read into the value and written
 * back from it, and loading parses the saved text.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JCheckBox;

import org.w3c.dom.Element;

/**
 * A yes/no choice, edited in a check box and stored as true/false.
 */
public class BooleanParameter extends AbstractUserParameter<Boolean, JCheckBox> {

    public BooleanParameter(String name, String description, Boolean defaultValue) {
        super(name, description, defaultValue);
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        // Always valid, even when null, overriding the base null check; a check box always reads
        // back as true or false.
        return true;
    }

    @Override
    public JCheckBox createEditingComponent(ActionListener listener) {
        JCheckBox box = new JCheckBox();
        box.addActionListener(listener);
        return box;
    }

    @Override
    public void setValueFromComponent(JCheckBox component) {
        value = component.isSelected();
    }

    @Override
    public void setValueToComponent(JCheckBox component, Boolean newValue) {
        component.setSelected(newValue);
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        // Boolean.valueOf ignores case and gives false for any other text, so an empty or damaged
        // entry loads as false instead of failing.
        value = Boolean.valueOf(xmlElement.getTextContent().trim());
    }
}
