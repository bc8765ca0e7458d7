package com.solleren.clusterfinder.modules.peaklist.export;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.FileNameParameter;
import com.solleren.clusterfinder.parameters.types.MassListParameter;

/**
 * Class stores parameters for exporting MSMS spectra.
 */
public class MSMSExportParameters extends SimpleParameterSet {    
  
  /**
   * Storage parameter for the name of the output file.
   */
  public static final FileNameParameter outputFile = new FileNameParameter(
          "Output file",
          "Please set the path and name of the output text file");
  
  /**
   * Storage parameter for selected mass list.
   */
  public static final MassListParameter massList = new MassListParameter();
  
  /**
   * Class constructor.
   */
 public MSMSExportParameters() {
    // The order of this array sets the order the parameters are stored and shown in; the output
    // file comes before the mass list.
    super(new Parameter[]{outputFile, massList});
  }
}
