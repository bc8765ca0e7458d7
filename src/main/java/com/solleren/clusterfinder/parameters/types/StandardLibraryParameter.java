/*
 * A drop-down parameter choosing among the libraries LibraryUtils lists; the choice is saved to
 * XML as the library's dataset id, not its list position, and is found again on load by matching
 * that id.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.utils.LibraryUtils;

import org.w3c.dom.Element;

public class StandardLibraryParameter extends ComboParameter<StandardLibrary> {    
    
    public StandardLibraryParameter() {
        super("MSMSL library", "Select MSMSL collection to match against raw data",
                LibraryUtils.getLibraryList());
    }
    
    public StandardLibraryParameter(int defaultLib) {
        super("MSMSL library", "Select MSMSL collection to match against raw data",
                LibraryUtils.getLibraryList());
        // An index outside 0 to choices.length-1, such as -1, leaves whatever value the superclass
        // constructor set.
        if (defaultLib > -1 && defaultLib < choices.length) {
            value = choices[defaultLib];
        }
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        String elementString = xmlElement.getTextContent();
        // Empty text keeps the current value, and non-numeric text makes parseInt throw
        // NumberFormatException.
        if (elementString.length() == 0)
            return;
        int ds = Integer.parseInt(elementString);
        // The first choice with a matching id wins; if none matches, the value stays unchanged.
        for (StandardLibrary option : choices) {
            if (option.getDatasetId() == ds) {
                value = option;
                break;
            }
        }
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        // With no selection nothing is written, so the element keeps its existing text.
        if (value == null) return;
        xmlElement.setTextContent(Integer.toString(value.getDatasetId()));
    }
 
}
