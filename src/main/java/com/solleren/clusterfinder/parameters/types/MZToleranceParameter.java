/*
 * Edits and stores an MZTolerance. createEditingComponent lays out the m/z field, a label, the ppm
 * field and another label, and setValueFromComponent and setValueToComponent reach the fields by
 * those panel positions, so the layout order and the indices must change together. Typed text is
 * parsed into a new MZTolerance, and checkValue rejects the result when parsing failed or either
 * part is negative. The XML methods write and read the two parts as absolutetolerance and
 * ppmtolerance child elements.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An m/z tolerance, edited as two fields (m/z and ppm) and stored as two child elements.
 */
public class MZToleranceParameter extends AbstractUserParameter<MZTolerance, JPanel> {

    /**
     * The m/z tolerance for peak matching, 0.001 m/z or 5 ppm by default.
     */
    public MZToleranceParameter() {
        this("m/z tolerance", "Maximum allowed difference between two m/z values to be considered same. "
                + "Specified as absolute tolerance (in m/z) and relative tolerance (in ppm); the wider of the two is used.");
        // The two-argument constructor passes a null default, so the default is set afterwards. At
        // m/z 500, 5 ppm is 500 * 5 / 1e6 = 0.0025, which is wider than 0.001, so the ppm part
        // applies there.
        value = new MZTolerance(0.001, 5.0);
    }

    public MZToleranceParameter(String name, String description) {
        super(name, description, null);
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        // A null value comes from unparsable text in the editor; zero passes for either part.
        if (value != null && value.getMzTolerance() >= 0 && value.getPpmTolerance() >= 0) return true;
        errorMessages.add(getName() + " must be set and not negative");
        return false;
    }

    /**
     * Components 0 (m/z) and 2 (ppm) are the text fields.
     */
    @Override
    public JPanel createEditingComponent(ActionListener listener) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        JTextField mz = textField(6, listener), ppm = textField(6, listener);
        panel.add(mz);
        panel.add(new JLabel("m/z or"));
        panel.add(ppm);
        panel.add(new JLabel("ppm"));
        return panel;
    }

    @Override
    public void setValueFromComponent(JPanel component) {
        try {
            // The labels sit at positions 1 and 3, so the fields are at 0 and 2. The text is
            // trimmed first, and if either field fails to parse, the whole value becomes null
            // rather than keeping the other part.
            value = new MZTolerance(Double.parseDouble(((JTextField) component.getComponent(0)).getText().trim()),
                    Double.parseDouble(((JTextField) component.getComponent(2)).getText().trim()));
        } catch (NumberFormatException e) {
            value = null;
        }
    }

    @Override
    public void setValueToComponent(JPanel component, MZTolerance newValue) {
        ((JTextField) component.getComponent(0)).setText(String.valueOf(newValue.getMzTolerance()));
        ((JTextField) component.getComponent(2)).setText(String.valueOf(newValue.getPpmTolerance()));
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        NodeList mz = xmlElement.getElementsByTagName("absolutetolerance");
        NodeList ppm = xmlElement.getElementsByTagName("ppmtolerance");
        // When either child is missing, the value is left unchanged, so the default survives a
        // project that was saved with a null value.
        if (mz.getLength() == 0 || ppm.getLength() == 0) return;
        value = new MZTolerance(Double.parseDouble(mz.item(0).getTextContent()),
                Double.parseDouble(ppm.item(0).getTextContent()));
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (value == null) return;
        Element mz = xmlElement.getOwnerDocument().createElement("absolutetolerance");
        mz.setTextContent(String.valueOf(value.getMzTolerance()));
        Element ppm = xmlElement.getOwnerDocument().createElement("ppmtolerance");
        ppm.setTextContent(String.valueOf(value.getPpmTolerance()));
        xmlElement.appendChild(mz);
        xmlElement.appendChild(ppm);
    }
}
