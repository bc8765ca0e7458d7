package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.UserParameter;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;

import org.w3c.dom.Element;

/**
 * One of a fixed list of choices, edited in a combo box. The XML holds the choice's toString(),
 * matched back against the choices.
 */
public class ComboParameter<ValueType> implements UserParameter<ValueType, JComboBox<ValueType>>, Cloneable {

    private final String name, description;
    protected ValueType[] choices;
    protected ValueType value;
    private boolean advanced = true;

    /**
     * The value starts as the first choice.
     */
    public ComboParameter(String name, String description, ValueType[] choices) {
        this(name, description, choices, (choices != null && choices.length > 0) ? choices[0] : null);
    }

    public ComboParameter(String name, String description, ValueType[] choices, ValueType defaultValue) {
        this.name = name;
        this.description = description;
        this.choices = choices;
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
    public ValueType getValue() {
        return value;
    }

    @Override
    public void setValue(ValueType value) {
        this.value = value;
    }

    public ValueType[] getChoices() {
        return choices;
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
    public JComboBox<ValueType> createEditingComponent(ActionListener listener) {
        JComboBox<ValueType> combo = new JComboBox<ValueType>(choices);
        combo.addActionListener(listener);
        return combo;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValueFromComponent(JComboBox<ValueType> component) {
        value = (ValueType) component.getSelectedItem();
    }

    @Override
    public void setValueToComponent(JComboBox<ValueType> component, ValueType newValue) {
        component.setSelectedItem(newValue);
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        String text = xmlElement.getTextContent();
        for (ValueType choice : choices) {
            if (choice.toString().equals(text)) {
                value = choice;
                return;
            }
        }
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (value != null) xmlElement.setTextContent(value.toString());
    }

    @Override
    @SuppressWarnings("unchecked")
    public ComboParameter<ValueType> cloneParameter() {
        try {
            return (ComboParameter<ValueType>) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
