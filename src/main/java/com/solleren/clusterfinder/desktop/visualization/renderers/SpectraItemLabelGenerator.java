/*
 * Produces point labels for a spectrum chart and suppresses every label except those on points
 * that are the highest within a fixed on-screen distance. For each item it turns a 100-pixel
 * window (50 pixels each side) into data units, using the current domain axis length and the panel
 * width. It then scans neighbours outward until both sides leave that window, and returns null as
 * soon as it finds a neighbour at least as tall. A point that survives is labelled with its
 * ScanDataSet annotation when one exists, and otherwise with its x value in the configured m/z
 * format.
 */
package com.solleren.clusterfinder.desktop.visualization.renderers;

import com.solleren.clusterfinder.desktop.visualization.datasets.ScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.desktop.visualization.plots.SpectraPlot;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.text.NumberFormat;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;

public class SpectraItemLabelGenerator  implements XYItemLabelGenerator{

    public static final int POINTS_RESERVE_X = 100;
    private ChartPanel plot;
    private NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();


    public SpectraItemLabelGenerator(SpectraPlot plot){
        this.plot = plot;
    }

    public SpectraItemLabelGenerator(IroaChartPanel chartPanel){
        this.plot = chartPanel;
    }

    @Override
    public String generateLabel(XYDataset data, int series, int item) {

        double originalX = data.getX(series, item).doubleValue();
        double originalY = data.getY(series,item).doubleValue();
        double xLength = ((IroaChartPanel)plot).getXYPlot().getDomainAxis().getRange().getLength();
        // Gives data units per pixel: an axis range of 500 shown across 1000 pixels gives 0.5, so
        // the window below spans x ± 25.
        double pixelX = xLength / plot.getWidth();
        int itemCount = data.getItemCount(series);
        double limitLeft = originalX - POINTS_RESERVE_X/2*pixelX;
        double limitRight = originalX + POINTS_RESERVE_X/2*pixelX;
        // Only label the item if it is the local maximum within the reserved pixel window around it
        for(int i = 1; ((item-i) > 0 || (item+i) < itemCount) && ((item-i) <= 0 || !(data.getXValue(series,item-i) < limitLeft) || ((item+i) < itemCount && !(data.getXValue(series,item+i) > limitRight)))
                 && ((item+i) >= itemCount || !(data.getXValue(series,item+i) > limitRight) || ((item-i) > 0 && !(data.getXValue(series,item-i) < limitLeft))); i++){

            // Ties also suppress a label, so two peaks of equal height inside each other's window
            // both get no label.
            if (((item-i) > 0 && !(data.getXValue(series,item-i) < limitLeft) && originalY <= data.getYValue(series, item-i))
                    || ((item+i) < itemCount && !(data.getXValue(series,item+i) > limitRight) && originalY <= data.getYValue(series, item+i)))
                return null;

        }
        String label = null;
        if(data instanceof ScanDataSet){
            label = ((ScanDataSet) data).getAnnotation(item);
        }
        // Falls back to the x value when the dataset is not a ScanDataSet or holds no annotation
        // for this item.
        if(label == null){
            double mzValue = data.getXValue(series, item);
            label = mzFormat.format(mzValue);
        }
        return label;
    }
}
