/*
 * Holds a Double typed as text into a field and shown through a NumberFormat, while the XML keeps
 * the exact Double string. Reading the field parses the whole text with that format, so partial
 * numbers are rejected. The check refuses null and NaN.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;

import javax.swing.JTextField;

import org.w3c.dom.Element;

/**
 * A decimal number, shown in the given format. The XML keeps the full value (Double.toString), as
 * a display format such as "0.0E0" would lose digits.
 */
public class DoubleParameter extends AbstractUserParameter<Double, JTextField> {

    /**
     * Used both to show and to read the field; clones refer to the same NumberFormat object.
     */
    private NumberFormat format;

    public DoubleParameter(String name, String description, NumberFormat format) {
        this(name, description, format, null);
    }

    public DoubleParameter(String name, String description, NumberFormat format, Double defaultValue) {
        super(name, description, defaultValue);
        this.format = format;
    }

    public void setFormat(NumberFormat format) {
        this.format = format;
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        // NaN is refused as well as null, because Double.valueOf accepts the text NaN when
        // loading.
        if (value != null && !value.isNaN()) return true;
        errorMessages.add(getName() + " is not set");
        return false;
    }

    @Override
    public JTextField createEditingComponent(ActionListener listener) {
        return textField(10, listener);
    }

    /**
     * The whole text must be a number in the format; anything else gives null.
     */
    @Override
    public void setValueFromComponent(JTextField component) {
        String text = component.getText().trim();
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition records where parsing stopped: for "12.5x" it stops after 4 of 5
        // characters, so the value becomes null instead of 12.5; empty text fails to parse and
        // also gives null.
        Number number = format.parse(text, pos);
        value = (number == null || pos.getIndex() != text.length()) ? null : number.doubleValue();
    }

    @Override
    public void setValueToComponent(JTextField component, Double newValue) {
        component.setText(format.format(newValue));
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        String text = xmlElement.getTextContent().trim();
        // Empty text keeps the current value; text that Double.valueOf cannot read throws, and
        // SimpleParameterSet catches and logs that.
        if (!text.isEmpty()) value = Double.valueOf(text);
    }

    @Override
    public DoubleParameter cloneParameter() {
        // Narrows the return type; the copy comes from the inherited field-by-field clone.
        return (DoubleParameter) super.cloneParameter();
    }
}
