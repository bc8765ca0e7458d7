package com.solleren.clusterfinder.parameters;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * A parameter the user edits in the preferences panel or the setup dialog. The editing component
 * reports edits to the listener: buttons and combo boxes as ActionListener, text documents as
 * DocumentListener and spinners as ChangeListener, when the listener implements those.
 */
public interface UserParameter<ValueType, EditorComponent extends JComponent> extends Parameter<ValueType> {

    public String getDescription();

    /**
     * Each call creates a new component, and the setup dialog creates one each time it is shown.
     */
    public EditorComponent createEditingComponent(ActionListener listener);

    /**
     * Reads the value from the component, which may belong to another instance of this parameter.
     * An empty or invalid entry gives a null value.
     */
    public void setValueFromComponent(EditorComponent component);

    /**
     * Callers pass a non-null value; several implementations use the value without a null check.
     */
    public void setValueToComponent(EditorComponent component, ValueType newValue);

    @Override
    public UserParameter<ValueType, EditorComponent> cloneParameter();
}
