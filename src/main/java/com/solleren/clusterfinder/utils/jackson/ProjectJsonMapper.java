package com.solleren.clusterfinder.utils.jackson;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.data.impl.CompoundFeatureImpl;
import com.solleren.clusterfinder.data.impl.ExperimentalLevelImpl;
import com.solleren.clusterfinder.data.impl.ExperimentalSampleImpl;
import com.solleren.clusterfinder.data.impl.IroaPeakOriginal;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.data.impl.SimpleChromatographicPeak;
import com.solleren.clusterfinder.data.impl.SimpleScan;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.project.impl.StorableScan;
import com.solleren.clusterfinder.project.storable.ClusterFinderStorableProjectImpl;
import com.solleren.clusterfinder.project.storable.StorableCompoundFeature;
import com.solleren.clusterfinder.project.storable.StorableRawDataFileImpl;

import java.awt.Color;
import java.text.DecimalFormat;

import org.jfree.data.xy.XYSeriesCollection;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * Configures an {@link ObjectMapper} to (de)serialize the ClusterFinder
 * project model and the persistence-model {@code Storable*} types:
 *
 * <ul>
 *   <li>Ignored fields for back-references (data files, parents, loggers,
 *       cached series values) and ignored CDK-backed chemical types.</li>
 *   <li>Default polymorphic typing for object and non-concrete field values,
 *       restricted to the ClusterFinder, {@code java.util}, {@code java.awt}
 *       and JFreeChart packages.</li>
 *   <li>Custom (de)serializers for {@link java.text.DecimalFormat} and
 *       {@link java.awt.Color}.</li>
 * </ul>
 */
public class ProjectJsonMapper {

    /**
     * Built lazily once and then shared; volatile makes the fully configured mapper visible to
     * other threads through the unsynchronized first read in get().
     */
    private static volatile ObjectMapper INSTANCE;

    /**
     * Returns the one shared mapper. Callers must not reconfigure it, since every other user of
     * get() would see the change.
     */
    public static ObjectMapper get() {
        ObjectMapper result = INSTANCE;
        if (result == null) {
            synchronized (ProjectJsonMapper.class) {
                // Read again under the lock so that two threads racing past the first null check
                // build only one mapper.
                result = INSTANCE;
                if (result == null) {
                    INSTANCE = result = build();
                }
            }
        }
        return result;
    }

    private static ObjectMapper build() {
        ObjectMapper mapper = new ObjectMapper();

        // serialize fields, not getters
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        // Private fields are detected too. Together with the line above, getters and setters are
        // ignored, so renaming a field changes the JSON key.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Unknown keys are skipped rather than rejected, so JSON that still holds fields removed
        // from a class keeps loading.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Beans with no visible fields are written as empty objects instead of failing.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        // CDK-backed chemical objects are skipped entirely
        mapper.configOverride(IMolecularFormula.class).setIsIgnoredType(true);
        mapper.configOverride(IIsotope.class).setIsIgnoredType(true);
        mapper.configOverride(IAtomContainer.class).setIsIgnoredType(true);

        // Type ids embedded in the JSON, and the class names in polymorphic-key map entries, are
        // honored only when the base type or the named subtype lies in one of these package
        // prefixes or is a String or Integer; any other class name fails deserialization.
        PolymorphicTypeValidator typeValidator = BasicPolymorphicTypeValidator.builder()
                .allowIfSubType(String.class)
                .allowIfSubType(Integer.class)
                .allowIfBaseType("com.solleren.clusterfinder.")
                .allowIfBaseType("java.util.")
                .allowIfBaseType("java.awt.")
                .allowIfBaseType("org.jfree.")
                .allowIfSubType("com.solleren.clusterfinder.")
                .allowIfSubType("java.util.")
                .allowIfSubType("java.awt.")
                .allowIfSubType("org.jfree.")
                .build();
        // Writes a type id for values declared as Object, interfaces or abstract types, so the
        // concrete class can be recreated on read. Concrete declared types carry no id.
        mapper.activateDefaultTyping(typeValidator, ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE);
        // PolymorphicKeyMapDeserializer checks its class names against the config's validator.
        mapper.setPolymorphicTypeValidator(typeValidator);

        // custom (de)serializers for JDK value types
        SimpleModule module = new SimpleModule("ProjectJsonModule");
        module.addSerializer(DecimalFormat.class, new DecimalFormatJsonSerializer());
        module.addDeserializer(DecimalFormat.class, new DecimalFormatJsonDeserializer());
        module.addSerializer(Color.class, new ColorJsonSerializer());
        module.addDeserializer(Color.class, new ColorJsonDeserializer());
        // The serializer and deserializer for each type are registered as a pair, so both
        // directions use the same JSON shape.
        mapper.registerModule(module);

        // ClusterFinder classes without a usable creator are allocated with sun.misc.Unsafe
        SimpleModule instantiatorModule = new SimpleModule("ProjectJsonInstantiators") {
            @Override
            public void setupModule(SetupContext context) {
                super.setupModule(context);
                // Consulted for every bean type and may replace Jackson's instantiator for
                // ClusterFinder classes that have no usable creator.
                context.addValueInstantiators(new UnsafeValueInstantiators());
            }
        };
        mapper.registerModule(instantiatorModule);

        // Mixins are added last, after modules and defaults; the field names in each mixin must
        // match the target class's fields exactly, or the annotation has no effect.
        registerMixins(mapper);
        return mapper;
    }

    private static void registerMixins(ObjectMapper mapper) {
        // persistence model (Storable*)
        mapper.addMixIn(ClusterFinderStorableProjectImpl.class, ClusterFinderStorableProjectImplMixin.class);
        mapper.addMixIn(StorableCompoundFeature.class, StorableCompoundFeatureMixin.class);
        // data-file back-reference drops 
        mapper.addMixIn(AveragedMassSpectrum.class, DataFileFieldMixin.class);
        mapper.addMixIn(IroaPeakOriginal.class, DataFileFieldMixin.class);
        mapper.addMixIn(SimpleScan.class, DataFileFieldMixin.class);
        mapper.addMixIn(SimpleChromatographicPeak.class, DataFileFieldMixin.class);
        mapper.addMixIn(StorableRawDataFileImpl.class, DataFileFieldMixin.class);
        // CompoundFeature is an interface; a mixin applies to implementing classes that have a
        // field with this name.
        mapper.addMixIn(CompoundFeature.class, DataFileFieldMixin.class);
        mapper.addMixIn(MsPeak.class, DataFileFieldMixin.class);
        // data-file reference and cached series values dropped from dataset types
        mapper.addMixIn(XICDataSet.class, XICDataSetMixin.class);
        mapper.addMixIn(AdductXICDataSet.class, AdductXICDataSetMixin.class);
        // experiment design: detach data files and parents; keep level map polymorphic
        mapper.addMixIn(ExperimentalSampleImpl.class, ExperimentalSampleImplMixin.class);
        mapper.addMixIn(ExperimentalLevelImpl.class, ExperimentalLevelImplMixin.class);
        // JFreeChart series collection: drop its series data
        mapper.addMixIn(XYSeriesCollection.class, XYSeriesCollectionMixin.class);
        // project model back-reference drops
        mapper.addMixIn(CompoundFeatureImpl.class, CompoundFeatureImplMixin.class);
        mapper.addMixIn(StorableScan.class, StorableScanMixin.class);
    }

    /* ------------------------------- mixins -------------------------------- */

    private static abstract class ClusterFinderStorableProjectImplMixin {
        /**
         * Mixin fields only carry annotations, and their declared types do not matter. The names
         * must match ClusterFinderStorableProjectImpl.
         */
        @JsonIgnore
        Object inputProject;
        /**
         * Map fields here go through the PolymorphicKeyMap pair, so non-string keys survive a
         * round trip.
         */
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object methodToFileIdMap;
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object chromatogramMap;
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object avSpectrumMap;
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object compoundFeatureMap;
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object libraryIdMap;
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object libraryFileMap;
    }

    private static abstract class StorableCompoundFeatureMixin {
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object adductMSMSMap;
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object adductMap;
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object fragmentMap;
    }

    /** Drops the data-file back-reference shared by spectrum, scan, peak and raw-data types. */
    private static abstract class DataFileFieldMixin {
        @JsonIgnore
        Object dataFile;
    }

    /**
     * The per-scan arrays are dropped, so a deserialized dataset has them unset, and whatever
     * reads them must rebuild them.
     */
    private static abstract class XICDataSetMixin {
        @JsonIgnore
        Object dataFile;
        @JsonIgnore
        Object basePeakValues;
        @JsonIgnore
        Object rtValues;
        @JsonIgnore
        Object intensityValues;
        @JsonIgnore
        Object scanNumbers;
        @JsonIgnore
        Object theScanNumbers;
    }

    private static abstract class AdductXICDataSetMixin {
        @JsonIgnore
        Object dataFile;
        @JsonIgnore
        Object intensityValues;
        @JsonIgnore
        Object scanNumbers;
    }

    /**
     * Data files and the file-to-method map are not written, so a loaded sample starts with them
     * unset.
     */
    private static abstract class ExperimentalSampleImplMixin {
        @JsonIgnore
        Object dataFiles;
        @JsonIgnore
        Object fileMethodMap;
        @JsonSerialize(using = PolymorphicKeyMapSerializer.class)
        @JsonDeserialize(using = PolymorphicKeyMapDeserializer.class)
        Object expLevels;
    }

    /** Drops the parent factor back-reference. */
    private static abstract class ExperimentalLevelImplMixin {
        @JsonIgnore
        Object parentFactor;
    }

    /** Drops the series data of the collection. */
    private static abstract class XYSeriesCollectionMixin {
        /**
         * With the data field dropped, a deserialized collection has no series.
         */
        @JsonIgnore
        Object data;
    }

    private static abstract class CompoundFeatureImplMixin {
        @JsonIgnore
        Object underlyingSpectrum;
        @JsonIgnore
        Object dataFile;
    }

    /**
     * The logger and raw-file link are not written; a loaded StorableScan has them unset and must
     * be reattached.
     */
    private static abstract class StorableScanMixin {
        @JsonIgnore
        Object logger;
        @JsonIgnore
        Object rawDataFile;
        @JsonIgnore
        Object massLists;
    }

}
