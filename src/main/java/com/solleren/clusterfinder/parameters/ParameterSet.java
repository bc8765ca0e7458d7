package com.solleren.clusterfinder.parameters;

import com.solleren.clusterfinder.utils.ExitCode;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * An ordered group of parameters; the order is the display and XML order.
 */
public interface ParameterSet {

    /**
     * The array order is the display and XML order.
     */
    public Parameter[] getParameters();

    /**
     * @return the parameter of this set with the same name as the given one
     * @throws IllegalArgumentException if the set has no parameter of that name
     */
    public <T extends Parameter> T getParameter(T parameter);

    /**
     * @return a set of the same class with independent copies of the parameters
     */
    public ParameterSet cloneParameter();

    public String getHelpId();

    public boolean isAdvanced();

    public void setAdvancedStatus(boolean advanced);

    public boolean checkParameterValues(Collection<String> errorMessages);

    /**
     * Shows a modal dialog to edit the parameters. OK stores the values; CANCEL leaves them.
     */
    public ExitCode showSetupDialog();

    public void loadValuesFromXML(Element xmlElement);

    /**
     * Writes one child element per parameter, in array order.
     */
    public void saveValuesToXML(Element xmlElement);
}
