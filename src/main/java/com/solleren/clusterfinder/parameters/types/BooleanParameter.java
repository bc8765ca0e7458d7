package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.UserParameter;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JCheckBox;

import org.w3c.dom.Element;

/**
 * A yes/no choice, edited in a check box and stored as true/false.
 */
public class BooleanParameter implements UserParameter<Boolean, JCheckBox>, Cloneable {

    private final String name, description;
    private Boolean value;
    private boolean advanced = true;

    public BooleanParameter(String name, String description, Boolean defaultValue) {
        this.name = name;
        this.description = description;
        this.value = defaultValue;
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
    public Boolean getValue() {
        return value;
    }

    @Override
    public void setValue(Boolean value) {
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
        value = Boolean.valueOf(xmlElement.getTextContent().trim());
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (value != null) xmlElement.setTextContent(value.toString());
    }

    @Override
    public BooleanParameter cloneParameter() {
        try {
            return (BooleanParameter) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
