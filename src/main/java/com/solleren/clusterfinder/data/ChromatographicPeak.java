package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.utils.Range;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>ChromatographicPeak class.</p>
 *
 */
public interface ChromatographicPeak {

    /**
     * <p>getPeakStatus.</p>
     *
     * @return a {@link com.solleren.clusterfinder.data.PeakStatus} object.
     */
    public @Nonnull
    PeakStatus getPeakStatus();

    // Peak m/z

    /**
     * <p>getMZ.</p>
     *
     * @return a double.
     */
    public double getMZ();
    // Peak RT

    /**
     * <p>getRT.</p>
     *
     * @return a double.
     */
    public double getRT();
    // Peak Height

    /**
     * <p>getHeight.</p>
     *
     * @return a double.
     */
    public double getHeight();
    // Peak Area

    /**
     * <p>getArea.</p>
     *
     * @return a double.
     */
    public double getArea();

    /**
     * <p>getDataFile.</p>
     *
     * @return a {@link com.solleren.clusterfinder.data.RawDataFile} object.
     */
    public @Nonnull
    RawDataFile getDataFile();

    /**
     * Returns all scan numbers that exhibit a part of this feature
     *
     * @return a {@link int} object.
     */
    public @Nonnull
    int[] getScanNumbers();

    /**
     * Returns the scan number which is a good representation of this feature. For "normal" features
     * with maxima in m/z and RT this will be the scan number at the highest datapoint of this
     * feature. For other kinds of features (e.g. total ion trace peaks, MSMS spectra) this might be
     * another number.
     *
     * @return a {@link int} object.
     */
    public int getRepresentativeScanNumber();

    /**
     * <p>getDataPoint.</p>
     *
     * @param scanNumber a {@link int} object.
     * @return a {@link com.solleren.clusterfinder.data.DataPoint} object.
     */
    public @Nullable
    DataPoint getDataPoint(int scanNumber);

    /**
     * Returns the RT range of this feature
     *
     * @return a {@link com.solleren.clusterfinder.utils.Range} object.
     */
    public @Nonnull
    Range getRawDataPointsRTRange();

    /**
     * Returns the m/z range of this feature
     *
     * @return a {@link com.solleren.clusterfinder.utils.Range} object.
     */
    public @Nonnull
    Range getRawDataPointsMZRange();

    /**
     * Returns the intensity range of this feature
     *
     * @return a {@link com.solleren.clusterfinder.utils.Range} object.
     */
    public @Nonnull
    Range getRawDataPointsIntensityRange();

    /**
     * <p>getMostIntenseFragmentScanNumber.</p>
     *
     * @return a {@link int} object.
     */
    public int getMostIntenseFragmentScanNumber();

    /**
     * This method returns the isotope pattern of this peak. If there is no isotope pattern
     * associated it returns null.
     *
     * @return a {@link com.solleren.clusterfinder.data.IsotopicPattern} object.
     */
    public @Nullable
    IsotopicPattern getIsotopePattern();

    /**
     * This method links an isotope pattern with the peak.
     *
     * @param isotopePattern a {@link com.solleren.clusterfinder.data.IsotopicPattern}
     * object.
     */
    public void setIsotopePattern(@Nonnull IsotopicPattern isotopePattern);

    /**
     * The detected peak charge
     *
     * @return a int.
     */
    public int getCharge();

    /**
     * <p>Setter for the field charge.</p>
     *
     * @param charge a int.
     */
    public void setCharge(int charge);

    // id

    /**
     * <p>Getter for the field identifier.</p>
     *
     * @return a {@link String} object.
     */
    public String getUniqueId();

    /**
     * <p>setUniqueId.</p>
     *
     * @param uniqueId a {@link String} object.
     */
    public void setUniqueId(String uniqueId);

}
