/*
 * Holds an Integer typed into a text field, with an optional lower bound that subclasses set. The
 * check runs the inherited not-null test before the bound, and loading leaves the value alone when
 * the text is empty.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JTextField;

import org.w3c.dom.Element;

/**
 * A whole number, edited in a text field. Text that is not a whole number gives a null value.
 */
public class IntegerParameter extends AbstractUserParameter<Integer, JTextField> {

    /**
     * Smallest valid value, or null for no limit.
     */
    protected Integer minimum;

    public IntegerParameter(String name, String description, Integer defaultValue) {
        super(name, description, defaultValue);
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        // The base check runs first, so the value is known to be non-null before it is unboxed in
        // the comparison.
        if (!super.checkValue(errorMessages)) return false;
        // The bound is inclusive: with minimum 1, 1 passes and 0 fails.
        if (minimum != null && value < minimum) {
            errorMessages.add(getName() + " must be at least " + minimum);
            return false;
        }
        return true;
    }

    @Override
    public JTextField createEditingComponent(ActionListener listener) {
        return textField(8, listener);
    }

    @Override
    public void setValueFromComponent(JTextField component) {
        try {
            // Integer.valueOf takes only an optional sign and decimal digits, so "1.5", "1e3" and
            // numbers beyond the int range all become null.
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
        // Unreadable text throws NumberFormatException here; SimpleParameterSet logs it and keeps
        // the old value.
        if (!text.isEmpty()) value = Integer.valueOf(text);
    }
}
