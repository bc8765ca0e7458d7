package com.solleren.clusterfinder.parameters;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A named value of a parameter set. The name is the key for lookups and for the XML file.
 * Parameters are advanced (shown only in expert mode) until setAdvancedStatus(false).
 */
public interface Parameter<ValueType> {

    public String getName();

    public ValueType getValue();

    public void setValue(ValueType newValue);

    /**
     * @return true when the value is valid; otherwise adds a message to errorMessages
     */
    public boolean checkValue(Collection<String> errorMessages);

    /**
     * The element is the one saveValueToXML wrote for this parameter.
     */
    public void loadValueFromXML(Element xmlElement);

    public void saveValueToXML(Element xmlElement);

    /**
     * @return an independent copy of the same class, with the same value and advanced status
     */
    public Parameter<ValueType> cloneParameter();

    /**
     * Advanced parameters are hidden in the setup dialog until the user asks to see them.
     */
    public boolean isAdvanced();

    public void setAdvancedStatus(boolean advanced);
}
