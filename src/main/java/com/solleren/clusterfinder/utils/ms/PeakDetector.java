package com.solleren.clusterfinder.utils.ms;

import com.solleren.clusterfinder.utils.MapUtils;
import com.solleren.clusterfinder.utils.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

/**
 * Class to detect peaks in vector (raw) ion chromatogram (dimension: 1 vector).
 */
public class  PeakDetector  {
    public static final int LEFT_MIN = 0;
    public static final int RIGHT_MIN = 1;
    public static final double MIN_SLOPE = 0.05;

    public static final double peakSlopeRatioCutoff = 0.7;

    /**
     * Find all local maxima in signal
     *
     * @param values array of signal to use
     * @param cutoff cutoff for noise
     */
    public static Map<Integer,Double> findMaxima(double[] values, double cutoff) {

        Map<Integer,Double> maxima = new TreeMap<Integer,Double>();

        boolean lookForMax = true;
        if (values.length > 1) {
            // Stops one short of the end so values[i + 1] stays in bounds; the last point is
            // handled after the loop.
            for (int i = 0; i < values.length - 1; i++) {


                double current = values[i];
                double next = values[i + 1];

                // Alternates between seeking a descent and seeking a rise, so a plateau records
                // only its first point, e.g. {1,3,3,2} yields index 1.
                if (lookForMax) {
                    if (current > next) {
                        lookForMax = false;
                        maxima.put(i,current);
                    }
                } else if (!lookForMax)

                    if (current < next) {
                        lookForMax = true;
                    }
            }

            //just to catch maxima at the end
            double current = values[values.length - 1];
            // Needs at least two points, which the length check above guarantees.
            double prev = values[values.length - 2];
            if (current > prev) {
                if (current > cutoff) {
                    maxima.put(values.length - 1,current);
                }
            }
        } else      //in case we have only one point we should return this point as maximum
            maxima.put(0,values[0]);


        Map<Integer,Double> maximaClean = new TreeMap<Integer,Double>(Collections.reverseOrder());

        for (Map.Entry<Integer,Double> entry: maxima.entrySet()){
            // The cutoff is strict: a maximum equal to the cutoff is dropped.
            if (entry.getValue()>cutoff){
                maximaClean.put(entry.getKey(), entry.getValue());
            }
        }

        // Final order is by intensity, highest first, so callers see the strongest peak first.
        return MapUtils.sortMapDescending(maximaClean);
    }


    /**
     * Detects siglePeak borders in signal
     * @param rt time array
     * @param values signal array
     */
    public static Range findSiglePeakBorders(double[] rt, double[] values, int apexIndex, double maxWidth) {
        Range peakRange = new Range(rt[apexIndex]);
        double left = 0;
        double right = 0;

        left = findBorderMaxWidth( rt,values, apexIndex,maxWidth,LEFT_MIN);
        right = findBorderMaxWidth( rt,values, apexIndex,maxWidth,RIGHT_MIN);
        // When both borders land on the apex, e.g. at an array end, the single-point range from
        // the apex is kept.
        if (left<right){
            peakRange = new Range(left,right);
        }
        return peakRange;
    }

    /**
     * Detects peak borders in signal
     * @param rt time array
     * @param values signal array
     */
    public static Range[] findPeakBorders(double[] rt, double[] values, double cutoff, double maxWidth) {
        Map<Integer,Double> maxima = findMaxima( values, cutoff);
        ArrayList<Range> peakRanges = new ArrayList<Range>();
        double left = 0;
        double right = 0;

        for (Map.Entry<Integer,Double> entry: maxima.entrySet()){
            left = findBorderMaxWidth( rt,values, entry.getKey(),maxWidth,LEFT_MIN);
            right = findBorderMaxWidth( rt,values, entry.getKey(),maxWidth,RIGHT_MIN);

            // Peaks whose borders collapse to the same time are skipped.
            if (left<right){
                peakRanges.add(new Range(left, right));
            }
        }
        return  peakRanges.toArray(new Range[peakRanges.size()]);
    }

    /**
     * Detects peak borders in signal
     * @param rt time array
     * @param values signal array
     */
    public static Map<Double,Range> findPeakBordersMod(double[] rt, double[] values, double cutoff, double minimalPeakWidth) {

        Map<Integer,Double> maxima = findMaxima( values, cutoff);
        Map<Double,Range> ranges = new TreeMap<Double,Range>(Collections.reverseOrder());
        for (Map.Entry<Integer,Double> entry: maxima.entrySet()) {
            Range peakRange = findGaussianPeakRange(values, rt, entry.getKey());
            if (peakRange.getSize() >= minimalPeakWidth){   //TODO may fail for peak with one scan only
                // Keyed by apex intensity, so two peaks with equal height keep only the later one
                // in iteration order.
                ranges.put(values[entry.getKey()], peakRange);
            }
        }
        return ranges;
    }

    /**
     * Detects peak borders in signal
     * @param rt time array
     * @param values signal array
     */
    public static Range[] findPeakBordersGaussian(double[] rt, double[] values, double cutoff, Range peakWidthRange) {

        Map<Integer,Double> maxima = findMaxima( values, cutoff);
        HashSet<Range> peakRanges = new HashSet<Range>();
        boolean overlaps = false;
        Range[] ranges = null;
        for (Map.Entry<Integer,Double> entry: maxima.entrySet()) {
            Range peakRange = findGaussianPeakRange(values, rt, entry.getKey());
            if (peakRange.getSize() >= peakWidthRange.getMin()) {   //TODO may fail for peak with one scan only
                peakRanges.add(peakRange);

            }
        }

        // With two or more ranges the returned array is built before filtering, so it still holds
        // every range; the filtered set is not returned.
        if (peakRanges.size() > 1){ //in this case we have possible overlaps...need to check it
            ranges = peakRanges.toArray(new Range[peakRanges.size()]);
            peakRanges.clear();
            overlaps = false;
            for (int i=0;i<ranges.length-1;i++){
                overlaps = false;   //TODO to check overlap between right and left border
                if (!overlaps) {    //if peaks don't overlaps
                   if (ranges[i].getAverage() > 0){
                       peakRanges.add(ranges[i]);
                   }
                }
            }
        }
            else   ranges = peakRanges.toArray(new Range[peakRanges.size()]);

        return ranges;
    }

    /**
     * Thresholding algorithm for peak/pattern detection.
     * Each point is compared by its z-score against the mean and standard deviation
     * of the window starting at that point.
     *
     * Result values of the threshold signal are in {1,0,-1}

     * @param signal = processed signal
     * @param window = moving window size

     * @param thSigma = threshold as sigma (standard deviation)
     * @return  Thresholded signal  [0,1,..-1]
     */
    public static  int[] thresholdSignal( double[] signal, int window, double thSigma){
        // Window must not exceed signal length, or the array size is negative; the last window
        // positions get no value.
        int[] threshold = new int[signal.length-window];
        StandardDeviation sd = new StandardDeviation();
        Mean mean = new Mean();
        double avg = 0.0;
        double sdev = 0.0;
        double zScore = 0;                    // value / sigma

        for(int i=0;i<signal.length-window;i++){
            double [] slice = Arrays.copyOfRange(signal,i,i+window);
            avg = mean.evaluate(slice);
            sdev = sd.evaluate(slice);
            // A flat window has zero deviation, making the score infinite or NaN; NaN fails the
            // comparison and leaves 0.
            zScore = (signal[i]-avg)/sdev;

            if (Math.abs(zScore) > thSigma){
                if (zScore>0){
                    threshold[i] = 1;
                } else {
                    threshold[i] = -1;
                }

            }
        }
        return  threshold;
    }

    /**
     * Find peak range using FWHM algorithm for Gaussian peaks
     * @param maxIndex Index of max
     * @param values values values for mass spectrometry data
     * @param rt  scan times for mass spectrometry data
     * @return  range re -left Border and right Border for this peak
     */
    public static Range findGaussianPeakRange(double[] values, double[] rt, int maxIndex) {
        double halfMax = values[maxIndex]/2;
        double part2C2left = 0;
        double part2C2right = 0;

        // ln(1e6), since 10e-7 equals 1e-6; used to extend the width to where a Gaussian falls to
        // one millionth of its height.
        double ln = -1*Math.log(10e-7);    //to calculate for gaussian 10^-6
        double left, right=0;

        // Index 0 is never tested, so a half-max crossing there leaves the left width at zero.
        for (int i=maxIndex;i>0;i--){
            if (values[i]<halfMax) {
                // 2.35482 is the FWHM-to-sigma factor, so this is 2*sigma^2 estimated from the
                // half-max distance. E.g. distance 2.35482 gives sigma 1 and a width of
                // sqrt(2*13.8), about 5.26.
                part2C2left = 2 *  Math.pow((rt[maxIndex]-rt[i])/2.3548200130462646,2);
                break;
            }
        }

        for (int i=maxIndex;i<values.length;i++){
            if (values[i]<halfMax) {
                part2C2right = 2 * Math.pow((rt[i] - rt[maxIndex])/2.3548200130462646,2);
                break;
            }
        }

        left = Math.sqrt(part2C2left*(ln));
        right = Math.sqrt(part2C2right*(ln));

        // Limits asymmetry to 2:1. If one side is zero the ratio is infinite or NaN, and the zero
        // side is not raised.
        if (left/right>2.0){
            left = right*2.0;

        }

        if (right/left>2.0){
            right = left*2.0;
        }

        return new Range(rt[maxIndex]-left,rt[maxIndex]+right);
    }


    /**
     * Find peak range in scans for peak's max
     */
    public static int[] findPeakScanRange(double[] values, int maxIndex) {
        // A border stays -1 when the signal keeps falling to the array end.
        int leftBorder = -1, rightBorder = -1;
        double topIntensity = values[maxIndex];


        //find right border
        for (int i= maxIndex+1;i<values.length;i++){
            if (values[i]<topIntensity){
                topIntensity = values[i];
            } else {
                rightBorder = i-1;
                break;
            }
            // Together with the loop step this advances two scans per pass, comparing only every
            // other point.
            i++;    //to speed up process ...
        }
        //find left border
        topIntensity = values[maxIndex];

        for (int i=maxIndex-1; i>0;i--){
            if (values[i]<topIntensity){
                topIntensity = values[i];
            } else{
                leftBorder = i + 1;
                break;
            }
            i--;    //to speed up process ...
        }

        return new int[]{leftBorder,rightBorder};
    }




    /**
     * Find peak range in seconds for group peaks within BPI
     */
    public static Range findPeakBorderRange(double[] filteredValues, double[] timeArray, double bpRt) {
        int bpIdx = -1, leftMinIdx=-1, rightMinIdx=-1;
        int[] idxArray;
        double deltaOne, deltaTwo;
        double maxValue = 0, newDelta = 0;
        // Any time difference below ten million matches; an empty time array leaves the index at
        // -1.
        double delta = 10e6;

        //find index of bp rt in rt space
        for (int i = 0; i < timeArray.length; i++) {
            newDelta = Math.abs(timeArray[i]-bpRt);
            if (newDelta<delta){
                delta = newDelta;
                bpIdx = i;
            }
            if (filteredValues[i]>maxValue){
                maxValue = filteredValues[i];
            }
        }

        //find left border of peak
        for (int i = bpIdx; i>2;i--){
            deltaOne = filteredValues[i]-filteredValues[i-1];
            deltaTwo = filteredValues[i-1] - filteredValues[i-2]; //want to account for noise here

            // A local minimum: the signal stops falling toward the border, and it must lie below
            // 70% of the global max to count.
            if (deltaOne>=0 && deltaTwo<=0){
                if (filteredValues[i-1]/maxValue<peakSlopeRatioCutoff){
                    leftMinIdx = i;
                    break;
                }
            }
        }
        if (leftMinIdx==-1){
            leftMinIdx = 0;
        }


        //find right border of peak
        for (int i = bpIdx; i<filteredValues.length-3;i++){
            deltaOne = filteredValues[i]-filteredValues[i+1];
            deltaTwo = filteredValues[i+1] - filteredValues[i+2]; //to account for noise here

            if (deltaOne>=0 && deltaTwo<=0){
                if (filteredValues[i+1]/maxValue<peakSlopeRatioCutoff){
                    rightMinIdx = i;
                    break;
                }
            }
        }
        if (rightMinIdx==-1){
            rightMinIdx = filteredValues.length-1;
        }

        ArrayList<Integer> validIdx = new ArrayList<Integer>();
        for (int i=leftMinIdx; i <=rightMinIdx; i++){
            // Points at or below 0.5% of the global maximum are trimmed from the range edges.
            if (filteredValues[i]>maxValue/200){
                validIdx.add(i);
            }

        }
        idxArray = validIdx.stream().sorted().mapToInt(Integer::intValue).toArray();

        // A single surviving point gives a zero-width range at time 0.
        if (idxArray.length>1){
            return new Range(timeArray[idxArray[0]],timeArray[idxArray[idxArray.length-1]]);
        } else {
            return new Range(0.0);
        }



    }



    /**
     * Find peak range in seconds for peak's max
     */
    public static Range findPeakRange(double[] rt, double[]values, int maxIndex) {
        Range rtRange = null;
        int leftIndex = 0, rightIndex = 0;
        double leftBorder = 0 , rightBorder = 0;

        double  topIntensity = 0;
        double smoothMax = values[maxIndex];
        double cutoff = smoothMax*peakSlopeRatioCutoff;
        leftIndex = maxIndex;
        rightIndex = maxIndex;

        //find last cutoff index on the left side of max
        for (int i=0;i<maxIndex;i++){
            if (values[i]<=cutoff) {
                leftIndex = i;
            }
        }

        //find first cutoff index on the right side of max
        for (int i=values.length-1;i>maxIndex;i--){
            if (values[i]<=cutoff) {
                rightIndex = i;
            }
        }

        leftBorder = rt[maxIndex];
        rightBorder = rt[maxIndex];
        topIntensity = cutoff;

        //find right border
        for (int i=rightIndex;i<values.length;i++){
            if (values[i]<topIntensity){
                topIntensity = values[i];
                rightBorder = rt[i];
            } else {
                break;
            }
        }

        topIntensity = cutoff;

        //find left border
        for (int i= leftIndex; i>=0;i--){
            if (values[i]<topIntensity){
                topIntensity = values[i];
                leftBorder = rt[i];
            } else {
                break;
            }
        }

        // A zero range at time 0 is returned when no border moved away from the apex.
        rtRange = new Range(0);
        if (leftBorder<rightBorder){
            rtRange = new Range(leftBorder, rightBorder);
        }

        return rtRange;
    }


    /**
     * Find peak borders using the half height algorithm (FWHH)
     * @param rt axis
     * @param values values for mass spectrometry data
     * @return  double re -  Border
     */
    //TODO add algorithm for gaussian peak
    public static double findBorderFWHH(double[] rt, double[] values, int maxIndex, int searchDirection) {
        double halfHeight = values[maxIndex]/2;
        double rtBorder = rt[maxIndex];

        if ((maxIndex == values.length-1 && searchDirection == RIGHT_MIN)||
                (maxIndex == 0 && searchDirection == LEFT_MIN )) return rtBorder;

        if (searchDirection == RIGHT_MIN){
            for (int i=maxIndex+1;i<values.length;i++){
                if (values[i]<halfHeight) {
                    // Mirrors the apex across the half-height point, doubling the half-width; e.g.
                    // apex 10 and crossing 12 give 14.
                    rtBorder = 2*rt[i] - rt[maxIndex];
                    break;
                }
            }
        }

        if (searchDirection == LEFT_MIN){
            for (int i=maxIndex-1;i>=0;i--){
                if (values[i]<halfHeight) {
                    rtBorder = 2*rt[i] - rt[maxIndex];
                    break;
                }
            }
            return rtBorder;
        }
        return rtBorder;
    }


    /**
     * Find peak border in seconds using maximum peak width...
     */

    public static double findBorderMaxWidth(double[] rt,double[]values, int maxIndex, double maxWidth, int searchDirection) {
        int minIndex = maxIndex;
        double rtMax = rt[maxIndex];
        // Half the allowed width is searched on each side; the lowest point within it becomes the
        // border, strictly below hw.
        double hw = maxWidth/2;
        if ((maxIndex == values.length-1 && searchDirection == RIGHT_MIN)
                ||    (maxIndex == 0 && searchDirection == LEFT_MIN ))
            return rt[minIndex];

        double minValue = values[maxIndex];
        if (searchDirection == RIGHT_MIN){

            for (int i=maxIndex+1;i<values.length;i++){
                if (rt[i]-rtMax < hw ){
                    // Strict less-than keeps the point nearest the apex on ties.
                    if (values[i]<minValue) {
                        minValue = values[i];
                        minIndex = i;
                    }
                } else {
                    break;
                }
            }
        }

        if (searchDirection == LEFT_MIN){
            for (int i=maxIndex-1;i>=0  ;i--){
                if (rtMax-rt[i] < hw){
                    if (values[i]<minValue){
                        minValue = values[i];
                        minIndex = i;
                    }
                }else{
                    break;
                }
            }
        }
        return rt[minIndex];
    }

}
