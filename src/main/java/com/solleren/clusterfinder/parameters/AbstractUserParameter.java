package com.solleren.clusterfinder.parameters;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

/**
 * The name, description, value and advanced status of a user parameter. Unless a subclass says
 * otherwise, a value must be set, the XML holds the value's toString() and the clone is a
 * field-by-field copy.
 */
public abstract class AbstractUserParameter<ValueType, EditorComponent extends JComponent>
        implements UserParameter<ValueType, EditorComponent>, Cloneable {

    private final String name, description;
    protected ValueType value;
    /**
     * Every parameter starts as advanced until setAdvancedStatus(false) is called.
     */
    private boolean advanced = true;

    protected AbstractUserParameter(String name, String description, ValueType defaultValue) {
        this.name = name;
        this.description = description;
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
    public ValueType getValue() {
        return value;
    }

    @Override
    public void setValue(ValueType value) {
        this.value = value;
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
        // Only null fails here; subclasses add range or format checks.
        if (value != null) return true;
        errorMessages.add(name + " is not set");
        return false;
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        // A null value writes nothing, so the element stays empty; the subclass loaders shown skip
        // empty text and keep the current value.
        if (value != null) xmlElement.setTextContent(value.toString());
    }

    @Override
    @SuppressWarnings("unchecked")
    public AbstractUserParameter<ValueType, EditorComponent> cloneParameter() {
        try {
            return (AbstractUserParameter<ValueType, EditorComponent>) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A text field that reports edits to the listener when it is a DocumentListener.
     */
    protected static JTextField textField(int columns, ActionListener listener) {
        JTextField field = new JTextField(columns);
        // Only a DocumentListener is attached, so a listener that is only an ActionListener hears
        // nothing from this field.
        if (listener instanceof DocumentListener) field.getDocument().addDocumentListener((DocumentListener) listener);
        return field;
    }
}
