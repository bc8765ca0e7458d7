/*
 * Holds the settings read by the chromatogram module and its tasks: data files, MS level, plot
 * type, extraction m/z, precision type, m/z window and RT range. The parameters are static fields,
 * so every instance of the set shares the same parameter objects and their values. All of them,
 * and the set itself, are marked non-advanced. setDefaults derives values from the current
 * project's visible data files.
 */
package com.solleren.clusterfinder.modules.visualization.xic;

import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.ComboParameter;
import com.solleren.clusterfinder.parameters.types.DoubleParameter;
import com.solleren.clusterfinder.parameters.types.MSLevelParameter;
import com.solleren.clusterfinder.parameters.types.RTRangeParameter;
import com.solleren.clusterfinder.parameters.types.RawDataFilesParameter;
import com.solleren.clusterfinder.utils.RawDataFileUtils;

import java.text.DecimalFormat;

/**
 * Parameters for TIC/XIC generation
 */
public class XICgeneratorParameters extends SimpleParameterSet {

    public static final RawDataFilesParameter DATA_FILES = new RawDataFilesParameter();
    public static final MSLevelParameter MS_LEVEL = new MSLevelParameter();
    /**
     * The m/z display format is taken from the configuration during class initialization, so the
     * configuration must exist before this class loads.
     */
    public static final DoubleParameter EXTRACTION_MASS = new DoubleParameter("Extract M/Z", "M/Z value to extract",
            ClusterFinderCore.getConfiguration().getMZFormat());
    public static final ComboParameter<PrecisionMeasure> MASS_PRECISION_TYPE = new ComboParameter<PrecisionMeasure>("Precision type",
            "Type of mass precision for XIC (mda/ppm)", PrecisionMeasure.values());
    /**
     * The window is read in the units chosen by MASS_PRECISION_TYPE. The declared default is 20.0,
     * and setDefaults replaces it with 15.
     */
    public static final DoubleParameter MASS_PRECISION_VALUE = new DoubleParameter("M/Z window",
            "M/Z window for XIC in selected units",
            DecimalFormat.getNumberInstance(), 20.0d);
    /**
     * The plot type decides in the task whether EXTRACTION_MASS is used; TIC and base peak modes
     * ignore it.
     */
    public static final ComboParameter<ChromatogramPlotMode> PLOT_TYPE =
            new ComboParameter<ChromatogramPlotMode>("Plot type",
            "Type of intensity calculation (TIC, Base peak, Extracted ion)",
            ChromatogramPlotMode.values());
    public static final RTRangeParameter RT_RANGE = new RTRangeParameter();

    public XICgeneratorParameters() {
        // The array order is the order in which the parameters are held in the set.
        super(new Parameter[]{DATA_FILES, MS_LEVEL, PLOT_TYPE, EXTRACTION_MASS, MASS_PRECISION_TYPE,
                    MASS_PRECISION_VALUE, RT_RANGE});
        MS_LEVEL.setAdvancedStatus(false);
        PLOT_TYPE.setAdvancedStatus(false);
        EXTRACTION_MASS.setAdvancedStatus(false);
        MASS_PRECISION_TYPE.setAdvancedStatus(false);
        MASS_PRECISION_VALUE.setAdvancedStatus(false);
        RT_RANGE.setAdvancedStatus(false);
        setAdvancedStatus(false);

        // help file page
        helpID = "XICgenerator";

    }

    /**
     * Set default values for parameters
     */
    private void setDefaults() {
        // All lookups share one try. If one throws, values set before it keep their new values,
        // later ones stay unchanged, and the exception is only printed.
        try {
            // set ms 1
            MS_LEVEL.setValue(1);
            // set max range for ms1 by default
            RT_RANGE.setValue(RawDataFileUtils.findTotalRTRange(ClusterFinderCore.getCurrentProject()
                    .getVisibleDataFiles(), 1));
            // average of total MZ range
            EXTRACTION_MASS.setValue(RawDataFileUtils.findTotalMZRange(ClusterFinderCore.getCurrentProject()
                    .getVisibleDataFiles(), 1).getAverage());
            // Refreshes the m/z format from the current configuration, which the field would
            // otherwise keep from class initialization.
            EXTRACTION_MASS.setFormat(ClusterFinderCore.getConfiguration().getMZFormat());

            // PPM with 15 gives a window relative to the extracted mass instead of a fixed m/z
            // width.
            MASS_PRECISION_TYPE.setValue(PrecisionMeasure.PPM);
            MASS_PRECISION_VALUE.setValue(15d);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
