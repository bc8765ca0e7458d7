/*
 * Models one chromatographic feature from a single raw data file as two groups of labelled data
 * points, a lower-mass C12 shoulder and a higher-mass C13 shoulder, plus a separate carbon-point
 * list. Points enter through the add methods, which skip non-positive intensities and repeated
 * scan/m/z pairs and widen the RT, m/z and intensity ranges. finalizePeak then runs
 * finalizeC13shoulder when needed, picks base and monoisotopic points, builds a normalized
 * isotopic pattern through applyIsotopicPattern, and integrates consecutive scan windows into
 * area, height, RT, m/z and carbon count. Each getScansToIntegrate call overwrites the shared
 * scratch set scansToIntegrate, so callers copy it straight into activeScans. Adding C13 points or
 * trimming clears c13finalized, which makes the next finalizePeak recompute the C13 side; the
 * other methods derive ratios, per-RT areas, labels and identities from these results.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.ChromatographicPeak;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureIdentificationSource;
import com.solleren.clusterfinder.data.IsotopePatternStatus;
import com.solleren.clusterfinder.data.IsotopicPattern;
import com.solleren.clusterfinder.data.PeakIdentity;
import com.solleren.clusterfinder.data.PeakStatus;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.CollectionUtils;
import com.solleren.clusterfinder.utils.DataPointSorter;
import com.solleren.clusterfinder.utils.MassSpectrumUtils;
import com.solleren.clusterfinder.utils.MathUtils;
import com.solleren.clusterfinder.utils.PeakUtils;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.ScanUtils;
import com.solleren.clusterfinder.utils.SortingDirection;
import com.solleren.clusterfinder.utils.SortingProperty;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.collections4.ListUtils;

/**
 * A chromatographic peak whose natural order depends on whichever sort flag is currently switched
 * on; with no flag set, compareTo reports every pair as equal.
 */
public class IroaPeakOriginal implements ChromatographicPeak, Comparable<IroaPeakOriginal> {

    /**
     * Source of every scan lookup. The add methods, the RT helpers and the finalize steps all call
     * dataFile.getScan with the scan numbers stored in the points.
     */
    private RawDataFile dataFile;
    /**
     * Captured once in the constructor; setDataFile does not refresh it, so it keeps the id of the
     * file the peak was created with.
     */
    private String dataFileID;
    private String uniqueId;
    /**
     * Set by finalizePeak to the C12 monoisotopic m/z, by calculatePeakStats to the carbon base
     * m/z, or by finalizePeakOld to the median m/z; a peak with only C13 points keeps whatever
     * value it had before.
     */
    private double mz;
    private double rt;
    /**
     * Raised rather than reset: finalizeC13shoulder sets it to the C13 base intensity, and
     * finalizePeak replaces it only when the C12 base is higher.
     */
    private double height;
    /**
     * In finalizePeak this is the sum of the integrated C12 and C13 totals; finalizePeakOld uses a
     * trapezoid sum and calculatePeakStats a plain sum of carbon-point intensities.
     */
    private double area;
    private double c12topRetention;
    private double c13topRetention;
    /**
     * Last ppm tolerance used for finalizing, splitting or averaging; trimToRange reloads it from
     * the configuration before refinalizing.
     */
    private double massTolerance;
    /**
     * Sum of C12 intensities over the integration window only, not over every C12 point.
     */
    private double c12IntensityTotal;
    private double c13IntensityTotal;
    private double c12IntensityTotalNorm;
    private double c13IntensityTotalNorm;
    private double c12IntensityTopPeak;
    private double c13IntensityTopPeak;
    /**
     * Starts at -1 as a "not yet set" marker; finalizePeak copies the top-scan intensity into it
     * only while it is still negative, so a value set through the setter survives refinalizing.
     */
    private double c12IntensityTopPeakNorm;
    private double c13IntensityTopPeakNorm;
    /**
     * Written by setMinusOneRatios during finalizePeak; getC13MinusOneRatio does not read it but
     * recomputes from the pattern.
     */
    private double c13MinusOneRatio;
    private double c12PlusOneRatio;
    private double ratioZscore;
    private double heightRatioZscore;
    private double qualityScore = 0d;
    private double isotopicScore = 0d;
    /**
     * Fraction of the base-point intensity a point at the base mass must reach to anchor the
     * integration window; with 0.5 a base of 1000 needs points of at least 500.
     */
    double intensityIntegrationCutoff = 0.5;
    /**
     * Zero means unknown: the ratio getters then assume a spacing of 1, while the carbon-count
     * formulas multiply by |charge| and so yield 0.
     */
    private int charge = 0;
    private int startScan;
    private int endScan;
    /**
     * Filled only by finalizePeakOld from the best fragment scan search.
     */
    private int fragmentScan;
    /**
     * Scan that the pattern, the top-scan sums, dataPointMap and the displayed RT all refer to.
     */
    private int representativeScan;
    private int msmsScan = -1;
    private int numCarbons = 0;
    /**
     * Fixed return values of compareTo.
     */
    private final int LESS_THAN = -1;
    private final int EQUAL_TO = 0;
    private final int GREATER_THAN = 1;
    /**
     * At most one of these four is true after any setter turns one on, since each setter clears
     * the other three; turning one off leaves the others as they are.
     */
    private boolean sortOnArea;
    private boolean sortOnC13Mass;
    private boolean sortOnRetention;
    private boolean sortOnFile;
    private boolean enabled = true;
    /**
     * Lets finalizePeak skip finalizeC13shoulder; addC13dataPoint and trimToRange set it back to
     * false.
     */
    private boolean c13finalized = false;
    private boolean isShadow = false;
    private boolean isMatched = false;
    private boolean isPatternAveraged = false;
    private boolean targetMatched = false;
    private boolean assignedToBin = false;
    /**
     * Point lists owned by this peak, though the point objects themselves may be shared with other
     * peaks and patterns.
     */
    private ArrayList<IroaDataPoint> c13points = new ArrayList<IroaDataPoint>();
    private ArrayList<IroaDataPoint> c12points = new ArrayList<IroaDataPoint>();
    private ArrayList<IroaDataPoint> carbonPoints = new ArrayList<IroaDataPoint>();
    /**
     * Null until the first positive-intensity point arrives, then widened by each accepted point;
     * clearDataPoints nulls them again.
     */
    private Range rtRange;
    private Range mzRange;
    private Range intensityRange;
    /**
     * Keyed by scan, so a later put for the same scan replaces the earlier point.
     */
    private TreeMap<Integer, DataPoint> dataPointMap;
    private IsotopicPattern isotopePattern;
    /**
     * Union of the C12 and C13 integration windows after finalizePeak, or the carbon-point scans
     * after calculatePeakStats; TreeSet keeps it ascending.
     */
    private TreeSet<Integer> activeScans = new TreeSet<Integer>();
    /**
     * Scratch output of getScansToIntegrate, overwritten on every call including the ones made
     * inside getApexPoints.
     */
    private TreeSet<Integer> scansToIntegrate = new TreeSet<Integer>();
    /**
     * Filled by getScanSet and read by getOrderedScans.
     */
    private TreeSet<Integer> peakScans = new TreeSet<Integer>();
    private IroaDataPoint c12base;
    private  IroaDataPoint c13base;
    private IroaDataPoint carbonBase;
    private IroaDataPoint c12monoisotopic;
    private IroaDataPoint c13monoisotopic;
    private boolean c12shoulderPresent = false;
    private boolean c13shoulderPresent = false;
    private int binIndex;
    /**
     * A copy-on-write set, so clearCustomLibraryIdentifications can remove entries while
     * iterating, and iteration follows insertion order.
     */
    private CopyOnWriteArraySet<PeakIdentity> peakIdentityList;
    private PeakIdentity preferredIdentity;
    /**
     * Formats are fetched from the configuration on every call, so changes to the configuration
     * show up in later labels.
     */
    private static NumberFormat rtFormat() { return ClusterFinderCore.getConfiguration().getRTFormat(); }
    private static NumberFormat mzFormat() { return ClusterFinderCore.getConfiguration().getMZFormat(); }
    private HashSet<IroaIsotopicPattern> msmsIroaPatterns = new HashSet<>();
    /**
     * Per-RT summed intensity, rebuilt at the end of every finalizePeak.
     */
    TreeMap<Double, Double> peakAreaByRt;
    /**
     * Scale used by getSupressionCorrectedC12Area when positive.
     */
    private double binC13AreaMax;
    private double sampleCorrectionCoefficient;
    /**
     * Stored by the setter only; getGraphSeriesLabel builds its label afresh instead of returning
     * this field.
     */
    private String graphSeriesLabel;

    /**
     * The file must be non-null because its id is read here; each peak gets an id of "IP_"
     * followed by a random UUID.
     */
    public IroaPeakOriginal(RawDataFile dataFile) {
        this.dataFile = dataFile;
        dataFileID    = dataFile.getFileId();
        uniqueId      = "IP_" + UUID.randomUUID().toString();
        dataPointMap  = new TreeMap<Integer, DataPoint>();
        qualityScore  = 0.0;
        isotopicScore = 0.0;
        peakIdentityList = new CopyOnWriteArraySet<PeakIdentity>();
        // Negative starting values mark the normalized top-peak intensities as unset for
        // finalizePeak.
        c12IntensityTopPeakNorm = -1d;
        c13IntensityTopPeakNorm = -1d;
        rtRange = null;
        mzRange = null;
        intensityRange = null;
        peakAreaByRt = new TreeMap<Double, Double>();
        msmsScan  = -1;
    }


    public boolean isTargetMatched() {
        return targetMatched;
    }
    
    public void setTargetMatched(boolean isTargetMatched) {
        this.targetMatched = isTargetMatched;
    }    

    /**
     * @return the carbonBase
     */
    public IroaDataPoint getCarbonBase() {
        return carbonBase;
    }
    
    public void setCarbonBase(IroaDataPoint carbonBase) {
        this.carbonBase = carbonBase;
    }

    /**
     * @return the ratioZscore
     */
    public double getRatioZscore() {
        return ratioZscore;
    }

    /**
     * @param ratioZscore the ratioZscore to set
     */
    public void setRatioZscore(double ratioZscore) {
        this.ratioZscore = ratioZscore;
    }
    
    public String getGraphSeriesLabel() {
       // Uses the C12 monoisotopic point unless a C13 shoulder is flagged, so the chosen
       // monoisotopic point must already be set, which applyIsotopicPattern does.
       String label = "";
       if(!c13shoulderPresent)
           label =  dataFile.getName() + "-" + c12monoisotopic.getIndex();
       else
           label =  dataFile.getName() + "-" + c13monoisotopic.getIndex();
       return label;
    }

    public void setGraphSeriesLabel(String label) {
        graphSeriesLabel = label;
    }

    /**
     * Filled only by calculatePeakStats, one entry per active scan.
     */
    private TreeMap<Integer, Double> areaByScan = new TreeMap<Integer, Double>();
    private TreeMap<Integer, Double> areaByScanC12 = new TreeMap<Integer, Double>();
    private TreeMap<Integer, Double> areaByScanC13 = new TreeMap<Integer, Double>();
    private IroaLibraryFeature libraryMatch;

    public IroaLibraryFeature getLibraryMatch() {
        return libraryMatch;
    }

    public void setLibraryMatch(IroaLibraryFeature libraryMatch) {
        this.libraryMatch = libraryMatch;
    }

    public void setRepresentativeScan(int representativeScan) {
        this.representativeScan = representativeScan;
    }

    public IroaDataPoint getC12monoisotopic() {
        return c12monoisotopic;
    }

    public void setC12monoisotopic(IroaDataPoint c12monoisotopic) {
        this.c12monoisotopic = c12monoisotopic;
    }

    public IroaDataPoint getC13monoisotopic() {
        return c13monoisotopic;
    }

    public void setC13monoisotopic(IroaDataPoint c13monoisotopic) {
        this.c13monoisotopic = c13monoisotopic;
    }

    public boolean hasC12shoulder() {
        return c12shoulderPresent;
    }

    public void setHasC12shoulder(boolean hasC12shoulder) {
        this.c12shoulderPresent = hasC12shoulder;
    }

    public boolean hasC13shoulder() {
        return c13shoulderPresent;
    }

    public void setHasC13shoulder(boolean hasC13shoulder) {
        this.c13shoulderPresent = hasC13shoulder;
    }

    public TreeMap<Integer, Double> getAreaByScan() {
        return areaByScan;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public void setShadow(boolean isShadow) {
        this.isShadow = isShadow;
    }

    public boolean isMatched() {
        return isMatched;
    }

    public void setMatched(boolean isMatched) {
        this.isMatched = isMatched;
    }

    @Override
    public PeakStatus getPeakStatus() {
        // Reported as MANUAL regardless of how the peak was built.
        return PeakStatus.MANUAL;
    }

    @Override
    public double getMZ() {
        return mz;
    }

    @Override
    public double getRT() {
        return rt;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public double getArea() {
        return area;
    }

    @Override
    public int[] getScanNumbers() {
        // Copies activeScans into an array; the TreeSet makes the result ascending.
        int[] scans = new int[activeScans.size()];
        int i = 0;
        for (int o : activeScans) {
            scans[i] = o;
            i++;
        }
        return scans;
    }

    /**
     * Gets the scan number where the peak starts.
     *
     * @return Scan number where the peak starts.
     */
    public int getStartScan() {
        return startScan;
    }

    /**
     * Gets the scan number where the peak ends.
     *
     * @return Scan number where the peak ends.
     */
    public int getEndScan() {
        return endScan;
    }

    public double getC13MinusOneRatio() {
        // Recomputed from the current isotopic pattern on each call; the pattern must be sorted by
        // m/z so its last point is the C13 monoisotopic one.
        if (!hasC13shoulder())
            return 0d;

        DataPoint[] points = isotopePattern.getDataPoints();
        if (points.length > 1) {
            DataPoint c13mi = points[points.length - 1]; // C13 monoisotopic
            DataPoint c13miM1 = points[points.length - 2]; // C13 M-1 isotopic peak
            int ch = 1;
            if (charge != 0)
                ch = charge;

            // The M-1 peak is expected 1/charge below the monoisotopic m/z; for charge 2 and a
            // last point at 300.0 the window is 299.4 to 299.6, and a second-to-last point at
            // 299.52 gives its intensity over the last one.
            double diff = c13mi.getMZ() - Math.abs(1.0 / ch);
            Range minusOneRange = new Range(diff -0.1, diff + 0.1);
            if (minusOneRange.contains(c13miM1.getMZ()))
                return c13miM1.getIntensity() / c13mi.getIntensity();
        }
        return 0d;
    }

    public double getC12PlusOneRatio() {
        // Mirror of getC13MinusOneRatio on the low end: the first two pattern points are compared,
        // the M+1 being expected 1/charge above the first.
        if (!hasC12shoulder())
            return 0d;

        DataPoint[] points = isotopePattern.getDataPoints();
        if (points.length > 1) {
            DataPoint c12mi = points[0]; // C12 monoisotopic
            DataPoint c12miM1 = points[1]; // C12 M+1 isotopic peak
            int ch = 1;
            if (charge != 0)
                ch = charge;

            // For charge 1 and a first point at 200.0 the second point must lie within 200.9 to
            // 201.1, otherwise the ratio is 0.
            double diff = c12mi.getMZ() + Math.abs(1.0 / ch);
            Range plusOneRange = new Range(diff -0.1, diff + 0.1);
            if (plusOneRange.contains(c12miM1.getMZ()))
                return c12miM1.getIntensity() / c12mi.getIntensity();
        }
        return 0d;
    }

    public void addCarbonDataPoint(IroaDataPoint carbonPoint) {
        // Non-positive intensities are ignored entirely; the scan lookup happens before the
        // uniqueness test, so the scan must exist in the file.
        if (carbonPoint.getIntensity() > 0) {
            RawDataFile df = dataFile;
            double rt = df.getScan(carbonPoint.getScanNumber()).getRetentionTime();
            // The first accepted intensity seeds each range so extendRange has a starting point.
            if ( rtRange == null )
                rtRange = new Range( rt );
            if ( mzRange == null )
                mzRange = new Range( carbonPoint.getMZ() );
            if ( intensityRange == null )
                intensityRange = new Range( carbonPoint.getIntensity() );
            // make sure the datapoint being added is unique
            if(isPointUnique(carbonPoint, carbonPoints)){
                rtRange.extendRange( rt );
                mzRange.extendRange( carbonPoint.getMZ() );
                intensityRange.extendRange( carbonPoint.getIntensity() );
                carbonPoints.add( carbonPoint );
            }
        }
    }

    public void addC12dataPoint(IroaDataPoint c12point) {
        if (c12point.getIntensity() > 0) {
            RawDataFile df = dataFile;
            double rt = df.getScan(c12point.getScanNumber()).getRetentionTime();
            if ( rtRange == null )
                rtRange = new Range( rt );
            if ( mzRange == null )
                mzRange = new Range( c12point.getMZ() );
            if ( intensityRange == null )
                intensityRange = new Range( c12point.getIntensity() );
            // make sure the datapoint being added is unique   
            if(isPointUnique(c12point, c12points) && isPointUnique(c12point, c13points)){
                rtRange.extendRange( rt );
                mzRange.extendRange( c12point.getMZ() );
                intensityRange.extendRange( c12point.getIntensity() );
                c12points.add( c12point );
            }
        }        
    }    

    public void addC13dataPoint(IroaDataPoint c13point) {
        if (c13point.getIntensity() > 0) {
            RawDataFile df = dataFile;
            double rt = df.getScan(c13point.getScanNumber()).getRetentionTime();
            if ( rtRange == null )
                rtRange = new Range( rt );
            if ( mzRange == null )
                mzRange = new Range( c13point.getMZ() );
            if ( intensityRange == null )
                intensityRange = new Range( c13point.getIntensity() );
            // make sure the datapoint being added is unique
            if(isPointUnique(c13point, c12points)&& isPointUnique(c13point, c13points)){
                rtRange.extendRange( rt );
                mzRange.extendRange( c13point.getMZ() );
                intensityRange.extendRange( c13point.getIntensity() );
                c13points.add( c13point );
            }
            // Any positive-intensity C13 point marks the shoulder as needing finalization again,
            // even if the point itself was a duplicate.
            c13finalized = false;
        }        
    }
    
    private boolean isPointUnique(IroaDataPoint pointToTest, ArrayList<IroaDataPoint> testArray){
        // A point counts as a duplicate only when scan number and m/z match exactly (double
        // equality); each test is a linear pass over the list.
        boolean pointIsUnique = true;
        if(!testArray.isEmpty()){
            for (IroaDataPoint dp : testArray){
                if(dp.getScanNumber() == pointToTest.getScanNumber() && dp.getMZ() == pointToTest.getMZ() ){
                    pointIsUnique = false;
                    break;
                }
            }
        }
        return pointIsUnique;
    }


    public IroaDataPoint[] getC13dataPoints() {
        // New array on each call, but it holds the same point objects as the list.
        return c13points.toArray( new IroaDataPoint[ c13points.size() ] );
    }

    public IroaDataPoint[] getC12dataPoints() {
        return c12points.toArray( new IroaDataPoint[ c12points.size() ] );
    }
    
    private void calculateC12totalIntensity(){
        // Sums every C12 point regardless of scan or mass, unlike finalizePeak which sums only the
        // integration window.
        double c12intensity = 0;
        if(c12points.size() >0 ){
            IroaDataPoint[] c12pt = c12points.toArray( new IroaDataPoint[ c12points.size() ] );
            for (int i = 0; i < c12pt.length; i++) {
                c12intensity += c12pt[i].getIntensity();
            }
        }
        c12IntensityTotal = c12intensity;
    }
    
    public double getC12C13border(){
        // Midpoint between the highest C12 m/z and the lowest C13 m/z; with a C12 maximum of 301.2
        // and a C13 minimum of 310.2 it returns 305.7. With no C13 points the minimum stays at its
        // 1e6 start value.
        double border = 0d;
        double maxC12 = 0d;
        double minC13  = 1e6;
        for (IroaDataPoint dp : c12points){
            if(dp.getMZ()>maxC12)
                maxC12 = dp.getMZ();
        }
        for (IroaDataPoint dp : c13points){
            if(dp.getMZ()<minC13)
                minC13 = dp.getMZ();
        }
        border =maxC12+(minC13-maxC12)/2;
        return border;
    }

    public void markIsotopicPatternShoulders(){
        double shoulderBorder = getC12C13border();
        // The pattern's points must be IroaDataPoint instances for this cast; points below the
        // border become C12 daughters, points on or above it C13 daughters.
        IroaDataPoint[] pattern = (IroaDataPoint[]) isotopePattern.getDataPoints();
        for (IroaDataPoint dp : pattern){
            if(dp.getMZ()<shoulderBorder){
                dp.setC12Daughter(true);
                dp.setC13Daughter(false);
            } else{
                dp.setC12Daughter(false);
                dp.setC13Daughter(true);
            }
        }
    }
    
    public void finalizeC13shoulder(double mzTolerancePpm){
        // Finds the C13 base, integrates its scan window and sets height, representative scan and
        // a pattern from that scan; it throws when the C13 list is empty.
        massTolerance = mzTolerancePpm;
        
        // Cleared here, so any C12 window added earlier is lost until finalizePeak adds it again
        // after this call.
        activeScans.clear();
        
        c13IntensityTotal = 0d; // set default value

        if (c13points.size() > 0) {
        IroaDataPoint[] c13pt = c13points.toArray( new IroaDataPoint[ c13points.size() ] );

        double c13intensity = 0d;
        double c13height = 0d;

        for (IroaDataPoint ctp : c13points) {
            // Strict comparison keeps the first of equally intense points as the base.
            if (ctp.getIntensity() > c13height) {
                c13base = ctp;
                c13height = ctp.getIntensity();
            }
        } 

        // Overwrites scansToIntegrate, which is copied into activeScans on the next line before
        // anything else can change it.
        getScansToIntegrate(c13pt, c13base, mzTolerancePpm);

        activeScans.addAll(scansToIntegrate );

        // and calculate the new area ...
        for (int i = 0; i < c13pt.length; i++) 
        {
            // Every C13 point in a window scan counts, whatever its m/z, so the total covers all
            // C13 isotopes in those scans.
            if (scansToIntegrate.contains(c13pt[i].getScanNumber()) )
            {
                c13intensity += c13pt[i].getIntensity();
            }
        }

        c13IntensityTotal = c13intensity;
        // Height is replaced by the C13 base intensity here; finalizePeak later raises it if the
        // C12 base is higher.
        height = c13base.getIntensity();
        representativeScan = c13base.getScanNumber();
        
        // Depends on representativeScan having just been set to the C13 base scan.
        representativeIsotopicPattern(mzTolerancePpm);
        
        c13finalized = true;
    } 
   else 
   {
       throw new IllegalStateException("C13 shoulder can not be finalized without any data points");
   } 
            
    }
    
    // creates a set of consecutive scans to integrate for a peak
    private void getScansToIntegrate(IroaDataPoint[] lookupArray, IroaDataPoint bp, double mzTolerancePpm) {
        // Two passes: the first keeps points within ±ppm of the base m/z and at or above
        // intensityIntegrationCutoff times the base intensity, and its lowest and highest scans
        // bound the window; the second adds every scan of the lookup array within those bounds, at
        // any m/z. Example: base 500.0 at 1000 with 10 ppm accepts 499.995 to 500.005 and at least
        // 500, so qualifying scans 40 and 43 give a window of 40 to 43 including scan 42.
        scansToIntegrate.clear();
        Range massRange = new Range(bp.getMZ()* ( 1.0 - (mzTolerancePpm/1E6) ),
                                    bp.getMZ()* ( 1.0 + (mzTolerancePpm/1E6) ) );
        for (int i = 0; i < lookupArray.length; i++) {
            if (massRange.contains(lookupArray[i].getMZ())
              && ( lookupArray[i].getIntensity() >= bp.getIntensity()* intensityIntegrationCutoff )
               ){
                scansToIntegrate.add(lookupArray[i].getScanNumber());
            }
        }

        // If no point qualifies, as when the base point is not in the lookup array, TreeSet.first
        // throws NoSuchElementException.
        int first = scansToIntegrate.first();
        int last = scansToIntegrate.last();

        scansToIntegrate.clear();
        
        for (int i = 0; i < lookupArray.length; i++) {
            int sc = lookupArray[i].getScanNumber();
            if ( sc >= first && sc <= last )
            {
             scansToIntegrate.add(sc);
            }
        }
    }
    
    public double getC12topRetention(){
        return c12topRetention;
    }

    public double getC13topRetention(){
        return c13topRetention;
    }

    public void setSortOnArea(boolean sortOnArea) {
        // Switching one sort flag on clears the other three so compareTo applies a single
        // criterion.
        this.sortOnArea = sortOnArea;
        if(sortOnArea){
            this.sortOnC13Mass = false;
            this.sortOnRetention = false;
            this.sortOnFile = false;
        }
    }

    public void setSortOnC13Mass(boolean sortOnC13Mass) {
        this.sortOnC13Mass = sortOnC13Mass;
        if(sortOnC13Mass){
            this.sortOnArea = false;
            this.sortOnRetention = false;
            this.sortOnFile = false;
        }
    }

    public void setSortOnRetention(boolean sortOnRetention) {
        this.sortOnRetention = sortOnRetention;
        if(sortOnRetention){
            this.sortOnArea = false;
            this.sortOnC13Mass = false;
            this.sortOnFile = false;
        }
    }

    public void setSortOnFile(boolean sortOnFile) {
        this.sortOnFile = sortOnFile;
        if(sortOnFile){
            this.sortOnArea = false;
            this.sortOnC13Mass = false;
            this.sortOnRetention = false;
        }
    }

    public boolean isC13finalized() {
        return c13finalized;
    }

    public void setC13finalized(boolean c13finalized) {
        this.c13finalized = c13finalized;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getNumberOfCarbons() {
        return numCarbons;
    }

    public IroaDataPoint getC12base() {
        return c12base;
    }

    public void setC12base(IroaDataPoint c12base) {
        this.c12base = c12base;
    }

    public IroaDataPoint getC13base() {
        return c13base;
    }

    public void setC13base(IroaDataPoint c13base) {
        this.c13base = c13base;
    }

    public double getC12IntensityTotal() {
        return c12IntensityTotal;
    }

    public void setC12IntensityTotal(double c12IntensityTotal) {
        this.c12IntensityTotal = c12IntensityTotal;
    }

    public double getC13IntensityTotal() {
        return c13IntensityTotal;
    }

    public void setC13IntensityTotal(double c13IntensityTotal) {
        this.c13IntensityTotal = c13IntensityTotal;
    }

    public int[] getC13ScanNumbers() {
        // Returns the same scans as getScanNumbers; after finalizePeak that set holds the C12
        // window as well as the C13 one.
        int[] scans = new int[activeScans.size()];
        int i = 0;
        for (int o : activeScans) {
            scans[i] = o;
            i++;
        }
        return scans;
    }

    /**
     * Only the representative scan is filled by fillPointsMap or addExtendedPattern, so other
     * scans return null.
     */
    @Override
    public DataPoint getDataPoint(int scanNumber) {
        return dataPointMap.get(scanNumber);
    }

    @Override
    public Range getRawDataPointsIntensityRange() {
        return intensityRange;
    }

    @Override
    public Range getRawDataPointsMZRange() {
        return mzRange;
    }

    @Override
    public Range getRawDataPointsRTRange() {
        return rtRange;
    }

    @Override
    public RawDataFile getDataFile() {
        return dataFile;
    }

    public String getName() {
        return PeakUtils.peakToString(this);
    }

    @Override
    public IsotopicPattern getIsotopePattern() {
        return isotopePattern;
    }

    @Override
    public void setIsotopePattern(IsotopicPattern isotopePattern) {
        this.isotopePattern = isotopePattern;
    }

    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    public DataPoint[] getScaledIsotopicPattern() {

        // Scales the 0-100 normalized pattern back to raw intensity using the strongest point
        // within 200 ppm of the highest isotope in the representative scan.
        Scan topScan = dataFile.getScan(representativeScan);

        Range mzLookup = MassSpectrumUtils.createPpmMassRange(isotopePattern.getHighestIsotope().getMZ(), 200);
        DataPoint dp = topScan.getTopPointByMass(mzLookup);
        
        double scaleFactor = 1.0;
        if (dp != null) {
            // Since the pattern's top point is 100, a raw top of 5e5 gives a factor of 5000 and a
            // pattern point at 40 becomes 2e5; with no point found the factor stays 1.
            scaleFactor = dp.getIntensity() / 100.0;
        }

        DataPoint[] scaledPattern = new DataPoint[isotopePattern.getNumberOfIsotopes()];
        for (int i = 0; i < isotopePattern.getNumberOfIsotopes(); i++) {
            scaledPattern[i] = new SimpleDataPoint(isotopePattern.getDataPoints()[i].getMZ(),
                    isotopePattern.getDataPoints()[i].getIntensity() * scaleFactor);
        }
        return scaledPattern;
    }

    public void addDatapoint(int scanNumber, DataPoint dataPoint) {

        dataFile.getScan(scanNumber).getRetentionTime();

        // One point per scan, so adding a second point for the same scan replaces the first.
        dataPointMap.put(scanNumber, dataPoint);
    }

    public IroaDataPoint[] getAllDataPoints() {
        // Every value in dataPointMap must be an IroaDataPoint, otherwise toArray into this array
        // type fails with ArrayStoreException.
        return dataPointMap.values().toArray(new IroaDataPoint[0]);
    }
    
    public IroaDataPoint[] getCompletePointSet() { // this is a merged point set
        // The merged result is ordered by IroaDataPoint's own comparison, which follows the sort
        // mode last set on each point.
        ArrayList<IroaDataPoint> pointSet = new ArrayList<IroaDataPoint>();
        for (IroaDataPoint ip : c12points)
        {
            pointSet.add(ip);
        }
        for (IroaDataPoint ip : c13points)
        {
            pointSet.add(ip);
        }
        IroaDataPoint[] allPoints = pointSet.toArray(new IroaDataPoint[pointSet.size()]);
        Arrays.sort(allPoints);
        return allPoints;
    }

    public Integer[] getCompleteScanSet() { // this is a merged point set
        ArrayList<IroaDataPoint> pointSet = new ArrayList<IroaDataPoint>();
        for (IroaDataPoint ip : c12points)
        {
            pointSet.add(ip);
        }
        for (IroaDataPoint ip : c13points)
        {
            pointSet.add(ip);
        }
        // A HashSet removes repeated scans, so the returned order is unspecified.
        Set<Integer>allScans = new HashSet<Integer>();
        for (IroaDataPoint dp : pointSet)
        {
            allScans.add(dp.getScanNumber());
        }
        
        return allScans.toArray(new Integer[allScans.size()]);
    }
    
    
    public double getC12IntensityTopScan(){
        // Adds up every C12 point in the representative scan, whatever its m/z.
        double c12IntensityTopScan = 0d;
        for (IroaDataPoint ip : c12points)
        {
            if(ip.getScanNumber() == representativeScan)
                c12IntensityTopScan+= ip.getIntensity();
        }
        return c12IntensityTopScan;
    }

    public double getC13IntensityTopScan(){
        // Adds up every C13 point in the representative scan, whatever its m/z.
        double c13IntensityTopScan = 0d;
        for (IroaDataPoint ip : c13points)
        {
            if(ip.getScanNumber() == representativeScan)
                c13IntensityTopScan+= ip.getIntensity();
        }
        return c13IntensityTopScan;
    }

    public Range getRTRangeFromDataPoints(){
        // Start and end begin at 1e9 and 0, so with no points the result is the range 1e9 to 0.
        double start = 1e9;
        double end = 0d;
        double iprt =0d;
        // The union is a new list, so both point lists stay untouched.
        List<IroaDataPoint> newList = ListUtils.union(c12points,c13points);
        for (IroaDataPoint ip : newList) {
            iprt = dataFile.getScan(ip.getScanNumber()).getRetentionTime();
            if (iprt < start) {
                start = iprt;
            }
            if (iprt > end) {
                end = iprt;
            }
        }
        return new Range(start, end);
    }

    public Range getRTRangeFromC13Points(){
        // Same scan-RT scan as getRTRangeFromDataPoints but over C13 points only.
        double start = 1e9;
        double end = 0d;
        for (IroaDataPoint ip : c13points) {
            double rt = dataFile.getScan(ip.getScanNumber()).getRetentionTime();
            if (rt < start) {
                start = rt;
            }
            if (rt > end) {
                end = rt;
            }
        }
        return new Range(start, end);
    }
    
    public Range getMZRangeFromDataPoints(){
        // Minimum and maximum m/z over both shoulders; with no points it returns 1e9 to 0.
        double start = 1e9;
        double end = 0d;
        for (IroaDataPoint ip : c12points) {
            if(ip.getMZ() < start)
                start = ip.getMZ();
            if(ip.getMZ() > end)
                end = ip.getMZ();
        }

        for (IroaDataPoint ip : c13points) {
            if(ip.getMZ() < start)
                start = ip.getMZ();
            if(ip.getMZ() > end)
                end = ip.getMZ();
        }
        return new Range(start, end);
    }
    
    public IroaDataPoint[] getCarbonPoints() {
        // Sorted copy of the carbon points in their natural order; the list itself is not
        // reordered.
        ArrayList<IroaDataPoint> pointSet = new ArrayList<IroaDataPoint>();
        for (IroaDataPoint ip : carbonPoints)
        {
            pointSet.add(ip);
        }
        IroaDataPoint[] allPoints = pointSet.toArray(new IroaDataPoint[pointSet.size()]);
        Arrays.sort(allPoints);
        return allPoints;
    }


    public DataPoint[] getSmile(int scanNumber) {

        // Orders pattern points by a string key built from the formatted m/z; the index suffix
        // keeps points with equal m/z from overwriting one another in the map.
        DataPoint[] temp = isotopePattern.getDataPoints();  // unscaled version
        // sort the temp array
        TreeMap<String, DataPoint> byLabel = new TreeMap<String, DataPoint>();
        String key;
        DataPoint[] sorted = new DataPoint[temp.length];

        for ( int a = 0 ; a< temp.length; a++ ) {
            key = String.format("%5.6f ", temp[ a ].getMZ()) + "/" + a;
            byLabel.put( key, temp[ a ] );
        }

        Set<Map.Entry<String,DataPoint>> set=byLabel.entrySet();
        Iterator<Map.Entry<String,DataPoint>> entries=set.iterator();

        int a = 0;
        while(entries.hasNext()){
            sorted[a] = entries.next().getValue();
            a++;
        }

        return sorted;
    }

    // sort set of all scans
    public int[] getOrderedScans(){

        // Reads peakScans, which only getScanSet fills; the TreeSet already iterates in ascending
        // order.
        TreeSet<Integer> temp = peakScans;

        int[] sorted = new int[temp.size()];

        Iterator<Integer> i = temp.iterator();

        int a = 0;
        while(i.hasNext()){
            sorted[a] = i.next();
            a++;
        }

        Arrays.sort(sorted);
        return sorted;

    }

    public void finalizePeakOld() {

        // remove all points with zero intensity at the edges of map
        while (!dataPointMap.isEmpty()) {
            int scanNumber = dataPointMap.firstKey();
            if (dataPointMap.get(scanNumber).getIntensity() > 0) {
                break;
            }
            dataPointMap.remove(scanNumber);
        }
        while (!dataPointMap.isEmpty()) {
            int scanNumber = dataPointMap.lastKey();
            if (dataPointMap.get(scanNumber).getIntensity() > 0) {
                break;
            }
            dataPointMap.remove(scanNumber);
        }

        if (dataPointMap.isEmpty()) {
            // Thrown when trimming left the map empty.
            throw new IllegalStateException("Peak can not be finalized without any data points");
        }
        
        
        int[] allScanNumbers = CollectionUtils.toIntArray(dataPointMap.keySet());

        // -- STEP 1 --
        // Find the height and RT of the peak
        for (int i = 0; i < allScanNumbers.length; i++) {
            DataPoint dataPoint = dataPointMap.get(allScanNumbers[i]);
            double rt = dataFile.getScan(allScanNumbers[i]).getRetentionTime();
            if (dataPoint.getIntensity() > height) {
                height = dataPoint.getIntensity();
                representativeScan = allScanNumbers[i];
                this.rt = rt;
            }
        }

        // -- STEP 2 --
        // Approximate area by trapezoidal rule
        // Get RT for the current, and previous data point and intensity of
        // current and previous data point.
        area = 0;
        // Trapezoid rule over RT multiplied by 60: RTs 1.00 and 1.01 become 60.0 and 60.6, and
        // intensities 100 and 300 average 200, adding 0.6 × 200 = 120 to the area.
        for (int i = 1; i < allScanNumbers.length; i++) {
            double previousRT = dataFile.getScan(allScanNumbers[i - 1]).getRetentionTime() * 60.0;
            double currentRT = dataFile.getScan(allScanNumbers[i]).getRetentionTime() * 60.0;
            double rtDifference = currentRT - previousRT;

            double previousIntensity = dataPointMap.get(allScanNumbers[i - 1]).getIntensity();
            double thisIntensity = dataPointMap.get(allScanNumbers[i]).getIntensity();

            double averageIntensity = (previousIntensity + thisIntensity) / 2.0;

            area += rtDifference * averageIntensity;
        }

        // -- STEP 3 --
        // Calculate the median of the m/z range
        double[] mzArray = new double[allScanNumbers.length];
        for (int i = 0; i < allScanNumbers.length; i++) {
            mzArray[i] = dataPointMap.get(allScanNumbers[i]).getMZ();
        }
        // The 0.5 quantile of the m/z values is their median.
        mz = MathUtils.calcQuantile(mzArray, 0.5);

        // -- STEP 4 --
        // Find the best fragmentation scan from all the scans.
        fragmentScan = ScanUtils.findBestFragmentScan(dataFile, rtRange, mzRange);
        if (fragmentScan > 0) {
            Scan fragmentScanObject = dataFile.getScan(fragmentScan);
            int precursorCharge = fragmentScanObject.getPrecursorCharge();
            if (precursorCharge > 0)
            {
                if ( charge == 0 ) // if charge is not already set
                    charge = precursorCharge;
            }
        }
    }
    
    public boolean isEmpty(){
        // Reports on dataPointMap only, not on the C12, C13 or carbon lists.
        return dataPointMap.isEmpty();
    }

    public void finalizePeak(double mzTolerancePpm) {
        // Order matters: the C13 shoulder is finalized first, then the C12 base and representative
        // scan, then the pattern, then the C12 window, ratios, data map and totals.
        massTolerance = mzTolerancePpm;
        
        if ( c12points.size() == 0 && c13points.size() == 0 )
            throw new IllegalStateException("Peak can not be finalized without any data points");

        c12IntensityTotal = 0d; // set default value
        
        // Shoulder flags are derived from list contents here, overriding anything set through the
        // setters.
        if(c12points.size() == 0){
            c12shoulderPresent  = false;
            c12base             = null;
            c12monoisotopic     = null;
        }
        if(c13points.size() == 0){
            c13shoulderPresent  = false;
            c13base             = null;
            c13monoisotopic     = null;
            // finalizeC13shoulder, which clears the scans otherwise, does not run.
            activeScans.clear();
        }
        if ( c12points.size() > 0 )
            c12shoulderPresent  = true;
        if ( c13points.size() > 0 )
            c13shoulderPresent  = true;

        // Skipped once c13finalized is true, so repeated finalizing reuses the earlier C13 window
        // and height.
        if (c13shoulderPresent && !isC13finalized())
        {
            finalizeC13shoulder(mzTolerancePpm);
            // Narrows mzRange to the C13 monoisotopic m/z and the C13 points within tolerance of
            // it.
            setC13monoisotopicRange(mzTolerancePpm);
        }
        
       if(c12points.size() > 0){

           double c12height = 0d;
           // The most intense C12 point becomes the C12 base; ties keep the first one.
           for (IroaDataPoint ctp : c12points) {
                if (ctp.getIntensity() > c12height) {
                    c12base = ctp;
                    c12height = ctp.getIntensity();
                }
            }
            
            // Returning here leaves RT, pattern and totals unchanged from earlier values.
            if ( c12base.getIntensity() < 0 ) 
                return;
            
            // Example: a C12 base of 8e4 at scan 120 and a C13 base of 1e5 at scan 121 make scan
            // 121 representative.
            representativeScan = c12base.getScanNumber(); // will be over-written later if there is a c13 shoulder and the base peak is in it

            if(c13shoulderPresent && c13base.getIntensity() > c12base.getIntensity()){
                representativeScan = c13base.getScanNumber();
            }

            if(c12base.getIntensity()>height){
                height = c12base.getIntensity();
            }
        }
        
        // With no C12 points the representative scan comes from finalizeC13shoulder.
        rt = dataFile.getScan(representativeScan).getRetentionTime();
        
        // Replaces the pattern built inside finalizeC13shoulder and re-chooses both monoisotopic
        // points, which the m/z and carbon count below rely on.
        averageIsotopicPattern(mzTolerancePpm);

        if (c12points.size() > 0) {
            IroaDataPoint[] c12pt = c12points.toArray( new IroaDataPoint[ c12points.size() ] );

            double c12intensity = 0d; // set default value

            // A peak without C12 points keeps its previous mz.
            mz = c12monoisotopic.getMZ();

            // Run after averageIsotopicPattern, which itself overwrites scansToIntegrate through
            // getApexPoints, so this call sets the window used just below.
            getScansToIntegrate(c12pt, c12base, mzTolerancePpm);

            activeScans.addAll(scansToIntegrate );

            // and calculate the new area ...
            for (int i = 0; i < c12pt.length; i++){
                if (scansToIntegrate.contains(c12pt[i].getScanNumber()) )
                {
                    c12intensity += c12pt[i].getIntensity();
                }
            }

            c12IntensityTotal = c12intensity;
            // Ratios need at least two pattern points.
            if ( isotopePattern.getNumberOfIsotopes() > 1  )
                setMinusOneRatios();
            
            // Puts the representative-scan points into dataPointMap; as they share one key, the
            // last one added stays.
            fillPointsMap();
            // Called again so mzRange reflects the final C13 monoisotopic point.
            setC13monoisotopicRange(mzTolerancePpm);
            
            c12IntensityTopPeak = getC12IntensityTopScan();
            c13IntensityTopPeak = getC13IntensityTopScan();
            
            // The normalized values are filled only on the first finalize; later runs keep them.
            if (c12IntensityTopPeakNorm < 0) {
                c12IntensityTopPeakNorm = c12IntensityTopPeak;
            }

            if (c13IntensityTopPeakNorm < 0) {
                c13IntensityTopPeakNorm = c13IntensityTopPeak;
            }
        }
        
        if(c12IntensityTotal == Double.NaN){
            c12IntensityTotal = 0;
        }
        
        if(c13IntensityTotal == Double.NaN){
            c13IntensityTotal = 0;
        }

        // Area is the plain sum of the two integrated totals.
        area = c13IntensityTotal + c12IntensityTotal;
        
        if(c12shoulderPresent && c13shoulderPresent){
            // Carbon count from the m/z gap times |charge|: 180.063 and 186.083 with charge 1 give
            // 6.02, rounded to 6; a charge of 0 gives 0.
            numCarbons = (int) Math.round((c13monoisotopic.getMZ() - c12monoisotopic.getMZ())* Math.abs(charge));
        }

        // Rebuilt from all current points, not just the integration windows.
        peakAreaByRt = calculateTotalAreaByRt();
        
    }

    
    private void setC13monoisotopicRange(double mzTolerance){
       // Any exception, for example when no C13 monoisotopic point exists, is swallowed and
       // mzRange keeps its previous value.
       try{
            
            double minMass = c13monoisotopic.getMZ();
            double maxMass =  c13monoisotopic.getMZ();
            
            // Start and end begin at the monoisotopic m/z, so the range always contains it even if
            // no other point falls inside the ppm window.
            Range c13searchRange = new Range( c13monoisotopic.getMZ()* ( 1.0 - mzTolerance/1E6 ),
                    c13monoisotopic.getMZ()* ( 1.0 + mzTolerance/1E6 ) );
            
            for (IroaDataPoint ip : c13points){
                if (c13searchRange.contains(ip.getMZ())){
                    if(ip.getMZ() < minMass)
                        minMass = ip.getMZ();
                        
                    if(ip.getMZ() > maxMass)
                        maxMass = ip.getMZ();  
                }
                    
            }
       mzRange = new Range(minMass, maxMass);
       }catch (Exception e){
       }
                
    }
    
    private void fillPointsMap(){
        // Switches every point to mass sorting as a side effect, which later Arrays.sort calls on
        // the same objects rely on.
        for (IroaDataPoint ip : c12points)
        {
            ip.setSortByMass(true);
            if (ip.getScanNumber() == representativeScan)
            {
                addDatapoint(representativeScan, ip);
            }
        }
        for (IroaDataPoint ip : c13points)
        {
            ip.setSortByMass(true);
            if (ip.getScanNumber() == representativeScan)
            {
                addDatapoint(representativeScan, ip);
            }
        }        
    }
    
    private void setMinusOneRatios(){
        // Three cases: C12 only sets the +1 ratio, C13 only sets the -1 ratio, and both shoulders
        // set both but only with more than three pattern points, otherwise the earlier values
        // stay.
        IroaDataPoint[] peakPattern = (IroaDataPoint[]) isotopePattern.getDataPoints();
        if(hasC12shoulder() && !hasC13shoulder()){
            if (peakPattern.length > 1 ){
                c12PlusOneRatio = peakPattern[1].getIntensity() / peakPattern[0].getIntensity();
            }else{
                c12PlusOneRatio = 0d;
            }
            c13MinusOneRatio = 0d;
        }
        
        if(!hasC12shoulder() && hasC13shoulder()){
            if (peakPattern.length > 1){
                c13MinusOneRatio = peakPattern[peakPattern.length - 2].getIntensity() / peakPattern[peakPattern.length - 1].getIntensity();
            }else{
                c13MinusOneRatio = 0d;
            }
            c12PlusOneRatio = 0d;
        }
        
        if ( peakPattern.length > 3 && hasC12shoulder() && hasC13shoulder() ){
            // With pattern intensities 100, 30, …, 20, 100 the C13 ratio is 20/100 = 0.2 and the
            // C12 ratio 30/100 = 0.3.
            c13MinusOneRatio = peakPattern[peakPattern.length - 2].getIntensity() / peakPattern[peakPattern.length - 1].getIntensity();
            c12PlusOneRatio = peakPattern[1].getIntensity() / peakPattern[0].getIntensity();
            }
    }



    public double getC13minusOneRatioOld() {
        // Returns the intensity ratio of the most intense lower-mass point to the top point, or
        // 1.0 when none lies below it.
        double minusOneRatio = 1.0; // return 100% if there is no M-1 peak

        IroaDataPoint[] sortedPoints = (IroaDataPoint[]) isotopePattern.getDataPoints();
        for (IroaDataPoint sp : sortedPoints)
        {
            // Switching the pattern points to intensity sorting changes how they sort elsewhere
            // until something sets mass sorting again.
            sp.setSortByIntensity(true);
        }
        Arrays.sort(sortedPoints, Collections.reverseOrder()); // sorts and reverses

        for (int i = 1; i < sortedPoints.length; i++) {
            if (sortedPoints[i].getMZ() < sortedPoints[0].getMZ()) {
                minusOneRatio = sortedPoints[i].getIntensity() / sortedPoints[0].getIntensity() ;
                break;
            }
        }
        return minusOneRatio;
    }

    @Override
    public int getRepresentativeScanNumber() {
        return representativeScan;
    }

    @Override
    public int getMostIntenseFragmentScanNumber() {
        return fragmentScan;
    }

    @Override
    public int getCharge() {
        return charge;
    }

    @Override
    public void setCharge(int charge) {
        this.charge = charge;
    }

    // comparison to sort peak list
    @Override
    public int compareTo(IroaPeakOriginal pk) {
        // Flags are checked in sequence and a later one overwrites the result, but the setters
        // keep only one on; file order compares upper-cased names, so it ignores case.
        int result = EQUAL_TO;
        if(sortOnC13Mass){
            if(getC13base().getMZ() < pk.getC13base().getMZ())
                result = LESS_THAN;
            else if(getC13base().getMZ() > pk.getC13base().getMZ())
                result = GREATER_THAN;
        }
        
        if(sortOnRetention){
            if(getRT() < pk.getRT())
                result = LESS_THAN;
            else if(getRT() > pk.getRT())
                result = GREATER_THAN;
        }
        
        if(sortOnArea){
            if(getArea() < pk.getArea())
                result = LESS_THAN;
            else if(getArea() > pk.getArea())
                result = GREATER_THAN;
        }
        
        if(sortOnFile){
            String currentName  = getDataFile().getName().toUpperCase();
            String newName      = pk.getDataFile().getName().toUpperCase();
            result = currentName.compareTo(newName);
        }

      return result;
    }

    /**
     * @return the c12IntensityTotalNorm
     */
    public double getC12IntensityTotalNorm() {
        return c12IntensityTotalNorm;
    }

    /**
     * @param c12IntensityTotalNorm the c12IntensityTotalNorm to set
     */
    public void setC12IntensityTotalNorm(double c12IntensityTotalNorm) {
        this.c12IntensityTotalNorm = c12IntensityTotalNorm;
    }

    /**
     * @return the c13IntensityTotalNorm
     */
    public double getC13IntensityTotalNorm() {
        return c13IntensityTotalNorm;
    }

    /**
     * @param c13IntensityTotalNorm the c13IntensityTotalNorm to set
     */
    public void setC13IntensityTotalNorm(double c13IntensityTotalNorm) {
        this.c13IntensityTotalNorm = c13IntensityTotalNorm;
    }
    
    public void calculatePeakStats(){
        // Requires carbonBase to be set; the display m/z, representative scan and RT all come from
        // it.
        mz                  = carbonBase.getMZ(); // set the display characteristics
        representativeScan  = carbonBase.getScanNumber();
        rt = dataFile.getScan(representativeScan).getRetentionTime();
        // rtRange restarts at the base RT and is widened over the carbon-point scans.
        rtRange = new Range(rt);
        
        Double currentArea = 0d;
        area = 0d;
        if(carbonPoints.size()>0){
            for (IroaDataPoint dp:carbonPoints){
                // activeScans is added to, not cleared, and every active scan is reset to 0 in
                // areaByScan before the sums.
                activeScans.add(dp.getScanNumber());
                rtRange.extendRange(dataFile.getScan(dp.getScanNumber()).getRetentionTime());
            }
            for (int sn:activeScans){
                areaByScan.put(sn, 0d);
            }
            // Points (scan 10, 200), (scan 10, 50) and (scan 11, 100) give areaByScan 10→250 and
            // 11→100 and an area of 350.
            for (IroaDataPoint dp:carbonPoints){
                currentArea = areaByScan.get(dp.getScanNumber()) + dp.getIntensity();
                areaByScan.put(dp.getScanNumber(), currentArea);
                area+= dp.getIntensity();
            }
        }
    }
    
    public TreeMap<Double, Double> getC13areaByRt(){
       // First pass puts a zero for every RT, second pass adds intensities, so points from the
       // same scan share one summed entry.
       TreeMap<Double, Double> areaByRt = new TreeMap<Double, Double>();
        for (IroaDataPoint dp:c13points){
            areaByRt.put(dataFile.getScan(dp.getScanNumber()).getRetentionTime(), 0d);
        }
        for (IroaDataPoint dp:c13points){
            Double currentRt = dataFile.getScan(dp.getScanNumber()).getRetentionTime();
            areaByRt.put(currentRt, areaByRt.get(currentRt) + dp.getIntensity());
        } 
        return areaByRt;
    }
    
    public TreeMap<Double, Double> getC12areaByRt(){
       // Same per-RT summing as getC13areaByRt, over the C12 points.
       TreeMap<Double, Double> areaByRt = new TreeMap<Double, Double>();
        for (IroaDataPoint dp:c12points){
            areaByRt.put(dataFile.getScan(dp.getScanNumber()).getRetentionTime(), 0d);
        }
        for (IroaDataPoint dp:c12points){
            Double currentRt = dataFile.getScan(dp.getScanNumber()).getRetentionTime();
            areaByRt.put(currentRt, areaByRt.get(currentRt) + dp.getIntensity());
        } 
        return areaByRt;
    }

    public TreeMap<Double, Double> getTotalAreaByRt(){
        return peakAreaByRt;
    }

    public TreeMap<Double, Double> calculateTotalAreaByRtOld(){
        // Sums both shoulders by RT, including RTs whose sum stays 0.
        TreeMap<Double, Double> areaByRt = new TreeMap<Double, Double>();
        TreeMap<Integer, Double> areaByScan = new TreeMap<Integer, Double>();
        for (IroaDataPoint dp:c12points){
            areaByRt.put(dataFile.getScan(dp.getScanNumber()).getRetentionTime(), 0d);
        }
        for (IroaDataPoint dp:c13points){
            areaByRt.put(dataFile.getScan(dp.getScanNumber()).getRetentionTime(), 0d);
        }
        for (IroaDataPoint dp:c12points){
            Double currentRt = dataFile.getScan(dp.getScanNumber()).getRetentionTime();
            areaByRt.put(currentRt, areaByRt.get(currentRt) + dp.getIntensity());
        }
        for (IroaDataPoint dp:c13points){
            Double currentRt = dataFile.getScan(dp.getScanNumber()).getRetentionTime();
            areaByRt.put(currentRt, areaByRt.get(currentRt) + dp.getIntensity());
        }
        return areaByRt;

    }

    public TreeMap<Double, Double> calculateTotalAreaByRt(){
        // Sums per scan first, drops scans whose total is not positive, then keys by RT; a scan
        // with C12 100 and C13 300 becomes 400 at that scan's RT. The local areaByScan shadows the
        // field.
        TreeMap<Double, Double> areaByRt = new TreeMap<Double, Double>();
        TreeMap<Integer, Double> areaByScan = new TreeMap<Integer, Double>();
        for (IroaDataPoint dp : c12points) {
            areaByScan.put(dp.getScanNumber(), 0d);
        }
        for (IroaDataPoint dp : c13points) {
            areaByScan.put(dp.getScanNumber(), 0d);
        }

        for (IroaDataPoint dp :c12points){
            areaByScan.put(dp.getScanNumber(), areaByScan.get(dp.getScanNumber()) + dp.getIntensity());
        }
        for (IroaDataPoint dp :c13points){
            areaByScan.put(dp.getScanNumber(), areaByScan.get(dp.getScanNumber()) + dp.getIntensity());
        }

        for (Map.Entry<Integer,Double> entry : areaByScan.entrySet()) {
            if(entry.getValue()>0d)
                areaByRt.put(dataFile.getScan(entry.getKey()).getRetentionTime(), entry.getValue());
        }

        return areaByRt;
    }

    public TreeMap<Double, Double> getC12AreaByRt(){
        // Computes the same per-RT sums as getC12areaByRt.
        TreeMap<Double, Double> areaByRt = new TreeMap<Double, Double>();
        for (IroaDataPoint dp:c12points){
            areaByRt.put(dataFile.getScan(dp.getScanNumber()).getRetentionTime(), 0d);
        }
        for (IroaDataPoint dp:c12points){
            Double currentRt = dataFile.getScan(dp.getScanNumber()).getRetentionTime();
            areaByRt.put(currentRt, areaByRt.get(currentRt) + dp.getIntensity());
        }
        return areaByRt;
    }

    public TreeMap<Double, Double> getC13AreaByRt(){
        // Computes the same per-RT sums as getC13areaByRt.
        TreeMap<Double, Double> areaByRt = new TreeMap<Double, Double>();
        for (IroaDataPoint dp:c13points){
            areaByRt.put(dataFile.getScan(dp.getScanNumber()).getRetentionTime(), 0d);
        }
        for (IroaDataPoint dp:c13points){
            Double currentRt = dataFile.getScan(dp.getScanNumber()).getRetentionTime();
            areaByRt.put(currentRt, areaByRt.get(currentRt) + dp.getIntensity());
        }
        return areaByRt;
    }
    
    // replaces the C12 points with the carbon points
    public void movePointsToC12(){
        // The C12 list is emptied even when there are no carbon points; ranges and flags are not
        // touched, so finalizePeak should be run afterwards.
        c12points.clear();
        if(carbonPoints.size() > 0){
            for(IroaDataPoint dp:carbonPoints){
                c12points.add(dp);
            }
            carbonPoints.clear();
        }
    }
    
    // replaces the C13 points with the carbon points
    public void movePointsToC13(){
        // Like movePointsToC12, this empties the C13 list first and does not reset c13finalized.
        c13points.clear();
        if(carbonPoints.size() > 0){
            for(IroaDataPoint dp:carbonPoints){
                c13points.add(dp);
            }
            carbonPoints.clear();
        }
    }
    
    public void replaceC13points(ArrayList<IroaDataPoint> newC13points){
        // Bypasses the intensity and uniqueness filters and leaves the ranges and c13finalized as
        // they were.
        c13points.clear();
        c13points.addAll(newC13points);
    }

    public void replaceC12points(ArrayList<IroaDataPoint> newC12points){
        c12points.clear();
        c12points.addAll(newC12points);
    }

    public void addC12shoulder(IroaPeakOriginal c12peak, Double mzTolerancePpm){
        // Takes over another peak's C12 base, monoisotopic point and points, appended without the
        // duplicate test.
        setC12base(c12peak.getC12base());
        setC12monoisotopic(c12peak.getC12monoisotopic());
        for (IroaDataPoint dp: c12peak.getC12dataPoints()){
            c12points.add(dp);
        }

        // Both patterns must hold IroaDataPoint objects; their points are shared and switched to
        // mass sorting, then merged into one pattern ordered by m/z.
        IroaDataPoint[] ip12 = (IroaDataPoint[]) c12peak.getIsotopePattern().getDataPoints();
        IroaDataPoint[] ip13 = (IroaDataPoint[]) getIsotopePattern().getDataPoints();

       ArrayList<IroaDataPoint> patternPointsList = new ArrayList<IroaDataPoint>();
        for (IroaDataPoint dp : ip12){
            dp.setSortByMass(true);
            patternPointsList.add(dp);
        }
        for (IroaDataPoint dp : ip13){
            dp.setSortByMass(true);
            patternPointsList.add(dp);
        }
        IroaDataPoint[] peakPattern = patternPointsList.toArray(new IroaDataPoint[patternPointsList.size()]);
        Arrays.sort(peakPattern);
        SimpleIsotopicPattern newPattern =
                new SimpleIsotopicPattern(peakPattern, IsotopePatternStatus.DETECTED, "C12C13 pattern");
        setIsotopePattern(newPattern);
        setHasC12shoulder(true);

    }

    public void averageIsotopicPatternOld(double mzTolerancePpm) {
        ArrayList<IroaDataPoint> tmpPoints = new ArrayList<IroaDataPoint>();

        if ( c12points.size() > 0 )
            tmpPoints.addAll(c12points);
        if ( c13points.size() > 0 )
            tmpPoints.addAll(c13points);

        ArrayList<IroaDataPoint> peakPoints = new ArrayList<IroaDataPoint>();
        // Uses the top scan and its two neighbours, with each point's intensity divided by the
        // strongest intensity in its own scan.
        int topScan = findTopScan(tmpPoints);
        for (IroaDataPoint ip : tmpPoints){
            if(ip.getScanNumber() ==topScan || ip.getScanNumber() ==topScan+1 || ip.getScanNumber() ==topScan-1)
                peakPoints.add(ip);
        }

        TreeMap<Integer, Double> basePeakMap = new TreeMap<Integer, Double>();
        HashSet<Double> patternMasses = new HashSet<Double>();
        for (IroaDataPoint dp : peakPoints){
            if(!basePeakMap.containsKey(dp.getScanNumber())
                            || (basePeakMap.containsKey(dp.getScanNumber())
                                            && basePeakMap.get(dp.getScanNumber())<dp.getIntensity())){
                basePeakMap.put(dp.getScanNumber(), dp.getIntensity());
            }
            // Seeds are m/z rounded to two decimals, so 301.1372 becomes 301.14 with a window of
            // 301.04 to 301.24; a point goes into the first matching window in HashMap iteration
            // order.
            patternMasses.add(Math.round(dp.getMZ()*100.0)/100.0);
        }

        HashMap<Range, ArrayList<IroaDataPoint>> pointRangeMap = new HashMap<Range, ArrayList<IroaDataPoint>>();
        for (Double seedMass: patternMasses){
            pointRangeMap.put(new Range(seedMass-0.1, seedMass+0.1), new ArrayList<IroaDataPoint>());
        }
        for (IroaDataPoint dp : peakPoints){
             for(Map.Entry<Range, ArrayList<IroaDataPoint>> entry:pointRangeMap.entrySet()){
                 if(entry.getKey().contains(dp.getMZ())){
                     entry.getValue().add(dp);
                     break;
                 }
             }
        }

        ArrayList<IroaDataPoint> averagePatternPoints = new ArrayList<IroaDataPoint>();
        ArrayList<Double> masses = new ArrayList<Double>();
        ArrayList<Double> intensities = new ArrayList<Double>();
        topScan = findTopScan(peakPoints);
        for(Map.Entry<Range, ArrayList<IroaDataPoint>> entry:pointRangeMap.entrySet()){
          masses.clear();
          intensities.clear();
          if(entry.getValue().size()>0){
            for (IroaDataPoint ip: entry.getValue()){
                masses.add(ip.getMZ());
                intensities.add(ip.getIntensity()/basePeakMap.get(ip.getScanNumber()));
            }
                // Median m/z and median relative intensity per window, scaled by 1e8 and tagged
                // with the top scan.
                averagePatternPoints.add(new IroaDataPoint(median(masses), median(intensities)*100000000, topScan));
            }
        }
        
        IroaDataPoint[] peakPattern = averagePatternPoints.toArray(new IroaDataPoint[averagePatternPoints.size()]);
        applyIsotopicPattern(peakPattern, mzTolerancePpm);        
    }
    
    public void representativeIsotopicPattern(double mzTolerancePpm) {
        
        // Takes every point of the representative scan from both shoulders and scales them so the
        // strongest is 100; intensities 5e4 and 2e4 become 100 and 40.
        ArrayList<IroaDataPoint> patternPoints = new ArrayList<IroaDataPoint>();

        for (IroaDataPoint dp:c12points){ // constructing a new list
            if(dp.getScanNumber() == representativeScan)
                patternPoints.add(dp);
        }
        for (IroaDataPoint dp:c13points){ // constructing a new list
            if(dp.getScanNumber() == representativeScan)
                patternPoints.add(dp);
        }   
        // doing a normalization to 100%
        double topIntensity = 0d;
        for ( IroaDataPoint dp : patternPoints ){
            if (dp.getIntensity() > topIntensity)
                topIntensity = dp.getIntensity();
        }
        IroaDataPoint[] normalizedPattern = new IroaDataPoint[patternPoints.size()];
        int counter = 0;
        for (IroaDataPoint dp : patternPoints ){
            IroaDataPoint patternPoint = new IroaDataPoint(dp.getMZ(), (dp.getIntensity()/topIntensity)*100d);
            patternPoint.setScanNumber(representativeScan);
            patternPoint.setSortByMass(true);
            normalizedPattern[counter] = patternPoint;
            counter ++;
        }
        // Points were set to mass sorting just above, so the array is ordered by m/z before it is
        // applied.
        Arrays.sort(normalizedPattern);
        applyIsotopicPattern(normalizedPattern, mzTolerancePpm);        
        
    }
    
    
    
    @SuppressWarnings("empty-statement")
    public void averageIsotopicPattern(double mzTolerancePpm) {
        
        // For each shoulder: keep points in its integration-window scans, copy them so the
        // originals stay untouched, group copies by rounded m/z into median points tagged with
        // that shoulder's top scan, then merge and apply.
        massTolerance = mzTolerancePpm;
        
        ArrayList<IroaDataPoint> apexPointsC12     = new ArrayList<IroaDataPoint>();
        ArrayList<IroaDataPoint> apexPointsC13     = new ArrayList<IroaDataPoint>();
        
        ArrayList<IroaDataPoint> c12copyPoints     = new ArrayList<IroaDataPoint>();
        ArrayList<IroaDataPoint> c13copyPoints     = new ArrayList<IroaDataPoint>();
        ArrayList<IroaDataPoint> finalPattern      = new ArrayList<IroaDataPoint>();
        
        int topC12Scan = 0;
        int topC13Scan = 0;
      if(c12points.size()>0){
          // getApexPoints overwrites scansToIntegrate; finalizePeak sets it again for the C12 side
          // after this method returns.
          apexPointsC12 = getApexPoints(c12points, mzTolerancePpm);
          topC12Scan = findTopScan(c12points);
          
          for(IroaDataPoint dp1: apexPointsC12)
          {
              c12copyPoints.add(new IroaDataPoint(dp1));
          }
          IroaDataPoint[] normalizedC12Pattern =  getNormalisedPattern(c12copyPoints, topC12Scan);
          for(IroaDataPoint adp : normalizedC12Pattern){
              adp.setSortByMass(true);
              finalPattern.add(adp);
          }
      }
      if(c13points.size()>0){
          apexPointsC13 = getApexPoints(c13points, mzTolerancePpm);
          topC13Scan = findTopScan(c13points);
          
          for(IroaDataPoint dp1: apexPointsC13)
          {
              c13copyPoints.add(new IroaDataPoint(dp1));
          }
          IroaDataPoint[] normalizedC13Pattern =  getNormalisedPattern(c13copyPoints, topC13Scan);
          for(IroaDataPoint adp : normalizedC13Pattern){
              adp.setSortByMass(true);
              finalPattern.add(adp);
          }
      }

        IroaDataPoint[] normalizedPattern = finalPattern.toArray(new IroaDataPoint[finalPattern.size()]);
        // Sorted by m/z, so the C12 points come first and the C13 points last, which
        // applyIsotopicPattern relies on.
        Arrays.sort(normalizedPattern);
        

        applyIsotopicPattern(normalizedPattern, mzTolerancePpm);
    }
    
    
    private void createIsotopicPatternFromTopScan(double mzTolerancePpm){
        ArrayList<IroaDataPoint> finalPattern      = new ArrayList<IroaDataPoint>();

        // topIntensity is taken over every point of both lists, not only the representative scan,
        // so the pattern's maximum can be below 100 before applyIsotopicPattern rescales it.
        double topIntensity = 0d;
        
        for(IroaDataPoint dp : c12points){
            if(dp.getScanNumber() == representativeScan)
                finalPattern.add(dp);
            if(dp.getIntensity() > topIntensity)
                topIntensity = dp.getIntensity();
        }
        for(IroaDataPoint dp : c13points){
            if(dp.getScanNumber() == representativeScan)
                finalPattern.add(dp);
            if(dp.getIntensity() > topIntensity)
                topIntensity = dp.getIntensity();
        }
        IroaDataPoint[] normalizedPattern = new IroaDataPoint[finalPattern.size()];
        int counter = 0;
        for (IroaDataPoint adp : finalPattern){
            IroaDataPoint patternPoint = new IroaDataPoint(adp.getMZ(), (adp.getIntensity()/topIntensity)*100d);
            patternPoint.setScanNumber(representativeScan);
            patternPoint.setSortByMass(true);
            normalizedPattern[counter] = patternPoint;
            counter ++;
        }
        Arrays.sort(normalizedPattern);
        applyIsotopicPattern(normalizedPattern, mzTolerancePpm);
    }

    private IroaDataPoint[] getNormalisedPattern(ArrayList<IroaDataPoint> pointArray, int bestScan){

        
        // Does not rescale intensities itself: it groups points into ±0.1 windows around
        // two-decimal m/z seeds and returns one median point per non-empty window, ordered by m/z.
        ArrayList<IroaDataPoint> tmpPoints = new ArrayList<IroaDataPoint>();
        
        HashSet<Double> patternMasses = new HashSet<Double>();
        for (IroaDataPoint dp : pointArray){
            patternMasses.add(Math.round(dp.getMZ()*100.0)/100.0);
        }

        HashMap<Range, ArrayList<IroaDataPoint>> pointRangeMap = new HashMap<Range, ArrayList<IroaDataPoint>>();
        for (Double seedMass: patternMasses){
            pointRangeMap.put(new Range(seedMass-0.1, seedMass+0.1), new ArrayList<IroaDataPoint>());
        }
        // A point joins only the first window it fits in HashMap order; with nearby seeds some
        // windows stay empty and yield no point.
        for (IroaDataPoint dp : pointArray){
             for(Map.Entry<Range, ArrayList<IroaDataPoint>> entry:pointRangeMap.entrySet()){
                 if(entry.getKey().contains(dp.getMZ())){
                     entry.getValue().add(dp);
                     break;
                 }
             }
        }
        IroaDataPoint[] averagedPattern = createAveragedPattern(pointRangeMap, bestScan);
        for (IroaDataPoint dp : averagedPattern)
        {
            dp.setSortByMass(true);
        }
        Arrays.sort(averagedPattern);
        return averagedPattern;        
        
    }
    
    private IroaDataPoint[] createAveragedPattern(HashMap<Range, ArrayList<IroaDataPoint>> mappedPoits, int bestScan){
        // Median m/z and median intensity per non-empty group; intensities 900, 1000 and 1200 give
        // 1000. The two lists are reused and cleared for each group.
        ArrayList<IroaDataPoint> averagePatternPoints = new ArrayList<IroaDataPoint>();
        ArrayList<Double> masses = new ArrayList<Double>();
        ArrayList<Double> intensities = new ArrayList<Double>();        
        for(Map.Entry<Range, ArrayList<IroaDataPoint>> entry : mappedPoits.entrySet()){
          masses.clear();
          intensities.clear();
          if(entry.getValue().size()>0){
            for(IroaDataPoint ip : entry.getValue()){
                masses.add(ip.getMZ());
                intensities.add(ip.getIntensity());
            }
                averagePatternPoints.add(new IroaDataPoint(median(masses), median(intensities), bestScan));
            }
        }
        return averagePatternPoints.toArray(new IroaDataPoint[averagePatternPoints.size()]);
    }
    
    private IroaDataPoint[] normalizePointsByScan(IroaDataPoint[] pointArray){
       // Groups copies of the points by scan and returns them flattened in HashMap scan order; the
       // input points are not changed.
       ArrayList<IroaDataPoint> tmpPoints = new ArrayList<IroaDataPoint>();
        
        HashMap<Integer, ArrayList<IroaDataPoint>> pointsByScan = new HashMap<Integer, ArrayList<IroaDataPoint>>();
        for (IroaDataPoint ip : pointArray)
        {
            pointsByScan.put(ip.getScanNumber(), new ArrayList<IroaDataPoint>());
        }
        for (IroaDataPoint ip : pointArray)
        {
            pointsByScan.get(ip.getScanNumber()).add(new IroaDataPoint(ip) );
        }
        for(Map.Entry<Integer, ArrayList<IroaDataPoint>> entry:pointsByScan.entrySet()){
            double bp  = findBasePeak(entry.getValue()).getIntensity();
            for(IroaDataPoint ip : entry.getValue()){
                ip.setIntensity(ip.getIntensity());
                tmpPoints.add(ip);
            }
        }     
        return tmpPoints.toArray(new IroaDataPoint[tmpPoints.size()]);
    }


    
    private ArrayList<IroaDataPoint> getApexPoints(Collection<IroaDataPoint> pointArray, double mzTolerancePpm){
        // Keeps the points, at any m/z, whose scans lie in the integration window around the
        // collection's base point; the window is left in scansToIntegrate.
        ArrayList<IroaDataPoint> peakPoints = new ArrayList<IroaDataPoint>();

        HashSet<Integer> apexScans  = new HashSet<Integer>();
        IroaDataPoint bp           = findBasePeak(pointArray);

        getScansToIntegrate(pointArray.toArray(new IroaDataPoint[pointArray.size()]), bp, mzTolerancePpm);
        apexScans.addAll(scansToIntegrate);

        for (IroaDataPoint ip : pointArray){
            for (int i : apexScans){
                if(ip.getScanNumber() ==i){
                    peakPoints.add(ip);
                    break;
              }
           }
        }
        return peakPoints;
    }
    
    private void applyIsotopicPattern(IroaDataPoint[] newPattern, double mzTolerancePpm){
        
        Range C12range = new Range(0);
        Range C13range = new Range(0);
        c12monoisotopic = new IroaDataPoint();
        c13monoisotopic = new IroaDataPoint();
        
        for(IroaDataPoint ip: newPattern)
            ip.setSortByMass(true);
        
        // Mass sorting put in place just above makes index 0 the lowest m/z and the last index the
        // highest.
        Arrays.sort(newPattern);
        if(hasC12shoulder() && !hasC13shoulder() ){
            // A C12 point in the representative scan within tolerance of the lowest pattern m/z is
            // preferred; if several match, the last in list order wins.
            C12range     = MassSpectrumUtils.calculateMassRange(newPattern[0].getMZ(), PrecisionMeasure.PPM, mzTolerancePpm );
            for (IroaDataPoint dp : c12points){
                if (dp.getScanNumber() == representativeScan && C12range.contains(dp.getMZ())){
                    c12monoisotopic = dp;
                }
            }
            // Falls back to the most intense C12 point in the same mass window from any scan.
            if( c12monoisotopic.getMZ() == -1)
                c12monoisotopic = findBasePeakInMassRange(c12points, C12range);
            // Last resort: the lowest-m/z C12 point in the whole list. Of equal lowest points the
            // last one in list order wins.
            if( c12monoisotopic.getMZ() == -1) {
                double minMz = c12points.get(0).getMZ();
                for (IroaDataPoint dp : c12points){
                    if(dp.getMZ()<=minMz){
                        minMz = dp.getMZ();
                        c12monoisotopic = dp;
                    }
                }
            }
        }
        
        if(!hasC12shoulder() && hasC13shoulder() ){
            // C13-only peaks have no further fallback, so the monoisotopic point can stay at m/z
            // -1.
            C13range     = MassSpectrumUtils.calculateMassRange(newPattern[newPattern.length -1].getMZ(), PrecisionMeasure.PPM, mzTolerancePpm );
            for (IroaDataPoint dp : c13points){
                if (dp.getScanNumber() == representativeScan && C13range.contains(dp.getMZ())){
                    c13monoisotopic = dp;
                }
            }
            if( c13monoisotopic.getMZ() == -1)
                c13monoisotopic = findBasePeakInMassRange(c13points, C13range);
        }

        if(hasC12shoulder() && hasC13shoulder() ){
            // With both shoulders, each end gets the same three-step search; the last fallback
            // takes the lowest-m/z C12 point and the highest-m/z C13 point, the first one winning
            // on ties.
            C12range     = MassSpectrumUtils.calculateMassRange(newPattern[0].getMZ(), PrecisionMeasure.PPM, mzTolerancePpm );
            C13range     = MassSpectrumUtils.calculateMassRange(newPattern[newPattern.length - 1].getMZ(), PrecisionMeasure.PPM, mzTolerancePpm );
            for (IroaDataPoint dp : c12points){
                if (dp.getScanNumber() == representativeScan && C12range.contains(dp.getMZ())){
                    c12monoisotopic = dp;
                }
            }
            for (IroaDataPoint dp : c13points){
                if (dp.getScanNumber() == representativeScan && C13range.contains(dp.getMZ())){
                    c13monoisotopic = dp;
                }
            }
            if( c12monoisotopic.getMZ() == -1)
                c12monoisotopic = findBasePeakInMassRange(c12points, C12range);
            if( c13monoisotopic.getMZ() == -1)
                c13monoisotopic = findBasePeakInMassRange(c13points, C13range);

            if( c12monoisotopic.getMZ() == -1){
                c12monoisotopic = c12points.get(0);
                for (IroaDataPoint dp : c12points){
                    if (dp.getMZ() < c12monoisotopic.getMZ()){
                        c12monoisotopic = dp;
                    }
                }
            }
            if( c13monoisotopic.getMZ() == -1){
                c13monoisotopic = c13points.get(0);
                for (IroaDataPoint dp : c13points){
                    if (dp.getMZ() > c13monoisotopic.getMZ()){
                        c13monoisotopic = dp;
                    }
                }
            }
        }

        // Rescales so the strongest pattern point is 100: intensities 40 and 80 become 50 and 100.
        double topIntensity = 0d;
        for ( IroaDataPoint dp : newPattern ){
            if (dp.getIntensity() > topIntensity)
                topIntensity = dp.getIntensity();
        }
        IroaDataPoint[] normPattern = new IroaDataPoint[newPattern.length];
        int counter = 0;
        for (IroaDataPoint dp : newPattern ){
             IroaDataPoint  patternPoint = new IroaDataPoint(dp.getMZ(), (dp.getIntensity()/topIntensity)*100d);
            // Every pattern point carries the representative scan, whatever scan its source came
            // from.
            patternPoint.setScanNumber(representativeScan);
            patternPoint.setSortByMass(true);
            normPattern[counter] = patternPoint;
            counter ++;
        }        
        
        SimpleIsotopicPattern peakPattern = new
                SimpleIsotopicPattern(normPattern, IsotopePatternStatus.DETECTED, "Normalized pattern");
        isPatternAveraged = true;
        setIsotopePattern(peakPattern);
    }

    private void getScanSet(ArrayList<IroaDataPoint> peakPoints) {
        // Distinct scans of the given points, the source for getOrderedScans.
        peakScans.clear();
        for (IroaDataPoint dp : peakPoints){
            peakScans.add(dp.getScanNumber());
        }
    }

    private double median(double[] values) {
        // Assumes sorted input and does not sort; 1, 2, 3, 4 gives (2 + 3) / 2 = 2.5.
        int middle = values.length / 2;
        if (values.length % 2 == 1) {
            return values[middle];
        } else {
            return (values[middle-1] + values[middle])/2.0;
        }
    }
    
    /**
     * The values are sorted first, so [3, 1, 2] yields 2. An empty list makes the even branch read
     * index -1.
     */
    private double median(ArrayList<Double> m) {
        Double[] boxed = m.toArray(new Double[m.size()]);
        Arrays.sort(boxed);
        if(boxed.length == 1)
            return boxed[0];
        int middle = boxed.length / 2;
        if (boxed.length % 2 == 1) {
            return boxed[middle];
        } else {
            // Even-length example: 2, 4, 6, 8 gives (4 + 6) / 2 = 5.
            return (boxed[middle-1] + boxed[middle])/2.0;
        }
    }
    
    private int findTopScan(Collection<IroaDataPoint> peakPoints){
        // Scan of the most intense point, the first one winning ties; 0 when no point has positive
        // intensity.
        int topScan = 0;
        double ph = 0d;
        for(IroaDataPoint dp : peakPoints){
          if(dp.getIntensity() > ph){
              topScan = dp.getScanNumber();
              ph = dp.getIntensity();
          }
        }
        return topScan;
    }
    private int findTopScan(IroaDataPoint[] peakPoints){
        int topScan = 0;
        double ph = 0d;
        for(IroaDataPoint dp : peakPoints){
          if(dp.getIntensity() > ph){
              topScan = dp.getScanNumber();
              ph = dp.getIntensity();
          }
        }
        return topScan;
    }

    private double findBasePeakMass(Collection<IroaDataPoint> ipattern){
        // m/z of the most intense point, or 0 when no intensity is positive.
        double basePeakMass = 0d;
        double peakIntensity = 0d;
        for(IroaDataPoint ip : ipattern){
            if(ip.getIntensity() > peakIntensity){
                basePeakMass = ip.getMZ();
                peakIntensity = ip.getIntensity();
            }
        }
        return basePeakMass;
    }

    private IroaDataPoint findBasePeak(Collection<IroaDataPoint> ipattern){
        // Returns a new empty IroaDataPoint when no intensity is positive, so callers get an
        // object rather than null.
        IroaDataPoint bp = new IroaDataPoint();
        double peakIntensity = 0d;
        for(IroaDataPoint ip : ipattern){
            if(ip.getIntensity() > peakIntensity){
                peakIntensity = ip.getIntensity();
                bp = ip;
            }
        }
        return bp;
    }

    private IroaDataPoint findBasePeakInMassRange(Collection<IroaDataPoint> ipattern, Range massRange)
    {
        // The empty placeholder returned when nothing lies in the range is what
        // applyIsotopicPattern detects through its m/z of -1.
        IroaDataPoint bp = new IroaDataPoint();
        double peakIntensity = 0d;
        for(IroaDataPoint ip : ipattern)
        {
            if(ip.getIntensity() > peakIntensity && massRange.contains( ip.getMZ() ) ){
                peakIntensity = ip.getIntensity();
                bp = ip;
            }
        }
        return bp;
    }
   
    public String getIsoPatternString(){
        // One line per point as "scan m/z intensity", ordered by m/z; the pattern's own points are
        // switched to mass sorting as a side effect.
        IroaDataPoint[] patern = (IroaDataPoint[]) getIsotopePattern().getDataPoints();
        String isoPattern = "";
        for(IroaDataPoint dp : patern){
            dp.setSortByMass(true);
        }
        Arrays.sort(patern);
        for(IroaDataPoint dp: patern){
            isoPattern += dp.getScanNumber() + " " + dp.getMZ() + " " + dp.getIntensity() + "\n";
        }
        return isoPattern;
    }

    public void addExtendedPattern(IroaDataPoint[] extendedPattern){

        double maxC12intensity = 0d;
        double maxC13intensity = 0d;
        double maxIntensity = 0d;
        double minIntensity = extendedPattern[0].getIntensity();
        ArrayList<IroaDataPoint> isoPatternPoints = new ArrayList<IroaDataPoint>();
        for(IroaDataPoint ip : extendedPattern){
            if(ip.getIntensity()>maxIntensity)
                maxIntensity = ip.getIntensity();
            if(ip.getIntensity()<minIntensity)
                minIntensity = ip.getIntensity();
            if(ip.getC13DaughterStatus()){
                if (ip.getScanNumber() == representativeScan ){
                    isoPatternPoints.add(ip);
                    addDatapoint(ip.getScanNumber(), ip); // fills in the dataPointMap
                }
                if(ip.getIntensity() > maxC13intensity){
                    c13base = ip;
                    maxC13intensity = ip.getIntensity();
                } 
                // Goes through the normal adder, so zero-intensity and duplicate points are
                // dropped from the list even though they may have become the pattern or base.
                addC13dataPoint(ip);               
            }
            if(ip.getC12DaughterStatus()){
                if (ip.getScanNumber() == representativeScan ){
                    isoPatternPoints.add(ip);
                    addDatapoint(ip.getScanNumber(), ip); // fills in the dataPointMap
                }
                if(ip.getIntensity() > maxC12intensity){
                    c12base = ip;
                    maxC12intensity = ip.getIntensity();
                }
                // A point flagged for both shoulders is kept in the C13 list only, because
                // addC12dataPoint rejects points already held there.
                addC12dataPoint(ip);
            }
        }
        // Overwrites the range built by the adders with the minimum and maximum over the whole
        // extended pattern.
        intensityRange = new Range(minIntensity, maxIntensity);
        IroaDataPoint[] isoPatternArray = isoPatternPoints.toArray(new IroaDataPoint[isoPatternPoints.size()]);
        Arrays.sort(isoPatternArray);
        isotopePattern = new SimpleIsotopicPattern(isoPatternArray,IsotopePatternStatus.DETECTED, "Targeted pattern");
        if(c12points.size()>0){
            // Takes the pattern's ends as monoisotopic points, so the array must come out ordered
            // by m/z from the points' own comparison.
            c12monoisotopic = isoPatternArray[0];
        }
        if(c13points.size()>0){
            c13monoisotopic = isoPatternArray[isoPatternArray.length-1];
        }
    }

    /**
     * HTML label: a diamond in the file's colour, the carbon count, file name, monoisotopic m/z
     * (C13 when a C13 shoulder exists) and RT; a colour of (255, 0, 0) becomes "#ff0000".
     */
    @Override
    public String toString(){
       String mzString = "";
       if(!c13shoulderPresent)
           mzString =  mzFormat().format(c12monoisotopic.getMZ());
       else
           mzString =  mzFormat().format(c13monoisotopic.getMZ());
       Color fileColor = java.awt.Color.black;
       if (dataFile.getFileColor() != null) {
           fileColor = getDataFile().getFileColor();
       }
       String hexColor = String.format(
                          "#%02x%02x%02x", 
                          fileColor.getRed(), 
                          fileColor.getGreen(), 
                          fileColor.getBlue());
       return "<html><b><span font color=\"" + hexColor +"\">&diams;</span> C" + getNumberOfCarbons() + "</b> - " + dataFile.getName() + " | " + mzString + " - " + rtFormat().format(rt);
    }

    public String getPeakName(){
        // Plain-text form of the toString label with the same C13-first choice of m/z.
        String peakName = "";
        String mzString = "";
        if(!c13shoulderPresent)
            mzString =  mzFormat().format(c12monoisotopic.getMZ());
       else
            mzString =  mzFormat().format(c13monoisotopic.getMZ());
       peakName = "C" + getNumberOfCarbons() + " " + dataFile.getName() + " | " + mzString + " - " + rtFormat().format(rt);
       return peakName;
    }

    public String getPeakShortC12Name(){
        // Prefers the C12 monoisotopic m/z, the reverse of toString, and prefixes the preferred
        // identity's name and formula, giving "name | formula | m/z - RT".
        String peakName = "";
        String mzString = "";
        if(!c12shoulderPresent)
            mzString =  mzFormat().format(c13monoisotopic.getMZ());
        else
            mzString =  mzFormat().format(c12monoisotopic.getMZ());
        
        if (preferredIdentity != null) {
            if (preferredIdentity.getName() != null){
               peakName+= preferredIdentity.getName() + " | ";
            }
            if (preferredIdentity.getPropertyValue("Molecular formula") != null) {
                peakName += getPrferredIdentity().getPropertyValue("Molecular formula")+ " | ";
            }


        }
        peakName += mzString + " - " + rtFormat().format(rt);
        return peakName;
    }
        
    public String getPeakName4CorrTable(){
       // Fixed-width HTML cell: m/z and RT, then " | formula" when a formula exists, then the
       // "Name" property in bold on a new line.
       String peakName ="<html><body style='width: 190px;'>";
       String mzString = "";
       String formula = "";
       String preferredName = "";
       if (!c12shoulderPresent) {
           mzString =  mzFormat().format(c13monoisotopic.getMZ());
       } else {
           mzString =  mzFormat().format(c12monoisotopic.getMZ());
       }
             
       if(getPrferredIdentity()!=null){
           if(getPrferredIdentity().getPropertyValue("Molecular formula") != null)
               formula = getPrferredIdentity().getPropertyValue("Molecular formula");
           if(getPrferredIdentity().getPropertyValue("Name") != null)
               preferredName = getPrferredIdentity().getPropertyValue("Name");
       }
       
       peakName +=  mzString + " - " + rtFormat().format(rt);
       if(!formula.isEmpty())
        peakName += " | " + formula;

       if(!preferredName.isEmpty())
        peakName += "<BR><B>" + preferredName + "</B>";

       return peakName + "</html>";
    }    

    public String getPeakPrefIdName4CorrTable(){
       // Adds a red charge note only when |charge| is above 1.
       String preferredName ="<html><body style='width: 120px;'>";
       if(getPrferredIdentity()!=null){
           preferredName += "<B>" + getPrferredIdentity().getPropertyValue("Name") + "</B>";
       }
       if (Math.abs(charge) > 1) {
           preferredName +="<font color=\"red\"> (charge " + charge + ")</font>";
       }
       return preferredName + "</html>";
    }
    
    public int getBinIndex(){
        return binIndex;
    }
    
    public void setBinIndex(int binIndex){
        this.binIndex = binIndex;
    }    

    /**
     * @return the qualityScore
     */
    public double getQualityScore() {
        return isotopicScore;
    }

    /**
     * @param qualityScore the qualityScore to set
     */
    public void setQualityScore(double qualityScore) {
        this.qualityScore = qualityScore;
    }

    /**
     * @return the isotopicScore
     */
    public double getIsotopicScore() {
        return isotopicScore;
    }

    /**
     * @param score the isotopicScore to set
     */
    public void setIsotopicScore(double score) {
        this.isotopicScore = score;
    }
    
    public IroaPeakOriginal[] splitShoulders(double mzTolerancePpm){
        // Builds two new peaks, one per shoulder, from the same point objects and finalizes each;
        // finalizePeak recomputes their base and monoisotopic points, and throws if either
        // shoulder is empty. This peak itself only gets its massTolerance changed.
        massTolerance = mzTolerancePpm;
        
       IroaPeakOriginal c12shoulder = new IroaPeakOriginal(dataFile);
        for ( IroaDataPoint dp : c12points ){
            c12shoulder.addC12dataPoint(dp);
        }
        c12shoulder.setCharge(charge);
        c12shoulder.setC12base( c12base );
        c12shoulder.setC12monoisotopic( c12monoisotopic );
        c12shoulder.setHasC12shoulder( true );
        
         c12shoulder.finalizePeak(mzTolerancePpm);

        IroaPeakOriginal c13shoulder = new IroaPeakOriginal(dataFile);
        for ( IroaDataPoint dp : c13points ){
            c13shoulder.addC13dataPoint(dp);
        }
        c13shoulder.setCharge(charge);
        c13shoulder.setC13base(c13base);
        c13shoulder.setC13monoisotopic(c13monoisotopic);
        c13shoulder.setHasC13shoulder(true);

        c13shoulder.finalizePeak(mzTolerancePpm);
        
        return new IroaPeakOriginal[]{c12shoulder,c13shoulder};
    }
    
    public void addUniqueIdentity(PeakIdentity pi){
        // Adds the identity only when no equal one is already in the list.
        boolean add = true;
        for (PeakIdentity pid : peakIdentityList){
            if(pi.equals(pid)){
                add = false;
            }
        }
        if(add){
            peakIdentityList.add(pi);
        }
    }
    
    public PeakIdentity[] getPeakIdentityList(){
       return peakIdentityList.toArray(new PeakIdentity[peakIdentityList.size()]);
    }

    public String getDataFileID(){
        return dataFileID;
    }
    
    public void setDataFile(RawDataFile dataFile){
        this.dataFile = dataFile;
    }
    
    
    /**
     * @return the uniqueId
     */
    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * @param id the uniqueId to set
     */
    @Override
    public void setUniqueId(String id) {
        this.uniqueId = id;
    }
    
    public void trimToRange(Range retentionRange){
        // Keeps only points whose scan RT lies in the given range, then refinalizes with the
        // configured tolerance; c13finalized is cleared first so the C13 side is recomputed. It
        // throws if no point remains in either shoulder.
        c13finalized = false;
        massTolerance = ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();
        
        ArrayList<IroaDataPoint> c12trimmed = new ArrayList<IroaDataPoint>();
        ArrayList<IroaDataPoint> c13trimmed = new ArrayList<IroaDataPoint>();
        for (IroaDataPoint ctp : c12points) {
            double retention = dataFile.getScan(ctp.getScanNumber()).getRetentionTime();
            if(retentionRange.contains(retention)){
                c12trimmed.add(ctp);
            }
        }
        c12points.clear();
        for (IroaDataPoint ctp : c12trimmed) {
            c12points.add(ctp);
        }
        
        for (IroaDataPoint ctp : c13points) {
            double retention = dataFile.getScan(ctp.getScanNumber()).getRetentionTime();
            if(retentionRange.contains(retention)){
                c13trimmed.add(ctp);
            }
        }
        c13points.clear();
        for (IroaDataPoint ctp : c13trimmed) {
            c13points.add(ctp);
        }
        finalizePeak(massTolerance);
    }

    public double getMassTolerance(){
        return massTolerance;
    }
    
    public void setPrferredIdentity(PeakIdentity pi) {
        // When an equal identity is already stored, that stored instance becomes preferred, so the
        // preferred identity is the same object as the list entry.
        for (PeakIdentity pid : peakIdentityList){
            if(pi.equals(pid)){
                preferredIdentity = pid;
                return;
            }
        }
        peakIdentityList.add(pi);
        preferredIdentity = pi;
    }
    
    public PeakIdentity getPrferredIdentity() {
        return preferredIdentity;
    }
    
    public TreeMap<Double, Double> getAreaByIsotope(){
        // Windows of ±0.1 around each pattern m/z sum the intensities of all C12 and C13 points
        // inside; a point counts in every window it fits, and each total is keyed by the window's
        // average.
        TreeMap<Double, Double> areaByIsotope = new TreeMap<Double, Double>();
        HashMap<Range, ArrayList<IroaDataPoint>> pointRangeMap = new HashMap<Range, ArrayList<IroaDataPoint>>();
        for (DataPoint dp : isotopePattern.getDataPoints()){
            pointRangeMap.put(new Range(dp.getMZ()- 0.1, dp.getMZ() + 0.1), new ArrayList<IroaDataPoint>());
        }
        for (IroaDataPoint dp : getCompletePointSet()){
             for(Map.Entry<Range, ArrayList<IroaDataPoint>> entry:pointRangeMap.entrySet()){
                 if(entry.getKey().contains(dp.getMZ())){
                     entry.getValue().add(dp);
                 }
             }
        }        
        for (Map.Entry<Range, ArrayList<IroaDataPoint>> entry : pointRangeMap.entrySet()){
            double area = 0d;
            for(DataPoint dp : entry.getValue()){
                area += dp.getIntensity();
            }
            areaByIsotope.put(entry.getKey().getAverage(), area);
        }
        return areaByIsotope;
    }

    public double getC12IntensityTopPeak() {
        // Reads the current C12 base intensity, not the field set by finalizePeak; 0 when there is
        // no base.
        double height = 0d;
        if(c12base != null)
            height = c12base.getIntensity();
        return height;
    }

    public double getC13IntensityTopPeak() {
        // Reads the current C13 base intensity, 0 when there is no base.
        double height = 0d;
        if(c13base != null)
            height = c13base.getIntensity();
        return height;
    }

    /**
     * @return the c12IntensityTopPeakNorm
     */
    public double getC12IntensityTopPeakNorm() {
        return c12IntensityTopPeakNorm;
    }

    /**
     * @param c12IntensityTopPeakNorm the c12IntensityTopPeakNorm to set
     */
    public void setC12IntensityTopPeakNorm(double c12IntensityTopPeakNorm) {
        this.c12IntensityTopPeakNorm = c12IntensityTopPeakNorm;
    }

    /**
     * @return the c13IntensityTopPeakNorm
     */
    public double getC13IntensityTopPeakNorm() {
        return c13IntensityTopPeakNorm;
    }

    /**
     * @param c13IntensityTopPeakNorm the c13IntensityTopPeakNorm to set
     */
    public void setC13IntensityTopPeakNorm(double c13IntensityTopPeakNorm) {
        this.c13IntensityTopPeakNorm = c13IntensityTopPeakNorm;
    }

    public double getHeightRatioZscore() {
        return heightRatioZscore;
    }

    public void setHeightRatioZscore(double heightRatioZscore) {
        this.heightRatioZscore = heightRatioZscore;
    }
    
    public boolean isAssignedToBin() {
        return assignedToBin;
    }

    public void setAssignedToBin(boolean binAssigned) {
        this.assignedToBin = binAssigned;
    }    

    public int getMsmsScan(){
        return msmsScan;
    }

    public void setMsmsScan(int msmsScan){
        this.msmsScan = msmsScan;
    }

    // RT range of the C13 base peak trace where intensity exceeds 25% of its maximum
    public Range getC13QuartileRtRange(){
        // get highest point
        Range quartileRtRange = new Range(rt);
        // Traces the C13 base mass within ±0.1, one point per scan with the last kept, then takes
        // the farthest scans on each side of the representative scan above 25% of the trace
        // maximum. Example: scans 10–14 at 100, 400, 1000, 300, 200 with scan 12 representative
        // give scans 11 to 13. An empty trace makes firstKey throw NoSuchElementException.
        Range c13basePeakRange = new Range(c13base.getMZ()-0.1, c13base.getMZ()+0.1);
        double maxIntensity = 0d;
        TreeMap<Integer, DataPoint> points = new TreeMap<Integer, DataPoint>();
        TreeSet<Integer> scans = new TreeSet<Integer>();
        for(DataPoint dp : c13points){
            if(c13basePeakRange.contains(dp.getMZ())){
                scans.add(dp.getScanNumber());
                points.put(dp.getScanNumber(), dp);
                if(dp.getIntensity()>maxIntensity)
                    maxIntensity = dp.getIntensity();
            }
        }
        int first = points.firstKey();
        int last = points.lastKey();
        for (int i:scans.tailSet(representativeScan)){
            if((points.get(i).getIntensity()/maxIntensity)>0.25 )
                last = i;
        }
        for (int i:scans.headSet(representativeScan, true).descendingSet()){
            if((points.get(i).getIntensity()/maxIntensity)>0.25 )
                first = i;
        }
        quartileRtRange = new Range((dataFile.getScan(first)).getRetentionTime(),
                                    (dataFile.getScan(last)).getRetentionTime());
        return quartileRtRange;
    }
    
    public void addMsMsIroaPattern(IroaIsotopicPattern msmsPattern){
        // A HashSet, so adding an equal pattern again has no effect.
        msmsIroaPatterns.add(msmsPattern);
    }
    
    public void clearMsMSIroaPatterns(){
        // Replaces the set instead of clearing it, so a set obtained earlier from
        // getMsmsIroaPatterns keeps its contents.
        msmsIroaPatterns = new HashSet<>();
    }
    
    public IroaIsotopicPattern[] getIroaMsMSPatterns(){
        return msmsIroaPatterns.toArray(new IroaIsotopicPattern[msmsIroaPatterns.size()]);
    }

    public void clearCustomLibraryIdentifications(){
        // The copy-on-write set iterates over a snapshot, so removing during the loop is allowed.
        for(PeakIdentity entry : peakIdentityList) {
            if(entry.getPropertyValue("ID source").equals(FeatureIdentificationSource.CUSTOM_LIBRARY.getName())){
                peakIdentityList.remove(entry);
            }
        }
        // If the preferred identity was removed, the first remaining one in insertion order takes
        // its place; otherwise a generated "UNK" identity from the C12 monoisotopic m/z and the RT
        // is created, for example "UNK MZ 181.1  RT 5.3 " for 181.07 and 5.32.
        if(preferredIdentity!=null && !peakIdentityList.contains(preferredIdentity)){
            if(!peakIdentityList.isEmpty()){
                preferredIdentity = peakIdentityList.iterator().next();
            }else{
                SimplePeakIdentity peakIdentity = 
                new SimplePeakIdentity("UNK MZ " + String.format("%4.1f ", c12monoisotopic.getMZ()) + " RT " + String.format("%3.1f ",rt), "noMF", "Untargeted IROA", 
                "UNK " + String.format("%4.1f ", c12monoisotopic.getMZ()) + "-" + String.format("%3.1f ",rt), 
                FeatureIdentificationSource.GENERATED_NAME.getName(), FeatureIdentificationSource.GENERATED_NAME.getName());
                peakIdentityList.add(peakIdentity);
                preferredIdentity = peakIdentity;
            }
        }
    }
    
    public void clearDataPoints(){
        // Ranges go back to null so the next added point seeds them again; bases, monoisotopic
        // points, pattern and flags are left as they were.
        c13points = new ArrayList<>();
        c12points = new ArrayList<>();
        carbonPoints = new ArrayList<>();
        rtRange = null;
        mzRange = null;
        intensityRange = null;
    }
    
    public void setCarbonNumberFromPeakRatio(double labelPercentControl){
        // Neighbours one mass unit below and above the highest isotope are found by rounding the
        // m/z gap times |charge|; the upper one is preferred. Example: top 100, upper neighbour 33
        // and labelPercentControl 5.5 give 33 / 5.5 = 6 carbons.
        DataPoint top = isotopePattern.getHighestIsotope();
        int diff = 0;
        DataPoint left = null;
        DataPoint right = null;
        for (DataPoint dp : isotopePattern.getDataPoints()){
            // With charge 0 every gap rounds to 0, so no neighbour is found and numCarbons keeps
            // its old value, raised to at least 1 below.
            diff = (int) Math.round((dp.getMZ()- top.getMZ())* Math.abs(charge));
            if(diff == -1)
                left = dp;
            if(diff == 1)
                right = dp;
        }
        if(right!=null){
            numCarbons = (int) Math.round(((right.getIntensity()/top.getIntensity())*100)/labelPercentControl);
        } else if (left!=null){
            numCarbons = (int) Math.round(((left.getIntensity()/top.getIntensity())*100)/labelPercentControl);
        }
        if(numCarbons <1)
            numCarbons = 1;
        // The generated name is added and made preferred, reusing an equal identity if one is
        // already stored.
        SimplePeakIdentity peakIdentity = new SimplePeakIdentity(numCarbons + "-Carbon peak @ " + ClusterFinderCore.getConfiguration().getRTFormat().format(rt));
        peakIdentity.setPropertyValue("ID source", FeatureIdentificationSource.GENERATED_NAME.getName() );
        peakIdentity.setPropertyValue("ID", numCarbons + "-Carbon peak @ " + ClusterFinderCore.getConfiguration().getRTFormat().format(rt)); 
        addUniqueIdentity(peakIdentity);
        setPrferredIdentity(peakIdentity); 
    }
    
    public double getBpRatio(){
        // C12 base over C13 base when both shoulders exist, e.g. 5e4 / 1e5 = 0.5; otherwise 1.
        double ratio = 1;
        if(hasC12shoulder() && hasC13shoulder())
            ratio = c12base.getIntensity()/c13base.getIntensity();
        return ratio;
    }
    
    public DataPoint getSmallC12isotope(){
        // Highest-m/z C12 point in the representative scan, or a (-1, -1) placeholder when that
        // scan has no C12 points.
        DataPoint result = new SimpleDataPoint(-1, -1);
        ArrayList<DataPoint> topScanPoints = new ArrayList<DataPoint>();
        for(DataPoint dp : c12points){
            if(dp.getScanNumber() == representativeScan)
               topScanPoints.add(dp);
        }
        if(!topScanPoints.isEmpty()){
            DataPoint[] scp = topScanPoints.toArray(new DataPoint[topScanPoints.size()]);
            Arrays.sort(scp, new DataPointSorter(SortingProperty.MZ, SortingDirection.Descending));
            result =  scp[0];
        }
        return result;
    }

    public DataPoint getSmallC13isotope(){
        // Lowest-m/z C13 point in the representative scan, or a (-1, -1) placeholder when none
        // exist.
        DataPoint result = new SimpleDataPoint(-1, -1);
        ArrayList<DataPoint> topScanPoints = new ArrayList<DataPoint>();
        for(DataPoint dp : c13points){
            if(dp.getScanNumber() == representativeScan)
               topScanPoints.add(dp);
        }
        if(!topScanPoints.isEmpty()){
            DataPoint[] scp = topScanPoints.toArray(new DataPoint[topScanPoints.size()]);
            Arrays.sort(scp, new DataPointSorter(SortingProperty.MZ, SortingDirection.Ascending));
            result =  scp[0];
        }
        return result;
    }

    /**
     * @return the msmsIroaPatterns
     */
    public HashSet<IroaIsotopicPattern> getMsmsIroaPatterns() {
        return msmsIroaPatterns;
    }

    /**
     * @param msmsIroaPatterns the msmsIroaPatterns to set
     */
    public void setMsmsIroaPatterns(HashSet<IroaIsotopicPattern> msmsIroaPatterns) {
        this.msmsIroaPatterns = msmsIroaPatterns;
    }

    /**
     * @return the binC13AreaMax
     */
    public double getBinC13AreaMax() {
        return binC13AreaMax;
    }

    /**
     * @param normalizationReference the binC13AreaMax to set
     */
    public void setBinC13AreaMax(double normalizationReference) {
        this.binC13AreaMax = normalizationReference;
    }

    /**
     * @return the sampleCorrectionCoefficient
     */
    public double getSampleCorrectionCoefficient() {
        return sampleCorrectionCoefficient;
    }

    /**
     * @param sampleCorrectionCoefficient the sampleCorrectionCoefficient to set
     */
    public void setSampleCorrectionCoefficient(double sampleCorrectionCoefficient) {
        this.sampleCorrectionCoefficient = sampleCorrectionCoefficient;
    }
    
    public double getSupressionCorrectedC12Area(){
        // C12 over C13 total, scaled by binC13AreaMax when it is positive: 2e5 / 4e5 × 1e6 = 5e5.
        // A 0/0 result (NaN) becomes 0.
        double c12intSupCorr = getC12IntensityTotal();
        if(binC13AreaMax > 0)
            c12intSupCorr = (getC12IntensityTotal()/getC13IntensityTotal())*binC13AreaMax;
        else
            c12intSupCorr = getC12IntensityTotal()/getC13IntensityTotal();
        if(Double.isNaN(c12intSupCorr))
            c12intSupCorr = 0;
        return c12intSupCorr;
    }
    
    public double getNormalizedC12Area(){
        // Multiplies the suppression-corrected area by the sample coefficient when that is
        // positive, so 5e5 × 1.2 = 6e5; otherwise the corrected area is returned as is.
        double c12intNorm = getC12IntensityTotal();
        if(sampleCorrectionCoefficient > 0)
            c12intNorm = getSupressionCorrectedC12Area()*sampleCorrectionCoefficient;
        else
            c12intNorm = getSupressionCorrectedC12Area();
        if(Double.isNaN(c12intNorm))
            c12intNorm = 0;
        return c12intNorm;
    }
    
}
