/*
 * Holds one value from a fixed array of choices, which also fills the combo box that edits it. The
 * value moves between parameter and combo box as the selected item, and loading maps saved text
 * back to the choice object with the same toString.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import org.w3c.dom.Element;

/**
 * One of a fixed list of choices, edited in a combo box. The XML holds the choice's toString(),
 * matched back against the choices.
 */
public class ComboParameter<ValueType> extends AbstractUserParameter<ValueType, JComboBox<ValueType>> {

    /**
     * Shared with the caller and with every combo box built from it; a clone refers to the same
     * array.
     */
    protected ValueType[] choices;

    /**
     * The value starts as the first choice.
     */
    public ComboParameter(String name, String description, ValueType[] choices) {
        // A null or empty array leaves the value null, which the inherited check reports as not
        // set.
        this(name, description, choices, (choices != null && choices.length > 0) ? choices[0] : null);
    }

    public ComboParameter(String name, String description, ValueType[] choices, ValueType defaultValue) {
        super(name, description, defaultValue);
        this.choices = choices;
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
        // A non-editable combo box ignores an object that is not among its items and keeps its
        // previous selection.
        component.setSelectedItem(newValue);
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        String text = xmlElement.getTextContent();
        for (ValueType choice : choices) {
            // Exact, untrimmed comparison of toString text; the first match wins, and no match
            // keeps the current value.
            if (choice.toString().equals(text)) {
                value = choice;
                return;
            }
        }
    }
}
