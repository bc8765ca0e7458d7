/*
 * Table model that fills its rows from either a compound feature or a library feature, clearing
 * the old rows first on each call. A static array of seven ColumnContext entries sets every
 * column's name, class and editability. Compound adduct rows compare observed peaks against the
 * adduct's reference isotope pattern, while fragment rows carry only RT, m/z and relative
 * intensity. Library rows list either theoretical isotopes or the adduct's stored spectrum points.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import org.openscience.cdk.formula.IsotopeContainer;

/**
 * Model definition for the match metrics table.
 *
 */
public class MatchMetricsTableModel extends DefaultTableModel {

    /**
     * Every row builder below fills an Object[] in this exact column order; every entry is
     * non-editable.
     */
    private final static ColumnContext[] columnArray = {
        new ColumnContext("Type", String.class, false),
        new ColumnContext("Name", String.class, false),
        new ColumnContext("RT, min", Double.class, false),
        new ColumnContext("M/Z observed", Double.class, false),
        new ColumnContext("M/Z error, ppm", Double.class, false),
        new ColumnContext("Rel. intensity observed", Double.class, false),
        new ColumnContext("RI error, %", Double.class, false),};
    /**
     * Read once from the configuration when the model is built; values are formatted and parsed
     * back, which rounds them to the configured precision.
     */
    private final NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    /**
     * Rounds to at most one decimal place.
     */
    private final NumberFormat intensityFormat = new DecimalFormat("###.#");
    private CompoundFeature cFeature;
    private LibraryFeature lFeature;

    public void addAdduct(final Adduct ad) {
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // A column index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return columnArray[col].isEditable;
    }

    @Override
    public Class<?> getColumnClass(int modelIndex) {
        return columnArray[modelIndex].columnClass;
    }

    @Override
    public int getColumnCount() {
        return columnArray.length;
    }

    @Override
    public String getColumnName(int modelIndex) {
        return columnArray[modelIndex].columnName;
    }

    public void setModelFromCompoundFeature(CompoundFeature cf) {

        cFeature = cf;

        double monoIsotopeIntensity = 0;
        double baseChromIntensity = 0;
        double massError = 0;
        double intensityError = 0;
        double relIntensity = 0;

        setRowCount(0);

        for (Adduct ad : this.cFeature.getAdducts().keySet()) {

            // The monoisotope intensity normalises the reference pattern, and the base
            // chromatogram height normalises the observed peaks.
            monoIsotopeIntensity = ad.getIsotopePattern().getMonoIsotope().getIntensity();
            baseChromIntensity = this.cFeature.getAdducts().get(ad).getBasePeak().getHeight();

            // reference isotope pattern: m/z window -> intensity relative to the monoisotope
            final HashMap<Range, Double> refIsoPattern = new HashMap<>();
            for (final IsotopeContainer ic : ad.getIsotopePattern().getIsotopes()) {
                // Each isotope gets a ±0.1 m/z window; an isotope at 301.15 with intensity 0.5
                // over a monoisotope of 1.0 is stored as 0.5. HashMap order is unspecified, so
                // when two windows overlap, either one may match first.
                refIsoPattern.put(new Range(ic.getMass() - 0.1, ic.getMass() + 0.1), ic.getIntensity() / monoIsotopeIntensity);
            }

            final FeatureChromatogramCollection fcc = this.cFeature.getAdducts().get(ad);

            for (final MsPeak cp : fcc.getFeaturePeaks()) {

                // Reset for every peak, so a peak outside all windows is reported with zero mass
                // error, relative intensity and RI error.
                massError = 0;
                intensityError = 0;
                relIntensity = 0;

                for (final Map.Entry<Range, Double> en : refIsoPattern.entrySet()) {

                    if (en.getKey().contains(cp.getBasePeak().getMZ())) {

                        // Parts-per-million error against the window average: an observed 301.16
                        // against an average of 301.15 gives about 33.2 ppm.
                        massError = ((cp.getBasePeak().getMZ() - en.getKey().getAverage()) / en.getKey().getAverage()) * 1000000;
                        // A fraction here, shown as a percentage in the row: intensity 500 over a
                        // base height of 2000 gives 0.25, and against a reference of 0.3 the RI
                        // error is -5.
                        relIntensity = cp.getBasePeak().getIntensity() / baseChromIntensity;
                        intensityError = (relIntensity - en.getValue()) * 100;

                        // The base peak is the normalising reference, so its intensity error is
                        // forced to zero.
                        if (cp.equals(fcc.getBasePeak())) {
                            intensityError = 0;
                        }

                        break;
                    }
                }

                // replaceAll strips grouping commas from the formatted text, so parseDouble can
                // read values such as 1,234.5.
                Object[] obj = new Object[]{FeatureType.ADDUCT.name(), ad.getName(), Double.parseDouble(rtFormat.format(this.cFeature.getRetentionTime()).replaceAll(",", "")), Double.parseDouble(mzFormat.format(cp.getBasePeak().getMZ()).replaceAll(",", "")), massError, relIntensity * 100, intensityError};

                super.addRow(obj);
            }
        }

        for (Map.Entry<Fragment, FeatureChromatogramCollection> entry : this.cFeature.getFragments().entrySet()) {

            baseChromIntensity = entry.getValue().getBasePeak().getHeight();

            for (final MsPeak msp : entry.getValue().getFeaturePeaks()) {

                // Already a percentage here, unlike the adduct rows; the mass-error and RI-error
                // cells stay null.
                relIntensity = (msp.getHeight() / baseChromIntensity) * 100;

                Object[] obj = new Object[]{FeatureType.FRAGMENT.name(), entry.getKey().getName(), Double.parseDouble(rtFormat.format(this.cFeature.getRetentionTime()).replaceAll(",", "")), Double.parseDouble(mzFormat.format(msp.getMZ()).replaceAll(",", "")), null, relIntensity, null};

                super.addRow(obj);
            }
        }
    }

    /**
     * RT is left null, and the two error columns always show 0.
     */
    public void setModelFromLibraryFeature(LibraryFeature lf) {

        lFeature = lf;

        double massError = 0;
        double intensityError = 0;

        setRowCount(0);

        for (Adduct ad : lFeature.getAdducts()) {

            if (ad.getIsotopePattern() != null) {

                for (final IsotopeContainer ic : ad.getIsotopePattern().getIsotopes()) {

                    // Theoretical isotope intensity is scaled by 100 and then rounded to one
                    // decimal place.
                    Object[] obj = new Object[]{lf.getFeatureType().name(), ad.getName(), null, Double.parseDouble(mzFormat.format(ic.getMass()).replaceAll(",", "")), massError, Double.parseDouble(intensityFormat.format(ic.getIntensity() * 100)), intensityError};

                    super.addRow(obj);
                }
            } else {
                // Adducts with no isotope pattern fall back to their stored spectrum, whose
                // intensities are not scaled; an adduct with neither adds no rows.
                if (lFeature.getMsForAdduct(ad) != null) {
                    for (DataPoint dp : lFeature.getMsForAdduct(ad).getDataPoints()) {
                        Object[] obj = new Object[]{lf.getFeatureType().name(), ad.getName(), null, Double.parseDouble(mzFormat.format(dp.getMZ()).replaceAll(",", "")), massError, Double.parseDouble(intensityFormat.format(dp.getIntensity())),
                            intensityError};

                        super.addRow(obj);
                    }
                }
            }
        }
    }
}
