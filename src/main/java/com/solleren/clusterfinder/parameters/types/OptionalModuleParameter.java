package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.w3c.dom.Element;

/**
 * An on/off switch with a set of embedded parameters, edited as a check box and a Setup button
 * that opens the embedded set's dialog. The XML holds the switch in the "selected" attribute and
 * the embedded parameters as children.
 */
public class OptionalModuleParameter extends AbstractUserParameter<Boolean, JPanel> {

    private ParameterSet embeddedParameters;

    public OptionalModuleParameter(String name, String description, ParameterSet embeddedParameters) {
        // Starts switched off.
        super(name, description, false);
        this.embeddedParameters = embeddedParameters;
    }

    public ParameterSet getEmbeddedParameters() {
        return embeddedParameters;
    }

    /**
     * When switched on, the embedded parameters must be valid too.
     */
    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        // The embedded set is checked, and its errors added, only when switched on.
        return value == null || !value || embeddedParameters.checkParameterValues(errorMessages);
    }

    /**
     * Component 0 is the check box, component 1 the Setup button.
     */
    @Override
    public JPanel createEditingComponent(ActionListener listener) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        JCheckBox box = new JCheckBox();
        box.addActionListener(listener);
        JButton setup = new JButton("Setup...");
        // Setup edits the embedded set directly, whatever the check box shows, and does not fire
        // the listener.
        setup.addActionListener(e -> embeddedParameters.showSetupDialog());
        panel.add(box);
        panel.add(setup);
        return panel;
    }

    @Override
    public void setValueFromComponent(JPanel component) {
        value = ((JCheckBox) component.getComponent(0)).isSelected();
    }

    @Override
    public void setValueToComponent(JPanel component, Boolean newValue) {
        ((JCheckBox) component.getComponent(0)).setSelected(newValue);
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        // Only "true" in any case gives true; a missing attribute reads as an empty string and
        // gives false.
        value = Boolean.valueOf(xmlElement.getAttribute("selected"));
        // The embedded values live as children of this same element.
        embeddedParameters.loadValuesFromXML(xmlElement);
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        // A null value leaves out the attribute, which loads back as false.
        if (value != null) xmlElement.setAttribute("selected", value.toString());
        embeddedParameters.saveValuesToXML(xmlElement);
    }

    @Override
    public OptionalModuleParameter cloneParameter() {
        OptionalModuleParameter copy = (OptionalModuleParameter) super.cloneParameter();
        // Gives the copy its own embedded set, so editing one does not change the other.
        copy.embeddedParameters = embeddedParameters.cloneParameter();
        return copy;
    }
}
