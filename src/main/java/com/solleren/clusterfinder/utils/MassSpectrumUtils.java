/*
 * Static helpers for mass-spectrometry arithmetic and lookups, with no shared state beyond the
 * constants. They build m/z and neutral-mass windows (ppm or mDa) and correlate two peaks'
 * intensity profiles over the union of their scans or retention times. They also generate,
 * collapse, sort and score isotope patterns, and pull data points out of a RawDataFile by m/z,
 * retention and MS-level ranges. Some helpers chain: compareIsotopePatterns builds windows with
 * createPpmMassRange and scores with calculateScore, collapseCloseMasses finishes with
 * sortPatternByMass, and getMinorIsotope searches through findMassInScan.
 */
package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.IonizationType;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.IroaIsotopicPattern;
import com.solleren.clusterfinder.data.impl.IroaPeakOriginal;
import com.solleren.clusterfinder.data.impl.IsotopePatternMatch;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.data.impl.SortableIsotopeContainer;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.modules.chemiinformatics.IroaIsotopePatternGenerator;
import com.solleren.clusterfinder.parameters.types.MSModeParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.openscience.cdk.formula.IsotopeContainer;
import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * This class has a bunch of useful complex functions used in mass spectrum manipulation
 *
 */
public class MassSpectrumUtils {

    /**
     * Added to a point's m/z in getMinorIsotope to give the position searched for the next isotope
     * peak.
     */
    public static final double NEUTRON_MASS = 1.003354838;
    public static final double CARBON_MASS = 12.000000000;
    /**
     * Passed as the carbon-13 abundance to the pattern generator in
     * generateNaturalIsotopicPattern; generateC13EnrichedIsotopicPattern takes the caller's value
     * instead.
     */
    public static final double CARBON_13_NATURAL_ABUNDANCE = 1.07;
    public static final double HYDROGEN_MASS = 1.007825032;
    /**
     * Subtracted from an ion m/z in positive mode and added in negative mode when the neutral-mass
     * ranges below are derived.
     */
    public static final double PROTON_MASS = 1.007276;
    public static final double ELECTRON_MASS = 5.4857990943e-4;
    public static final double MIN_ISOTOPE_ABUNDANCE = 0.001;//minimum isotope abundance
    public static final double MIN_PPM_DISTANCE = 100.0; //minimum distance in ppm for closeness of two masses
    public static final double PPM_TOLERANCE_MULTIPLIER = 1.5; //a multiplier for ppm tolerances if second-level analysis is needed

    /**
     * Create a %ppm error around a mass, with the width taken from a reference mass
     */
    public static Range createPpmMassRangeWithReference(double mz, double referenceMass, double ppmMassAccuracy) {

        // The half-width scales with referenceMass, not mz. For example, referenceMass 500 at 10
        // ppm gives diff 0.005, so mz 200 yields 199.995 to 200.005.
        double diff = referenceMass * ppmMassAccuracy / 1E6;

        // A lower bound that would go below zero is avoided by returning a range built from 0
        // instead.
        if (mz < diff) {
            return new Range(0);
        }
        return new Range(mz - diff, mz + diff);
    }

    /**
     * Create a %ppm error around a mass
     */
    public static Range createPpmMassRange(double mz, double ppmMassAccuracy) throws IllegalArgumentException {

        // Only negative m/z is rejected; mz 0 passes and produces the range 0 to 0.
        if (mz < 0) {
            return new Range(0);
        }
        // The width is proportional to mz itself: mz 500 at 10 ppm gives 499.995 to 500.005.
        double minMass = mz * (1 - (ppmMassAccuracy / 1E6));

        double maxMass = mz * (1 + (ppmMassAccuracy / 1E6));

        return new Range(minMass, maxMass);
    }

    /**
     * Create a %ppm error around a neutral mass
     */
    public static Range createPpmNeutralMassRange(double mz, double ppmMassAccuracy, IonizationType ionType) {
        // The ion's added mass is removed before the ppm factor is applied, so the window is
        // relative to the neutral mass rather than the observed m/z.
        double minMass = (mz - ionType.getAddedMass()) * (1 - (ppmMassAccuracy / 1E6));
        double maxMass = (mz - ionType.getAddedMass()) * (1 + (ppmMassAccuracy / 1E6));
        return new Range(minMass, maxMass);
    }

    public static double getNeutralMass(double mz, IonizationType ionType) {
        return mz - ionType.getAddedMass();
    }

    /**
     * Starts as a single-value range at centerMass, which is what is returned if ptype is neither
     * MDA nor PPM.
     */
    public static Range calculateMassRange(double centerMass, PrecisionMeasure ptype, double pvalue) {
        Range massRange = new Range(centerMass);

        if (ptype.equals(PrecisionMeasure.MDA)) {
            // mDa values are converted to Da, so pvalue 5 around 300.0 gives 299.995 to 300.005.
            massRange = new Range(centerMass - (pvalue / 1000.0), centerMass + (pvalue / 1000.0));
        }

        if (ptype.equals(PrecisionMeasure.PPM)) {
            massRange = new Range(centerMass * (1 - pvalue / 1E6), centerMass * (1 + pvalue / 1E6));
        }
        
        return massRange;
    }

    public static double calculatePeakCorrelation(IroaPeakOriginal peakOne, IroaPeakOriginal peakTwo) {
        double peakCorrelation = 0.0;

        // Each peak needs more than one scan. The union then has at least two entries, as the
        // Pearson computation requires; otherwise 0.0 is returned.
        if (peakOne.getAreaByScan().size() > 1 && peakTwo.getAreaByScan().size() > 1) {

            PearsonsCorrelation corr = new PearsonsCorrelation();

            HashSet<Integer> scanNumbers = new HashSet<Integer>();

            scanNumbers.addAll(peakOne.getAreaByScan().keySet());
            scanNumbers.addAll(peakTwo.getAreaByScan().keySet());

            double[] areasOne = new double[scanNumbers.size()];
            double[] areasTwo = new double[scanNumbers.size()];

            // Both arrays are filled at the same index for each scan, so the pairs stay aligned
            // even though HashSet iteration order is arbitrary. A scan missing from one peak
            // counts as area 0.0.
            int counter = 0;
            for (int i : scanNumbers) {
                if (peakOne.getAreaByScan().containsKey(i)) {
                    areasOne[counter] = peakOne.getAreaByScan().get(i);
                } else {
                    areasOne[counter] = 0.0;
                }
                if (peakTwo.getAreaByScan().containsKey(i)) {
                    areasTwo[counter] = peakTwo.getAreaByScan().get(i);
                } else {
                    areasTwo[counter] = 0.0;
                }
                counter++;
            }

            peakCorrelation = corr.correlation(areasOne, areasTwo);
        }

        return peakCorrelation;
    }

    public static double calculatePeakProfileCorrelation(IroaPeakOriginal peakOne, IroaPeakOriginal peakTwo) {
        PearsonsCorrelation pearsonsCorrelation = new PearsonsCorrelation();

        //get times
        TreeSet<Double> rtSet = new TreeSet<Double>();
        // The TreeSet orders the union of retention times ascending. For example, peakOne {1.0:10,
        // 1.1:20} and peakTwo {1.1:5, 1.2:8} give c12 [10,20,0] and c13 [0,5,8].
        rtSet.addAll(peakOne.getTotalAreaByRt().keySet());
        rtSet.addAll(peakTwo.getTotalAreaByRt().keySet());

        // Fewer than two distinct times cannot give a correlation, so 0.0 is returned.
        if (rtSet.size() < 2) {
            return 0.0;
        }

        //get areas for each
        double[] c12areas = new double[rtSet.size()];
        double[] c13areas = new double[rtSet.size()];

        int counter = 0;
        for (double d : rtSet) {
            if (peakOne.getTotalAreaByRt().containsKey(d)) {
                c12areas[counter] = peakOne.getTotalAreaByRt().get(d);
            } else {
                c12areas[counter] = 0.0;
            }
            if (peakTwo.getTotalAreaByRt().containsKey(d)) {
                c13areas[counter] = peakTwo.getTotalAreaByRt().get(d);
            } else {
                c13areas[counter] = 0.0;
            }
            counter++;
        }

        //get correlation
        return pearsonsCorrelation.correlation(c12areas, c13areas);
    }

    /**
     * The size guard counts data points, but the union is built from getScanNumbers. At each scan
     * the intensity comes from getDataPoint, with null counted as 0.0.
     */
    public static double calculatePeakCorrelation(MsPeak peakOne, MsPeak peakTwo) {
        double peakCorrelation = 0.0;

        PearsonsCorrelation corr = new PearsonsCorrelation();

        HashSet<Integer> scanNumbers = new HashSet<Integer>();

        if (peakOne.getDataPoints().size() > 1 && peakTwo.getDataPoints().size() > 1) {

            for (int sn : peakOne.getScanNumbers()) {
                scanNumbers.add(sn);
            }

            for (int sn : peakTwo.getScanNumbers()) {
                scanNumbers.add(sn);
            }

            double[] areasOne = new double[scanNumbers.size()];
            double[] areasTwo = new double[scanNumbers.size()];

            int counter = 0;
            for (int i : scanNumbers) {
                if (peakOne.getDataPoint(i) != null) {
                    areasOne[counter] = peakOne.getDataPoint(i).getIntensity();
                } else {
                    areasOne[counter] = 0.0;
                }

                if (peakTwo.getDataPoint(i) != null) {
                    areasTwo[counter] = peakTwo.getDataPoint(i).getIntensity();
                } else {
                    areasTwo[counter] = 0.0;
                }

                counter++;
            }

            peakCorrelation = corr.correlation(areasOne, areasTwo);
        }

        return peakCorrelation;
    }

    /**
     * Merges only when one peak has just a C13 shoulder and the other just a C12 shoulder. The
     * C13-only peak absorbs the other and is finalized, and that mutated object is returned. Any
     * other combination returns null and leaves both peaks unchanged.
     */
    public static IroaPeakOriginal mergeComplementaryPeaks(IroaPeakOriginal ip1, IroaPeakOriginal ip2, double mzTolerancePpm) {

        if (ip1.hasC13shoulder() && !ip1.hasC12shoulder() && ip2.hasC12shoulder() && !ip2.hasC13shoulder()) {

            ip1.addC12shoulder(ip2, mzTolerancePpm);

            ip1.finalizePeak(mzTolerancePpm);

            return ip1;

        } else if (ip2.hasC13shoulder() && !ip2.hasC12shoulder() && ip1.hasC12shoulder() && !ip1.hasC13shoulder()) {

            ip2.addC12shoulder(ip1, mzTolerancePpm);

            ip2.finalizePeak(mzTolerancePpm);

            return ip2;

        } else {
            return null;
        }
    }

    /**
     * This method converts the peak's 12C monoisotopic m/z into a neutral mass range for searching
     * should add a multiplier to tolerance for analysis of lower intensity peaks
     * e.g. 1.5
     */
    public static Range createPpmNeutralMassRange(IroaPeakOriginal ipeak, double ppmTolerance, String msMode) {

        // The absolute charge lets a negative charge state still multiply up to a positive neutral
        // mass. For example, m/z 301.1, charge 2, positive mode gives (301.1 - 1.007276) * 2 =
        // 600.185448, and 10 ppm adds about plus or minus 0.006.
        int charge = Math.abs(ipeak.getCharge());

        double c12neutral = 0.0;
        // msMode must be non-null because equals is called on it. A mode matching neither constant
        // leaves c12neutral at 0.0, giving the range 0 to 0.
        if (msMode.equals(MSModeParameter.POSITIVE_MODE)) {
            c12neutral = (ipeak.getC12monoisotopic().getMZ() - PROTON_MASS) * (charge);
        }

        if (msMode.equals(MSModeParameter.NEGATIVE_MODE)) {
            c12neutral = (ipeak.getC12monoisotopic().getMZ() + PROTON_MASS) * (charge);
        }

        return new Range(c12neutral * (1 - (ppmTolerance / 1E6)), c12neutral * (1 + (ppmTolerance / 1E6)));
    }

    /**
     * Fragments are treated as singly charged: the first point's m/z is shifted by one proton
     * without multiplying by a charge. A polarity other than Positive or Negative leaves the value
     * 0.0.
     */
    public static Range createNeutralMassRangeForFragment(IroaIsotopicPattern pattern, double ppmTolerance, Polarity polarity) {
        //get first point
        double c12neutral = 0.0;
        if (polarity.equals(Polarity.Positive)) {
            c12neutral = pattern.getFirstPoint().getMZ() - PROTON_MASS;
        }
        if (polarity.equals(Polarity.Negative)) {
            c12neutral = pattern.getFirstPoint().getMZ() + PROTON_MASS;
        }

        return new Range(c12neutral * (1 - (ppmTolerance / 1E6)), c12neutral * (1 + (ppmTolerance / 1E6)));
    }

    /**
     * Generate an expected isotopic pattern of a molecular formula
     */
    public static IsotopePattern generateNaturalIsotopicPattern(IMolecularFormula compoundFormula, double minAbundance) {
        //create isotopic pattern generator with MIN abundance
        IroaIsotopePatternGenerator generator = new IroaIsotopePatternGenerator(minAbundance,CARBON_13_NATURAL_ABUNDANCE);

        //generate isotopic pattern without modification
        IsotopePattern pattern = generator.getIsotopes(compoundFormula, compoundFormula.getCharge());
        // The formula's charge is set on the returned pattern so callers can read it from the
        // pattern itself.
        pattern.setCharge(compoundFormula.getCharge());

        return pattern;
    }

    /**
     * Same as generateNaturalIsotopicPattern except that the carbon-13 abundance comes from the
     * caller.
     */
    public static IsotopePattern generateC13EnrichedIsotopicPattern(IMolecularFormula compoundFormula, double c13abundance, double minAbundance) {
        //create isotopic pattern generator with MIN abundance
        IroaIsotopePatternGenerator generator = new IroaIsotopePatternGenerator(minAbundance, c13abundance);

        //generate isotopic pattern without modification
        IsotopePattern pattern = generator.getIsotopes(compoundFormula, compoundFormula.getCharge());
        pattern.setCharge(compoundFormula.getCharge());

        return pattern;
    }

    /**
     * The input must have at least one isotope, because isotope 0 is read unconditionally.
     * Grouping walks the isotopes in their given order and starts a new group whenever the next
     * mass is at least ppmDistance from the previous one.
     */
    public static IsotopePattern collapseCloseMasses(IsotopePattern inputPattern, double ppmDistance) {

        IsotopePattern newPattern = new IsotopePattern();

        HashMap<Integer, ArrayList<IsotopeContainer>> isoMap = new HashMap();
        double mass = inputPattern.getIsotope(0).getMass();

        //put the first value in
        int groupCounter = 0;
        isoMap.put(groupCounter, new ArrayList());
        isoMap.get(groupCounter).add(inputPattern.getIsotope(0));

        for (int i = 1; i < inputPattern.getNumberOfIsotopes(); i++) {

            // Each mass is compared with the last member of the current group, so groups can
            // chain. Several isotopes each under the limit from their neighbour may together span
            // more than ppmDistance.
            mass = isoMap.get(groupCounter).get(isoMap.get(groupCounter).size() - 1).getMass();
            double nextmass = inputPattern.getIsotope(i).getMass();

            double ppmError = Math.abs(nextmass - mass) / mass * 1e6;

            if (ppmError < ppmDistance) {
                isoMap.get(groupCounter).add(inputPattern.getIsotope(i));
            } else {
                groupCounter++;
                isoMap.put(groupCounter, new ArrayList());
                isoMap.get(groupCounter).add(inputPattern.getIsotope(i));
            }
        }

        //multiply masses together based on weighted intensity
        for (Map.Entry<Integer, ArrayList<IsotopeContainer>> entry : isoMap.entrySet()) {
            //if only one value
            if (entry.getValue().size() == 1) {
                newPattern.addIsotope(entry.getValue().get(0));
            } else {
                //get total mass and total intensity
                double multmass = 0.0;
                double intensity = 0.0;

                for (IsotopeContainer ico : entry.getValue()) {
                    multmass += ico.getMass() * ico.getIntensity();
                    intensity += ico.getIntensity();
                }
                // A merged entry has the intensity-weighted mean mass and the summed intensity.
                // For example, 100.000 (3) and 100.005 (1) are 50 ppm apart, under 100, and merge
                // to 100.00125 with intensity 4. A group whose intensities sum to zero yields a
                // NaN mass.
                newPattern.addIsotope(new IsotopeContainer(multmass / intensity, intensity));
            }
        }

        // HashMap iteration does not guarantee group order, so the result is re-sorted by mass.
        return sortPatternByMass(newPattern);
    }

    public static DataPoint[] extractMassInRetentionRange(RawDataFile dataFile, Range massRange, Range retentionRange, int msLevel) {

        ArrayList<DataPoint> points = new ArrayList();

        // Every point in range is kept, several per scan if present, in scan order then point
        // order; no scans gives an empty array.
        int[] scans = dataFile.getScanNumbers(msLevel, retentionRange);

        if (scans.length > 0) {
            for (int i : scans) {
                for (DataPoint dp : dataFile.getScan(i).getDataPoints()) {

                    if (massRange.contains(dp.getMZ())) {
                        points.add(dp);
                    }
                }
            }
        }

        return points.toArray(new DataPoint[points.size()]);
    }

    /**
     *
     * @return unprocessed data points in the mass range, keyed by scan number
     */
    public static TreeMap<Integer, DataPoint> extractMassProfileInRetentionRange(RawDataFile dataFile, Range massRange, Range retentionRange, int msLevel, Polarity polarity) {

        TreeMap<Integer, DataPoint> points = new TreeMap();

        // Unlike extractMassInRetentionRange, scans are also filtered by polarity, and points
        // already marked processed are skipped.
        int[] scans = dataFile.getScanNumbers(msLevel, retentionRange, polarity);

        if (scans.length > 0) {
            for (int i : scans) {
                for (DataPoint dp : dataFile.getScan(i).getDataPoints()) {

                    if (!dp.isProcessed() && massRange.contains(dp.getMZ())) {
                        // One point is stored per scan number. When several unprocessed points in
                        // a scan fall in range, the last one in the scan's point order replaces
                        // the earlier ones.
                        points.put(i, dp);

                    }
                }
            }
        }

        return points;
    }

    /**
     * Sort pattern by mass
     * Does it with a sortable isotope container class for simplicity and ease
     */
    public static IsotopePattern sortPatternByMass(IsotopePattern inputPattern) {

        IsotopePattern sortedPattern = new IsotopePattern();
        SortableIsotopeContainer[] sorted = new SortableIsotopeContainer[inputPattern.getNumberOfIsotopes()];

        //set up
        for (int i = 0; i < inputPattern.getNumberOfIsotopes(); i++) {
            sorted[i] = new SortableIsotopeContainer(inputPattern.getIsotope(i));
            // Each wrapper is switched by sortByMass before Arrays.sort, which uses the wrappers'
            // natural ordering.
            sorted[i].sortByMass();
        }

        //sort
        Arrays.sort(sorted);

        //fill back into pattern
        for (int i = 0; i < sorted.length; i++) {
            // New containers copying only mass and intensity are added, so the input pattern is
            // left as it was.
            IsotopeContainer isoContainer = new IsotopeContainer(sorted[i].getMass(), sorted[i].getIntensity());
            sortedPattern.addIsotope(isoContainer);
        }

        return sortedPattern;
    }

    public static DataPoint[] sortPointsByMass(DataPoint[] inputPoints) {

        // Sorts the caller's array in place by ascending m/z and returns that same array; equal
        // m/z values compare as 0.
        Arrays.sort(inputPoints, new Comparator<DataPoint>() {

            @Override
            public int compare(DataPoint p1, DataPoint p2) {

                int result = 0;
                if (p2.getMZ() > p1.getMZ()) {
                    result = -1;
                }
                if (p2.getMZ() < p1.getMZ()) {
                    result = 1;
                }
                return result;

            }
        });
        return inputPoints;
    }

    public static DataPoint[] sortPointsByIntensityDesc(DataPoint[] inputPoints) {

        // In-place sort with the comparator reversed, so the most intense point comes first.
        Arrays.sort(inputPoints, new Comparator<DataPoint>() {

            @Override
            public int compare(DataPoint p1, DataPoint p2) {

                int result = 0;
                if (p2.getIntensity() > p1.getIntensity()) {
                    result = 1;
                }
                if (p2.getIntensity() < p1.getIntensity()) {
                    result = -1;
                }
                return result;

            }
        });
        return inputPoints;
    }

    public static double compareIsotopicPatternsByRelIntensity(IsotopePattern samplePattern, IsotopePattern referencePattern) {

        double deviation = 0.0;
        double avgDeviation = 0.0;
        int count = 0;

        //match isotopes within a .1 mass range

        for (IsotopeContainer ref : referencePattern.getIsotopes()) {
            // Matching uses a fixed window of plus or minus 0.1 mass units, not ppm. A sample
            // isotope inside several reference windows is counted once per window.
            Range refRange = new Range(ref.getMass() - 0.1, ref.getMass() + 0.1);

            for (IsotopeContainer samp : samplePattern.getIsotopes()) {
                if (refRange.contains(samp.getMass())) {

                    deviation += Math.abs(samp.getIntensity() - ref.getIntensity());
                    count++;
                }
            }

        }

        // The result is the mean absolute intensity difference over all matched pairs, and 0.0
        // when nothing matched.
        if (count > 0) {
            avgDeviation = deviation / count;

        }
        return avgDeviation;
    }

    public static IsotopePatternMatch compareIsotopePatterns(IsotopePattern samplePattern, IsotopePattern referencePattern, double ppmMzTolerance) {

        ArrayList<Double> ppmErrors = new ArrayList<Double>();

        //adjust isotope pattern values to match if they appear to be the same!
        //normalise m/z value for matching even if not precise due to crappy sample
        Map<Double, Double> referenceMs = new TreeMap();
        Map<Double, Double> sampleMs = new TreeMap();


        double[] refMasses = new double[referencePattern.getNumberOfIsotopes()];
        Arrays.fill(refMasses, 0.0);
        double[] sampleMasses = new double[samplePattern.getNumberOfIsotopes()];
        Arrays.fill(sampleMasses, 0.0);

        for (int i = 0; i < referencePattern.getNumberOfIsotopes(); i++) {
            // A sample isotope inside a reference's ppm window gets the same key as that
            // reference, massRange.getAverage(). This is needed because calculateScore only pairs
            // entries whose Double keys are exactly equal.
            Range massRange = MassSpectrumUtils.createPpmMassRange(referencePattern.getIsotope(i).getMass(), ppmMzTolerance);

            for (int j = 0; j < samplePattern.getNumberOfIsotopes(); j++) {
                if (massRange.contains(samplePattern.getIsotope(j).getMass())) {
                    refMasses[i] = massRange.getAverage();
                    sampleMasses[j] = massRange.getAverage();

                    // For example, reference 200.000 and sample 200.001 give an error of 5 ppm,
                    // which is recorded once per matched pair.
                    Double ppmError = Math.abs((samplePattern.getIsotope(j).getMass() - referencePattern.getIsotope(i).getMass()) / referencePattern.getIsotope(i).getMass() * 1e6);

                    ppmErrors.add(ppmError);
                }
            }
        }

        for (int i = 0; i < referencePattern.getNumberOfIsotopes(); i++) {
            // 0.0 marks an isotope that matched nothing, so it keeps its own mass. Later matches
            // overwrite earlier ones, and two isotopes mapped to one key leave only the last
            // intensity in the TreeMap.
            if (refMasses[i] == 0.0) {
                referenceMs.put(referencePattern.getIsotope(i).getMass(), referencePattern.getIsotope(i).getIntensity());
            } else {
                referenceMs.put(refMasses[i], referencePattern.getIsotope(i).getIntensity());
            }
        }

        for (int i = 0; i < samplePattern.getNumberOfIsotopes(); i++) {
            if (sampleMasses[i] == 0.0) {
                sampleMs.put(samplePattern.getIsotope(i).getMass(), samplePattern.getIsotope(i).getIntensity());
            } else {
                sampleMs.put(sampleMasses[i], samplePattern.getIsotope(i).getIntensity());
            }

        }

        //calculate forward
        double forward = calculateScore(sampleMs, referenceMs);
        //calculate reverse
        double reverse = calculateScore(referenceMs, sampleMs);

        // Forward and reverse differ because calculateScore normalises over every entry of its
        // first map. The combined score is their mean.
        return new IsotopePatternMatch(forward, reverse, (forward + reverse) / 2, StatFunctions.average(ppmErrors));
    }

    /**
     * The score is msum squared divided by s1 and s2, times 100. s1 covers every entry of the
     * first map, while msum and s2 cover only keys also in the second. Unmatched first-map entries
     * therefore lower the score and unmatched second-map entries are ignored. For example, {100:1,
     * 101:1} against {100:1} gives 10000/201/100*100, about 49.75.
     */
    public static double calculateScore(Map<Double, Double> referenceMs, Map<Double, Double> sampleMs) {
        double matchScore = 0.0;
        double msum = 0.0;
        double s1 = 0.0;
        double s2 = 0.0;

        for (Map.Entry<Double, Double> entry : referenceMs.entrySet()) {
            Double key = entry.getKey();
            Double value = entry.getValue();

            s1 += key * value;
            if (sampleMs.containsKey(key)) {
                msum += key * Math.sqrt(value * sampleMs.get(key));
                s2 += key * sampleMs.get(key);
            }
        }
        // With no shared key s2 stays 0 and the score remains 0.0; identical maps score 100.
        if (s1 * s2 > 0) {
            matchScore = Math.pow(msum, 2) / s1 / s2 * 100.0;
        }
        return matchScore;
    }

    public static DataPoint[] findUniquePoints(DataPoint[] msToClean, DataPoint[] pointsToRemove, double ppmMassAccuracy) {

        ArrayList<DataPoint> cleanedPoints = new ArrayList();

        double delta = 0.0;

        for (DataPoint msPoint : msToClean) {

            boolean addPoint = true;

            for (DataPoint testPoint : pointsToRemove) {

                // The ppm distance is taken relative to the removal point's m/z. The first removal
                // point closer than ppmMassAccuracy drops msPoint; an exact tie at the limit keeps
                // it.
                delta = Math.abs((msPoint.getMZ() - testPoint.getMZ()) / testPoint.getMZ() * 1e6);

                if (delta < ppmMassAccuracy) {

                    addPoint = false;

                    break;
                }
            }

            if (addPoint) {
                cleanedPoints.add(msPoint);

            }
        }
        // An empty pointsToRemove keeps every point, in the original order.
        return cleanedPoints.toArray(new DataPoint[cleanedPoints.size()]);
    }

    public static DataPoint getMinorIsotope(DataPoint testPoint, RawDataFile dataFile, int scan, double ppmTolerance) {

        DataPoint minorIsotope = null;
        double lookupMass = testPoint.getMZ() + NEUTRON_MASS;

        // The window is centred one NEUTRON_MASS above testPoint and is searched only in the given
        // scan.
        Range mzSearchRange = createPpmMassRange(lookupMass, ppmTolerance);

        minorIsotope = findMassInScan(dataFile, scan, mzSearchRange);

        // A found point more intense than testPoint is discarded; equal intensity is kept.
        if (null != minorIsotope && minorIsotope.getIntensity() > testPoint.getIntensity()) {
            minorIsotope = null;

        }
        return minorIsotope;
    }

    public static DataPoint findMassInScan(RawDataFile dataFile, int scan, Range mzRange) {
        DataPoint lookupPoint = null;

        ArrayList<DataPoint> candidates = new ArrayList();

        for (DataPoint dp : dataFile.getScan(scan).getDataPoints()) {
            if (mzRange.contains(dp.getMZ())) {
                candidates.add(dp);
            }
        }

        //check which one is highest by intensity
        if (candidates.size() > 1) {
            //get list of candidates sorted by ascending intensity and take the highest
            DataPoint[] sorted = candidates.toArray(new DataPoint[candidates.size()]);

            // Candidates are sorted by ascending intensity, so the last element is the most
            // intense. Arrays.sort is stable for objects, so among equal intensities the last in
            // scan order wins.
            Arrays.sort(sorted, new Comparator() {

                public int compare(Object o1, Object o2) {
                    DataPoint p1 = (DataPoint) o1;
                    DataPoint p2 = (DataPoint) o2;

                    int result = 0;
                    if (p2.getIntensity() > p1.getIntensity()) {
                        result = -1;
                    }
                    if (p2.getIntensity() < p1.getIntensity()) {
                        result = 1;
                    }
                    return result;
                }
            });

            lookupPoint = sorted[sorted.length - 1];
        }

        // No candidates leaves lookupPoint null.
        if (candidates.size() == 1) {
            lookupPoint = candidates.get(0);
        }

        return lookupPoint;
    }

    public static DataPoint findTopPoint(DataPoint[] points) {
        // points must be non-empty. The strict comparison keeps the first of several equal maxima.
        DataPoint tp = points[0];

        for (DataPoint p : points) {
            if (p.getIntensity() > tp.getIntensity()) {
                tp = p;
            }
        }

        return tp;
    }
}
