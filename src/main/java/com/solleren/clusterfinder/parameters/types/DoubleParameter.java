package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.UserParameter;

import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

/**
 * A decimal number, shown in the given format. The XML keeps the full value (Double.toString), as
 * a display format such as "0.0E0" would lose digits.
 */
public class DoubleParameter implements UserParameter<Double, JTextField>, Cloneable {

    private final String name, description;
    private NumberFormat format;
    private Double value;
    private boolean advanced = true;

    public DoubleParameter(String name, String description, NumberFormat format) {
        this(name, description, format, null);
    }

    public DoubleParameter(String name, String description, NumberFormat format, Double defaultValue) {
        this.name = name;
        this.description = description;
        this.format = format;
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
    public Double getValue() {
        return value;
    }

    @Override
    public void setValue(Double value) {
        this.value = value;
    }

    public void setFormat(NumberFormat format) {
        this.format = format;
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
        if (value != null && !value.isNaN()) return true;
        errorMessages.add(name + " is not set");
        return false;
    }

    @Override
    public JTextField createEditingComponent(ActionListener listener) {
        JTextField field = new JTextField(10);
        if (listener instanceof DocumentListener) field.getDocument().addDocumentListener((DocumentListener) listener);
        return field;
    }

    /**
     * The whole text must be a number in the format; anything else gives null.
     */
    @Override
    public void setValueFromComponent(JTextField component) {
        String text = component.getText().trim();
        ParsePosition pos = new ParsePosition(0);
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
        if (!text.isEmpty()) value = Double.valueOf(text);
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (value != null) xmlElement.setTextContent(value.toString());
    }

    @Override
    public DoubleParameter cloneParameter() {
        try {
            return (DoubleParameter) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
