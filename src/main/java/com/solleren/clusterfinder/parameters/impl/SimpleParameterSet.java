/*
 * Runs every whole-set operation by walking one fixed array of parameters in order: checking,
 * cloning, loading and saving XML, and the setup dialog. The dialog builds one labelled editor row
 * per user parameter and keys each editor by its parameter in an insertion-ordered map. On OK it
 * first reads the values into clones, so a failed check leaves the real parameters untouched.
 * Saving writes one named child element per parameter and loading matches children back by that
 * name, so names are the keys between the two.
 */
package com.solleren.clusterfinder.parameters.impl;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.UserParameter;
import com.solleren.clusterfinder.utils.ExitCode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parameter set over a fixed array of parameters. The array is kept, not copied, so sets built
 * from the same static parameters share their values; only cloneParameter() gives independent
 * values. In XML each parameter is a {@code <parameter name="...">} child element.
 */
public class SimpleParameterSet implements ParameterSet, Cloneable {

    private static final Logger logger = Logger.getLogger(SimpleParameterSet.class.getName());

    /**
     * Replaced only in a copy, by cloneParameter, so the original and the copy never share
     * parameter objects.
     */
    private Parameter[] parameters;
    private boolean advanced = true;
    protected String helpID;

    public SimpleParameterSet(Parameter[] parameters) {
        this.parameters = parameters;
    }

    @Override
    public Parameter[] getParameters() {
        return parameters;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Parameter> T getParameter(T parameter) {
        // Linear search by name that returns the first match. The argument is only a name key, so
        // any instance of the same parameter, such as a static template, finds this set's own
        // object.
        for (Parameter p : parameters) {
            if (p.getName().equals(parameter.getName())) return (T) p;
        }
        throw new IllegalArgumentException("Parameter " + parameter.getName() + " is not in " + getClass().getSimpleName());
    }

    @Override
    public ParameterSet cloneParameter() {
        try {
            // Object.clone copies helpID and the advanced flag but leaves parameters pointing at
            // the same array, which is why a new array is built next.
            SimpleParameterSet copy = (SimpleParameterSet) clone();
            copy.parameters = new Parameter[parameters.length];
            for (int i = 0; i < parameters.length; i++) copy.parameters[i] = parameters[i].cloneParameter();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getHelpId() {
        return helpID;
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
    public boolean checkParameterValues(Collection<String> errorMessages) {
        boolean ok = true;
        // The non-short-circuit &= checks every parameter and gathers all messages even after a
        // failure; an empty array gives true.
        for (Parameter p : parameters) ok &= p.checkValue(errorMessages);
        return ok;
    }

    /**
     * Shows the non-advanced user parameters, and the advanced ones too while the "Show advanced
     * parameters" box is ticked. OK is accepted only when every shown value passes its check, tried
     * first on clones; otherwise the messages are shown and the dialog stays open. Only the shown
     * parameters are changed.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ExitCode showSetupDialog() {
        // Swing components must be built on the event dispatch thread, so a call from any other
        // thread reruns this method there and blocks until it returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            final ExitCode[] result = { ExitCode.CANCEL };
            try {
                SwingUtilities.invokeAndWait(() -> result[0] = showSetupDialog());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return result[0];
        }
        // LinkedHashMap keeps the array order for rows and error messages, and its size doubles as
        // the next grid row index.
        Map<UserParameter, JComponent> editors = new LinkedHashMap<UserParameter, JComponent>();
        List<JComponent> advancedRows = new ArrayList<JComponent>();
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 5, 3, 5);
        c.anchor = GridBagConstraints.WEST;
        for (Parameter p : parameters) {
            if (!(p instanceof UserParameter)) continue;
            UserParameter up = (UserParameter) p;
            // Editors get a no-op listener because values are read only when OK is pressed, not on
            // each edit.
            JComponent comp = up.createEditingComponent(e -> { });
            comp.setToolTipText(up.getDescription());
            if (up.getValue() != null) up.setValueToComponent(comp, up.getValue());
            JLabel label = new JLabel(p.getName());
            // The row index is the count of rows placed so far: with three user parameters the
            // rows are 0, 1 and 2, and the check box goes to row 3.
            c.gridy = editors.size();
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            panel.add(label, c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(comp, c);
            editors.put(up, comp);
            if (p.isAdvanced()) Collections.addAll(advancedRows, label, comp);
        }
        if (!advancedRows.isEmpty()) {
            JCheckBox showAdvanced = new JCheckBox("Show advanced parameters");
            showAdvanced.addActionListener(e -> {
                for (JComponent row : advancedRows) row.setVisible(showAdvanced.isSelected());
                SwingUtilities.getWindowAncestor(panel).pack();
            });
            c.gridy = editors.size();
            c.gridx = 0;
            c.gridwidth = 2;
            panel.add(showAdvanced, c);
            // Advanced rows start hidden, which also keeps them out of the OK check, since that
            // check selects rows by visibility.
            for (JComponent row : advancedRows) row.setVisible(false);
        }
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // The loop reopens the same panel, with the user's entries intact, after each failed
        // check; Cancel or closing the dialog falls through to CANCEL.
        while (JOptionPane.showConfirmDialog(owner, panel, "Please set the parameters", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            List<Map.Entry<UserParameter, JComponent>> shown = new ArrayList<>(editors.entrySet());
            // Hidden advanced rows are neither checked nor written back, so they keep their
            // current values.
            shown.removeIf(e -> !e.getValue().isVisible());
            ArrayList<String> messages = new ArrayList<String>();
            for (Map.Entry<UserParameter, JComponent> e : shown) {
                // The editor value is read into a clone, so it can be checked without touching the
                // real parameter.
                UserParameter check = e.getKey().cloneParameter();
                check.setValueFromComponent(e.getValue());
                if (check.getValue() == null) messages.add(check.getName() + ": please set a value");
                else check.checkValue(messages);
            }
            if (messages.isEmpty()) {
                // The real parameters are set only once every shown entry has passed, so a
                // rejected OK changes nothing.
                for (Map.Entry<UserParameter, JComponent> e : shown) e.getKey().setValueFromComponent(e.getValue());
                return ExitCode.OK;
            }
            JOptionPane.showMessageDialog(owner, "Please check the parameter settings:\n\n" + String.join("\n", messages));
        }
        return ExitCode.CANCEL;
    }

    /**
     * Loads the values of the direct {@code parameter} children by name. Unknown names are
     * skipped, and a value that cannot be read leaves that parameter unchanged.
     */
    @Override
    public void loadValuesFromXML(Element xmlElement) {
        NodeList children = xmlElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element) || !"parameter".equals(node.getNodeName())) continue;
            Element element = (Element) node;
            for (Parameter p : parameters) {
                // Every parameter with a matching name loads from this element.
                if (!p.getName().equals(element.getAttribute("name"))) continue;
                try {
                    // Any exception, for example a NumberFormatException from a numeric type, is
                    // logged and loading moves on to the next parameter, keeping the old value.
                    p.loadValueFromXML(element);
                } catch (Exception e) {
                    logger.warning("Could not load parameter " + p.getName() + ": " + e);
                }
            }
        }
    }

    @Override
    public void saveValuesToXML(Element xmlElement) {
        for (Parameter p : parameters) {
            Element element = xmlElement.getOwnerDocument().createElement("parameter");
            element.setAttribute("name", p.getName());
            // Appended before the value is written, so the element exists even when the parameter
            // saves nothing, as with a null value; numeric and file parameters skip such empty
            // text when loading.
            xmlElement.appendChild(element);
            p.saveValueToXML(element);
        }
    }
}
