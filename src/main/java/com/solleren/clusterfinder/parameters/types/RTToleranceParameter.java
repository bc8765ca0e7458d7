/*
 * Edits and stores an RTTolerance from a number field at panel position 0 and an absolute/relative
 * combo box at position 1, which the value methods address by index. In the XML the number is the
 * element's own text and the mode is the type attribute, written as absolute or relative.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

/**
 * A retention time tolerance, edited as a number and an absolute/relative choice. The XML holds
 * the number, with the choice in the "type" attribute.
 */
public class RTToleranceParameter extends AbstractUserParameter<RTTolerance, JPanel> {

    /**
     * These serve as the combo box items and are compared with the selection when the value is
     * read back, so the labels shown must stay equal to these constants.
     */
    private static final String ABSOLUTE = "absolute (min)", RELATIVE = "relative (%)";

    public RTToleranceParameter() {
        // The default is an absolute tolerance of 0.1 minutes.
        super("Retention time tolerance", "Maximum allowed difference between two retention times to be considered same",
                new RTTolerance(true, 0.1));
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        if (value != null && value.getTolerance() >= 0) return true;
        errorMessages.add(getName() + " must be set and not negative");
        return false;
    }

    /**
     * Component 0 is the text field, component 1 the absolute/relative choice.
     */
    @Override
    public JPanel createEditingComponent(ActionListener listener) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        JTextField field = textField(6, listener);
        JComboBox<String> type = new JComboBox<String>(new String[] { ABSOLUTE, RELATIVE });
        // The combo box also notifies the listener, so switching between absolute and relative
        // counts as an edit just like typing.
        type.addActionListener(listener);
        panel.add(field);
        panel.add(type);
        return panel;
    }

    @Override
    public void setValueFromComponent(JPanel component) {
        try {
            // Any selection other than ABSOLUTE gives a relative tolerance. Unparsable text makes
            // the value null, which checkValue then reports.
            value = new RTTolerance(ABSOLUTE.equals(((JComboBox<?>) component.getComponent(1)).getSelectedItem()),
                    Double.parseDouble(((JTextField) component.getComponent(0)).getText().trim()));
        } catch (NumberFormatException e) {
            value = null;
        }
    }

    @Override
    public void setValueToComponent(JPanel component, RTTolerance newValue) {
        ((JTextField) component.getComponent(0)).setText(String.valueOf(newValue.getTolerance()));
        ((JComboBox<?>) component.getComponent(1)).setSelectedItem(newValue.isAbsolute() ? ABSOLUTE : RELATIVE);
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        String text = xmlElement.getTextContent().trim();
        // Empty text keeps the current value. Only the attribute value relative gives a relative
        // tolerance, so a missing attribute, which getAttribute returns as an empty string, gives
        // an absolute one.
        if (!text.isEmpty()) value = new RTTolerance(!"relative".equals(xmlElement.getAttribute("type")), Double.parseDouble(text));
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (value == null) return;
        xmlElement.setAttribute("type", value.isAbsolute() ? "absolute" : "relative");
        xmlElement.setTextContent(String.valueOf(value.getTolerance()));
    }
}
