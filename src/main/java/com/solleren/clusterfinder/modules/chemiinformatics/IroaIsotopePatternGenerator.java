package com.solleren.clusterfinder.modules.chemiinformatics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.formula.IsotopeContainer;
import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * Isotope pattern of a molecular formula with an adjustable carbon-13 abundance (in percent: 1.07
 * natural, 5 or 95 for IROA labelling). Element abundances other than carbon's come from CDK's
 * isotope table. Peaks are sorted by mass, the lightest is the mono-isotope, intensities are
 * relative to the tallest peak (max = 1) and those below minAbundance are dropped. With a non-zero
 * charge the masses are m/z of the ion, (M - z * electron mass) / |z|, or the ion's mass
 * M - z * electron mass where asked for; with no charge they are neutral masses.
 */
public class IroaIsotopePatternGenerator {

	/**
	 * Electron mass in Da. A positive charge removes z electrons, so an ion is about 0.00055
	 * lighter per charge than the neutral mass.
	 */
	private static final double ELECTRON_MASS = 5.4857990943e-4;

	/** Isotopologues closer than this (Da) are merged into one peak. */
	private static final double MERGE_TOLERANCE = 1e-5;

	/**
	 * A fraction of the tallest peak: 0.01 keeps peaks at 1 % and above. It also scales the
	 * pruning threshold in convolve.
	 */
	private final double minAbundance;
	private final double c13Percent;

	public IroaIsotopePatternGenerator(double minAbundance, double c13Percent) {
		this.minAbundance = minAbundance;
		this.c13Percent = c13Percent;
	}

	public IsotopePattern getIsotopes(IMolecularFormula formula, Integer charge) {
		return getIsotopes(formula, charge, true);
	}

	/**
	 * @param perCharge true for m/z, false for the ion's mass (not divided by |charge|)
	 */
	protected IsotopePattern getIsotopes(IMolecularFormula formula, Integer charge, boolean perCharge) {

		// Atom counts by element symbol, whatever isotope the formula names
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (IIsotope iso : formula.isotopes())
			counts.merge(iso.getSymbol(), formula.getIsotopeCount(iso), Integer::sum);

		List<double[]> peaks = new ArrayList<>();
		// Seed of one peak at mass 0 with intensity 1. Each atom is convolved into it, and an
		// empty formula yields this single peak at mass 0.
		peaks.add(new double[] {0.0, 1.0});
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			List<double[]> element = elementDistribution(e.getKey());
			// One convolution per atom, so cost grows with atom count; the pruning in convolve
			// keeps the list short.
			for (int i = 0; i < e.getValue(); i++)
				peaks = convolve(peaks, element);
		}

		// Intensities are scaled to the tallest peak, not to the sum of all peaks.
		double max = peaks.stream().mapToDouble(p -> p[1]).max().orElse(1.0);
		// A null charge is treated as neutral.
		int z = charge == null ? 0 : charge;
		IsotopePattern pattern = new IsotopePattern();
		for (double[] p : peaks) {
			if (p[1] / max < minAbundance)
				continue;
			// Example: M = 200.0 and z = +2 give (200.0 - 0.0010972) / 2 ≈ 99.999451. With
			// perCharge false the result is 199.998903. A negative z adds the electron mass.
			double mass = z == 0 ? p[0] : (p[0] - z * ELECTRON_MASS) / (perCharge ? Math.abs(z) : 1);
			pattern.addIsotope(new IsotopeContainer(mass, p[1] / max));
		}
		// Peaks stay sorted by mass from convolve, so index 0 is the lightest. If every peak was
		// filtered out, no mono-isotope is set.
		if (pattern.getNumberOfIsotopes() > 0)
			pattern.setMonoIsotope(pattern.getIsotope(0));
		pattern.setCharge(z);
		return pattern;
	}

	/**
	 * Isotopes of one element as {exact mass, fraction}; carbon uses the configured 13C percentage.
	 */
	private List<double[]> elementDistribution(String symbol) {
		List<double[]> dist = new ArrayList<>();
		try {
			Isotopes isotopes = Isotopes.getInstance();
			if (symbol.equals("C")) {
				// Carbon uses only 12C and 13C here. A value of 1.07 gives fractions 0.9893 and
				// 0.0107.
				dist.add(new double[] {isotopes.getIsotope("C", 12).getExactMass(), 1.0 - c13Percent / 100.0});
				dist.add(new double[] {isotopes.getIsotope("C", 13).getExactMass(), c13Percent / 100.0});
				return dist;
			}
			// The code treats the table's natural abundances as percentages, hence the division by
			// 100.
			for (IIsotope iso : isotopes.getIsotopes(symbol))
				if (iso.getNaturalAbundance() != null && iso.getNaturalAbundance() > 0)
					dist.add(new double[] {iso.getExactMass(), iso.getNaturalAbundance() / 100.0});
			// Elements without natural abundances count with their major isotope only
			if (dist.isEmpty() && isotopes.getMajorIsotope(symbol) != null)
				dist.add(new double[] {isotopes.getMajorIsotope(symbol).getExactMass(), 1.0});
		} catch (IOException e) {
			// Wrapped unchecked so getIsotopes needs no throws clause; an unreadable table fails
			// every pattern.
			throw new IllegalStateException("CDK isotope table could not be read", e);
		}
		// Unknown symbols (pseudo atoms) add no mass
		if (dist.isEmpty())
			dist.add(new double[] {0.0, 1.0});
		return dist;
	}

	/**
	 * Adds one atom to every peak, then merges peaks closer than MERGE_TOLERANCE and prunes those
	 * far below what will be reported.
	 */
	private List<double[]> convolve(List<double[]> peaks, List<double[]> element) {
		List<double[]> next = new ArrayList<>();
		for (double[] p : peaks)
			for (double[] a : element)
				next.add(new double[] {p[0] + a[0], p[1] * a[1]});
		// Sorting by mass lets the merge compare each peak only with the last merged one.
		next.sort(Comparator.comparingDouble(p -> p[0]));

		List<double[]> merged = new ArrayList<>();
		for (double[] p : next) {
			double[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
			// The comparison is against the merged peak's running mass, so a chain of close peaks
			// can fold into one.
			if (last != null && p[0] - last[0] < MERGE_TOLERANCE) {
				// Intensity-weighted mean mass: 100.0 at 0.3 and 100.000004 at 0.1 merge to
				// 100.000001 at 0.4.
				last[0] = (last[0] * last[1] + p[0] * p[1]) / (last[1] + p[1]);
				last[1] += p[1];
			} else
				merged.add(p);
		}
		double max = merged.stream().mapToDouble(p -> p[1]).max().orElse(0.0);
		// Prunes at a thousandth of the report threshold, relative to the current maximum. With
		// minAbundance 0.01, peaks under 1e-5 of it go. Zero-intensity isotopes, such as 13C at 0
		// %, are removed too.
		merged.removeIf(p -> p[1] < max * minAbundance * 1e-3 || p[1] <= 0);
		return merged;
	}
}
