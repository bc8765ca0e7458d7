/*
 * Holds an array of files that is edited in a text area as one path per line and stored in XML as
 * one "file" element per path. The value stays null until set, and checkValue rejects both null
 * and an empty array.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport;

import com.solleren.clusterfinder.parameters.AbstractUserParameter;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The raw data files to import, edited as one path per line. Every instance has the same name,
 * so a new instance finds the parameter in any set.
 */
public class FileNamesParameter extends AbstractUserParameter<File[], JTextArea> {

    private static final String NAME = "Raw data file names";

    public FileNamesParameter() {
        super(NAME, "Raw data files to import", null);
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        if (value != null && value.length > 0)
            return true;
        errorMessages.add(NAME + " is not set");
        return false;
    }

    @Override
    public JTextArea createEditingComponent(ActionListener listener) {
        JTextArea area = new JTextArea(5, 40);
        // Only a listener that also implements DocumentListener is attached, because typing fires
        // document events rather than actions; any other listener is ignored.
        if (listener instanceof DocumentListener)
            area.getDocument().addDocumentListener((DocumentListener) listener);
        return area;
    }

    @Override
    public void setValueFromComponent(JTextArea component) {
        ArrayList<File> files = new ArrayList<File>();
        // Blank lines are dropped and each path is trimmed, which also removes a trailing carriage
        // return, so "a.raw\n\n b.raw \n" gives two files.
        for (String line : component.getText().split("\n"))
            if (!line.trim().isEmpty())
                files.add(new File(line.trim()));
        value = files.toArray(new File[0]);
    }

    @Override
    public void setValueToComponent(JTextArea component, File[] newValue) {
        StringBuilder text = new StringBuilder();
        // newValue must not be null here; each path is written followed by a newline.
        for (File f : newValue)
            text.append(f.getPath()).append('\n');
        component.setText(text.toString());
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        NodeList items = xmlElement.getElementsByTagName("file");
        // getElementsByTagName searches all descendants; with no "file" elements the value becomes
        // an empty array, which checkValue then rejects.
        value = new File[items.getLength()];
        for (int i = 0; i < value.length; i++)
            value[i] = new File(items.item(i).getTextContent());
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        // A null value writes no elements, so it loads back as an empty array.
        if (value == null)
            return;
        for (File f : value) {
            Element item = xmlElement.getOwnerDocument().createElement("file");
            item.setTextContent(f.getPath());
            xmlElement.appendChild(item);
        }
    }

    @Override
    public FileNamesParameter cloneParameter() {
        FileNamesParameter copy = (FileNamesParameter) super.cloneParameter();
        // The array is copied, so replacing entries in the copy leaves the original untouched; the
        // File objects are shared.
        copy.value = value == null ? null : value.clone();
        return copy;
    }

}
