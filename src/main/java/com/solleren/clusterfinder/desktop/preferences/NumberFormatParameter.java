package com.solleren.clusterfinder.desktop.preferences;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * A number display format. The value is always the same DecimalFormat object: setValue and
 * loading copy the pattern into it, so classes that keep the format in a field see the change.
 * Edited as the number of decimals, plus an exponent check box when allowed; stored as the pattern.
 */
public class NumberFormatParameter extends AbstractUserParameter<DecimalFormat, JPanel> {

    private final boolean exponentOption;

    /**
     * @param exponentOption whether the editor offers the exponent (scientific) notation
     */
    public NumberFormatParameter(String name, String description, boolean exponentOption, DecimalFormat defaultValue) {
        super(name, description, defaultValue);
        this.exponentOption = exponentOption;
    }

    @Override
    public void setValue(DecimalFormat newValue) {
        // The pattern is copied into the existing object rather than replacing it, so code holding
        // this format sees the change. Only the pattern is taken from newValue. Null is ignored,
        // and the same object is skipped.
        if (newValue != null && newValue != value) value.applyPattern(newValue.toPattern());
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        // Any state is accepted, since the editor can only build valid patterns.
        return true;
    }

    /**
     * Component 1 is the decimals spinner, component 2 the exponent check box (if offered).
     */
    @Override
    public JPanel createEditingComponent(ActionListener listener) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        // Decimals from 0 to 15, starting at 0.
        JSpinner decimals = new JSpinner(new SpinnerNumberModel(0, 0, 15, 1));
        // The spinner reports only to a ChangeListener; a plain ActionListener hears only the
        // check box.
        if (listener instanceof ChangeListener) decimals.addChangeListener((ChangeListener) listener);
        panel.add(new JLabel("Decimals"));
        panel.add(decimals);
        if (exponentOption) {
            JCheckBox exponent = new JCheckBox("Show exponent");
            exponent.addActionListener(listener);
            panel.add(exponent);
        }
        return panel;
    }

    @Override
    public void setValueFromComponent(JPanel component) {
        int decimals = (Integer) ((JSpinner) component.getComponent(1)).getValue();
        // The check box exists only when exponentOption is set, which the component count shows.
        boolean exponent = component.getComponentCount() > 2 && ((JCheckBox) component.getComponent(2)).isSelected();
        // Example: 3 decimals with exponent gives "0.000E0"; 0 decimals without exponent gives
        // "0".
        value.applyPattern((decimals > 0 ? "0." + "0".repeat(decimals) : "0") + (exponent ? "E0" : ""));
    }

    @Override
    public void setValueToComponent(JPanel component, DecimalFormat newValue) {
        ((JSpinner) component.getComponent(1)).setValue(newValue.getMaximumFractionDigits());
        // The exponent box is ticked when the pattern contains an E.
        if (component.getComponentCount() > 2) ((JCheckBox) component.getComponent(2)).setSelected(newValue.toPattern().contains("E"));
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        String pattern = xmlElement.getTextContent().trim();
        // Empty text keeps the current pattern. A malformed pattern makes applyPattern throw
        // IllegalArgumentException.
        if (!pattern.isEmpty()) value.applyPattern(pattern);
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        xmlElement.setTextContent(value.toPattern());
    }

    /**
     * The copy has its own DecimalFormat.
     */
    @Override
    public NumberFormatParameter cloneParameter() {
        NumberFormatParameter copy = (NumberFormatParameter) super.cloneParameter();
        // Its own clone, so changes to the copy leave the original's shared format untouched.
        copy.value = (DecimalFormat) value.clone();
        return copy;
    }
}
