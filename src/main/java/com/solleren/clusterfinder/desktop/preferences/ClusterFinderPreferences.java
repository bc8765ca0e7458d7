/*
 * Collects the application-wide settings into one parameter set. The parameters are static fields,
 * so each exists once per class rather than once per instance. The constructor registers them with
 * the superclass and sets most of them to non-advanced. The two overrides copy the proxy choice
 * into JVM system properties whenever values are accepted in the setup dialog or loaded from XML.
 */
package com.solleren.clusterfinder.desktop.preferences;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.BooleanParameter;
import com.solleren.clusterfinder.parameters.types.DirectoryParameter;
import com.solleren.clusterfinder.parameters.types.DoubleParameter;
import com.solleren.clusterfinder.parameters.types.EmailParameter;
import com.solleren.clusterfinder.parameters.types.MSModeParameter;
import com.solleren.clusterfinder.parameters.types.MZTolerance;
import com.solleren.clusterfinder.parameters.types.MZToleranceParameter;
import com.solleren.clusterfinder.parameters.types.OptionalModuleParameter;
import com.solleren.clusterfinder.parameters.types.RTRangeParameter;
import com.solleren.clusterfinder.parameters.types.RTToleranceParameter;
import com.solleren.clusterfinder.parameters.types.StringParameter;
import com.solleren.clusterfinder.utils.ExitCode;
import com.solleren.clusterfinder.utils.Range;

import java.text.DecimalFormat;

import org.w3c.dom.Element;

/**
 * This class groups all ClusterFinder settings in one place
 *
 *
 */
public class ClusterFinderPreferences extends SimpleParameterSet {

    // Default formatting string
    public static final NumberFormatParameter mzFormat = new NumberFormatParameter(
            "m/z value format", "Format of m/z values", false, new DecimalFormat(
                    "0.0000"));

    /**
     * peakWidthRange reads rtFormat.getValue() during static initialisation, and Java initialises
     * static fields in textual order. This field must therefore stay declared above
     * peakWidthRange; a forward reference by simple name would not compile.
     */
    public static final NumberFormatParameter rtFormat = new NumberFormatParameter(
            "Retention time value format",
            "Format of retention time values", false, new DecimalFormat(
                    "0.0"));

    public static final NumberFormatParameter intensityFormat = new NumberFormatParameter(
            "Intensity format", "Format of intensity values", true,
            new DecimalFormat("0.0E0"));

    /**
     * Number of parallel threads for processing.
     */
    public static final NumberOfThreadsParameter numberOfThreads = new NumberOfThreadsParameter();

    public static final DirectoryParameter homeDirectory = new DirectoryParameter(
            "Home directory", "Directory to store projects");

    /**
     * The embedded ProxySettings parameter set supplies the address and port that
     * updateSystemProxySettings reads when this option is switched on.
     */
    public static final OptionalModuleParameter proxySettings = new OptionalModuleParameter(
            "Use proxy", "Use proxy for internet connection?",
            new ProxySettings());

    public static final BooleanParameter saveResults = new BooleanParameter(
            "Save results",
            "Include analysis results when saving the project",
            Boolean.valueOf(true));

    public static final WindowStateParameter windowState = new WindowStateParameter();

    public static final StringParameter userName = new StringParameter(
            "User name",
            "User name registered with IROA portal for data analysis");

    public static final EmailParameter userEmail = new EmailParameter("User e-mail",
            "E-mail registered with IROA portal for data analysis");

    /**
     * The default range is 0.01 to 0.5 minutes. It is formatted with whatever rtFormat holds when
     * the class is initialised.
     */
    public static final RTRangeParameter peakWidthRange = new RTRangeParameter(
            "Peak width limits, min",
            "Minimal and maximal allowed duration of chromatographic peak",
            rtFormat.getValue(), new Range(0.01, 0.5));

    /**
     * Built with the no-argument constructor, unlike msmsMzTolerance, which is given its own name
     * and description and is seeded with a value in the constructor below.
     */
    public static final MZToleranceParameter mzTolerance = new MZToleranceParameter();

    // Separate, much looser tolerance for matching an MS/MS scan's precursor window
    // (~1 m/z wide) to an adduct's m/z. Kept distinct from mzTolerance, which is the
    // (much tighter) MS1 peak-matching window used for adducts/isotopes.
    public static final MZToleranceParameter msmsMzTolerance = new MZToleranceParameter(
            "MS/MS m/z tolerance",
            "Maximum allowed difference between an MS/MS scan's precursor m/z and a compound "
                    + "adduct's m/z for that scan to be attached to the compound. Specified as "
                    + "absolute tolerance (in m/z) and relative tolerance (in ppm); the wider of "
                    + "the two is used. MS/MS isolation windows are typically ~1 m/z wide, so this "
                    + "is normally set much looser than the MS1 tolerance (default 0.5 m/z).");

    public static final RTToleranceParameter rtTolerance = new RTToleranceParameter();

    public static final MSModeParameter msMode = new MSModeParameter();

    // Parameter describes minimal correlation between extracted peak chromatograms
    public static final DoubleParameter peakCorrelationCutoff = new DoubleParameter(
            "Peak correlation cutoff",
            "Minimal correlations between extracted peak chromatograms",
            new DecimalFormat("###.##"), 0.9);

    // Tight m/z tolerance used to MATCH isotope peaks within a scan. Instruments resolve
    // isotopologues far more finely than the (looser) adduct-mapping tolerance, so using
    // the wide MS1 tolerance here picks up near-isobaric interferences. Default ~7 ppm.
    public static final DoubleParameter inScanIsotopePpm = new DoubleParameter(
            "In-scan isotope tolerance, ppm",
            "Tight m/z tolerance for matching isotope peaks within a scan (the instrument's "
                    + "in-scan mass accuracy). The wider MS1 adduct tolerance is only for saturating "
                    + "peaks; using it to pick isotopes admits near-isobaric interferences.",
            new DecimalFormat("##.#"), 7.0);

    // Padding (min) added on each side of a feature's peak when searching for a candidate
    // adduct's chromatographic peak, so there is baseline for peak detection.
    public static final DoubleParameter coElutionSearchPad = new DoubleParameter(
            "Co-elution search padding, min",
            "Retention-time padding added on each side of a feature's peak when searching for a "
                    + "candidate adduct/fragment's chromatographic peak, so baseline exists for detection.",
            new DecimalFormat("##.##"), 0.3);

    // Isotope corroboration thresholds
    public static final DoubleParameter isotopeMinReferenceAbundance = new DoubleParameter(
            "Isotope check: min reference abundance (0-1)",
            "Only theoretical isotopes at least this fraction of the base peak are used to "
                    + "corroborate an ion; trace isotopes are ignored.",
            new DecimalFormat("0.##"), 0.10);

    /**
     * At the default 0.34, an expected isotope with a theoretical intensity of 1000 must be
     * observed at 340 or more. Otherwise the ion is rejected.
     */
    public static final DoubleParameter isotopeMinObservedFraction = new DoubleParameter(
            "Isotope check: min observed fraction (0-1)",
            "A prominent expected isotope must be observed at least this fraction of its "
                    + "theoretical intensity or the ion is rejected. Isotopes richer than "
                    + "theoretical are never penalized.",
            new DecimalFormat("0.##"), 0.34);

    /**
     * At the default 10.0, an isotope peak in a spectrum whose noise is 50 counts as observed only
     * above 500.
     */
    public static final DoubleParameter isotopeNoiseMultiple = new DoubleParameter(
            "Isotope check: noise multiple",
            "When corroborating an adduct's isotope pattern in the summed apical spectrum, an "
                    + "isotope peak is considered observed only if it exceeds this multiple of the "
                    + "spectrum noise. Isotopes below this are treated as not-seen (never a rejection).",
            new DecimalFormat("##.#"), 10.0);

    // Shoulder-merging thresholds: how far back to look for a parent peak, and how
    // strict the merge is.
    public static final DoubleParameter shoulderLookback = new DoubleParameter(
            "Shoulder merge: look-back, min",
            "How far earlier in retention time to look for the parent peak a shoulder feature "
                    + "trails from.",
            new DecimalFormat("##.##"), 1.0);

    /**
     * At the default 0.15, a point that follows a value of 1000 may rise to 1150 and still count
     * as part of the same descent.
     */
    public static final DoubleParameter shoulderRiseTolerance = new DoubleParameter(
            "Shoulder merge: rise tolerance (0-1)",
            "Allowed upward blip (fraction of the previous point) before a descent is treated "
                    + "as rising into a separate peak.",
            new DecimalFormat("0.##"), 0.15);

    /**
     * At the default 0.15, a parent apex of 2000 needs a shoulder starting at 300 or more for the
     * two to be merged.
     */
    public static final DoubleParameter shoulderMinStartFraction = new DoubleParameter(
            "Shoulder merge: min start fraction (0-1)",
            "A shoulder's leading intensity must be at least this fraction of the parent apex "
                    + "to count as continuous with it.",
            new DecimalFormat("0.##"), 0.15);

    /**
     * At the default 0.15, a dip below 300 between a parent apex of 2000 and the shoulder keeps
     * them as separate peaks.
     */
    public static final DoubleParameter shoulderValleyFraction = new DoubleParameter(
            "Shoulder merge: valley fraction (0-1)",
            "If the signal between the parent apex and the shoulder dips below this fraction of "
                    + "the apex, they are treated as separate peaks rather than a shoulder.",
            new DecimalFormat("0.##"), 0.15);

    // Duplicate-feature merge: features of the same compound close in retention time
    // are merged into one.
    public static final DoubleParameter duplicateMergeRTtolerance = new DoubleParameter(
            "Duplicate feature merge: RT tolerance, min",
            "Two features of the same compound whose retention times are within this tolerance "
                    + "are treated as duplicates of one peak and merged (their adducts and "
                    + "fragments combined).",
            new DecimalFormat("##.##"), 0.05);

    /**
     * The array passed to the superclass lists every parameter this set manages. A new static
     * parameter must be added here as well as declared above.
     */
    public ClusterFinderPreferences() {

        super(new Parameter[] { mzFormat, rtFormat, intensityFormat, mzTolerance, msmsMzTolerance,
                rtTolerance, msMode, peakWidthRange,
                peakCorrelationCutoff, inScanIsotopePpm, coElutionSearchPad,
                isotopeMinReferenceAbundance, isotopeMinObservedFraction, isotopeNoiseMultiple,
                shoulderLookback, shoulderRiseTolerance, shoulderMinStartFraction,
                shoulderValleyFraction, duplicateMergeRTtolerance,
                numberOfThreads, saveResults, homeDirectory, userName, userEmail, proxySettings,
                windowState });
        // Each of these parameters is marked non-advanced. peakCorrelationCutoff, userName,
        // userEmail, proxySettings and windowState are left at whatever advanced status their own
        // constructors give them.
        mzFormat.setAdvancedStatus(false);
        rtFormat.setAdvancedStatus(false);
        intensityFormat.setAdvancedStatus(false);
        mzTolerance.setAdvancedStatus(false);
        msmsMzTolerance.setAdvancedStatus(false);
        // Seed the MS/MS precursor tolerance to a sensible default.
        if (msmsMzTolerance.getValue() == null) {
            msmsMzTolerance.setValue(new MZTolerance(0.5, 500.0));
        }
        rtTolerance.setAdvancedStatus(false);
        msMode.setAdvancedStatus(false);
        peakWidthRange.setAdvancedStatus(false);
        numberOfThreads.setAdvancedStatus(false);
        saveResults.setAdvancedStatus(false);
        homeDirectory.setAdvancedStatus(false);
        inScanIsotopePpm.setAdvancedStatus(false);
        coElutionSearchPad.setAdvancedStatus(false);
        isotopeMinReferenceAbundance.setAdvancedStatus(false);
        isotopeMinObservedFraction.setAdvancedStatus(false);
        isotopeNoiseMultiple.setAdvancedStatus(false);
        shoulderLookback.setAdvancedStatus(false);
        shoulderRiseTolerance.setAdvancedStatus(false);
        shoulderMinStartFraction.setAdvancedStatus(false);
        shoulderValleyFraction.setAdvancedStatus(false);
        duplicateMergeRTtolerance.setAdvancedStatus(false);
        // advanced status is off by default
        setAdvancedStatus(false);
        // Names the help topic used for this preferences dialog.
        helpID = "generalPreferences";
    }

    /**
     * The side effects run only when the dialog returns OK, so cancelling leaves the system
     * properties and the display untouched. After OK, the proxy is applied and the main panel is
     * repainted so it redraws with the accepted values.
     */
    @Override
    public ExitCode showSetupDialog() {
        ExitCode retVal = super.showSetupDialog();
        if (retVal == ExitCode.OK) {
            updateSystemProxySettings();
            ClusterFinderCore.getDesktop().getMainPanel().repaint();
        }
        return retVal;
    }

    /**
     * The proxy settings are reapplied after loading, so preferences read from XML take effect
     * without the dialog being opened.
     */
    @Override
    public void loadValuesFromXML(Element xmlElement) {
        super.loadValuesFromXML(xmlElement);
        updateSystemProxySettings();
    }

    /**
     * Copies the proxy choice into the standard http.proxyHost and http.proxyPort system
     * properties, which Java's URL-based HTTP connections consult. A null enabled flag is treated
     * as off.
     */
    private void updateSystemProxySettings() {
        Boolean proxyEnabled = getParameter(proxySettings).getValue();
        if ((proxyEnabled != null) && proxyEnabled) {
            ParameterSet proxyParams = getParameter(proxySettings)
                    .getEmbeddedParameters();
            String address = proxyParams.getParameter(ProxySettings.proxyAddress)
                    .getValue();
            String port = proxyParams.getParameter(ProxySettings.proxyPort)
                    .getValue();
            // System.setProperty throws NullPointerException for a null value. The embedded
            // address and port must therefore both be set whenever the proxy is enabled.
            System.setProperty("http.proxyHost", address);
            System.setProperty("http.proxyPort", port);
        } else {
            // Clearing removes any host and port set earlier in this JVM, so switching the proxy
            // off takes effect immediately.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

}
