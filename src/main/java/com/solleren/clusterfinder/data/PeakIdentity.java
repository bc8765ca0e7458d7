package com.solleren.clusterfinder.data;

/**
 * An identification of a peak, held as named properties.
 */
public interface PeakIdentity {

	public String getName();

	/**
	 * Value of a property, or null if it is not set.
	 */
	public String getPropertyValue(String property);

	public boolean getDefaultStatus();

}
