/*
 * Pairs the files to import with the acquisition method chosen for them; both parameters are
 * static, so every set created lists the same two objects.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.ComboParameter;

/**
 * Files to import and the acquisition method they belong to.
 */
public class RawDataImportParameters extends SimpleParameterSet {

    public static final FileNamesParameter fileNames = new FileNamesParameter();

    /**
     * Built with an empty choice array, so as shown it offers no method to pick.
     */
    public static final ComboParameter<AcquisitionMethod> acquisitionMethod = new ComboParameter<AcquisitionMethod>(
            "Acquisition method", "Acquisition method the files are imported for", new AcquisitionMethod[0]);

    public RawDataImportParameters() {
        super(new Parameter[] { fileNames, acquisitionMethod });
    }

}
