/*
 * Lets the user pick raw data files of the current project. createEditingComponent adds one check
 * box per visible file and stores the file object on the box as a client property, and
 * setValueFromComponent and setValueToComponent read that property back to map boxes to files. In
 * the XML each selected file becomes a file child holding its name, and loading matches these
 * names against the current project's visible files.
 */
package com.solleren.clusterfinder.parameters.types;

import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.AbstractUserParameter;
import com.solleren.clusterfinder.project.ClusterFinderProject;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Raw data files of the current project, edited as one check box per visible file and stored as
 * file names, resolved against the current project on loading.
 */
public class RawDataFilesParameter extends AbstractUserParameter<RawDataFile[], JPanel> {

    /**
     * Key of the client property on each check box, and also the name of the XML child element.
     */
    private static final String FILE = "file";

    public RawDataFilesParameter() {
        super("Raw data files", "Raw data files to process", null);
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        // An empty array, as left by unchecking every box, fails just like a null value.
        if (value != null && value.length > 0) return true;
        errorMessages.add("Please select at least one raw data file");
        return false;
    }

    @Override
    public JPanel createEditingComponent(ActionListener listener) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
        // Without an open project the panel stays empty, which later yields an empty selection.
        if (project == null) return panel;
        for (RawDataFile file : project.getVisibleDataFiles()) {
            JCheckBox box = new JCheckBox(file.getName());
            box.putClientProperty(FILE, file);
            box.addActionListener(listener);
            panel.add(box);
        }
        return panel;
    }

    @Override
    public void setValueFromComponent(JPanel component) {
        List<RawDataFile> selected = new ArrayList<RawDataFile>();
        for (Component c : component.getComponents()) {
            // The cast holds because the panel built by createEditingComponent contains only check
            // boxes.
            JCheckBox box = (JCheckBox) c;
            if (box.isSelected()) selected.add((RawDataFile) box.getClientProperty(FILE));
        }
        value = selected.toArray(new RawDataFile[selected.size()]);
    }

    @Override
    public void setValueToComponent(JPanel component, RawDataFile[] newValue) {
        List<RawDataFile> files = Arrays.asList(newValue);
        for (Component c : component.getComponents()) {
            JCheckBox box = (JCheckBox) c;
            // Files are matched with contains, that is by equals, so a box is checked only when
            // its file object is in newValue.
            box.setSelected(files.contains(box.getClientProperty(FILE)));
        }
    }

    /**
     * Names that match no file of the current project are dropped.
     */
    @Override
    public void loadValueFromXML(Element xmlElement) {
        ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
        if (project == null) return;
        NodeList names = xmlElement.getElementsByTagName(FILE);
        List<RawDataFile> files = new ArrayList<RawDataFile>();
        // The result follows the project's file order, not the XML order. A name listed twice adds
        // its file twice, and every project file with a matching name is added.
        for (RawDataFile file : project.getVisibleDataFiles()) {
            for (int i = 0; i < names.getLength(); i++) {
                if (file.getName().equals(names.item(i).getTextContent())) files.add(file);
            }
        }
        value = files.toArray(new RawDataFile[files.size()]);
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        // Both null and an empty array write no children. On loading with a project open, either
        // one comes back as an empty array.
        if (value == null) return;
        for (RawDataFile file : value) {
            Element element = xmlElement.getOwnerDocument().createElement(FILE);
            element.setTextContent(file.getName());
            xmlElement.appendChild(element);
        }
    }
}
