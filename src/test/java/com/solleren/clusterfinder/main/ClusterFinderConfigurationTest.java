/*
 * Tests ClusterFinderConfiguration preferences in two ways. Values set, saved to an XML file,
 * overwritten and loaded back must return, including a proxy port nested inside another parameter.
 * cloneParameter must give a ClusterFinderPreferences whose values, even the mutable number
 * format, are independent of the original.
 */
package com.solleren.clusterfinder.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.desktop.preferences.ProxySettings;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.types.MSModeParameter;
import com.solleren.clusterfinder.parameters.types.MZTolerance;
import com.solleren.clusterfinder.utils.Range;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClusterFinderConfigurationTest {

    @Test
    void savedPreferencesLoadBack(@TempDir File dir) throws Exception {
        ClusterFinderConfiguration conf = new ClusterFinderConfiguration();
        ClusterFinderPreferences prefs = conf.getPreferences();
        prefs.getParameter(ClusterFinderPreferences.homeDirectory).setValue(new File("/data/projects"));
        prefs.getParameter(ClusterFinderPreferences.msMode).setValue(MSModeParameter.NEGATIVE_MODE);
        prefs.getParameter(ClusterFinderPreferences.mzTolerance).setValue(new MZTolerance(0.002, 3));
        prefs.getParameter(ClusterFinderPreferences.peakWidthRange).setValue(new Range(0.02, 0.4));
        // The proxy port sits in the embedded parameter set of proxySettings.
        prefs.getParameter(ClusterFinderPreferences.proxySettings).getEmbeddedParameters()
                .getParameter(ProxySettings.proxyPort).setValue("3128");
        File file = new File(dir, "config.xml");
        conf.saveConfiguration(file);

        // Every saved value is replaced before loading, so the assertions pass only if
        // loadConfiguration restores them from the file.
        prefs.getParameter(ClusterFinderPreferences.homeDirectory).setValue(null);
        prefs.getParameter(ClusterFinderPreferences.msMode).setValue(MSModeParameter.POSITIVE_MODE);
        prefs.getParameter(ClusterFinderPreferences.mzTolerance).setValue(new MZTolerance(1, 1));
        prefs.getParameter(ClusterFinderPreferences.peakWidthRange).setValue(null);
        // Here the port is cleared, and later read, through the static ProxySettings.proxyPort,
        // not through the embedded set used when saving.
        ProxySettings.proxyPort.setValue(null);
        conf.loadConfiguration(file);

        assertEquals(new File("/data/projects"), prefs.getParameter(ClusterFinderPreferences.homeDirectory).getValue());
        assertEquals(MSModeParameter.NEGATIVE_MODE, prefs.getParameter(ClusterFinderPreferences.msMode).getValue());
        // The ppm part of MZTolerance(0.002, 3) comes back as 3, and the maximum of Range(0.02,
        // 0.4) as 0.4.
        assertEquals(3.0, conf.getMZtolerance().getPpmTolerance());
        assertEquals(0.4, conf.getPeakWidthRange().getMax());
        assertEquals("3128", ProxySettings.proxyPort.getValue());
    }

    @Test
    void cloneHasIndependentValuesOfTheSameClass() {
        ClusterFinderPreferences prefs = new ClusterFinderConfiguration().getPreferences();
        File home = prefs.getParameter(ClusterFinderPreferences.homeDirectory).getValue();
        // The pattern is kept as a string because the format object itself can change.
        String rtPattern = prefs.getParameter(ClusterFinderPreferences.rtFormat).getValue().toPattern();
        ParameterSet copy = prefs.cloneParameter();
        assertSame(ClusterFinderPreferences.class, copy.getClass());
        copy.getParameter(ClusterFinderPreferences.homeDirectory).setValue(new File("elsewhere"));
        // applyPattern changes the copy's format in place, so an unchanged pattern in the original
        // shows that the clone does not share the format object.
        copy.getParameter(ClusterFinderPreferences.rtFormat).getValue().applyPattern("0.000");
        assertEquals(home, prefs.getParameter(ClusterFinderPreferences.homeDirectory).getValue());
        assertEquals(rtPattern, prefs.getParameter(ClusterFinderPreferences.rtFormat).getValue().toPattern());
    }
}
