package com.solleren.clusterfinder.desktop.preferences;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.Parameter;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * Position, size and maximized state of the main window. Saving reads them from the main window;
 * loading applies them to it when it exists, and keeps them as the value for a window made later.
 * Not shown to the user.
 */
public class WindowStateParameter implements Parameter<Rectangle> {

    private Rectangle value;
    private int extendedState = Frame.NORMAL;
    private boolean advanced = true;

    @Override
    public String getName() {
        return "Main window state";
    }

    /**
     * @return the saved window bounds, or null
     */
    @Override
    public Rectangle getValue() {
        return value;
    }

    @Override
    public void setValue(Rectangle value) {
        this.value = value;
    }

    /**
     * @return the saved Frame extended state (e.g. Frame.MAXIMIZED_BOTH)
     */
    public int getExtendedState() {
        return extendedState;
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
        return true;
    }

    @Override
    public void loadValueFromXML(Element xmlElement) {
        // Format is "x,y,width,height,extendedState", e.g. "100,50,1200,800,6" for a maximized
        // window. Any other part count is ignored and keeps the old state. A non-integer part
        // throws NumberFormatException.
        String[] parts = xmlElement.getTextContent().trim().split(",");
        if (parts.length != 5) return;
        value = new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                Integer.parseInt(parts[3]));
        extendedState = Integer.parseInt(parts[4]);
        if (ClusterFinderCore.getDesktop() instanceof Frame) {
            final Frame frame = (Frame) ClusterFinderCore.getDesktop();
            // Frame changes run on the event dispatch thread. The lambda reads the fields when it
            // runs, so a later load that lands first wins.
            SwingUtilities.invokeLater(() -> {
                frame.setBounds(value);
                frame.setExtendedState(extendedState);
            });
        }
    }

    @Override
    public void saveValueToXML(Element xmlElement) {
        // The live window state, when there is one, overrides the stored value.
        if (ClusterFinderCore.getDesktop() instanceof Frame) {
            Frame frame = (Frame) ClusterFinderCore.getDesktop();
            value = frame.getBounds();
            extendedState = frame.getExtendedState();
        }
        // With no frame and nothing loaded, nothing is written.
        if (value == null) return;
        xmlElement.setTextContent(value.x + "," + value.y + "," + value.width + "," + value.height + "," + extendedState);
    }

    /**
     * The window state is one for the program, so the clone is this parameter.
     */
    @Override
    public WindowStateParameter cloneParameter() {
        // Setting a value on the "clone" also changes this parameter.
        return this;
    }
}
