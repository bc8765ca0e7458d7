/*
 * Builds a parameter set holding one output file name parameter, the path of the text file to
 * write.
 */
package com.solleren.clusterfinder.modules.peaklist.export;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.FileNameParameter;

public class IsotopePatternExportParameters extends SimpleParameterSet {
    
  /**
   * Static, so every instance of this set shares this one parameter object.
   */
  public static final FileNameParameter outputFile = new FileNameParameter(
          "Output file",
          "Please set the path and name of the output text file");
  
  public IsotopePatternExportParameters() {
    super(new Parameter[] { outputFile});
    // Runs on each construction, resetting the shared parameter's advanced status.
    outputFile.setAdvancedStatus(false);
  }    
}
