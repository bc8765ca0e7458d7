/*
 * Holds a set of adducts kept as their names and resolved to Adduct objects only when read,
 * against either explicit choices or the application's current adduct list. The editor is a grid
 * of check boxes, each carrying its Adduct as a client property, and reading the editor turns the
 * ticked boxes into names through setValue. A null name list means nothing has been chosen yet, so
 * getValue falls back to the adduct list's defaults. Saving then writes nothing, so a reload also
 * gets the defaults.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.UserParameter;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adducts to consider, edited as one check box per adduct. The selection is kept as adduct names
 * and resolved against the current choices, so it survives reloading the adduct list; until
 * something is selected the adduct list's default adducts are the value.
 */
public class MSAdductsParameter implements UserParameter<Adduct[], JPanel>, Cloneable {

    /**
     * Key for the Adduct attached to each check box, and the element name of each saved adduct
     * name.
     */
    private static final String ADDUCT = "adduct";
    private final String name, description;
    /**
     * Null means the choices follow the adduct list each time they are requested.
     */
    private Adduct[] choices;
    /**
     * Null means never selected; an empty list is an empty selection, which resolves to no adducts
     * and fails checkValue.
     */
    private List<String> selectedNames;
    private boolean advanced = true;

    public MSAdductsParameter(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @return the adducts offered: those given to setChoices, else all adducts of the adduct list
     */
    public Adduct[] getChoices() {
        return choices != null ? choices : ClusterFinderCore.getAdductList().getAdducts();
    }

    public void setChoices(Adduct[] choices) {
        this.choices = choices;
    }

    @Override
    public Adduct[] getValue() {
        if (selectedNames == null) return ClusterFinderCore.getAdductList().getDefaultAdducts();
        // Names with no matching choice are dropped, and the result follows choice order, not
        // selection order: names [B, A] against choices [A, B, C] give [A, B].
        return Arrays.stream(getChoices()).filter(a -> selectedNames.contains(a.getName())).toArray(Adduct[]::new);
    }

    @Override
    public void setValue(Adduct[] value) {
        // Only names are kept, so a null array goes back to the defaults and an empty array stores
        // an empty list.
        selectedNames = null;
        if (value == null) return;
        selectedNames = new ArrayList<String>();
        for (Adduct a : value) selectedNames.add(a.getName());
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
        Adduct[] value = getValue();
        if (value != null && value.length > 0) return true;
        errorMessages.add("Please select at least one adduct");
        return false;
    }

    @Override
    public JPanel createEditingComponent(ActionListener listener) {
        // Zero rows with four columns lets the grid add rows as needed: ten adducts give three
        // rows.
        JPanel panel = new JPanel(new GridLayout(0, 4));
        for (Adduct adduct : getChoices()) {
            JCheckBox box = new JCheckBox(adduct.getName());
            box.putClientProperty(ADDUCT, adduct);
            box.addActionListener(listener);
            panel.add(box);
        }
        return panel;
    }

    @Override
    public void setValueFromComponent(JPanel component) {
        List<Adduct> selected = new ArrayList<Adduct>();
        // Every child is cast to a check box, which holds for panels from createEditingComponent,
        // since they contain only check boxes.
        for (Component c : component.getComponents()) {
            if (((JCheckBox) c).isSelected()) selected.add((Adduct) ((JCheckBox) c).getClientProperty(ADDUCT));
        }
        setValue(selected.toArray(new Adduct[selected.size()]));
    }

    @Override
    public void setValueToComponent(JPanel component, Adduct[] newValue) {
        // Matching uses Adduct equality against the objects on the boxes, unlike the name matching
        // in getValue.
        List<Adduct> adducts = Arrays.asList(newValue);
        for (Component c : component.getComponents()) {
            ((JCheckBox) c).setSelected(adducts.contains(((JCheckBox) c).getClientProperty(ADDUCT)));
        }
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        // getElementsByTagName searches all descendants, not only the direct children.
        NodeList names = xmlElement.getElementsByTagName(ADDUCT);
        // An element with no adduct children keeps the current selection, so a saved default state
        // loads back as the default.
        if (names.getLength() == 0) return;
        selectedNames = new ArrayList<String>();
        for (int i = 0; i < names.getLength(); i++) selectedNames.add(names.item(i).getTextContent());
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        if (selectedNames == null) return;
        for (String adductName : selectedNames) {
            Element element = xmlElement.getOwnerDocument().createElement(ADDUCT);
            element.setTextContent(adductName);
            xmlElement.appendChild(element);
        }
    }

    @Override
    public MSAdductsParameter cloneParameter() {
        try {
            MSAdductsParameter copy = (MSAdductsParameter) clone();
            // The name list is copied so that changing a clone's selection cannot change the
            // original; choices stay shared.
            if (selectedNames != null) copy.selectedNames = new ArrayList<String>(selectedNames);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
