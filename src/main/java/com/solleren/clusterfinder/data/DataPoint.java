package com.solleren.clusterfinder.data;

/**
 * Interface definition for a data point in 2 dimensional space. Both dimensions
 * X and Y have double precision values. Y value is called an intensity.
 */
public interface DataPoint {

    /**
     * Returns a m/z value.
     *
     */
    public double getMZ();

    /**
     * Returns intensity value.
     *
     */
    public double getIntensity();
    
    /**
     * Processing flag lets passes over the data skip points already handled.
     */
    public boolean isProcessed();

    /**
     * Flag indicating if the datapoint has been processed already or not
     * @param processed
     */
    public void setProcessed(boolean processed);
    
    /**
     * Scan the point was read from.
     */
    public int getScanNumber();
    
    public void setScanNumber(int scanNumber);

}
