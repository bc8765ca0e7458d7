package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.UserParameter;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

/**
 * A whole number, edited in a text field. Text that is not a whole number gives a null value.
 */
public class IntegerParameter implements UserParameter<Integer, JTextField>, Cloneable {

    private final String name, description;
    private Integer value;
    private boolean advanced = true;
    /**
     * Smallest valid value, or null for no limit.
     */
    protected Integer minimum;

    public IntegerParameter(String name, String description, Integer defaultValue) {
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
    public Integer getValue() {
        return value;
    }

    @Override
    public void setValue(Integer value) {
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
        if (value == null) {
            errorMessages.add(name + " is not set");
            return false;
        }
        if (minimum != null && value < minimum) {
            errorMessages.add(name + " must be at least " + minimum);
            return false;
        }
        return true;
    }

    @Override
    public JTextField createEditingComponent(ActionListener listener) {
        JTextField field = new JTextField(8);
        if (listener instanceof DocumentListener) field.getDocument().addDocumentListener((DocumentListener) listener);
        return field;
    }

    @Override
    public void setValueFromComponent(JTextField component) {
        try {
            value = Integer.valueOf(component.getText().trim());
        } catch (NumberFormatException e) {
            value = null;
        }
    }

    @Override
    public void setValueToComponent(JTextField component, Integer newValue) {
        component.setText(String.valueOf(newValue));
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        String text = xmlElement.getTextContent().trim();
        if (!text.isEmpty()) value = Integer.valueOf(text);
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (value != null) xmlElement.setTextContent(value.toString());
    }

    @Override
    public IntegerParameter cloneParameter() {
        try {
            return (IntegerParameter) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
