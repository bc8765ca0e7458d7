/*
 * Collects one XY series for each distinct chromatogram peak of a compound feature, adducts first
 * and then fragments. Each series is keyed by the peak's base m/z and the adduct or fragment name.
 * Its points pair each scan's retention time in the feature's data file with the peak's intensity
 * at that scan. The number formats are read from the configuration once, at construction.
 * generateDataSetFofFeature or setParentFeature must run before toString, because toString reads
 * the parent feature.
 */
package com.solleren.clusterfinder.desktop.visualization.datasets;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class CompoundFeatureXICDataSet extends XYSeriesCollection{
    
    private CompoundFeature parentFeature;
    
    private final NumberFormat mzFormat;
    private final NumberFormat rtFormat;
    
    public CompoundFeatureXICDataSet()
    {
        super();
        mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
        rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    }
    
    public void generateDataSetFofFeature(CompoundFeature cf)
    {
        this.parentFeature = cf;
        RawDataFile file = parentFeature.getDataFile();
        // Both loops share this list, so a fragment whose key matches an adduct key is skipped.
        ArrayList<String> seriesKeys = new ArrayList<String>();
        for (Map.Entry<Adduct,FeatureChromatogramCollection> adduct : cf.getAdducts().entrySet())
        {
            for (MsPeak peak : adduct.getValue().getFeaturePeaks())
            {
                String key = "M/Z "+mzFormat.format(peak.getBasePeak().getMZ())+" "+adduct.getKey().getName();
                boolean add = true;
                // A key is dropped when any earlier key contains it as a substring, not only when
                // the two are equal; after "M/Z 301.1 [M+Na]+", a later "M/Z 301.1 [M+Na]" is
                // skipped.
                for (String existingKey : seriesKeys){
                    if (existingKey.contains(key))
                        add = false;
                }
                if (add)
                {
                    seriesKeys.add(key);
                    XYSeries series = new XYSeries(key);
                    // Points follow the peak's scan numbers; each number must resolve to a scan in
                    // the file and to a data point in the peak.
                    for (int i : peak.getScanNumbers())
                    {
                        double rt = file.getScan(i).getRetentionTime();
                        double intensity = peak.getDataPoint(i).getIntensity();
                        series.add(rt, intensity);
                    }
                    // XYSeriesCollection rejects a key it already holds, which can happen when
                    // this method runs again on the same instance, because seriesKeys starts empty
                    // on each call.
                    try {
                        addSeries(series);
                    } catch (Exception e) {
                        // A series that cannot be added is skipped
                    }
                }
            }
        }
        // Fragments go through the same key, duplicate check and point steps as adducts.
        for (Map.Entry<Fragment,FeatureChromatogramCollection> fragment : cf.getFragments().entrySet())
        {
            for (MsPeak peak : fragment.getValue().getFeaturePeaks())
            {
                String key = "M/Z "+mzFormat.format(peak.getBasePeak().getMZ())+" "+fragment.getKey().getName();
                boolean add = true;
                for (String existingKey : seriesKeys){
                    if (existingKey.contains(key))
                        add = false;
                }
                if (add)
                {
                    seriesKeys.add(key);
                    XYSeries series = new XYSeries(key);
                    for (int i : peak.getScanNumbers())
                    {
                        double rt = file.getScan(i).getRetentionTime();
                        double intensity = peak.getDataPoint(i).getIntensity();
                        series.add(rt, intensity);
                    }
                    try {
                        addSeries(series);
                    } catch (Exception e) {
                        // A series that cannot be added is skipped
                    }
                }
            }
        }
        
    }

    public CompoundFeature getParentFeature() 
    {
        return parentFeature;
    }

    public void setParentFeature(CompoundFeature parentFeature) 
    {
        this.parentFeature = parentFeature;
    }
    
    @Override
    public String toString() {
        // Uses the feature's single retention time, formatted with the configured RT format.
        String rt = rtFormat.format(parentFeature.getRetentionTime());
        return parentFeature.getChemicalEntity().getPreferredName() + " ion chromatogram set (RT " +
                rt + "min, "  + parentFeature.getDataFile().getName()+")";
    }
    
}
