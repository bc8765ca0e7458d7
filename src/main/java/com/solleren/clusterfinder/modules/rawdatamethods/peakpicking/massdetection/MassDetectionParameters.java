/*
 * Declares the one noise-level setting of mass detection as a static parameter listed by every new
 * set.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.peakpicking.massdetection;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.DoubleParameter;

import java.text.DecimalFormat;

/**
 * Parameters of mass detection.
 */
public class MassDetectionParameters extends SimpleParameterSet {

    /**
     * The default 0.0 lets every positive maximum through; the format shows values in scientific
     * notation, so 1500 appears as 1.5E3.
     */
    public static final DoubleParameter noiseLevel = new DoubleParameter("Noise level",
            "Intensities below this level are not detected as masses", new DecimalFormat("0.###E0"), 0.0);

    public MassDetectionParameters() {
        super(new Parameter[] { noiseLevel });
    }

}
