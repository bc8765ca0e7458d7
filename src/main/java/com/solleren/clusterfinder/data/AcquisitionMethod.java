package com.solleren.clusterfinder.data;

/**
 * Describes one acquisition method and where its preprocessing parameters are kept.
 */
public interface AcquisitionMethod {
	
	public void setMethodName(String methodName);
	public void setMethodDescription(String methodDescription);
	public void setMethodPolarity(Polarity methodPolarity);
	/**
	 * Set the MS level of the method. Ex. MS1, MS2
	 * 
	 * @param msLevel
	 */
	public void setMsLevel(int msLevel);
	/**
	 * Get the name of the associated method
	 * 
	 * @return
	 */
	public String getMethodName();
	/**
	 * Free-text description set alongside the name.
	 */
	public String getMethodDescription();
	public Polarity getMethodPolarity();
	/**
	 * Get the method level
	 * 
	 * @return
	 */
	public int getMsLevel();
	
	/**
	 * Only a getter exists; the id is set by the implementation.
	 */
	public String getMethodId();
	/**
	 * Set the filename where all preprocessing parms will be saved.
	 * 
	 * @param methodPreferencesFile
	 */
	public void setMethodPreferencesFile(String methodPreferencesFile);
	/**
	 * Get the file containing the preprocessing parameters for this method
	 * @return
	 */
	public String getMethodPreferencesFile();
	
	

}
