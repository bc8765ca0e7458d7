/*
 * Edits and stores a retention time Range. The editor parses and shows its two fields with the
 * configured NumberFormat, while the XML methods use Double.parseDouble and String.valueOf, so
 * saved files do not depend on that format. The min and max fields sit at panel positions 0 and 2
 * around a dash label, and setValueFromComponent and setValueToComponent rely on those positions.
 * checkValue adds a rule that the minimum must not exceed the maximum to the inherited check.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.AbstractUserParameter;
import com.solleren.clusterfinder.utils.Range;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A retention time range in minutes, edited as two fields and stored as {@code <min>} and
 * {@code <max>}. A null value means the whole retention time range of a file.
 */
public class RTRangeParameter extends AbstractUserParameter<Range, JPanel> {

    /**
     * Used only for the editor fields, both to parse typed text and to show the current range.
     */
    private final NumberFormat format;

    /**
     * Uses the retention time format of the configuration.
     */
    public RTRangeParameter() {
        // No default range is given here.
        this(null);
    }

    public RTRangeParameter(Range defaultValue) {
        this("Retention time", "Retention time range, min", ClusterFinderCore.getConfiguration().getRTFormat(), defaultValue);
    }

    public RTRangeParameter(String name, String description, NumberFormat format, Range defaultValue) {
        super(name, description, defaultValue);
        this.format = format;
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        if (!super.checkValue(errorMessages)) return false;
        // Reached only after the inherited check has passed. A range such as 5 to 2 is reported
        // here, while equal ends, such as 3 to 3, are accepted.
        if (value.getMin() > value.getMax()) {
            errorMessages.add(getName() + ": the minimum is larger than the maximum");
            return false;
        }
        return true;
    }

    /**
     * Components 0 (minimum) and 2 (maximum) are the text fields.
     */
    @Override
    public JPanel createEditingComponent(ActionListener listener) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        JTextField min = textField(6, listener), max = textField(6, listener);
        panel.add(min);
        panel.add(new JLabel("-"));
        panel.add(max);
        return panel;
    }

    @Override
    public void setValueFromComponent(JPanel component) {
        Double min = parse(((JTextField) component.getComponent(0)).getText());
        Double max = parse(((JTextField) component.getComponent(2)).getText());
        // One unreadable field makes the whole value null instead of a half-filled range.
        value = (min == null || max == null) ? null : new Range(min, max);
    }

    private Double parse(String text) {
        text = text.trim();
        ParsePosition pos = new ParsePosition(0);
        Number number = format.parse(text, pos);
        // The whole trimmed text must be consumed. For "12x" parsing stops at index 2 while the
        // length is 3, so null is returned instead of 12; empty text gives a null number.
        return (number == null || pos.getIndex() != text.length()) ? null : number.doubleValue();
    }

    @Override
    public void setValueToComponent(JPanel component, Range newValue) {
        ((JTextField) component.getComponent(0)).setText(format.format(newValue.getMin()));
        ((JTextField) component.getComponent(2)).setText(format.format(newValue.getMax()));
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        NodeList min = xmlElement.getElementsByTagName("min");
        NodeList max = xmlElement.getElementsByTagName("max");
        // With either child missing, the value is kept. getElementsByTagName also searches deeper
        // descendants, and the first match is used.
        if (min.getLength() == 0 || max.getLength() == 0) return;
        value = new Range(Double.parseDouble(min.item(0).getTextContent()), Double.parseDouble(max.item(0).getTextContent()));
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (value == null) return;
        Element min = xmlElement.getOwnerDocument().createElement("min");
        min.setTextContent(String.valueOf(value.getMin()));
        Element max = xmlElement.getOwnerDocument().createElement("max");
        max.setTextContent(String.valueOf(value.getMax()));
        xmlElement.appendChild(min);
        xmlElement.appendChild(max);
    }

    @Override
    public RTRangeParameter cloneParameter() {
        RTRangeParameter copy = (RTRangeParameter) super.cloneParameter();
        // Range is mutable (it has extendRange), so the copy gets its own instance and changes to
        // one range do not reach the other.
        if (value != null) copy.value = new Range(value);
        return copy;
    }
}
